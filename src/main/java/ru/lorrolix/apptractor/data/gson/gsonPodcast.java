/*
 * Gson mapping of one podcast episode; Podcast(gsonPodcast) copies every field one to one.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonPodcast {
    private static final String TAG = gsonPodcast.class.getSimpleName();

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("lead")
    public String lead;
    @SerializedName("descr")
    public String descr;
    @SerializedName("pubdate")
    public String pubdate;
    @SerializedName("download_url")
    public String download_url;
    @SerializedName("cover_url")
    public String cover_url;
    @SerializedName("cover_url_tpl")
    public String cover_url_tpl;
    /**
     * duration, size and pubdate stay raw strings with no number or date parsing, so their format
     * is whatever the server sends.
     */
    @SerializedName("duration")
    public String duration;
    @SerializedName("size")
    public String size;
    @SerializedName("url")
    public String url;
}
