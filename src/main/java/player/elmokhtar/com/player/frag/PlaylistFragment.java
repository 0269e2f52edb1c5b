/*
 * Playlist screen: a SongListFragment whose adapter is a PlaylistAdapter over the playlist songs
 * that PDatabase returns when the view is created, with this fragment passed as its listener.
 */
package player.elmokhtar.com.player.frag;

import android.support.v7.widget.RecyclerView;

import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.adapterss.PlaylistAdapter;
import player.elmokhtar.com.player.db.PDatabase;

/**
 * The songs of the playlist.
 */
public class PlaylistFragment extends SongListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter(MainActivity activity) {
        return new PlaylistAdapter(activity, PDatabase.getInstance(activity).getPlaylistSongs(), this);
    }
}
