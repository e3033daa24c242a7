/*
 * Top-level podcast response; the list comes from the JSON key "podcast", singular, and total
 * holds the server's count.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class gsonPodcastsArray {
    @SerializedName("total")
    public int total;
    @SerializedName("podcast")
    public List<gsonPodcast> podcasts;
}
