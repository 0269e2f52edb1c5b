/*
 * Robolectric tests for what the user does with a song besides playing it: favourites through the
 * row heart, the playlist, downloads through DownloadManager, ringtones through the media store,
 * sharing, moving between the home, favourites and playlist screens, and the ads. Rows are reached
 * through the list on screen, and their menus through the latest popup window. Results are read
 * from toasts, row icons, PDatabase and Robolectric's shadows. A download is shown as done by
 * creating an empty file in the public downloads folder. LegacyMediaStore is registered as the
 * media store provider for the ringtone test.
 */
package player.elmokhtar.com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import player.elmokhtar.com.player.db.PDatabase;
import player.elmokhtar.com.player.utilss.PlayerRev;

public class SongActionsTest extends AppTest {

    /**
     * The same row view is the heart on the home and favourites screens. On the playlist screen it
     * removes the song instead.
     */
    private void tapHeart(int position) {
        row(position).findViewById(R.id.commonActionImageView).performClick();
        idle(0);
    }

    private int heart(int position) {
        return icon(row(position).findViewById(R.id.commonActionImageView));
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.videoTitleTextView)).getText().toString();
    }

    /**
     * Opens the row's more menu, then clicks one item in the popup window that appeared last.
     */
    private void tapPopupItem(int position, int item) {
        row(position).findViewById(R.id.moreImageView).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        idle(0);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Creates an empty file, which is enough for the app to treat the song as downloaded. mkdirs
     * is called because the folder may not yet exist in the test file system.
     */
    private File downloaded(String fileName) throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File file = new File(downloads, fileName);
        file.createNewFile();
        return file;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void theHeartTogglesAFavourite() {
        tapHeart(1);
        assertEquals("Added to favorites.", toast());
        assertTrue(PDatabase.getInstance(activity).isAddedToFav("River Song"));
        assertEquals(R.drawable.ic_favorite_fill, heart(1));
        // Only the tapped row changes its icon; the others stay unfilled.
        assertEquals(R.drawable.ic_favorite_unfill, heart(0));

        tapHeart(1);
        assertEquals("Removed from favorites.", toast());
        assertFalse(PDatabase.getInstance(activity).isAddedToFav("River Song"));
        assertEquals(R.drawable.ic_favorite_unfill, heart(1));
    }

    @Test
    public void favouritesScreenPlaysAndRemovesItsSongs() {
        // Last Dance is favourited before River Song, and the favourites screen lists the songs in
        // that order.
        tapHeart(3);
        tapHeart(1);
        click(R.id.favIcon);
        assertEquals("Favorites", text(R.id.titleToolBarTextView));
        assertFalse(shown(R.id.favIcon));
        assertEquals(2, rowCount());
        assertEquals("Last Dance", rowTitle(0));
        assertFalse(shown(R.id.emptyTextView));

        play(0);
        click(R.id.playerBackIcon);
        // next from index 0 moves within the favourites list, not the home list, so the song that
        // follows is River Song.
        click(R.id.nextBtn);
        idle(Start.PREPARATION_DELAY);
        assertEquals("River Song", service.getCurrentSong().getSongTitle());
        assertTrue(playing());
        // The row of the playing song has its title in #FF3C00, and the other rows have it in
        // black.
        assertEquals(Color.parseColor("#FF3C00"), ((TextView) row(1).findViewById(R.id.videoTitleTextView)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) row(0).findViewById(R.id.videoTitleTextView)).getCurrentTextColor());

        // Each tap removes the first row while the rest move up, so two taps empty the list and
        // show the empty text.
        tapHeart(0);
        tapHeart(0);
        assertEquals(0, rowCount());
        assertTrue(shown(R.id.emptyTextView));
        assertTrue(PDatabase.getInstance(activity).getFavoriteSongs().isEmpty());

        // Back leads home, where all four songs and the favourites icon are shown again.
        click(R.id.backIcon);
        assertTrue(shown(R.id.favIcon));
        assertEquals("Player", text(R.id.titleToolBarTextView));
        assertEquals(4, rowCount());
    }

    @Test
    public void favoriteLayoutOpensTheFavouritesWithTheEmptyText() {
        play(0);
        click(R.id.favoriteLayout);
        assertFalse(shown(R.id.playerLayout));
        assertEquals("Favorites", text(R.id.titleToolBarTextView));
        assertTrue(shown(R.id.emptyTextView));
    }

    @Test
    public void songsAreAddedToThePlaylistOnce() {
        // A second add of the same title only toasts, from the popup or from the player's button
        // alike. The list ends with two songs, one from each place.
        tapPopupItem(2, R.id.layoutPlaylist);
        assertEquals("Added to playlist.", toast());
        tapPopupItem(2, R.id.layoutPlaylist);
        assertEquals("Already in playlist.", toast());

        play(0);
        click(R.id.addToPlaylistBtn);
        assertEquals("Added to playlist.", toast());
        click(R.id.addToPlaylistBtn);
        assertEquals("Already in playlist.", toast());
        assertEquals(2, PDatabase.getInstance(activity).getPlaylistSongs().size());
    }

    @Test
    public void playlistScreenPlaysAndDeletesItsSongsForGood() {
        tapHeart(2);
        tapPopupItem(2, R.id.layoutPlaylist);
        tapPopupItem(0, R.id.layoutPlaylist);
        // The player is open after play(3); opening the playlist hides it.
        play(3);
        click(R.id.playlistIcon);
        assertEquals("Playlist", text(R.id.titleToolBarTextView));
        assertFalse(shown(R.id.playerLayout));
        // City Nights and Morning Light were added in that order, so row 1 is Morning Light.
        assertEquals(2, rowCount());

        play(1);
        assertEquals("Morning Light", service.getCurrentSong().getSongTitle());
        assertTrue(playing());

        click(R.id.playerBackIcon);
        // Removing from the playlist leaves City Nights in the favourites. The screen is opened
        // again so that the count comes from the database.
        tapHeart(0);
        assertEquals("Removed from playlist.", toast());
        click(R.id.homeLayout);
        click(R.id.playlistIcon);
        assertEquals(1, rowCount());
        assertEquals("Morning Light", rowTitle(0));
        assertTrue(PDatabase.getInstance(activity).isAddedToFav("City Nights"));

        tapHeart(0);
        assertTrue(shown(R.id.emptyTextView));
    }

    @Test
    public void downloadsEnqueueTheSongUnlessItIsInDownloads() throws IOException {
        tapPopupItem(1, R.id.layoutDownload);
        // The request uses the song's link as its URL, and the destination file keeps the link's
        // last segment in the public downloads folder.
        assertEquals("Downloading River Song. Check notification window for progress.", toast());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(Uri.parse("http://localhost/songs/river_song.mp3"), request.getUri());
        assertEquals("River Song", request.getTitle());
        assertEquals("Downloading River Song", request.getDescription());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "river_song.mp3")),
                request.getDestination());

        play(2);
        click(R.id.downloadBtn);
        assertEquals("City Nights", shadowOf(downloads().getRequest(1)).getTitle());
        click(R.id.playerBackIcon);

        // Once a file of that name exists, both the popup and the player's button refuse with a
        // toast, so only the first two requests remain.
        downloaded("river_song.mp3");
        tapPopupItem(1, R.id.layoutDownload);
        assertEquals("river_song.mp3 is already downloaded.", toast());
        downloaded("city_nights.mp3");
        click(R.id.bottomLayout);
        click(R.id.downloadBtn);
        assertEquals("city_nights.mp3 is already downloaded.", toast());
        assertEquals(2, downloads().getRequestCount());
    }

    /** The media store as Android kept it before scoped storage: a row per file path, added on request. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Paths in the order they were inserted; each path's row id is its index plus one.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // args[0] is taken as the path to find and the selection text is ignored. The cursor
            // holds one row with the path's id if it was recorded, or no row at all.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The new id is the list's size after adding, so the first path gets id 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Checks the question of the latest dialog, then accepts it with the positive button.
     */
    private void confirmRingtone(String question) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void ringtoneIsSetFromADownloadedSong() throws IOException {
        LegacyMediaStore mediaStore = new LegacyMediaStore();
        // Makes the content resolver send every call for MediaStore.AUTHORITY to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        tapPopupItem(0, R.id.layoutRingtone);
        assertEquals("Song is not downloaded. Download song first.", toast());

        File file = downloaded("morning_light.mp3");
        // The ringtone is set twice, but the path is inserted only once, so the second run finds
        // the row that is already stored. The default ringtone then points at id 1.
        for (int i = 0; i < 2; i++) {
            tapPopupItem(0, R.id.layoutRingtone);
            confirmRingtone("Are you sure want to set Morning Light as ringtone ?");
            assertEquals("Morning Light successfully set as ringtone.", toast());
        }
        assertEquals(Collections.singletonList(file.getAbsolutePath()), mediaStore.paths);
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void ringtoneRefusedByTheSystemSaysSo() throws IOException {
        // Unlike the test before, no media store provider is registered here.
        downloaded("city_nights.mp3");
        tapPopupItem(2, R.id.layoutRingtone);
        confirmRingtone("Are you sure want to set City Nights as ringtone ?");
        assertEquals("Failed to set ringtone. System has denied the request. Please set manually from device settings.", toast());
    }

    @Test
    public void shareSendsTheStoreLink() {
        click(R.id.shareLayout);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The shared text is the app's share string followed by a store link built from the
        // package name.
        assertEquals(activity.getString(R.string.share_app_text)
                        + "\nDownload Free : https://play.google.com/store/apps/details?id=player.elmokhtar.com.player",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeLeavesThePlayerAndEveryScreenForTheHomeList() {
        play(0);
        click(R.id.favoriteLayout);
        click(R.id.playlistIcon);
        click(R.id.homeLayout);
        assertFalse(shown(R.id.playerLayout));
        assertEquals(4, rowCount());
        assertEquals("Player", text(R.id.titleToolBarTextView));
        // Home empties the back stack, so back cannot return to the favourites or playlist
        // screens.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void bannersFollowTheActivityAndInterstitialsAreLoadedAgain() throws Exception {
        LinearLayout adsLayout = activity.findViewById(R.id.adsLayout);
        LinearLayout adsLayoutPlayer = activity.findViewById(R.id.adsLayoutPlayer);
        AdView adView = (AdView) adsLayout.getChildAt(0);
        assertTrue(adsLayoutPlayer.getChildAt(0) instanceof AdView);
        // The main banner's layout is hidden at launch even though it already holds an AdView.
        assertFalse(shown(R.id.adsLayout));
        // The private paused flag is read to check that the banner pauses and resumes with the
        // activity.
        Field paused = AdView.class.getDeclaredField("paused");
        paused.setAccessible(true);
        controller.pause();
        assertTrue((Boolean) paused.get(adView));
        controller.resume();
        assertFalse((Boolean) paused.get(adView));

        Field interstitial = PlayerRev.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        Object loadedOnStart = interstitial.get(null);
        assertNotNull(loadedOnStart);
        play(0);
        // Playing a song replaces the stored interstitial with a newly loaded one.
        assertNotSame(loadedOnStart, interstitial.get(null));
    }
}
