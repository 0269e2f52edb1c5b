/*
 * Binds the full song list to custom_song_row rows and routes each row action to MainActivity,
 * PDatabase, DownloadManager or MediaStore. A row tap starts playback of the list at that index.
 * The heart reads and flips the favorite state that PDatabase stores by title. Download, ringtone
 * and the MediaStore lookup all derive the same file name from the link, so a song counts as
 * downloaded only when that exact file is in public Downloads. The download and playlist actions
 * share one flag that governs interstitial ads.
 */
package player.elmokhtar.com.player.adapterss;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import player.elmokhtar.com.player.R;
import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.db.PDatabase;
import player.elmokhtar.com.player.modelss.Song;
import player.elmokhtar.com.player.utilss.Constants;
import player.elmokhtar.com.player.utilss.PlayerRev;

/**
 * Main song list. Each row has a favorite toggle and a "more" popup with download, set-as-ringtone
 * and add-to-playlist actions.
 */
public class ListMainAdapter extends RecyclerView.Adapter<ListMainAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Song> songsAr;
    /**
     * Fetched once from the context's download system service and reused for every enqueue.
     */
    private DownloadManager downloadManager;
    /**
     * Receives the id of the most recently enqueued download; each new download overwrites it.
     */
    private long refId;
    /**
     * Starts false and becomes true once showInterstitialAd returns true after a download or
     * playlist action. After that, neither action calls the ad methods again.
     */
    private boolean downloadPlaylistFlag = false;

    public ListMainAdapter(Context context, ArrayList<Song> songsAr) {
        this.context = context;
        this.songsAr = songsAr;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_song_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The captured position stays in step with the list because every change here calls
        // notifyDataSetChanged, which rebinds all rows.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).startSongLocalAll(songsAr, position);
                songsAr.get(position).setSongID(20);
                notifyDataSetChanged();
            }
        });
        holder.commonActionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is checked in the database on each tap and keyed by title, so two
                // songs with the same title share one favorite state.
                if (PDatabase.getInstance(context).isAddedToFav(songsAr.get(position).getSongTitle())) {
                    PDatabase.getInstance(context)
                            .removeFromFavorites(songsAr.get(position).getSongTitle());
                    Toast.makeText(context, "Removed from favorites.", Toast.LENGTH_SHORT).show();
                    // Rebinding lets the icon choice at the end of onBindViewHolder pick up the
                    // new favorite state.
                    notifyDataSetChanged();
                } else {
                    PDatabase.getInstance(context)
                            .addFavoriteSong(songsAr.get(position).getSongTitle(),
                                    songsAr.get(position).getSongLink());
                    Toast.makeText(context, "Added to favorites.", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }
            }
        });
        // The more button is made visible explicitly here, because the shared row layout is also
        // inflated by adapters that never show it.
        holder.moreImageView.setVisibility(View.VISIBLE);
        holder.moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsWindow(holder.rootLayout, position);
            }
        });

        holder.videoTitleTextView.setText(songsAr.get(position).getSongTitle());
        // The title is compared with MainActivity's current song to pick orange-red or black. The
        // cast requires the context to be a MainActivity.
        if (((MainActivity) context).getCurrentSong().equals(songsAr.get(position).getSongTitle())) {
            holder.videoTitleTextView.setTextColor(Color.parseColor("#FF3C00"));
        } else {
            holder.videoTitleTextView.setTextColor(Color.BLACK);
        }
        // The icon is recomputed on every bind because a recycled holder still carries the
        // previous row's drawable.
        if (PDatabase.getInstance(context).isAddedToFav(songsAr.get(position).getSongTitle())) {
            holder.commonActionImageView.setImageResource(R.drawable.ic_favorite_fill);
        } else {
            holder.commonActionImageView.setImageResource(R.drawable.ic_favorite_unfill);
        }
    }

    @Override
    public int getItemCount() {
        return songsAr.size() ;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout rootLayout;
        protected ImageView commonThumbnail, commonActionImageView, moreImageView;
        protected TextView videoTitleTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            commonThumbnail = itemView.findViewById(R.id.commonThumbnail);
            commonActionImageView = itemView.findViewById(R.id.commonActionImageView);
            moreImageView = itemView.findViewById(R.id.moreImageView);
            videoTitleTextView = itemView.findViewById(R.id.videoTitleTextView);
        }
    }

    /**
     * Builds a focusable, wrap-content popup with download, ringtone and playlist actions for the
     * song at position, and anchors it under view. Each action reads the song from songsAr again
     * at click time.
     */
    public void showOptionsWindow(View view, final int position) {
        View popupView = View.inflate(context, R.layout.popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);

        LinearLayout layoutDownload = popupView.findViewById(R.id.layoutDownload);
        LinearLayout layoutRingtone = popupView.findViewById(R.id.layoutRingtone);
        LinearLayout layoutPlaylist = popupView.findViewById(R.id.layoutPlaylist);

        layoutDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = songsAr.get(position).getSongLink();
                // Takes the text after the last slash and percent-decodes it, so a link ending in
                // "my%20song.mp3" gives "my song.mp3". When the link has no slash, lastIndexOf
                // returns -1, so the whole link is used.
                String decodedFileName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
                // The existence check uses the same Downloads path that startDownload writes to,
                // so a file already on disk stops a second download.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + decodedFileName);
                if (!file.exists()) {
                    startDownload(position);
                } else {
                    Toast.makeText(context, decodedFileName + " is already downloaded.", Toast.LENGTH_SHORT).show();
                }
                // If showInterstitialAd returns true, the flag is set and later actions skip ads.
                // Otherwise loadInterstitialAd is called so that a later tap can try again.
                if (!downloadPlaylistFlag) {
                    if (PlayerRev.showInterstitialAd()) {
                        downloadPlaylistFlag = true;
                    } else {
                        PlayerRev.loadInterstitialAd(context);
                    }
                }
                // The popup closes whether the download started or the file already existed.
                popupWindow.dismiss();
            }
        });
        layoutRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = songsAr.get(position).getSongLink();
                String decodedFileName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + decodedFileName);
                // If the file is missing, the popup stays open and only a toast is shown.
                if (file.exists()) {
                    ringtoneConfirmation(position);
                    popupWindow.dismiss();
                } else {
                    Toast.makeText(context, "Song is not downloaded. Download song first.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        layoutPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playlist membership is checked by title, so a second song with the same title is
                // reported as already in the playlist.
                if (PDatabase.getInstance(context).isAddedToPlaylist(songsAr.get(position).getSongTitle())) {
                    Toast.makeText(context, "Already in playlist.", Toast.LENGTH_SHORT).show();
                } else {
                    PDatabase.getInstance(context).addPlaylistSong(songsAr.get(position).getSongTitle(), songsAr.get(position).getSongLink());
                    Toast.makeText(context, "Added to playlist.", Toast.LENGTH_SHORT).show();
                }
                if (!downloadPlaylistFlag) {
                    if (PlayerRev.showInterstitialAd()) {
                        downloadPlaylistFlag = true;
                    } else {
                        PlayerRev.loadInterstitialAd(context);
                    }
                }
                popupWindow.dismiss();
            }
        });

        // The horizontal offset is the screen width minus the popup width. For example, a 1080
        // screen and a width of 600 shift the popup 480 right of the anchor's left edge, and -40
        // pulls it up over the anchor's bottom edge.
        int width = (int) Constants.convertDpToPixel(200, context);
        popupWindow.showAsDropDown(view, Constants.getScreenWidth(context) - width, -40);
    }

    /**
     * Queues the download on Wi-Fi or mobile data but not while roaming. It saves to public
     * Downloads under the decoded last URL segment. It shows a progress notification, and the file
     * is scanned so MediaStore can later find it by path.
     */
    private void startDownload(int position) {
        String url = songsAr.get(position).getSongLink();
        Uri uri = Uri.parse(url);
        // Uses the same name derivation as showOptionsWindow and ringtoneConfirmation, so their
        // existence checks and MediaStore lookups later find this file.
        String decodedFileName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(songsAr.get(position).getSongTitle());
        request.setDescription("Downloading " + songsAr.get(position).getSongTitle());
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, decodedFileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // enqueue returns at once; the file exists only after the system finishes the download.
        refId = downloadManager.enqueue(request);
        Toast.makeText(context, "Downloading " + songsAr.get(position).getSongTitle() + ". Check notification window for progress.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation first. On Yes, it looks up or creates the MediaStore entry for the
     * downloaded file and sets it as the default ringtone. Any exception on that path, such as a
     * refused settings write, is caught and reported with a toast.
     */
    private void ringtoneConfirmation(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Are you sure want to set " + songsAr.get(position).getSongTitle() + " as ringtone ?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String url = songsAr.get(position).getSongLink();
                    String decodedFileName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
                    File source = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + decodedFileName);
                    Uri ringUri = getAudioContentUri(context, source);
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
                    String songTitle = songsAr.get(position).getSongTitle();
                    Toast.makeText(context, songTitle + " successfully set as ringtone.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Failed to set ringtone. System has denied the request. Please set manually from device settings.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // No gets a null listener, so tapping it only closes the dialog.
        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

    /**
     * Returns a MediaStore audio content URI for a file. It first queries the external audio table
     * for a row whose DATA column equals the absolute path. On a hit it appends that row's _ID to
     * the table URI, so id 42 gives the table URI followed by "/42". On a miss it inserts a row
     * holding only the path if the file exists and returns the result of insert; if the file is
     * absent it returns null.
     */
    public static Uri getAudioContentUri(Context context, File audioFile) {
        String filePath = audioFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            // A null cursor is handled like an empty result, and any non-null cursor is closed
            // before the insert.
            if (cursor != null) {
                cursor.close();
            }
            if (audioFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
