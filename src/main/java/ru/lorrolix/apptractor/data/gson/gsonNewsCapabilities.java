/*
 * Gson mapping of three post permission flags; each stays false when its key is absent.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonNewsCapabilities {
    @SerializedName("publish_post")
    public boolean publish_post;
    @SerializedName("edit_post")
    public boolean edit_post;
    @SerializedName("delete_post")
    public boolean delete_post;
}
