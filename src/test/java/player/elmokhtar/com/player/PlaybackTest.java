/*
 * Robolectric tests of playback driven from the list, the buttons, the carousel, the seek bars and
 * the service's intents, built on the MainActivity and PlayerService that AppTest launches. Each
 * test acts, then advances the main looper with idle by Start.PREPARATION_DELAY or
 * Start.SONG_DURATION so the shadow media player prepares or completes. It then checks the
 * service's currentIndex and playing state against the titles, icons, carousel and foreground
 * notification on screen. As the assertions show, the list holds four songs: 0 Morning Light, 1
 * River Song, 2 City Nights, 3 Last Dance.
 */
package player.elmokhtar.com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import player.elmokhtar.com.player.servicess.PlayBackService;

public class PlaybackTest extends AppTest {

    /**
     * The current title is shown in three views, and all three must agree.
     */
    private void assertTitles(String title) {
        assertEquals(title, text(R.id.titleTextView));
        assertEquals(title, text(R.id.songTitleTextView));
        assertEquals(title, text(R.id.titlePlayerTextView));
    }

    /**
     * Finds the carousel item whose horizontal midpoint equals the RecyclerView's midpoint, both
     * by integer division. For example, width 1080 gives 540, matched by a child from 340 to 740.
     * Returns -1 when no child is centred exactly, as during a scroll.
     */
    private int centredCarouselItem() {
        RecyclerView carousel = activity.findViewById(R.id.carouRecyclerView);
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View child = carousel.getChildAt(i);
            if ((child.getLeft() + child.getRight()) / 2 == carousel.getWidth() / 2) {
                return carousel.getChildAdapterPosition(child);
            }
        }
        return -1;
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private String notificationTitle() {
        // The RemoteViews are inflated into a throwaway parent so that their title text can be
        // read.
        View view = notification().contentView.apply(activity, new FrameLayout(activity));
        return ((TextView) view.findViewById(R.id.notiTitleTextView)).getText().toString();
    }

    private void sendToService(String action) {
        // Calls onStartCommand directly with startId 1, as a tap on the notification would, then
        // idles long enough for any song it starts to be prepared.
        service.onStartCommand(new Intent(activity, service.getClass()).setAction(action), 0, 1);
        idle(Start.PREPARATION_DELAY);
    }

    @Test
    public void tappingARowLoadsThenPlaysTheSongWithTheNotification() {
        // Before idling the song is still being prepared: the titles already change, and the
        // progress bar replaces the play/pause and next buttons.
        row(1).performClick();
        assertTitles("River Song");
        assertTrue(shown(R.id.playProgressBar));
        assertFalse(shown(R.id.playPauseBtn));
        assertFalse(shown(R.id.nextBtn));

        idle(Start.PREPARATION_DELAY);
        assertTrue(playing());
        assertEquals(1, service.currentIndex);
        assertTrue(shown(R.id.playPauseBtn));
        assertTrue(shown(R.id.nextPlayerBtn));
        assertFalse(shown(R.id.playProgressBar));
        assertPlayPauseIcons(R.drawable.ic_media_pause);
        assertTrue(shown(R.id.bottomLayout));
        assertTrue(shown(R.id.playerLayout));
        // Once playing, the carousel is scrolled so that the current song sits in its centre.
        assertEquals(1, centredCarouselItem());
        // While a song plays, the notification uses the layout that carries a pause button.
        assertEquals(R.layout.custom_notification_pause, notification().contentView.getLayoutId());
        assertEquals("River Song", notificationTitle());
    }

