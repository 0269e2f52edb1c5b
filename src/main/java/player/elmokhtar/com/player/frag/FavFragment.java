/*
 * Favourites screen: a SongListFragment whose adapter is a FavAdapter over the favourite songs
 * that PDatabase returns when the view is created, with this fragment passed as its listener.
 */
package player.elmokhtar.com.player.frag;

import android.support.v7.widget.RecyclerView;

import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.adapterss.FavAdapter;
import player.elmokhtar.com.player.db.PDatabase;

/**
 * The favourite songs.
 */
public class FavFragment extends SongListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter(MainActivity activity) {
        return new FavAdapter(activity, PDatabase.getInstance(activity).getFavoriteSongs(), this);
    }
}
