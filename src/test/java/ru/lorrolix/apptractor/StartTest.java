/*
 * Robolectric tests of app start-up: what the application sets up by itself, the start screen's
 * first download, a later quick start, and how failed downloads are reported. aStart is built
 * directly, and its next started activity shows whether it handed over to aMain. The failure tests
 * point the app at servers that are down or answer empty, then check the dialog, the toast or that
 * the app closes.
 */
package ru.lorrolix.apptractor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Semaphore;

import ru.lorrolix.apptractor.data.SPManager;

import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.Podcast;
import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.services.sUpdater;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void appStartStoresTheSixSectionsAndSetsUpItsParts() {
        // Without any screen opened, the application has already stored six sections with these
        // ids and names, loaded a font, set up the image loader and started the updater service.
        int[] ids = {123, 96, 92, 93, 101, 311};
        String[] names = {"Интервью", "Для пользователей", "Для разработчиков", "Для маркетологов",
                "Для компаний", "Интернет вещей"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], section(ids[i]).name);
        }
        assertEquals(6, new Select().from(Tag.class).execute().size());
        assertFalse(SPManager.isFirstStart(app()));
        assertNotNull(app().typeface_Roboto_Medium);
        assertTrue(app().getImageLoader().isInited());
        Intent updater = shadowOf(app()).getNextStartedService();
        assertEquals(sUpdater.class.getName(), updater.getComponent().getClassName());
    }

    @Test
    public void eachStartedScreenIsReportedToAnalytics() {
        Robolectric.buildActivity(aMain.class).setup();
        // The tracker's "&cd" field holds the screen name of the latest report, here the class
        // name of the activity just set up.
        assertEquals(aMain.class.getName(), app().mTracker.get("&cd"));
    }

    @Test
    public void firstStartDownloadsEverythingThenOpensMain() throws Exception {
        final ActivityController<aStart> start = Robolectric.buildActivity(aStart.class).setup();
        // The start screen finishes once the first download is done, so waitFor polls for that.
        waitFor(() -> start.get().isFinishing());
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(aMain.class.getName(), next.getComponent().getClassName());
        List<News> news = new Select().from(News.class).orderBy("news_date DESC").execute();
        // Newest first, the top post is 1072 and the next one carries three attachments; then
        // every section must have a download date.
        assertEquals(1072, news.get(0).id);
        assertTrue(news.size() > 40);
        assertEquals(3, news.get(1).getAttachments().size());
        for (int id : new int[]{123, 96, 92, 93, 101, 311}) {
            assertNotNull(section(id).last_download_date);
        }
        // Only the site's own podcasts answer the app's search.
        assertEquals(6, new Select().from(Podcast.class).execute().size());
    }

    @Test
    public void laterStartOpensMainAtOnceAndAddsNewerPosts() throws Exception {
        // Storing 20 older posts first makes this a later start: the screen finishes at once, with
        // no waitFor, and the newer post 1072 arrives afterwards.
        app().net.loadNewsBeforeDate(20, "2015-06-18T22:00:00+0300");
        waitFor(() -> new Select().from(News.class).execute().size() == 20);
        ActivityController<aStart> start = Robolectric.buildActivity(aStart.class).setup();
        assertTrue(start.get().isFinishing());
        assertEquals(aMain.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> new Select().from(News.class).where("news_id = ?", 1072).executeSingle() != null);
    }

    @Test
    public void emptyAnswersCountAsFailedDownloads() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // It answers only while open, as a slower network would.
        Semaphore open = new Semaphore(100);
        empty.createContext("/", exchange -> {
            // Each request waits for a permit, then answers 200 with length -1, which HttpServer
            // sends as a reply with no body.
            open.acquireUninterruptibly();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        String emptyUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        try {
            pointAt(emptyUrl);
            Robolectric.buildActivity(aStart.class).setup();
            // The first run's requests find the 100 permits free, so all come back empty and the
            // first-start dialog shows.
            awaitRequests();
            assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .startsWith("Не удалось загрузить"));

            // A later run: the main screen opens and tells that the update failed.
            app().net.loadNewsBeforeDate(20, "2015-06-18T22:00:00+0300");
            waitFor(() -> new Select().from(News.class).execute().size() == 20);
            pointAt(emptyUrl);
            // With no permits left, the replies are held until the main screen built from aStart's
            // intent is set up, and the release then lets the failure reach it.
            open.drainPermits();
            ActivityController<aStart> start = Robolectric.buildActivity(aStart.class).setup();
            Robolectric.buildActivity(aMain.class, shadowOf(start.get()).getNextStartedActivity()).setup();
            open.release(100);
            awaitRequests();
            assertTrue(ShadowToast.showedToast("Не удалось обновить контент. Попробуйте позже."));
        } finally {
            // A delay of 0 shuts the server down at once.
            empty.stop(0);
        }
    }

    @Test
    public void failedFirstDownloadShowsDialogWhoseOkClosesTheApp() throws Exception {
        serversDown();
        final ActivityController<aStart> start = Robolectric.buildActivity(aStart.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Не удалось загрузить"));
        // The dialog alone does not close the start screen; its OK button does, once the main
        // looper runs what the click posted.
        assertFalse(start.get().isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.get().isFinishing());
        // After a failed first download no main screen is opened.
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }
}
