/*
 * Gson mapping of a post's discussion settings; News copies comments_open, comment_status and
 * comment_count, while the ping fields are only parsed.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonNewsDiscussion {
    @SerializedName("comments_open")
    public boolean comments_open;
    @SerializedName("pings_open")
    public boolean pings_open;
    @SerializedName("comment_status")
    public String comment_status;
    @SerializedName("ping_status")
    public String ping_status;
    @SerializedName("comment_count")
    public int comment_count;
}
