/*
 * Gson mapping of one attachment object in a post; SerializedName ties each field to its JSON key,
 * and missing keys leave ints at 0 and strings null.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

public class gsonAttachment {
    private static final String TAG = gsonAttachment.class.getSimpleName();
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
