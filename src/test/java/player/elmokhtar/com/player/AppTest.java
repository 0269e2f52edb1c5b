package player.elmokhtar.com.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.db.PDatabase;
import player.elmokhtar.com.player.servicess.PlayerService;

/**
 * Runs the app from MainActivity as the start launches it, and acts on it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PlayerService service;

    @Before
    public void launch() {
        controller = Start.launch();
        activity = controller.get();
        service = Start.service;
    }

    /** Ends the app's process: the next test starts with no database helper, as a new process. */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Field database = PDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        PDatabase.getInstance(activity).close();
        database.set(null, null);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The row of the song list on screen (home, favourites or playlist). */
    protected View row(int position) {
        RecyclerView list = activity.findViewById(R.id.songsRecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected int rowCount() {
        return ((RecyclerView) activity.findViewById(R.id.songsRecyclerView)).getAdapter().getItemCount();
    }

    /** Taps a row of the song list on screen and lets its song get prepared. */
    protected void play(int position) {
        row(position).performClick();
        idle(Start.PREPARATION_DELAY);
    }

    protected boolean playing() {
        return service.mediaPlayer != null && service.mediaPlayer.isPlaying();
    }

    /** Checks the drawable that both play/pause buttons show. */
    protected void assertPlayPauseIcons(int drawable) {
        assertEquals(drawable, icon(activity.findViewById(R.id.playPauseBtn)));
        assertEquals(drawable, icon(activity.findViewById(R.id.playPausePlayerBtn)));
    }

    protected int icon(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
