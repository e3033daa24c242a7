/*
 * Carries the result of loading tag-filtered news older than a date, with the slug and the tag's
 * database id.
 */
package ru.lorrolix.apptractor.events;

import com.activeandroid.query.Select;

import java.util.ArrayList;

import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.Tag;

public class eLoadNewsByTagBeforeDate {
    public boolean isSuccess = false;
    public ArrayList<News> list;
    public String tag;
    public int id;

    /**
     * Unlike the after-date event, the failure form gives an empty list and an empty tag rather
     * than nulls. id stays 0.
     */
    public eLoadNewsByTagBeforeDate(boolean isSuccess) {
        this.isSuccess = isSuccess;
        list = new ArrayList<>();
        tag = "";
    }

    public eLoadNewsByTagBeforeDate(boolean isSuccess, String tag, ArrayList<News> updateList) {
        this.isSuccess = isSuccess;
        this.list = updateList;
        this.tag = tag;
        // Looks up the tag id by slug synchronously. An unknown slug returns null, so the field
        // read throws.
        id = ((Tag) new Select().from(Tag.class).where("tag_slug = ?", tag).executeSingle()).id;
    }
}
