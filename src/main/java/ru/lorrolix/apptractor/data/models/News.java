/*
 * ActiveAndroid table of posts, flattened from gsonNews: author and discussion fields become
 * columns of their own. Tags and attachments live in separate tables that point back here through
 * a "news" column, and getTags and getAttachments read those rows back. The News row therefore has
 * to be saved first so related rows have an id to reference. Categories are not copied into any
 * table.
 */
package ru.lorrolix.apptractor.data.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

import ru.lorrolix.apptractor.data.gson.gsonNews;

@Table(name = "news")
public class News extends Model {
    public static final String TAG = News.class.getSimpleName();
    //MetaData
    @Column(index = true, name = "news_id")
    public int id;//NewsArray.posts[index].ID
    @Column(name = "news_author_id")
    public int author_id;//NewsArray.posts[index].author.id
    @Column(name = "news_author_name")
    public String author_name;//NewsArray.posts[index].author.name
    @Column(name = "news_author_avatar_url")
    public String author_avatar_url;//NewsArray.posts[index].author.avatar_url

    @Column(name = "news_date")
    public String date;//NewsArray.posts[index].date
    @Column(name = "news_modified")
    public String modified;//NewsArray.posts[index].modified
    @Column(name = "news_title")
    public String title;
    @Column(name = "news_content")
    public String content;
    @Column(name = "discussion_comments_open")
    public boolean discussion_comments_open;//NewsArray.posts[index].discussion.comments_open
    @Column(name = "discussion_comment_status")
    public String discussion_comment_status;//NewsArray.posts[index].discussion.comment_status
    @Column(name = "discussion_comment_count")
    public int discussion_comment_count;//NewsArray.posts[index].discussion.comment_count
    @Column(name = "news_like_count")
    public int like_count;//NewsArray.posts[index].like_count
    @Column(name = "news_likes_enabled")
    public boolean likes_enabled;//NewsArray.posts[index].likes_enabled
    @Column(name = "news_sharing_enabled")
    public boolean sharing_enabled;//NewsArray.posts[index].sharing_enabled
    @Column(name = "news_i_like")
    public boolean i_like;//NewsArray.posts[index].i_like
    @Column(name = "news_featured_image")
    public String featured_image;//NewsArray.posts[index].featured_image
    @Column(name = "url")
    public String url;//NewsArray.posts[index].URL

    public News() {
        super();
    }

    /**
     * Reads ns.author and ns.discussion without null checks, so a post whose JSON lacks either
     * object throws NullPointerException here. Attachments, categories and tags are left out;
     * callers save those rows on their own.
     */
    public News(gsonNews ns) {
        super();
        id = ns.id;
        author_id = ns.author.id;
        author_name = ns.author.name;
        author_avatar_url = ns.author.avatar_url;
        date = ns.date;
        modified = ns.modified;
        title = ns.title;
        content = ns.content;
        discussion_comments_open = ns.discussion.comments_open;
        discussion_comment_status = ns.discussion.comment_status;
        discussion_comment_count = ns.discussion.comment_count;
        like_count = ns.like_count;
        likes_enabled = ns.likes_enabled;
        sharing_enabled = ns.sharing_enabled;
        i_like = ns.i_like;
        featured_image = ns.featured_image;
        url = ns.url;
    }

    /**
     * getMany selects NewsInTag rows whose news column equals this row's id; the tag field of each
     * gives the linked Tag.
     */
    public List<NewsInTag> getTags() {
        return getMany(NewsInTag.class, "news");
    }

    /**
     * Same lookup on the attachment table, matched through the news column set on each Attachment.
     */
    public List<Attachment> getAttachments() {
        return getMany(Attachment.class, "news");
    }
}
