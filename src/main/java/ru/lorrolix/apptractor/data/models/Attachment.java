/*
 * ActiveAndroid table of post attachments, filled from gsonAttachment and tied to its post through
 * the news column.
 */
package ru.lorrolix.apptractor.data.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ru.lorrolix.apptractor.data.gson.gsonAttachment;

@Table(name = "attachment")
public class Attachment extends Model {
    public static final String TAG = Attachment.class.getSimpleName();

    /**
     * Indexed server id, kept apart from the row id that Model manages, so saving the same
     * attachment twice gives two rows.
     */
    @Column(index = true, name = "attachment_id")
    public int id;//gsonAttachment.id
    @Column(name = "attachment_url")
    public String url;
    @Column(name = "attachment_guid")
    public String guid;
    @Column(name = "attachment_mime_type")
    public String mime_type;
    @Column(name = "attachment_width")
    public int width;
    @Column(name = "attachment_height")
    public int height;

    /**
     * Stored as the owning News row's id; News.getAttachments queries this column, so it must be
     * set before save.
     */
    @Column(name = "news")
    public News news;

    public Attachment() {
        super();
    }

    /**
     * Copies the JSON fields but leaves news null; the caller assigns it.
     */
    public Attachment(gsonAttachment is) {
        super();
        id = is.id;
        url = is.url;
        guid = is.guid;
        mime_type = is.mime_type;
        width = is.width;
        height = is.height;
    }

}
