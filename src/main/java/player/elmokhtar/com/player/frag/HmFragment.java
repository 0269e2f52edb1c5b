/*
 * Builds the home list from two parallel string-array resources, pairing each title with the link
 * at the same index. It shows the pairs in a RecyclerView through a ListMainAdapter and sets the
 * toolbar title to the app name through the hosting MainActivity.
 */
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
import player.elmokhtar.com.player.adapterss.ListMainAdapter;
import player.elmokhtar.com.player.modelss.Song;

/**
 * The home screen: every song of the app, read from the song_titles and song_links arrays.
 */
public class HmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.app_name));

        String[] titles = getResources().getStringArray(R.array.song_titles);
        String[] links = getResources().getStringArray(R.array.song_links);
        ArrayList<Song> songsAr = new ArrayList<>();
        // The loop runs over titles, so links needs at least as many entries. A shorter links
        // array throws ArrayIndexOutOfBoundsException, and extra links are ignored.
        for (int i = 0; i < titles.length; i++) {
            songsAr.add(new Song(titles[i], links[i]));
        }

        RecyclerView songsRecyclerView = view.findViewById(R.id.songsRecyclerView);
        songsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        songsRecyclerView.setAdapter(new ListMainAdapter(getActivity(), songsAr));
        return view;
    }
}
