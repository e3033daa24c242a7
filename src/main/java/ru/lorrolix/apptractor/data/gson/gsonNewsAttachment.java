/*
 * Gson mapping with the same JSON keys and field types as gsonAttachment, so both can read the
 * same attachment JSON.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonNewsAttachment {
    @SerializedName("ID")
    public int id;
    @SerializedName("URL")
    public String url;
    @SerializedName("guid")
    public String guid;
    @SerializedName("mime_type")
    public String mime_type;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
}
