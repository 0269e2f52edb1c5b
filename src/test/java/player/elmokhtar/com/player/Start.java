package player.elmokhtar.com.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.servicess.PlayerService;

/**
 * Starts the app as Android would, with Robolectric as its host: Android's part is to create
 * PlayerService and hand its binder to whoever binds it, and to let the song links play. Then the
 * real MainActivity is launched.
 */
public final class Start {

    /** Each song lasts 1 min 5 s and takes half a second to prepare. */
    public static final int SONG_DURATION = 65_000;
    public static final int PREPARATION_DELAY = 500;

    /** The PlayerService that the last launch bound. */
    public static PlayerService service;

    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(null));
        for (String link : app.getResources().getStringArray(R.array.song_links)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link),
                    new ShadowMediaPlayer.MediaInfo(SONG_DURATION, PREPARATION_DELAY));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
