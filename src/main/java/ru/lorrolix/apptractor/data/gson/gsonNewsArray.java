/*
 * Top-level news response: found is the count the server reports, posts the parsed list.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class gsonNewsArray {
    @SerializedName("found")
    public int found;
    @SerializedName("posts")
    public List<gsonNews> posts;
}
