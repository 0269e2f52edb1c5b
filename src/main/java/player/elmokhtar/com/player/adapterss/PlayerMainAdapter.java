/*
 * Fills a carousel with one custom_carou_row image per song, so the item count follows the list
 * size while no field of any Song is read. Every row shows the same artwork, chosen from the
 * static MainActivity.folderNumber and loaded through Glide.
 */
package player.elmokhtar.com.player.adapterss;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import player.elmokhtar.com.player.R;
import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.modelss.Song;

public class PlayerMainAdapter extends RecyclerView.Adapter<PlayerMainAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Song> songArlist;

    public PlayerMainAdapter(Context context, ArrayList<Song> songArlist) {
        this.context = context;
        this.songArlist = songArlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_carou_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int imageHolder;
        // folderNumber values 1 to 4 map to art_one through art_four; any other value, including 0
        // or a negative number, falls back to art_one. The field is static and read only at bind
        // time, so a change shows only when rows are rebound.
        if (MainActivity.folderNumber == 1) {
            imageHolder = R.drawable.art_one;
        } else if (MainActivity.folderNumber == 2) {
            imageHolder = R.drawable.art_two;
        } else if (MainActivity.folderNumber == 3) {
            imageHolder = R.drawable.art_three;
        } else if (MainActivity.folderNumber == 4) {
            imageHolder = R.drawable.art_four;
        } else {
            imageHolder = R.drawable.art_one;
        }
        // Glide loads the drawable resource and center-crops it to fill the ImageView.
        Glide.with(context)
                .load(imageHolder)
                .apply(new RequestOptions().
                        centerCrop())
                .into(holder.homeImageView);
    }

    @Override
    public int getItemCount() {
        return songArlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView homeImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            homeImageView = itemView.findViewById(R.id.homeImageView);
        }
    }
}
