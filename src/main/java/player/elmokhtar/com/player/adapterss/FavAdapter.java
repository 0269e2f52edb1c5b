/*
 * Shows the favorite songs in a RecyclerView, with one custom_song_row per Song in the list it was
 * given. Tapping a row asks MainActivity to play the whole list from that index. Tapping the
 * filled heart deletes the song from the PDatabase favorites by title, removes it from the list,
 * and tells the EmptyListListener once the list is empty. The row whose title matches
 * MainActivity's current song is drawn in orange-red. The context must be a MainActivity, since
 * both click handling and binding cast to it.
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

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.MyViewHolder> {

    private Context context;
    /**
     * The constructor keeps the caller's list reference, so removals made here also change the
     * caller's list.
     */
    private ArrayList<Song> songsAr;
    private EmptyListListener emptyListListener;

    public FavAdapter(Context context, ArrayList<Song> songsAr, EmptyListListener emptyListListener) {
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

        // position is captured at bind time. Each notifyDataSetChanged call rebinds every row,
        // which renews these captured indexes after a removal shifts the list.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).startSongLocalAll(songsAr, position);
                // Sets the tapped song's ID to 20, then rebinds all rows so every title color is
                // checked again against the current song.
                songsAr.get(position).setSongID(20);
                notifyDataSetChanged();
            }
        });
        holder.commonActionImageView.setImageResource(R.drawable.ic_favorite_fill);
        holder.commonActionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDatabase.getInstance(context)
                        .removeFromFavorites(songsAr.get(position).getSongTitle());
                Toast.makeText(context, "Removed from favorites.", Toast.LENGTH_SHORT).show();
                // The database row is deleted first, keyed by title, and then the list entry.
                // Removing by index shifts every later song down by one.
                songsAr.remove(position);
                notifyDataSetChanged();
                if (songsAr.size() == 0) {
                    // This fires only when the last song has been removed; a null listener is
                    // skipped.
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
