/*
 * Carries the result of loading tag-filtered news newer than a date, with the slug and the tag's
 * database id.
 */
package ru.lorrolix.apptractor.events;

import com.activeandroid.query.Select;

import java.util.ArrayList;

import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.Tag;

public class eLoadNewsByTagAfterDate {
    public boolean isSuccess = false;
    public ArrayList<News> list;
    public String tag;
    public int id;

    /**
     * The failure form leaves list and tag null and id at 0.
     */
    public eLoadNewsByTagAfterDate(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public eLoadNewsByTagAfterDate(boolean isSuccess, String tag, ArrayList<News> updateList) {
        this.isSuccess = isSuccess;
        this.list = updateList;
        this.tag = tag;
        // Queries the Tag table by slug on the constructing thread. A slug with no row yields null
        // and this read fails.
        id = ((Tag) new Select().from(Tag.class).where("tag_slug = ?", tag).executeSingle()).id;
    }
}
