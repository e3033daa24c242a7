/*
 * Tests the home feed, the section feeds and the per-tag screen against the stub servers. They
 * cover which rows are shown, how pull-to-refresh and scrolling to the end add newer and older
 * posts, and how the loading footer and isLoadingOld behave on success, on an empty answer, on
 * failure and while a screen is stopped. Each test either starts with firstStart or seeds the
 * database through loadNewsBeforeDate and waits for the expected count of stored News rows. The
 * titles, ids and counts checked all come from the stub data.
 */
package ru.lorrolix.apptractor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.lorrolix.apptractor.data.SPManager;
import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.ui.aCustomTag;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aPostDetail;
import ru.lorrolix.apptractor.ui.aStart;
import ru.lorrolix.apptractor.ui.fragments.fHome;
import ru.lorrolix.apptractor.ui.fragments.fTag;
import ru.lorrolix.apptractor.ui.lists.home.HomeItem;
import ru.lorrolix.apptractor.ui.lists.tag.TagItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {
    private static int rows(ListView list) {
        // Every feed adapter ends with the footer item, so an adapter of 41 items holds 40 posts.
        return list.getAdapter().getCount() - 1; // less the loading footer
    }

    /**
     * Home rows are HomeItem and section or tag rows are TagItem. Any other item fails the cast.
     */
    private static String title(ListView list, int row) {
        Object item = list.getAdapter().getItem(row);
        return item instanceof HomeItem ? ((HomeItem) item).news.title : ((TagItem) item).news.title;
    }

    @Test
    public void homeFeedShowsIconsAppendsOlderPostsFromServerAndOpensAPost() throws Exception {
        aMain main = firstStart();
        final ListView list = (ListView) main.findViewById(R.id.lv_main_home);
        // A first start stores and shows 40 posts.
        assertEquals(40, rows(list));
        HomeItem newest = (HomeItem) list.getAdapter().getItem(0);
        assertEquals("Новость 72: магазины приложений", newest.news.title);
        assertTrue(newest.inInterview && newest.in4Developers && !newest.in4Users);

        final fHome home = (fHome) shown(main);
        // The footer becomes visible as soon as the scroll rests at the end. The server's older
        // page then adds 20 rows, 40 + 20 = 60, and row 40 is the first one appended.
        scrollToEnd(list);
        assertEquals(View.VISIBLE, home.footer.getVisibility());
        waitFor(() -> rows(list) == 60);
        assertEquals("Новость 32: умный дом", title(list, 40));
        assertEquals(View.GONE, home.footer.getVisibility());
        assertFalse(home.isLoadingOld);

        // Position 41 is the second appended post. Its click must start aPostDetail carrying that
        // post's news_id.
        list.performItemClick(null, 41, 41);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(aPostDetail.class.getName(), post.getComponent().getClassName());
        assertEquals(1031, post.getIntExtra("news_id", -1));
    }

    @Test
    public void olderHomePagesComeFromTheDatabaseWhenAlreadyDownloaded() throws Exception {
        aMain main = firstStart();
        final ListView list = (ListView) main.findViewById(R.id.lv_main_home);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 60);
        // A new main screen shows the newest 40 again; the next 20 are in the database already.
        aMain again = Robolectric.buildActivity(aMain.class).setup().get();
        ListView feed = (ListView) again.findViewById(R.id.lv_main_home);
        scrollToEnd(feed);
        // This is checked right after the scroll with no waitFor, so the 20 older rows must come
        // synchronously from the database rather than from a request.
        assertEquals(60, rows(feed));
        assertEquals("Новость 13: мобильная реклама", title(feed, 59));
        assertEquals(View.GONE, ((fHome) shown(again)).footer.getVisibility());
    }

    @Test
    public void pullingRefreshesHomeFromServerThenSectionFromDatabase() throws Exception {
        // Posts 59 to 20 stored, as if the newest had come out since.
        app().net.loadNewsBeforeDate(40, "2015-06-18T22:00:00+0300");
        // Waiting until all 40 rows are stored ensures the screen built next reads a complete
        // database.
        waitFor(() -> new Select().from(News.class).execute().size() == 40);
        aMain main = Robolectric.buildActivity(aMain.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lv_main_home);
        final fHome home = (fHome) shown(main);
        assertEquals("Новость 59: носимые устройства", title(list, 0));

        pullToRefresh(home.refreshLayout);
        // 53 rows means 13 newer posts arrived on top of the 40 stored, which takes the newest
        // from post 59 up to post 72.
        waitFor(() -> rows(list) == 53);
        assertEquals("Новость 72: магазины приложений", title(list, 0));
        assertFalse(home.refreshLayout.isRefreshing());

        // The section screen was filled before; its newer posts now wait in the database.
        fTag section = (fTag) choose(main, 3);
        ListView feed = (ListView) main.findViewById(R.id.lv_main_tag);
        int before = rows(feed);
        pullToRefresh(section.refreshLayout);
        // Seven more rows appear with no waitFor, so the section refresh takes posts already in
        // the database instead of asking the server.
        assertEquals(before + 7, rows(feed));
        assertEquals("Новость 72: магазины приложений", title(feed, 0));
        assertFalse(section.refreshLayout.isRefreshing());
    }

    @Test
    public void sectionAppendsOlderPostsFromServerUntilTheEnd() throws Exception {
        aMain main = firstStart();
        final fTag section = (fTag) choose(main, 3);
        final ListView list = (ListView) main.findViewById(R.id.lv_main_tag);
        // After a first start this section shows 30 posts.
        assertEquals(30, rows(list));

        // The oldest shown is post 3; the server has one older post of the section.
        scrollToEnd(list);
        // The server's older page of this section holds one post, so the count goes from 30 to 31.
        waitFor(() -> rows(list) == 31);
        assertEquals("Новость 2: умные часы", title(list, 30));
        assertEquals(View.GONE, section.footer.getVisibility());

        // Clearing earlier toasts ensures the assertion below sees only the toast from this load.
        ShadowToast.reset();
        scrollToEnd(list);
        // The loading footer takes no taps: it holds no post.
        assertFalse(list.getAdapter().isEnabled(31));
        // The second request gets an empty answer. The load must end with the "no more" toast and
        // no added rows.
        waitFor(() -> !section.isLoadingOld);
        assertEquals("больше нет..", ShadowToast.getTextOfLatestToast());
        assertEquals(31, rows(list));
        assertEquals(View.GONE, section.footer.getVisibility());
    }

    @Test
    public void homeFeedEndKeepsItsPlaceAndItsLoadEndsWhenAPostIsOpened() throws Exception {
        // Posts 20 to 1 stored: the server has none older.
        app().net.loadNewsBeforeDate(20, "2015-06-07T13:00:00+0300");
        waitFor(() -> new Select().from(News.class).execute().size() == 20);
        // The stored download date is read before the load, so that an empty answer can be shown
        // to leave it unchanged.
        String cursor = SPManager.getLastMainDownloadDate(app());
        ActivityController<aMain> main = Robolectric.buildActivity(aMain.class).setup();
        ListView list = (ListView) main.get().findViewById(R.id.lv_main_home);
        fHome home = (fHome) shown(main.get());
        scrollToEnd(list);
        assertTrue(home.isLoadingOld);
        // A post opened now: the empty answer comes while the main screen is stopped.
        main.pause().stop();
        awaitRequests();
        main.restart().resume();
        // After resume the flag is cleared and the footer hidden even though the answer arrived
        // while the screen was stopped.
        assertFalse(home.isLoadingOld);
        assertEquals(View.GONE, home.footer.getVisibility());
        assertEquals(cursor, SPManager.getLastMainDownloadDate(app()));
        // With 20 rows, position 20 is the footer.
        assertFalse(list.getAdapter().isEnabled(20));
        // The next start is a later run: the main screen opens at once.
        assertTrue(Robolectric.buildActivity(aStart.class).setup().get().isFinishing());
    }

    @Test
    public void emptySectionAsksForNothingOlder() throws Exception {
        // No first start here, so the database is empty and entry 1 shows a section with no posts.
        // Scrolling must start no load.
        aMain main = Robolectric.buildActivity(aMain.class).setup().get();
        fTag section = (fTag) choose(main, 1);
        scrollToEnd((ListView) main.findViewById(R.id.lv_main_tag));
        assertFalse(section.isLoadingOld);
        assertEquals(View.GONE, section.footer.getVisibility());
    }

    @Test
    public void sectionShowsFailedRefreshAndFailedOlderPage() throws Exception {
        aMain main = firstStart();
        final fTag section = (fTag) choose(main, 1);
        ListView list = (ListView) main.findViewById(R.id.lv_main_tag);
        // The servers are taken down after the first start, so the section already has rows and
        // both the refresh and the older page then fail.
        serversDown();

        ShadowToast.reset();
        pullToRefresh(section.refreshLayout);
        waitFor(() -> !section.refreshLayout.isRefreshing());
        assertEquals("Не удалось загрузить контент. Попробуйте позже.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        scrollToEnd(list);
        assertTrue(section.isLoadingOld);
        waitFor(() -> !section.isLoadingOld);
        assertEquals("Не удалось загрузить контент. Попробуйте позже.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, section.footer.getVisibility());
    }

    @Test
    public void anyTagFeedShowsItsPostsRefreshesLoadsOlderOnesAndOpensAPost() throws Exception {
        // Posts 59 to 20 stored: eight of them tagged iOS; the server has newer and older ones.
        app().net.loadNewsBeforeDate(40, "2015-06-18T22:00:00+0300");
        waitFor(() -> new Select().from(News.class).execute().size() == 40);
        // The toolbar must show the tag's name, and the list must show only the stored posts with
        // that tag.
        ActivityController<aCustomTag> screen = Robolectric.buildActivity(aCustomTag.class,
                new Intent().putExtra("tag_id", 502)).setup();
        final aCustomTag tag = screen.get();
        assertEquals("iOS", ((TextView) tag.findViewById(R.id.toolbar_title)).getText().toString());
        final ListView list = (ListView) tag.findViewById(R.id.lv_customtag);
        assertEquals(8, rows(list));
        assertEquals("Новость 55: push-уведомления", title(list, 0));

        pullToRefresh(tag.refreshLayout);
        waitFor(() -> !tag.refreshLayout.isRefreshing());
        assertEquals("Новость 70: аналитика приложений", title(list, 0));
        // A lower bound is used because the count depends on whether an older page was already
        // appended; the newest row is checked exactly.
        assertTrue(rows(list) >= 11);

        // The short list may already have asked for older posts when its scroll to the top ended.
        scrollToEnd(list);
        assertTrue(tag.isLoadingOld);
        // A post opened now: the answer comes while this screen is stopped.
        screen.pause().stop();
        awaitRequests();
        screen.restart().resume();
        // The older page brings the list to 14 rows, ending at post 5.
        waitFor(() -> rows(list) == 14 && !tag.isLoadingOld);
        assertEquals("Новость 5: разработка под iOS", title(list, 13));
        assertFalse(list.getAdapter().isEnabled(14));

        // Row 0 is the newest post from the refresh, and its click must carry that post's news_id.
        list.performItemClick(null, 0, 0);
        Intent post = shadowOf(tag).getNextStartedActivity();
        assertEquals(aPostDetail.class.getName(), post.getComponent().getClassName());
        assertEquals(1070, post.getIntExtra("news_id", -1));
    }
}
