package player.elmokhtar.com.player.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import player.elmokhtar.com.player.R;
import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.interf.EmptyListListener;
import player.elmokhtar.com.player.interf.NotifyListener;

/**
 * A screen of songs kept in PDatabase, titled from its "title" argument. While shown, it hides
 * favIcon and refreshes its rows when a song starts; its empty text shows when no song is left.
 */
public abstract class SongListFragment extends Fragment implements NotifyListener, EmptyListListener {

    private RecyclerView.Adapter adapter;
    private View emptyTextView;

    /**
     * The adapter over this screen's songs; it tells this fragment when its list empties.
     */
    protected abstract RecyclerView.Adapter createAdapter(MainActivity activity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_list, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarTitle(getArguments().getString("title"));
        activity.findViewById(R.id.favIcon).setVisibility(View.GONE);
        activity.setFromFav();

        adapter = createAdapter(activity);
        RecyclerView songsRecyclerView = view.findViewById(R.id.songsRecyclerView);
        songsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        songsRecyclerView.setAdapter(adapter);

        emptyTextView = view.findViewById(R.id.emptyTextView);
        emptyTextView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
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
        adapter.notifyDataSetChanged();
    }

    @Override
    public void emptyList() {
        emptyTextView.setVisibility(View.VISIBLE);
    }
}
