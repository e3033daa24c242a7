/*
 * Tests aMain's side menu and Back handling. After a first start, the menu must hold twelve
 * entries, and choosing an entry must swap both the fragment and the toolbar title. Back must
 * first close an open drawer, then step back in the events page's WebView history, then return to
 * the home section, and finally move the task to the back instead of finishing. settle drives the
 * drawer's slide so its open or closed state can be asserted.
 */
package ru.lorrolix.apptractor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.fragments.fEvents;
import ru.lorrolix.apptractor.ui.fragments.fHome;
import ru.lorrolix.apptractor.ui.fragments.fPodcasts;
import ru.lorrolix.apptractor.ui.fragments.fTag;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.ui.lists.tag.TagItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {
    @Test
    public void menuListsTwelveEntriesAndSwapsSectionAndTitle() throws Exception {
        aMain main = firstStart();
        ListView menu = (ListView) main.findViewById(R.id.fr_main);
        assertEquals(12, menu.getAdapter().getCount());
        assertEquals("Для разработчиков", ((MenuItem) menu.getAdapter().getItem(3)).name);
        assertEquals("О нас", ((MenuItem) menu.getAdapter().getItem(11)).name);
        TextView title = (TextView) main.findViewById(R.id.toolbar_title);

        // Choosing entry 3 must show an fTag for section id 92 and put its name in the toolbar.
        assertEquals(92, ((fTag) choose(main, 3)).tagId);
        assertEquals("Для разработчиков", title.getText().toString());
        ListView feed = (ListView) main.findViewById(R.id.lv_main_tag);
        assertTrue(feed.getAdapter().getCount() - 1 >= 20);
        // Every row of this section must be flagged in4Developers.
        for (int i = 0; i < feed.getAdapter().getCount() - 1; i++) {
            assertTrue(((TagItem) feed.getAdapter().getItem(i)).in4Developers);
        }

        assertTrue(choose(main, 8) instanceof fPodcasts);
        assertEquals("Подкасты", title.getText().toString());

        assertTrue(choose(main, 0) instanceof fHome);
        assertEquals("AppTractor", title.getText().toString());
    }

    /** Runs the drawer's slide to its end: it moves a step each time the screen is drawn. */
    private static void settle(View view) {
        // The canvas is sized to the drawer, and the parent is drawn so each pass steps the slide.
        // 100 passes of 20 ms give two seconds of simulated time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ((View) view.getParent()).draw(canvas);
        }
    }

    @Test
    public void backClosesDrawerThenStepsBackInEventsThenGoesHomeThenLeaves() throws Exception {
        aMain main = firstStart();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_main);
        drawer.openDrawer(Gravity.START);
        fEvents events = (fEvents) choose(main, 7);
        ShadowWebView web = shadowOf(events.webView);
        assertEquals(fEvents.EVENTS_URL, web.getLastLoadedUrl());
        // Pushing history entries lets the shadow report back history, so Back can step within the
        // page.
        web.pushEntryToHistory(fEvents.EVENTS_URL);
        // A link on the events page opens inside the page's own web view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(events.webView, "http://news-site.example/event-1"));
        // The link must have been loaded by this client, not only claimed.
        assertEquals("http://news-site.example/event-1", web.getLastLoadedUrl());
        web.pushEntryToHistory("http://news-site.example/event-1");

        drawer.openDrawer(Gravity.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open must only close the drawer; the WebView has not been asked to
        // go back yet.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(0, web.getGoBackInvocations());

        // Back with history in the page must call goBack once and keep the events section shown.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(shown(main) instanceof fEvents);

        // The next Back must leave events for home and restore the home title.
        main.onBackPressed();
        assertTrue(shown(main) instanceof fHome);
        assertEquals("AppTractor", ((android.widget.TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        // Back on home must move the task to the back instead of finishing the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
