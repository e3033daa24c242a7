package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of a post's author; News copies only id, name and avatar_url from it, the other
 * fields are parsed but not stored.
 */
public class gsonNewsAuthor {
    @SerializedName("ID")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar_URL")
    public String avatar_url;
    @SerializedName("profile_URL")
    public String profile_url;
    @SerializedName("email")
    public boolean email;
    @SerializedName("URL")
    public String url;
}
