/*
 * Gson mapping of one category entry of a post; parent and post_count stay 0 when the JSON omits
 * them, strings stay null.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonCategory {
    private static final String TAG = "debug " + gsonCategory.class.getSimpleName();

    @SerializedName("ID")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("slug")
    public String slug;
    @SerializedName("description")
    public String description;
    @SerializedName("parent")
    public int parent;
    @SerializedName("post_count")
    public int post_count;

}
