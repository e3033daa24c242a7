/*
 * Gson mapping of one post, nesting the author, discussion settings and keyed maps of attachments,
 * categories and tags. News reads author and discussion without checks, so both objects must be
 * present in the JSON.
 */
package ru.lorrolix.apptractor.data.gson;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class gsonNews {
    private static final String TAG = gsonNews.class.getSimpleName();
    @SerializedName("ID")
    public int id;
    @SerializedName("author")
    public gsonNewsAuthor author;
    @SerializedName("date")
    public String date;
    @SerializedName("modified")
    public String modified;
    @SerializedName("title")
    public String title;
    @SerializedName("URL")
    public String url;
    @SerializedName("content")
    public String content;
    @SerializedName("attachments")
    public Map<String, gsonAttachment> attachments;
    @SerializedName("discussion")
    public gsonNewsDiscussion discussion;
    @SerializedName("like_count")
    public int like_count;
    @SerializedName("likes_enabled")
    public boolean likes_enabled;
    @SerializedName("sharing_enabled")
    public boolean sharing_enabled;
    @SerializedName("i_like")
    public boolean i_like;
    @SerializedName("featured_image")
    public String featured_image;

    @SerializedName("categories")
    public Map<String, gsonCategory> categories;
    @SerializedName("tags")
    public Map<String, gsonTag> tags;
}
