package player.elmokhtar.com.player.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import player.elmokhtar.com.player.R;
import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.adapterss.PlaylistAdapter;
import player.elmokhtar.com.player.db.PDatabase;
import player.elmokhtar.com.player.interf.EmptyListListener;
import player.elmokhtar.com.player.interf.NotifyListener;
import player.elmokhtar.com.player.modelss.Song;

/**
 * The playlist. While shown, it hides favIcon and refreshes its rows when a song starts.
 */
public class PlaylistFragment extends Fragment implements NotifyListener, EmptyListListener {

    private PlaylistAdapter playlistAdapter;
    private View emptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarTitle(getArguments().getString("title"));
        activity.findViewById(R.id.favIcon).setVisibility(View.GONE);
        activity.setFromFav();

        ArrayList<Song> songsAr = PDatabase.getInstance(activity).getPlaylistVideos();
        playlistAdapter = new PlaylistAdapter(activity, songsAr, this);
        RecyclerView songsRecyclerView = view.findViewById(R.id.songsRecyclerView);
        songsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        songsRecyclerView.setAdapter(playlistAdapter);

        emptyTextView = view.findViewById(R.id.emptyTextView);
        emptyTextView.setVisibility(songsAr.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNotifyListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removeNotifyListener();
    }

    @Override
    public void notifyAdapter() {
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void emptyList() {
        emptyTextView.setVisibility(View.VISIBLE);
    }
}
