/*
 * ActiveAndroid table of podcast episodes, each built from one gsonPodcast with the fields copied
 * as-is.
 */
package ru.lorrolix.apptractor.data.models;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ru.lorrolix.apptractor.data.gson.gsonPodcast;

@Table(name = "Podcast")
public class Podcast extends Model {
    public static final String TAG = Podcast.class.getSimpleName();

    /**
     * Indexed server id, distinct from Model's row id; saving the same episode twice makes two
     * rows.
     */
    @Column(index = true, name = "podcast_id")
    public int id;//PodcastArray.podcasts[index].id

    @Column(name = "podcast_name")
    public String name;
    @Column(name = "podcast_lead")
    public String lead;//PodcastArray.podcast[i].lead
    @Column(name = "podcast_descr")
    public String descr;//PodcastArray.podcast[i].descr
    /**
     * Kept as the server's text, so ordering by this column compares strings, not dates.
     */
    @Column(name = "podcast_pubdate")
    public String pubdate;//PodcastArray.podcast[i].pubdate
    @Column(name = "podcast_download_url")
    public String download_url;//PodcastArray.podcast[i].download_url
    @Column(name = "podcast_cover_url")
    public String cover_url;//PodcastArray.podcast[i].cover_url
    @Column(name = "podcast_cover_url_tpl")
    public String cover_url_tpl;//PodcastArray.podcast[i].cover_url_tpl
    @Column(name = "podcast_duration")
    public String duration;//PodcastArray.podcast[i].duration
    @Column(name = "podcast_size")
    public String size;//PodcastArray.podcast[i].size
    @Column(name = "podcast_url")
    public String url;//PodcastArray.podcast[i].url

    public Podcast() {
        super();
    }

    /**
     * Copies every field from the parsed JSON; id and name are set first so they can be logged,
     * which makes each constructed episode write three debug lines.
     */
    public Podcast(gsonPodcast ps) {
        super();
        id = ps.id;
        name = ps.name;

        //debug fields
        Log.d(TAG, "+ id=" + id);
        Log.d(TAG, "+ name=" + name);
        Log.d(TAG, "---");

        lead = ps.lead;
        descr = ps.descr;
        pubdate = ps.pubdate;
        download_url = ps.download_url;
        cover_url = ps.cover_url;
        cover_url_tpl = ps.cover_url_tpl;
        duration = ps.duration;
        size = ps.size;
        url = ps.url;
    }

}
