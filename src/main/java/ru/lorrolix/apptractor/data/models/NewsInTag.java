/*
 * Join table for the many-to-many link between News and Tag; both columns are indexed and cascade
 * on delete, so removing a post or a tag drops its link rows.
 */
package ru.lorrolix.apptractor.data.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "NewsInTag")
public class NewsInTag extends Model {
    public static final String TAG = NewsInTag.class.getSimpleName();

    @Column(index = true, name = "news", onDelete = Column.ForeignKeyAction.CASCADE)
    public News news;

    @Column(index = true, name = "tag", onDelete = Column.ForeignKeyAction.CASCADE)
    public Tag tag;

    public NewsInTag() {
        super();
    }

    public NewsInTag(News news, Tag tag) {
        super();
        this.news = news;
        this.tag = tag;
    }
}
