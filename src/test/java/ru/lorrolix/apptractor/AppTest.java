package ru.lorrolix.apptractor;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ru.lorrolix.apptractor.data.models.Tag;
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
        // The bus and the image loader outlive one test's application: start the next one clean.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ImageLoader.getInstance().destroy();
    }

    protected TheApp app() {
        return (TheApp) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run answers from the request threads until done holds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    protected static Tag section(int id) {
        return new Select().from(Tag.class).where("tag_id = ?", id).executeSingle();
    }
}
