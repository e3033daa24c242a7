/*
 * Splash screen that checks on each resume whether local news exist. If they do, it opens the main
 * screen at once while background refreshes run; if not, it waits for a full first download before
 * moving on. Requests go through app.net, and their results return as EventBus events handled by
 * the three onEvent methods. Those handlers share channel_count, the number of first-load requests
 * still outstanding, and isError, which limits the screen to one failure dialog. Registration in
 * onStart comes before the requests sent in onResume, so no reply is missed, and onStop
 * unregisters.
 */
package ru.lorrolix.apptractor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.List;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.TheApp;
import ru.lorrolix.apptractor.data.SPManager;
import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.NewsInTag;
import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.events.eLoadLastNews;
import ru.lorrolix.apptractor.events.eLoadLastNewsByTag;
import ru.lorrolix.apptractor.events.ePodcastsComplete;

public class aStart extends Activity {

    /**
     * Log tag built from the class name.
     */
    public static final String TAG = aStart.class.getSimpleName();
    /**
     * Application object, cast in onCreate; its net client issues every download request below.
     */
    TheApp app;

    /**
     * Count of first-load requests still pending. It is set only on the empty-database path, each
     * successful event lowers it by one, and gotoMain runs when it reaches 0.
     */
    int channel_count;
    /**
     * True when the database holds news and a last main download date is stored; it decides
     * whether a failed general news load still leads to the main screen.
     */
    boolean haveNews;
    /**
     * Set by the first failure handled, so later failures of any kind show no further dialog.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires TheApp to be the application class; any other class throws
        // ClassCastException here.
        app = (TheApp) getApplication();
        setContentView(R.layout.a_start);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before onResume sends its requests lets their replies reach the onEvent
        // handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All stored news rows; only their count is used, in the haveNews test.
        final List<News> news = new Select().from(News.class).execute();
        final News lastNews = new Select().from(News.class).orderBy("news_date ASC").executeSingle(); //самая старая новость

        // Each pair of lines finds the local Tag row for one fixed tag_id, then the newest News
        // linked to it through NewsInTag. m0 to m5 match, in order, the six section slugs used
        // below.
        long tag0 = new Select().from(Tag.class).where("tag_id = ?", 123).executeSingle().getId();
        News m0 = new Select().from(News.class).innerJoin(NewsInTag.class).on("news.id=NewsInTag.news").where("NewsInTag.tag = ?", tag0).orderBy("news_date DESC").executeSingle(); //самой свежей новости

        long tag1 = new Select().from(Tag.class).where("tag_id = ?", 96).executeSingle().getId();
        News m1 = new Select().from(News.class).innerJoin(NewsInTag.class).on("news.id=NewsInTag.news").where("NewsInTag.tag = ?", tag1).orderBy("news_date DESC").executeSingle(); //самой свежей новости

        long tag2 = new Select().from(Tag.class).where("tag_id = ?", 92).executeSingle().getId();
        News m2 = new Select().from(News.class).innerJoin(NewsInTag.class).on("news.id=NewsInTag.news").where("NewsInTag.tag = ?", tag2).orderBy("news_date DESC").executeSingle(); //самой свежей новости

        long tag3 = new Select().from(Tag.class).where("tag_id = ?", 93).executeSingle().getId();
        News m3 = new Select().from(News.class).innerJoin(NewsInTag.class).on("news.id=NewsInTag.news").where("NewsInTag.tag = ?", tag3).orderBy("news_date DESC").executeSingle(); //самой свежей новости

        long tag4 = new Select().from(Tag.class).where("tag_id = ?", 101).executeSingle().getId();
        News m4 = new Select().from(News.class).innerJoin(NewsInTag.class).on("news.id=NewsInTag.news").where("NewsInTag.tag = ?", tag4).orderBy("news_date DESC").executeSingle(); //самой свежей новости

        long tag5 = new Select().from(Tag.class).where("tag_id = ?", 311).executeSingle().getId();
        News m5 = new Select().from(News.class).innerJoin(NewsInTag.class).on("news.id=NewsInTag.news").where("NewsInTag.tag = ?", tag5).orderBy("news_date DESC").executeSingle(); //самой свежей новости


        Log.d(TAG, "Сейчас в базе новостей: " + news.size());
        // Example: 15 stored rows and a non-empty saved date give true. An empty table or an empty
        // date string gives false, which forces the full first download.
        haveNews = news.size() != 0 && !"".equals(SPManager.getLastMainDownloadDate(aStart.this));
        if (haveNews) {
            // Incremental refresh: asks for up to 20 items dated after the oldest stored news.
            app.net.loadNewsAfterDate(20, lastNews.date);
            // For each section, if a newest local item exists, only items after its date are
            // requested; otherwise the section gets its first 20 items.
            if (m0 != null) app.net.loadNewsByTagAfterDate(20, "interview", m0.date); else app.net.loadNewsByTag(20, "interview");
            if (m1 != null) app.net.loadNewsByTagAfterDate(20, "dlya-polzovateley", m1.date); else app.net.loadNewsByTag(20, "dlya-polzovateley");
            if (m2 != null) app.net.loadNewsByTagAfterDate(20, "dlya-razrabotchikov", m2.date); else app.net.loadNewsByTag(20, "dlya-razrabotchikov");
            if (m3 != null) app.net.loadNewsByTagAfterDate(20, "dlya-marketologov", m3.date); else app.net.loadNewsByTag(20, "dlya-marketologov");
            if (m4 != null) app.net.loadNewsByTagAfterDate(20, "dlya-kompaniy", m4.date); else app.net.loadNewsByTag(20, "dlya-kompaniy");
            if (m5 != null) app.net.loadNewsByTagAfterDate(20, "internet-veshhey", m5.date); else app.net.loadNewsByTag(20, "internet-veshhey");
            app.net.podcasts();
            // Opens the main screen without waiting for the replies; channel_count stays 0 on this
            // path.
            gotoMain();
        } else {
            app.net.loadLastNews(40);
            app.net.loadNewsByTag(20, "interview");
            app.net.loadNewsByTag(20, "dlya-polzovateley");
            app.net.loadNewsByTag(20, "dlya-razrabotchikov");
            app.net.loadNewsByTag(20, "dlya-marketologov");
            app.net.loadNewsByTag(20, "dlya-kompaniy");
            app.net.loadNewsByTag(20, "internet-veshhey");
            app.net.podcasts();
            // Eight requests were issued above: one general list, six sections and the podcast
            // list. Only when all eight succeed does the count reach 0.
            channel_count = 8;
        }
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop keeps events away from a stopped activity; this pairs
        // with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Finishing after starting aMain removes the splash from the back stack.
     */
    private void gotoMain() {
        startActivity(new Intent(this, aMain.class));
        finish();
    }

