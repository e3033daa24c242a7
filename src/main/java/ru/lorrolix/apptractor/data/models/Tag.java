/*
 * ActiveAndroid table of tags, built either from explicit values or from gsonTag, and linked to
 * posts through NewsInTag rows.
 */
package ru.lorrolix.apptractor.data.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

import ru.lorrolix.apptractor.data.gson.gsonTag;

@Table(name = "tag")
public class Tag extends Model {
    public static final String TAG = Tag.class.getSimpleName();

    @Column(index = true, name = "tag_id")
    public int id;//gsonTag.id
    @Column(name = "tag_name")
    public String name;
    @Column(name = "tag_slug")
    public String slug;
    @Column(name = "tag_description")
    public String description;
    @Column(name = "tag_post_count")
    public int post_count;
    /**
     * Neither constructor sets this, so it stays null until a caller assigns it.
     */
    @Column(name = "tag_last_download_date")
    public String last_download_date;

    public Tag() {
        super();
    }

    /**
     * Takes the same five values gsonTag carries, for tags made without parsed JSON.
     */
    public Tag(int id, String name, String slug, String description, int post_count) {
        super();
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.description = description;
        this.post_count = post_count;
    }

    public Tag(gsonTag ts) {
        super();
        id = ts.id;
        name = ts.name;
        slug = ts.slug;
        description = ts.description;
        post_count = ts.post_count;
    }

    /**
     * Returns the NewsInTag link rows whose tag column holds this row's id; read news from each to
     * reach the posts.
     */
    public List<NewsInTag> getNews() {
        return getMany(NewsInTag.class, "tag");
    }
}
