/*
 * Gson mapping of one metadata entry, with id, key and value all read as strings.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonNewsMetadata {
    @SerializedName("id")
    public String id;
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
}
