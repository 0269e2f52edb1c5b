/*
 * Keeps two song lists in SQLite, the favourites and the playlist, in two tables of the same shape
 * with the title as primary key. Each list's public methods only pass their table name to four
 * shared private helpers, so both lists behave alike. One helper is built on the application
 * context and handed out by getInstance. Each call opens the database it needs through
 * getReadableDatabase or getWritableDatabase.
 */
package player.elmokhtar.com.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import player.elmokhtar.com.player.modelss.Song;

/**
 * The app's store: the favourite songs and the playlist, each keyed by song title.
 */
public class PDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "player.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LINK = "link";

    /**
     * Built by the first getInstance call and returned to every later caller.
     */
    private static PDatabase instance;

    private PDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized so that two threads calling at once cannot build two helpers. Keeping the
     * application context means the helper never holds on to the activity that asked for it.
     */
    public static synchronized PDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With title as primary key, a list holds a title at most once, whatever its link.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + KEY_TITLE + " TEXT PRIMARY KEY, " + KEY_LINK + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (" + KEY_TITLE + " TEXT PRIMARY KEY, " + KEY_LINK + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every saved favourite and playlist song, because both tables are
        // dropped and then rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        onCreate(db);
    }

    public boolean isAddedToFav(String title) {
        return contains(TABLE_FAVORITES, title);
    }

    public void addFavoriteSong(String title, String link) {
        add(TABLE_FAVORITES, title, link);
    }

    public void removeFromFavorites(String title) {
        remove(TABLE_FAVORITES, title);
    }

    public ArrayList<Song> getFavoriteSongs() {
        return getSongs(TABLE_FAVORITES);
    }

    public boolean isAddedToPlaylist(String title) {
        return contains(TABLE_PLAYLIST, title);
    }

    public void addPlaylistSong(String title, String link) {
        add(TABLE_PLAYLIST, title, link);
    }

    public void removeFromPlaylist(String title) {
        remove(TABLE_PLAYLIST, title);
    }

    public ArrayList<Song> getPlaylistSongs() {
        return getSongs(TABLE_PLAYLIST);
    }

    private boolean contains(String table, String title) {
        // Only the title is projected because only whether a row exists matters. moveToFirst is
        // false when no row matches.
        Cursor cursor = getReadableDatabase().query(table, new String[]{KEY_TITLE}, KEY_TITLE + "=?",
                new String[]{title}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    private void add(String table, String title, String link) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, title);
        values.put(KEY_LINK, link);
        // A title already in the table breaks the primary key, so insert returns -1 and leaves the
        // stored row and link unchanged. Callers get no sign of this.
        getWritableDatabase().insert(table, null, values);
    }

    private void remove(String table, String title) {
        // Deleting a title that is not stored removes nothing and is not an error.
        getWritableDatabase().delete(table, KEY_TITLE + "=?", new String[]{title});
    }

    /**
     * The songs in the order they were added.
     */
    private ArrayList<Song> getSongs(String table) {
        ArrayList<Song> songs = new ArrayList<>();
        // Sorting by the implicit rowid gives insertion order among the rows kept. Indexes 0 and 1
        // follow the projection, title then link.
        Cursor cursor = getReadableDatabase().query(table, new String[]{KEY_TITLE, KEY_LINK}, null,
                null, null, null, "rowid");
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return songs;
    }
}
