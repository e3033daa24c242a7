/*
 * Runs as a plain Java program. main starts the stub servers, runs this class's one test through
 * JUnitCore, prints the trace of each failure, stops the servers and exits with 0 only on success.
 * The test drives aStart until it finishes or 30 seconds pass, then opens aMain with the intent
 * aStart started. It gives aMain about a second of main-looper time, prints its title, menu and
 * first feed rows, and draws the window into a bitmap that is written as a PNG.
 */
package ru.lorrolix.apptractor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aStart;
import ru.lorrolix.apptractor.ui.lists.home.HomeItem;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import servers.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the replacement servers, points the app at them and runs
 * the app as a user starts it, on a fresh install under Robolectric, from aStart to aMain. Prints
 * what the main screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    public static void main(String[] args) throws Exception {
        // The servers are started here rather than inside the test, so they stay up for the whole
        // JUnit run that main starts next.
        StubServers servers = StubServers.start(new File("stubs/data")).useInApp();
        System.out.println("Replacement servers on " + servers.origin);
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        servers.stop();
        // The exit code is 0 on success and 1 otherwise, so a calling script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity start = Robolectric.buildActivity(aStart.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // Each pass idles the main looper, so answers posted from request threads run. The
        // 30-second deadline ends the loop even if aStart never finishes, and the null check below
        // then reports it.
        while (!start.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("aStart did not open the main screen");
        }
        aMain main = Robolectric.buildActivity(aMain.class, next).setup().get();
        // 50 passes with a 20 ms sleep give at least one second for the menu and feed to fill
        // before anything is read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("Title: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        // The menu fragment's list takes the id of its <fragment> tag.
        ListAdapter menu = ((ListView) main.findViewById(R.id.fr_main)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("Menu: " + ((MenuItem) menu.getItem(i)).name);
        }
        ListAdapter feed = ((ListView) main.findViewById(R.id.lv_main_home)).getAdapter();
        // One is subtracted for the footer item at the end of the adapter.
        System.out.println("Feed rows: " + (feed.getCount() - 1));
        // Prints at most five posts, fewer if the feed holds fewer.
        for (int i = 0; i < 5 && i < feed.getCount() - 1; i++) {
            HomeItem row = (HomeItem) feed.getItem(i);
            System.out.println("Feed: " + row.news.title + " (" + row.news.date + ")");
        }

        View screen = main.getWindow().getDecorView();
        // The decor view's size follows the w360dp-h640dp qualifiers. The NATIVE graphics mode
        // lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise the FileOutputStream constructor
        // throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath());
    }
}