    /**
     * Success counts down one pending request. On failure with no stored news, it shows a dialog
     * whose Ok button closes this screen; with stored news, it goes to the main screen instead.
     */
    public void onEvent(eLoadLastNews event) {
        if (event.isSuccess) {
            channel_count--;
            Log.d(TAG, "onEvent(eLoadLastNews) count now is " + channel_count);
            if (channel_count == 0) gotoMain();
        }
        else {
            if (!haveNews) {
                // isError is shared by all three handlers, so a second failure of any kind shows
                // no second dialog.
                if (!isError) {
                    isError = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Не удалось загрузить контент с сайта. Попробуйте позже.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Finishing closes the splash; nothing here retries the
                                    // download.
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } else
                gotoMain();
        }
    }

    /**
     * Section loads: unlike the general news handler, a failure here shows the dialog whether or
     * not haveNews is true.
     */
    public void onEvent(eLoadLastNewsByTag event) {
        if (event.isSuccess) {
            channel_count--;
            Log.d(TAG, "onEvent(eLoadLastNewsByTag) count now is " + channel_count);
            if (channel_count == 0) gotoMain();
        }
        else {
            if (!isError) {
                isError = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Не удалось загрузить контент для одного или нескольких разделов. Попробуйте позже.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Podcast list: same countdown and single-dialog rule as the section handler.
     */
    public void onEvent(ePodcastsComplete event) {
        if (event.isSuccess) {
            channel_count--;
            Log.d(TAG, "список подкастов загрузился");
            if (channel_count == 0) gotoMain();
        }
        else {
            if (!isError) {
                isError = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Не удалось загрузить список подкастов. Возможно, проблемы с сетью, или сервисом. Попробуйте позже.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }
}
