package ru.lorrolix.apptractor;

import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.Podcast;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void firstStartDownloadsEverythingThenOpensMain() throws Exception {
        assertEquals("Интервью", section(123).name);
        final ActivityController<aStart> start = Robolectric.buildActivity(aStart.class).setup();
        waitFor(() -> start.get().isFinishing());
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(aMain.class.getName(), next.getComponent().getClassName());
        assertTrue(new Select().from(News.class).execute().size() >= 40);
        assertEquals(8, new Select().from(Podcast.class).execute().size() + 2);
    }
}
