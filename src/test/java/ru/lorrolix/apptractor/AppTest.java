package ru.lorrolix.apptractor;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.network.NetworkManager;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aStart;
import servers.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement servers of stubs/ on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StubServers.start(new File("stubs/data")).useInApp();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @After
    public void resetSingletons() throws Exception {
        // Requests still under way answer in this test, not into the next test's database.
        awaitRequests();
        // The bus and the image loader outlive one test's application: start the next one clean.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ImageLoader.getInstance().destroy();
    }

    /** Lets every request under way answer, then gives the app a fresh NetworkManager. */
    protected void awaitRequests() throws Exception {
        Field client = NetworkManager.class.getDeclaredField("client");
        client.setAccessible(true);
        ExecutorService requests = ((AsyncHttpClient) client.get(app().net)).getThreadPool();
        requests.shutdown();
        requests.awaitTermination(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        app().net = new NetworkManager(app());
    }

    protected TheApp app() {
        return (TheApp) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run answers from the request threads until done holds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** A first start as a user makes it: aStart downloads everything, then aMain opens. */
    protected aMain firstStart() throws Exception {
        final ActivityController<aStart> start = Robolectric.buildActivity(aStart.class).setup();
        waitFor(() -> start.get().isFinishing());
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        return Robolectric.buildActivity(aMain.class, next).setup().get();
    }

    /** The user's choice of a side menu entry; returns the section shown then. */
    protected static Fragment choose(aMain main, int entry) {
        ((ListView) main.findViewById(R.id.fr_main)).performItemClick(null, entry, entry);
        return shown(main);
    }

    /** The fragment that aMain shows now. */
    protected static Fragment shown(aMain main) {
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.fl_main);
    }

    /** What the user's pull on a SwipeRefreshLayout ends in. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Scrolls list to its last item, the loading footer below it, and lets the scroll rest there. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Points the app at a server that is not there, as when the network fails. */
    protected void serversDown() {
        pointAt("http://127.0.0.1:9/");
    }

    /** Points the app's three server settings at url, for the app's NetworkManager from now on. */
    protected void pointAt(String url) {
        String[] keys = {"apptractor.posts_url", "apptractor.podcasts_url", "apptractor.mailing_url"};
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.setProperty(keys[i], url);
        }
        app().net = new NetworkManager(app());
        for (int i = 0; i < keys.length; i++) {
            System.setProperty(keys[i], saved[i]);
        }
    }

    protected static Tag section(int id) {
        return new Select().from(Tag.class).where("tag_id = ?", id).executeSingle();
    }
}
