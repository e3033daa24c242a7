/*
 * Robolectric test of the updater service's hourly check for newer posts. It stores 20 older
 * posts, creates the service and moves the main looper's clock on by an hour, first with the main
 * screen in focus and then without, checking the stored count after each.
 */
package ru.lorrolix.apptractor;

import android.os.Looper;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.services.sUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdaterTest extends AppTest {
    private static int stored() {
        return new Select().from(News.class).execute().size();
    }

    @Test
    public void hourlyTickAsksForNewerPostsOnlyWhileMainIsNotInFocus() throws Exception {
        // Posts 59 to 40 stored; the server has newer ones.
        app().net.loadNewsBeforeDate(20, "2015-06-18T22:00:00+0300");
        waitFor(() -> stored() == 20);
        Robolectric.buildService(sUpdater.class).create();

        app().isMainInFocus = true;
        // The sleep gives any background request time to run, and the second idle runs its
        // results, so an unchanged count of 20 shows no update was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, stored());

        app().isMainInFocus = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The tick adds 13 newer posts to the 20.
        waitFor(() -> stored() == 33);
        // It asked for what came after the latest stored post, 59.
        assertTrue(ShadowLog.getLogsForTag("NetworkManager").stream()
                .anyMatch(log -> log.msg.endsWith("&after=2015-06-18T15%3A00%3A00%2B0300")));
    }
}
