/*
 * Gson mapping of one tag of a post; Tag(gsonTag) copies all five fields, and post_count is 0 when
 * missing.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonTag {
    private static final String TAG = "debug " + gsonTag.class.getSimpleName();

    @SerializedName("ID")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("slug")
    public String slug;
    @SerializedName("description")
    public String description;
    @SerializedName("post_count")
    public int post_count;

}
