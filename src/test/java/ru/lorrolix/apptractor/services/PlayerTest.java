/*
 * Robolectric tests of the podcast list, the podcast screen and the player service behind it.
 * Robolectric does not run started services, so send hands each intent aimed at sMediaPlayer to
 * one service instance built on first use, and deliver also runs the main looper so the player's
 * posted work and events reach the screen. Tests click screen buttons or views inflated from the
 * player notification, deliver, then check the service's MediaPlayer, the screen and the
 * notification.
 */
package ru.lorrolix.apptractor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;

import ru.lorrolix.apptractor.AppTest;
import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.events.ePlayerStart;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aPodcast;
import ru.lorrolix.apptractor.ui.lists.podcasts.PodcastsItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give covers and notification icons real pixels for colour to read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest extends AppTest {
    /**
     * Built by send on the first intent for the player and kept for the whole test; startId counts
     * the start commands it has been given.
     */
    private ServiceController<sMediaPlayer> player;
    private int startId;

    @Before
    public void registerPodcastFiles() {
        // Registers the six streams with ShadowMediaPlayer as 60-second files that prepare with no
        // delay, so the shadow can prepare and play them.
        for (int n = 1; n <= 6; n++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(servers.origin + "/podcasts/newsportal-" + n + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Hands the started intents on to the player service, then lets the main looper run. */
    private void deliver() {
        send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part: hands each intent started for the player service on to it. */
    private void send() {
        Intent intent;
        // Drains the started-service queue; intents that resolve to any other service are taken
        // off and dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ResolveInfo target = app().getPackageManager().resolveService(intent, 0);
            if (target != null && target.serviceInfo.name.equals(sMediaPlayer.class.getName())) {
                if (player == null) {
                    player = Robolectric.buildService(sMediaPlayer.class).create();
                }
                // Each intent goes through onStartCommand as the system would call it, with a new
                // start id.
                player.get().onStartCommand(intent, 0, ++startId);
            }
        }
    }

    private aPodcast open(int podcastId) {
        aPodcast screen = Robolectric.buildActivity(aPodcast.class,
                new Intent().putExtra("podcast_id", podcastId)).setup().get();
        // Start commands the screen sends while opening are delivered at once, so player already
        // exists right after open.
        deliver();
        return screen;
    }

    private Notification notification() {
        // The player's notification is posted under id 248; null means it is not showing.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(248);
    }

    private static int colour(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 30);
    }

    private static int colour(View notificationView, int id) {
        return colour((ImageView) notificationView.findViewById(id));
    }

    @Test
    public void podcastsListShowsNewestFirstAndOpensOne() throws Exception {
        aMain main = firstStart();
        choose(main, 8);
        ListView list = (ListView) main.findViewById(R.id.lv_main_podcasts);
        // Six podcasts, newest first: 206 at the top down to 201, and the second row opens 205.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(206, ((PodcastsItem) list.getAdapter().getItem(0)).podcast.id);
        assertEquals(201, ((PodcastsItem) list.getAdapter().getItem(5)).podcast.id);

        list.getAdapter().getView(1, null, list).performClick();
        Intent podcast = shadowOf(main).getNextStartedActivity();
        assertEquals(aPodcast.class.getName(), podcast.getComponent().getClassName());
        assertEquals(205, podcast.getIntExtra("podcast_id", -1));
    }

    @Test
    public void playerPlaysSeeksSwitchesAndIsDrivenFromItsNotification() throws Exception {
        firstStart();
        aPodcast screen = open(203);
        TextView title = (TextView) screen.findViewById(R.id.tv_podcast_title);
        ImageView play = (ImageView) screen.findViewById(R.id.iv_podcast_playbutton);
        SeekBar progress = (SeekBar) screen.findViewById(R.id.sb_podcast_progress);
        assertTrue(title.getText().toString().startsWith("Подкаст newsportal #3"));
        final ImageView cover = (ImageView) screen.findViewById(R.id.iv_podcast_pic);
        waitFor(() -> colour(cover) == Color.parseColor("#26a69a"));

        play.performClick();
        deliver();
        assertTrue(player.get().mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Twelve seconds of a 60-second stream put the bar at 20, so progress is a percentage of
        // the duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(20, progress.getProgress());
        // The device reports how much of the stream is loaded.
        Field buffering = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        buffering.setAccessible(true);
        ((MediaPlayer.OnBufferingUpdateListener) buffering.get(player.get().mediaPlayer))
                .onBufferingUpdate(player.get().mediaPlayer, 45);
        assertEquals(45, progress.getSecondaryProgress());

        progress.setProgress(50);
        // Only the end of a drag seeks: 50 percent of 60000 ms is 30000 ms.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        deliver();
        assertEquals(30000, player.get().mediaPlayer.getCurrentPosition());

        // The notification: cover, pause icon while playing, and buttons that reach the service.
        View controls = notification().contentView.apply(app(), new FrameLayout(app()));
        assertEquals(Color.parseColor("#26a69a"), colour(controls, R.id.iv_player_image));
        assertEquals(Color.parseColor("#fb8c00"), colour(controls, R.id.iv_player_btn_playpause));
        controls.findViewById(R.id.iv_player_btn_playpause).performClick();
        deliver();
        assertFalse(player.get().mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Applied views do not follow later updates of the notification, so they are applied again
        // to see the green paused icon.
        controls = notification().contentView.apply(app(), new FrameLayout(app()));
        assertEquals(Color.parseColor("#43a047"), colour(controls, R.id.iv_player_btn_playpause));

        // Next switches to #4 and keeps playing; the screen's back button then returns to #3.
        controls.findViewById(R.id.iv_player_btn_goto_next).performClick();
        deliver();
        assertTrue(title.getText().toString().startsWith("Подкаст newsportal #4"));
        assertTrue(player.get().mediaPlayer.isPlaying());
        screen.findViewById(R.id.iv_podcast_backbutton).performClick();
        deliver();
        assertTrue(title.getText().toString().startsWith("Подкаст newsportal #3"));

        controls.findViewById(R.id.iv_player_btn_close).performClick();
        deliver();
        // Close removes the notification and stops playback, yet share still sends the screen's
        // podcast as title plus link.
        assertNull(notification());
        assertFalse(player.get().mediaPlayer.isPlaying());

        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Подкаст newsportal #3: Маркетинг без бюджета \nhttp://podcasts.example/newsportal/3",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playerSwitchesAndClosesWhileStreamsAreLoading() throws Exception {
        // As on a device, a player call in a state that does not allow it throws.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        firstStart();
        aPodcast screen = open(203);
        View play = screen.findViewById(R.id.iv_podcast_playbutton);
        View next = screen.findViewById(R.id.iv_podcast_nextbutton);
        // Loaded, never started, then the app is swiped away.
        player.get().onTaskRemoved(null);
        assertNull(notification());

        // Next from a podcast never started, and play while the next one still loads.
        next.performClick();
        // send without idling leaves 204's preparation unfinished, so play arrives while it still
        // loads.
        send();
        play.performClick();
        deliver();
        assertEquals(204, player.get().podcast.id);
        assertTrue(player.get().mediaPlayer.isPlaying());
        // Next again while the one chosen before still loads.
        next.performClick();
        // From 204 the first next picks 205 and the second comes while 205 still loads, so 206
        // ends up playing.
        next.performClick();
        deliver();
        assertEquals(206, player.get().podcast.id);
        assertTrue(player.get().mediaPlayer.isPlaying());
        // Previous, and play while it still loads.
        screen.findViewById(R.id.iv_podcast_backbutton).performClick();
        send();
        play.performClick();
        deliver();
        assertEquals(205, player.get().podcast.id);
        assertTrue(player.get().mediaPlayer.isPlaying());
    }

    @Test
    public void podcastScreenWithoutItsPodcastIgnoresThePlayerAndShare() {
        aPodcast screen = open(999);
        // No podcasts are stored here, so a player-start event without a podcast must not fail,
        // and share starts nothing.
        EventBus.getDefault().post(new ePlayerStart(null));
        shadowOf(screen).clickMenuItem(R.id.action_share);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void playerWantsNetworkToStartAndStopsAtTheNewest() throws Exception {
        firstStart();
        aPodcast screen = open(206);
        // With no active network, play leaves the stream stopped and a toast reports the missing
        // connection.
        shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        screen.findViewById(R.id.iv_podcast_playbutton).performClick();
        deliver();
        assertFalse(player.get().mediaPlayer.isPlaying());
        assertEquals("Нет свзяи. Проверьте подключение", ShadowToast.getTextOfLatestToast());

        // 206 is the newest, so next keeps it and shows a toast instead.
        screen.findViewById(R.id.iv_podcast_nextbutton).performClick();
        deliver();
        assertEquals("Больше нет..", ShadowToast.getTextOfLatestToast());
        assertEquals(206, player.get().podcast.id);
    }
}
