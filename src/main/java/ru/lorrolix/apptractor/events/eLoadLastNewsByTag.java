/*
 * Carries the outcome of loading the latest news for one tag: a success flag, the tag slug, a Tag
 * model and that tag's row id.
 */
package ru.lorrolix.apptractor.events;

import com.activeandroid.query.Select;

import ru.lorrolix.apptractor.data.models.Tag;

public class eLoadLastNewsByTag {
    public boolean isSuccess = false;
    public Tag dbTag;
    public String tag;
    public int id;

    /**
     * The failure form leaves tag and dbTag null and id at 0.
     */
    public eLoadLastNewsByTag(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public eLoadLastNewsByTag(boolean isSuccess, String tag, Tag dbTag) {
        this.isSuccess = isSuccess;
        this.tag = tag;
        // The id comes from a synchronous database lookup by slug, not from dbTag. If no row
        // matches, the null result makes this read throw.
        this.id = ((Tag) new Select().from(Tag.class).where("tag_slug = ?", tag).executeSingle()).id;
        this.dbTag = dbTag;

    }
}