    @Test
    public void playPauseButtonsPauseAndResume() {
        play(0);
        click(R.id.playPauseBtn);
        assertFalse(playing());
        assertPlayPauseIcons(R.drawable.ic_media_play);

        click(R.id.playPausePlayerBtn);
        assertTrue(playing());
        assertPlayPauseIcons(R.drawable.ic_media_pause);
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndStopAtItsEnds() {
        play(2);
        click(R.id.nextBtn);
        assertTitles("Last Dance");
        idle(Start.PREPARATION_DELAY);
        // At index 3, the last song, next only shows a toast and the same song keeps playing.
        click(R.id.nextPlayerBtn);
        assertEquals("End of playlist or song.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, service.currentIndex);
        assertTrue(playing());

        click(R.id.prevPlayerBtn);
        assertTitles("City Nights");
        idle(Start.PREPARATION_DELAY);
        // The three prev clicks go from 2 to 1, then 1 to 0, and the third finds the start of the
        // list: it shows a toast and stays on 0.
        click(R.id.prevBtn);
        idle(Start.PREPARATION_DELAY);
        click(R.id.prevBtn);
        idle(Start.PREPARATION_DELAY);
        click(R.id.prevBtn);
        assertEquals("Starting of playlist or song.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.currentIndex);
        assertTitles("Morning Light");
        assertTrue(playing());
    }

    @Test
    public void swipingTheCarouselIsOneNextOrPreviousClick() {
        play(1);
        idle(1000);
        assertEquals(1, service.currentIndex);

        RecyclerView carousel = activity.findViewById(R.id.carouRecyclerView);
        // The scroll spans two item widths but moves the index only from 1 to 2, so one swipe
        // counts as a single next, whatever its length.
        carousel.smoothScrollBy(2 * carousel.getChildAt(0).getWidth(), 0);
        idle(2000);
        assertEquals(2, service.currentIndex);
        assertEquals(2, centredCarouselItem());

        carousel.smoothScrollBy(-carousel.getChildAt(0).getWidth(), 0);
        idle(2000);
        assertEquals(1, service.currentIndex);
        assertTitles("River Song");
    }

    @Test
    public void seekBarsFollowTheSongAndSeekWhenLetGo() {
        play(0);
        idle(3500);
        // The seek bar counts milliseconds: 3500 ms played gives 3 in whole seconds, shown as
        // 00:00:03, and its max is the song's duration, shown as 00:01:05.
        assertEquals("00:00:03", text(R.id.currentTimingsPlayer));
        assertEquals("00:01:05", text(R.id.totalTimings));
        assertEquals("00:01:05", text(R.id.totalTimingsPlayer));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(3, seekBar.getProgress() / 1000);
        assertEquals(Start.SONG_DURATION, seekBar.getMax());

        SeekBar seekBarPlayer = activity.findViewById(R.id.seekBarPlayer);
        seekBarPlayer.setProgress(30_000);
        // The seek is triggered by calling onStopTrackingTouch, as lifting a finger would. Either
        // bar moves the same player.
        shadowOf(seekBarPlayer).getOnSeekBarChangeListener().onStopTrackingTouch(seekBarPlayer);
        idle(0);
        assertEquals(30_000, service.mediaPlayer.getCurrentPosition());
        seekBar.setProgress(40_000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(40_000, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void aFinishedSongGoesOnToTheNextAndTheLastOneStops() {
        play(2);
        // After one full duration, song 2 completes, the timer resets to 00:00:00 and index 3 is
        // loaded. That song needs another preparation delay before it plays.
        idle(Start.SONG_DURATION);
        assertEquals("00:00:00", text(R.id.currentTimings));
        assertEquals(3, service.currentIndex);
        idle(Start.PREPARATION_DELAY);
        assertTrue(playing());
        assertTitles("Last Dance");

        // When the last song completes, nothing follows it: playback stops on index 3 and both
        // buttons show the play icon again.
        idle(Start.SONG_DURATION);
        assertFalse(playing());
        assertEquals(3, service.currentIndex);
        assertEquals("00:00:00", text(R.id.currentTimingsPlayer));
        assertPlayPauseIcons(R.drawable.ic_media_play);
    }

    @Test
    public void aPlaybackErrorSkipsToTheNextSong() {
        play(1);
        // Firing the shadow player's error listener makes the service move on and prepare the
        // following song.
        shadowOf(service.mediaPlayer).invokeErrorListener(1, 0);
        idle(Start.PREPARATION_DELAY);
        assertEquals(2, service.currentIndex);
        assertTrue(playing());
        assertTitles("City Nights");
    }

    @Test
    public void notificationButtonsDriveThePlayer() {
        play(1);
        // Each action string is sent to the service as an intent action. Pause and play also swap
        // the notification's layout.
        sendToService("pause");
        assertFalse(playing());
        assertPlayPauseIcons(R.drawable.ic_media_play);
        assertEquals(R.layout.custom_notification_play, notification().contentView.getLayoutId());

        sendToService("play");
        assertTrue(playing());
        assertEquals(R.layout.custom_notification_pause, notification().contentView.getLayoutId());

        sendToService("next");
        assertEquals(2, service.currentIndex);
        assertEquals("City Nights", notificationTitle());
        sendToService("prev");
        assertEquals(1, service.currentIndex);
        assertTitles("River Song");

        // A sticky service that the system recreates gets a null intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        // close releases the player, leaves the foreground and returns the UI to the main layout
        // with the bottom bar hidden.
        sendToService("close");
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(shown(R.id.bottomLayout));
        assertFalse(shown(R.id.playerLayout));
        assertTrue(shown(R.id.mainLayout));
    }

    /** PlayBackService binds from its own thread: waits a little for it, in a bounded loop. */
    private void startPlayBackService(String intentType) throws InterruptedException {
        // The request type travels as the intent_type extra. A fresh PlayBackService is built and
        // started for each request.
        Intent intent = new Intent(activity, PlayBackService.class).putExtra("intent_type", intentType);
        Robolectric.buildService(PlayBackService.class, intent).create().startCommand(0, 1);
        // At most 50 rounds of 20 ms, about one second, ending early once the playing state
        // matches the request: playing for play, not playing for anything else.
        for (int i = 0; i < 50 && playing() != intentType.equals("play"); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    @Test
    public void playBackServiceResumesOrPausesTheLoadedSong() throws InterruptedException {
        play(0);
        // The song is paused first so that the play request has something to resume.
        click(R.id.playPauseBtn);
        startPlayBackService("play");
        assertTrue(playing());
        startPlayBackService("pause");
        assertFalse(playing());
        // Each request unbinds once done: only the activity stays bound.
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void playerScreenOpensFromTheBottomBarAndClosesOnBack() {
        play(0);
        click(R.id.playerBackIcon);
        assertFalse(shown(R.id.playerLayout));
        assertTrue(shown(R.id.mainLayout));
        click(R.id.bottomLayout);
        assertTrue(shown(R.id.playerLayout));
        assertFalse(shown(R.id.mainLayout));
        // With the player open, back only closes the player. A second back on the main screen
        // finishes the activity while the song keeps playing.
        activity.onBackPressed();
        assertFalse(shown(R.id.playerLayout));
        assertTrue(shown(R.id.mainLayout));

        activity.onBackPressed();
        assertTrue(playing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheMainScreenStopsAPausedSong() {
        play(0);
        click(R.id.playPauseBtn);
        click(R.id.playerBackIcon);
        // When the song is paused, back on the main screen also stops the service and releases its
        // player.
        activity.onBackPressed();
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void comingBackShowsTheSongThatIsLoaded() {
        play(0);
        // While the activity is paused, more than one song's duration passes, so the service goes
        // on from song 0 to song 1. The resumed screen must show song 1.
        controller.pause();
        idle(Start.SONG_DURATION + Start.PREPARATION_DELAY);
        controller.resume();
        idle(0);
        assertTitles("River Song");
        assertTrue(shown(R.id.playerLayout));
        assertEquals(1, centredCarouselItem());
        assertPlayPauseIcons(R.drawable.ic_media_pause);

        click(R.id.playPauseBtn);
        // A paused song stays paused across the activity's pause and resume, and its index does
        // not change.
        controller.pause().resume();
        idle(0);
        assertPlayPauseIcons(R.drawable.ic_media_play);
        assertEquals(1, service.currentIndex);
    }
}
