/*
 * Shows the saved playlist in a RecyclerView, with one custom_song_row per Song in the list it was
 * given. Tapping a row asks MainActivity to play the whole list from that index. The delete icon
 * removes the song from the PDatabase playlist by title, drops it from the list, and calls the
 * EmptyListListener when nothing is left. The title matching MainActivity's current song is
 * colored orange-red. The context must be a MainActivity, because both the click handlers and the
 * binding cast to it.
 */
package player.elmokhtar.com.player.adapterss;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import player.elmokhtar.com.player.R;
import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.db.PDatabase;
import player.elmokhtar.com.player.interf.EmptyListListener;
import player.elmokhtar.com.player.modelss.Song;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.MyViewHolder> {
    private Context context;
    /**
     * The caller's list is stored by reference, so deletions here also shrink the caller's list.
     */
    private ArrayList<Song> songsAr;
    private EmptyListListener emptyListListener;

    public PlaylistAdapter(Context context, ArrayList<Song> songsAr, EmptyListListener emptyListListener) {
        this.context = context;
        this.songsAr = songsAr;
        this.emptyListListener = emptyListListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_song_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The captured position is kept current because every change calls notifyDataSetChanged,
        // which rebinds all rows with fresh indexes.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).startSongLocalAll(songsAr, position);
                // Sets the tapped song's ID to 20, then refreshes every row so each title's color
                // is recomputed against the current song.
                songsAr.get(position).setSongID(20);
                notifyDataSetChanged();
            }
        });
        holder.commonActionImageView.setImageResource(R.drawable.ic_delete);
        holder.commonActionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDatabase.getInstance(context)
                        .removeFromPlaylist(songsAr.get(position).getSongTitle());
                Toast.makeText(context, "Removed from playlist.", Toast.LENGTH_SHORT).show();
                // Removal is by title in the database, then by index in the list. The later songs
                // move up one place, and the rebind that follows gives their listeners the new
                // indexes.
                songsAr.remove(position);
                notifyDataSetChanged();
                if (songsAr.size() == 0) {
                    // Reached only after the last song is deleted; with no listener, nothing else
                    // happens.
                    if (emptyListListener != null) emptyListListener.emptyList();
                }
            }
        });

        holder.videoTitleTextView.setText(songsAr.get(position).getSongTitle());
        if (((MainActivity) context).getCurrentSong().equals(songsAr.get(position).getSongTitle())) {
            holder.videoTitleTextView.setTextColor(Color.parseColor("#FF3C00"));
        } else {
            holder.videoTitleTextView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return songsAr.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout rootLayout;
        protected ImageView commonThumbnail, commonActionImageView;
        protected TextView videoTitleTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            commonThumbnail = itemView.findViewById(R.id.commonThumbnail);
            commonActionImageView = itemView.findViewById(R.id.commonActionImageView);
            videoTitleTextView = itemView.findViewById(R.id.videoTitleTextView);
        }
    }
}
