/*
 * Runs the music player's single screen, which has a main layout for fragments with a small player
 * bar at the bottom, and a full player layout with a carousel of the current song list. Only one
 * of the two layouts is visible at a time. Playback lives in PlayerService: the activity starts
 * and binds it in onResume and unbinds it in onPause. When bound, it rebuilds the UI from the
 * service's current song and list, then registers as the service's PrepareListener so that
 * onPrepared, onSeek, onCompletion, onPlayPausePlayer and onClose push playback state back.
 * startSongLocalAll hands a list and index to the service and shows a loading state until
 * onPrepared restores the controls. Each playback control exists once per layout, and each
 * full-player button clicks its twin in the bottom bar.
 */
package player.elmokhtar.com.player.activities;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import player.elmokhtar.com.player.R;
import player.elmokhtar.com.player.adapterss.PlayerMainAdapter;
import player.elmokhtar.com.player.db.PDatabase;
import player.elmokhtar.com.player.frag.FavFragment;
import player.elmokhtar.com.player.frag.HmFragment;
import player.elmokhtar.com.player.frag.PlaylistFragment;
import player.elmokhtar.com.player.interf.NotifyListener;
import player.elmokhtar.com.player.modelss.Song;
import player.elmokhtar.com.player.servicess.PlayerService;
import player.elmokhtar.com.player.utilss.Constants;
import player.elmokhtar.com.player.utilss.PlayerRev;
import player.elmokhtar.com.player.utilss.PrepareListener;

public class MainActivity extends AppCompatActivity implements PrepareListener {

    private RecyclerView carouRecyclerView;
    /**
     * Taken from the binder in onServiceConnected and null until the first bind completes, which
     * is why the click handlers check it. Neither onServiceDisconnected nor onPause clears it.
     */
    private PlayerService awakeService;
    /**
     * Set by the connection callbacks; onPause calls unbindService only while it is true.
     */
    private boolean isBounded = false;
    /**
     * True between onResume and onPause. onPrepared ignores service callbacks while it is false,
     * so a song prepared in the background leaves the views alone, and setupCurrentSong catches
     * the UI up on the next bind.
     */
    private boolean isAppRunning = false;
    private DownloadManager downloadManager;
    /**
     * Id returned by the most recent DownloadManager.enqueue call; each new download overwrites
     * it.
     */
    private long refId;
    private LinearLayout adsLayout, adsLayoutPlayer;
    public static int folderNumber = 1;
    private TextView songTitleTextView, durationTextView, currentTimings, totalTimings, currentTimingsPlayer, totalTimingsPlayer;
    private TextView titleTextView, titlePlayerTextView;
    private ImageView prevBtn, playPauseBtn, nextBtn, nextPlayerBtn, playPausePlayerBtn, prevPlayerBtn;
    private SeekBar seekBar, seekBarPlayer;
    private AdView adView, playerAdView;
    /**
     * Title exposed through getCurrentSong. It stays empty until setupCurrentSong,
     * startSongLocalAll or onPrepared sets it, and it is not changed while a prev or next change
     * is still loading.
     */
    private String currentSong = "";
    /**
     * Position of the current song in songsAr. It is synced from the service in onPrepared and
     * setupCurrentSong.
     */
    private int currentIndexMain = 0;
    public boolean adsShown = false;
    /**
     * At most one listener, set and cleared through setNotifyListener and removeNotifyListener.
     * onPrepared tells it that the playing song changed.
     */
    private NotifyListener notifyListener;

    /**
     * List behind the carousel adapter and behind the add-to-playlist and download buttons,
     * indexed by currentIndexMain. setupCurrentSong and startSongLocalAll replace it wholesale.
     */
    private ArrayList<Song> songsAr = new ArrayList<>();
    private ProgressBar playProgressBar, playPlayerProgressBar;
    /**
     * Set by startSongLocalAll. While it is true, onPrepared tries to show an interstitial. It is
     * cleared only after one is actually shown, so a failed show is retried on the next prepared
     * song.
     */
    private boolean isFromList = true;
    private PlayerMainAdapter playerAdapter;
    private CarouselLayoutManager layoutManager;
    /**
     * Set through setFromFav. The back icon reads it once to make the favorites icon visible
     * again, then clears it.
     */
    private boolean isFromFav = false;
    /**
     * Limits interstitials started by downloads. It becomes true once one is shown, which stops
     * further attempts until tapping the bottom bar resets it.
     */
    private boolean downloadPlaylistFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();

        // Starts loading an interstitial up front. onPrepared and the download button only try to
        // show it later, and they load a new one when showing fails.
        PlayerRev.loadInterstitialAd(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            // Resumes the banners that onPause paused.
            adView.resume();
        }

        if (playerAdView != null) {
            playerAdView.resume();
        }

        isAppRunning = true;

        // The service is started as well as bound, so it keeps running after onPause unbinds it; a
        // service that is only bound stops when its last client unbinds.
        startService(new Intent(MainActivity.this, PlayerService.class));

        Intent awakeServiceIntent = new Intent(MainActivity.this, PlayerService.class);
        // The binding is made on every resume and released on every pause, so onServiceConnected
        // runs each time the activity returns to the foreground and resyncs the UI with what the
        // service is playing.
        bindService(awakeServiceIntent, awakeServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The same connection instance must be passed to both bindService and unbindService.
     */
    ServiceConnection awakeServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the connection to the service is lost unexpectedly, not by
            // unbindService.
            isBounded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBounded = true;
            PlayerService.PlayerServiceBinder playerServiceBinder = (PlayerService.PlayerServiceBinder) service;
            // The binder returns the service object itself, so the activity calls its methods and
            // reads its public fields directly.
            awakeService = playerServiceBinder.getInstance();

            // Rebuilds titles, carousel and icons from whatever the service is already playing,
            // which covers returning to the activity in the middle of a song.
            setupCurrentSong();

            // The time labels stay blank until the service's next onSeek callback fills them.
            currentTimings.setText("");
            currentTimingsPlayer.setText("");
            totalTimings.setText("");
            totalTimingsPlayer.setText("");

            // Registering after setupCurrentSong means every later callback updates a screen that
            // already matches the service.
            awakeService.setPrepareListener(MainActivity.this);
        }
    };

    /**
     * Syncs the UI with the bound service. With no media player, only the play icon is set. With a
     * player, the seek bar maxima come from its duration in milliseconds and the bottom bar is
     * shown. If the service also has a current song, its list and index are pulled in, a fresh
     * adapter and carousel layout manager are installed, the carousel scrolls to the song and the
     * full player opens.
     */
    private void setupCurrentSong() {
        if (awakeService.mediaPlayer != null) {
            seekBar.setMax(awakeService.mediaPlayer.getDuration());
            seekBarPlayer.setMax(awakeService.mediaPlayer.getDuration());

            findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);

            // A player can exist without a current song; in that case only the seek bars, bottom
            // bar and icons are updated.
            Song currentPlaying = awakeService.getCurrentSong();
            if (currentPlaying != null) {
                currentSong = currentPlaying.getSongTitle();
                titleTextView.setText(currentPlaying.getSongTitle());
                songTitleTextView.setText(currentPlaying.getSongTitle());
                titlePlayerTextView.setText(currentPlaying.getSongTitle());

                totalTimings.setText(durationTextView.getText().toString());

                // The activity now holds the service's own list, so carousel positions match the
                // service's currentIndex.
                songsAr = awakeService.getPlistSongsAr();
                playerAdapter = new PlayerMainAdapter(this, songsAr);

                carouRecyclerView.setAdapter(playerAdapter);

                // A new layout manager is created together with the new adapter, and the old
                // manager is dropped along with any selection listener it carried.
                layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
                layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

                carouRecyclerView.setHasFixedSize(true);
                carouRecyclerView.setLayoutManager(layoutManager);

                // The centre-selection listener is attached only after the scroll to the current
                // index is requested. When it fires for a position other than currentIndexMain, it
                // clicks prev or next, so currentIndexMain must already hold the service's index
                // here.
                layoutManager.removeOnItemSelectionListener(onCenterItemSelectionListener);

                currentIndexMain = awakeService.currentIndex;
                layoutManager.scrollToPosition(currentIndexMain);

                // Reconnecting while a song is loaded always opens the full player, whichever
                // layout was showing before.
                findViewById(R.id.playerLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mainLayout).setVisibility(View.GONE);

                layoutManager.addOnItemSelectionListener(onCenterItemSelectionListener);
            }

            // The icon shows the action a tap would take: pause while playing, play otherwise.
            if (awakeService.mediaPlayer.isPlaying()) {
                playPauseBtn.setImageResource(R.drawable.ic_media_pause);
                playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);
            } else {
                playPauseBtn.setImageResource(R.drawable.ic_media_play);
                playPausePlayerBtn.setImageResource(R.drawable.ic_media_play);
            }
        } else {
            playPauseBtn.setImageResource(R.drawable.ic_media_play);
            playPausePlayerBtn.setImageResource(R.drawable.ic_media_play);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        if (playerAdView != null) {
            playerAdView.pause();
        }

        // Cleared before unbinding so onPrepared leaves the views alone while the activity is in
        // the background.
        isAppRunning = false;

        if (isBounded) {
            // unbindService throws IllegalArgumentException if the connection is no longer
            // registered. Any exception is swallowed so onPause always completes.
            try {
                unbindService(awakeServiceConnection);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Looks up every view once and wires all click and seek handlers. The full player's prev,
     * play/pause and next buttons just click the bottom-bar buttons, so all playback logic sits in
     * those handlers. It then prepares the carousel, reads the starting index from the launching
     * intent, creates the banners and pushes the home fragment.
     */
    private void initUI() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After setFromFav, the first back tap restores the favorites icon and clears the
                // flag, so later back taps leave the icon alone.
                if (isFromFav) {
                    findViewById(R.id.favIcon).setVisibility(View.VISIBLE);
                    isFromFav = false;
                }

                onBackPressed();
            }
        });

        findViewById(R.id.favIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap pushes a new FavFragment onto the back stack under the tag "Fav", with
                // its title passed in the argument bundle.
                Fragment frag = new FavFragment();
                Bundle bdl = new Bundle();
                bdl.putString("title", "Favorites");
                frag.setArguments(bdl);
                Constants.changeFragmentWithBackStack(MainActivity.this, frag, "Fav");
            }
        });

        titleTextView = findViewById(R.id.titleTextView);
        durationTextView = findViewById(R.id.durationTextView);
        prevBtn = findViewById(R.id.prevBtn);
        playPauseBtn = findViewById(R.id.playPauseBtn);
        nextBtn = findViewById(R.id.nextBtn);
        seekBar = findViewById(R.id.seekBar);
        seekBarPlayer = findViewById(R.id.seekBarPlayer);
        currentTimings = findViewById(R.id.currentTimings);
        totalTimings = findViewById(R.id.totalTimings);
        playProgressBar = findViewById(R.id.playProgressBar);
        adsLayout = findViewById(R.id.adsLayout);
        adsLayoutPlayer = findViewById(R.id.adsLayoutPlayer);
        songTitleTextView = findViewById(R.id.songTitleTextView);
        titlePlayerTextView = findViewById(R.id.titlePlayerTextView);
        prevPlayerBtn = findViewById(R.id.prevPlayerBtn);
        playPausePlayerBtn = findViewById(R.id.playPausePlayerBtn);
        nextPlayerBtn = findViewById(R.id.nextPlayerBtn);
        currentTimingsPlayer = findViewById(R.id.currentTimingsPlayer);
        totalTimingsPlayer = findViewById(R.id.totalTimingsPlayer);
        playPlayerProgressBar = findViewById(R.id.playPlayerProgressBar);

        // Delegating to the bottom-bar buttons gives both sets of controls one implementation, and
        // that implementation updates both icons together.
        prevPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevBtn.performClick();
            }
        });

        playPausePlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseBtn.performClick();
            }
        });

        nextPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBtn.performClick();
            }
        });

        // Asks the service to move back. On success, the buttons are swapped for progress spinners
        // and the seek area is hidden until onPrepared shows them again. On failure, the controls
        // are restored to match the player's real state and a toast is shown.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awakeService != null) {
                    playPauseBtn.setImageResource(R.drawable.ic_media_pause);
                    playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);

                    boolean hasPrevious = awakeService.prev();
                    if (hasPrevious) {
                        playPauseBtn.setVisibility(View.INVISIBLE);
                        playPausePlayerBtn.setVisibility(View.INVISIBLE);

                        playProgressBar.setVisibility(View.VISIBLE);
                        playPlayerProgressBar.setVisibility(View.VISIBLE);

                        prevBtn.setVisibility(View.INVISIBLE);
                        nextBtn.setVisibility(View.INVISIBLE);
                        prevPlayerBtn.setVisibility(View.INVISIBLE);
                        nextPlayerBtn.setVisibility(View.INVISIBLE);

                        findViewById(R.id.seekLayout).setVisibility(View.GONE);

                        // currentIndexMain still holds the old index until onPrepared updates it,
                        // so the new title is read one position earlier; moving back from index 3
                        // shows the title at index 2.
                        String songName = awakeService.getPlistSongsAr().get(currentIndexMain - 1).getSongTitle();
                        titleTextView.setText(songName);
                        songTitleTextView.setText(songName);
                        titlePlayerTextView.setText(songName);
                    } else {
                        // With no media player, the visibility of the controls is left as it was
                        // and only the toast appears.
                        if (awakeService.mediaPlayer != null) {
                            if (awakeService.mediaPlayer.isPlaying()) {
                                playPauseBtn.setImageResource(R.drawable.ic_media_pause);
                                playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);
                            } else {
                                playPauseBtn.setImageResource(R.drawable.ic_media_play);
                                playPausePlayerBtn.setImageResource(R.drawable.ic_media_play);
                            }

                            playPauseBtn.setVisibility(View.VISIBLE);
                            playPausePlayerBtn.setVisibility(View.VISIBLE);

                            playProgressBar.setVisibility(View.INVISIBLE);
                            playPlayerProgressBar.setVisibility(View.INVISIBLE);

                            prevBtn.setVisibility(View.VISIBLE);
                            nextBtn.setVisibility(View.VISIBLE);
                            prevPlayerBtn.setVisibility(View.VISIBLE);
                            nextPlayerBtn.setVisibility(View.VISIBLE);

                            findViewById(R.id.seekLayout).setVisibility(View.VISIBLE);
                            findViewById(R.id.seekLayoutPlayer).setVisibility(View.VISIBLE);
                        }

                        Toast.makeText(MainActivity.this, "Starting of playlist or song.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Toggles based on the player's actual state rather than a stored flag, so the icons
        // follow real playback. It does nothing until the service is bound and has a media player.
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awakeService != null && awakeService.mediaPlayer != null) {
                    if (awakeService.mediaPlayer.isPlaying()) {
                        awakeService.pause();
                        playPauseBtn.setImageResource(R.drawable.ic_media_play);
                        playPausePlayerBtn.setImageResource(R.drawable.ic_media_play);
                    } else {
                        awakeService.play();
                        playPauseBtn.setImageResource(R.drawable.ic_media_pause);
                        playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);
                    }
                }
            }
        });

        // Mirrors the prev handler: on success it enters the loading state that onPrepared later
        // ends, and on failure it shows a toast.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awakeService != null) {
                    playPauseBtn.setImageResource(R.drawable.ic_media_play);
                    playPausePlayerBtn.setImageResource(R.drawable.ic_media_play);

                    boolean hasNext = awakeService.next();
                    if (hasNext) {
                        playPauseBtn.setVisibility(View.INVISIBLE);
                        playPausePlayerBtn.setVisibility(View.INVISIBLE);

                        playProgressBar.setVisibility(View.VISIBLE);
                        playPlayerProgressBar.setVisibility(View.VISIBLE);

                        prevBtn.setVisibility(View.INVISIBLE);
                        nextBtn.setVisibility(View.INVISIBLE);
                        prevPlayerBtn.setVisibility(View.INVISIBLE);
                        nextPlayerBtn.setVisibility(View.INVISIBLE);

                        findViewById(R.id.seekLayout).setVisibility(View.GONE);
                        findViewById(R.id.seekLayoutPlayer).setVisibility(View.GONE);

                        // The old index is still in place here, so the next title is read one
                        // position later; moving on from index 4 shows the title at index 5.
                        String songName = awakeService.getPlistSongsAr().get(currentIndexMain + 1).getSongTitle();
                        titleTextView.setText(songName);
                        songTitleTextView.setText(songName);
                        titlePlayerTextView.setText(songName);
                    } else {
                        // In this branch the controls are restored only while the player is
                        // playing; when it is paused, their current visibility is kept.
                        if (awakeService.mediaPlayer != null) {
                            if (awakeService.mediaPlayer.isPlaying()) {
                                playPauseBtn.setImageResource(R.drawable.ic_media_pause);
                                playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);

                                playPauseBtn.setVisibility(View.VISIBLE);
                                playPausePlayerBtn.setVisibility(View.VISIBLE);

                                playProgressBar.setVisibility(View.INVISIBLE);
                                playPlayerProgressBar.setVisibility(View.INVISIBLE);

                                prevBtn.setVisibility(View.VISIBLE);
                                nextBtn.setVisibility(View.VISIBLE);
                                prevPlayerBtn.setVisibility(View.VISIBLE);
                                nextPlayerBtn.setVisibility(View.VISIBLE);

                                findViewById(R.id.seekLayout).setVisibility(View.VISIBLE);
                                findViewById(R.id.seekLayoutPlayer).setVisibility(View.VISIBLE);
                            }
                        }

                        Toast.makeText(MainActivity.this, "End of playlist or song.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Seeks only when the user releases the thumb, not on every progress change, so dragging
        // does not send a stream of seeks. Progress is in milliseconds because the maximum comes
        // from getDuration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (awakeService.mediaPlayer != null) {
                    awakeService.mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        // Behaves like the bottom-bar seek bar; onSeek keeps the two bars in step.
        seekBarPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (awakeService.mediaPlayer != null) {
                    awakeService.mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        // Starting index from the launching intent, or 0 if it is absent. It is overwritten once
        // setupCurrentSong or startSongLocalAll sets the index.
        currentIndexMain = getIntent().getIntExtra("current_index", 0);
        carouRecyclerView = findViewById(R.id.carouRecyclerView);
        carouRecyclerView.setEnabled(false);

        // Initial carousel setup. setupCurrentSong and startSongLocalAll later replace this layout
        // manager, but the CenterScrollListener survives those replacements because it is attached
        // to the RecyclerView rather than to the manager.
        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        carouRecyclerView.setLayoutManager(layoutManager);
        carouRecyclerView.setHasFixedSize(true);
        carouRecyclerView.addOnScrollListener(new CenterScrollListener());

        findViewById(R.id.playerBackIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.playerLayout).setVisibility(View.GONE);
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                // Leaving the player also restores the main layout's background, using the same
                // colour as the other handlers that leave the player.
                findViewById(R.id.rootLayout).setBackgroundColor(Color.parseColor("#E5E5E5"));
            }
        });

        findViewById(R.id.bottomLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the player from the bottom bar lets the next download try an
                // interstitial again.
                downloadPlaylistFlag = false;
                findViewById(R.id.playerLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mainLayout).setVisibility(View.GONE);
                findViewById(R.id.rootLayout).setBackgroundColor(Color.parseColor("#251E22"));
            }
        });

        findViewById(R.id.playlistIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the player to the main layout and pushes a playlist fragment under
                // the tag "Home".
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                Fragment frag = new PlaylistFragment();
                Bundle bdl = new Bundle();
                bdl.putString("title", "Playlist");
                frag.setArguments(bdl);
                Constants.changeFragmentWithBackStack(MainActivity.this, frag, "Home");
                findViewById(R.id.playerLayout).setVisibility(View.GONE);
                findViewById(R.id.rootLayout).setBackgroundColor(Color.parseColor("#E5E5E5"));
            }
        });

        findViewById(R.id.addToPlaylistBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is checked by title alone, so two songs with the same title count as
                // one entry. The song added is the one at currentIndexMain in songsAr.
                if (PDatabase.getInstance(MainActivity.this).isAddedToPlaylist(songsAr.get(currentIndexMain).getSongTitle())) {
                    Toast.makeText(MainActivity.this, "Already in playlist.", Toast.LENGTH_SHORT).show();
                } else {
                    PDatabase.getInstance(MainActivity.this).addPlaylistSong(songsAr.get(currentIndexMain).getSongTitle(), songsAr.get(currentIndexMain).getSongLink());
                    Toast.makeText(MainActivity.this, "Added to playlist.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.downloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the URL-decoded last path segment of the link; a link ending in
                // My%20Song.mp3 gives My Song.mp3. startDownload saves under the same name in the
                // public Downloads folder, so this check skips files that are already there.
                String songLink = songsAr.get(currentIndexMain).getSongLink();
                String songTitle = songLink.substring(songLink.lastIndexOf("/") + 1);
                songTitle = Uri.decode(songTitle);

                File finalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + songTitle);
                if (!finalDir.exists()) {
                    startDownload(songsAr.get(currentIndexMain).getSongLink());

                    // Each download tries an interstitial until one is shown, after which
                    // downloadPlaylistFlag stops further attempts. When showing fails, a new ad is
                    // loaded for the next try.
                    if (!downloadPlaylistFlag) {
                        boolean isInterAdLoaded = PlayerRev.showInterstitialAd();
                        if (!isInterAdLoaded) {
                            PlayerRev.loadInterstitialAd(MainActivity.this);
                        } else {
                            downloadPlaylistFlag = true;
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, songTitle + " is already downloaded.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.homeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.playerLayout).setVisibility(View.GONE);
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.rootLayout).setBackgroundColor(Color.parseColor("#E5E5E5"));

                FragmentManager fm = getSupportFragmentManager();
                // popBackStack is asynchronous, so the entry count does not drop during the loop.
                // One pop is queued per entry, which empties the back stack.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
            }
        });

        findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        findViewById(R.id.favoriteLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.playerLayout).setVisibility(View.GONE);
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.rootLayout).setBackgroundColor(Color.parseColor("#E5E5E5"));

                // Reuses the favorites icon's handler so both entry points open favorites the same
                // way.
                findViewById(R.id.favIcon).performClick();
            }
        });

        setupAdmobBanner();

        // The home fragment is pushed last, after all views and listeners exist.
        Constants.changeFragmentWithBackStack(this, new HmFragment(), "");
    }

    public void setToolbarTitle(String title) {
        TextView titleTextView = findViewById(R.id.titleToolBarTextView);
        titleTextView.setText(title);
    }

    /**
     * Starts playing a list at the given index, which must be a valid position in that list. The
     * service must already be bound because awakeService is called directly. The method enters the
     * loading state, hands the list and index to the service, rebuilds the carousel on the same
     * list and opens the full player; onPrepared later restores the controls and tries an
     * interstitial because isFromList is set.
     */
    public void startSongLocalAll(ArrayList<Song> songsAr, final int index) {
        isFromList = true;

        // start player
        String title = songsAr.get(index).getSongTitle();

        currentIndexMain = index;
        currentSong = songsAr.get(currentIndexMain).getSongTitle();

        playPauseBtn.setImageResource(R.drawable.ic_media_pause);
        playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);

        playPauseBtn.setVisibility(View.INVISIBLE);
        playPausePlayerBtn.setVisibility(View.INVISIBLE);

        playProgressBar.setVisibility(View.VISIBLE);
        playPlayerProgressBar.setVisibility(View.VISIBLE);

        prevBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        prevPlayerBtn.setVisibility(View.INVISIBLE);
        nextPlayerBtn.setVisibility(View.INVISIBLE);

        findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);

        findViewById(R.id.seekLayout).setVisibility(View.GONE);
        findViewById(R.id.seekLayoutPlayer).setVisibility(View.GONE);

        findViewById(R.id.rootLayout).setBackgroundColor(Color.parseColor("#251E22"));

        // The songs and index are handed over before setupMediaPlayer is called, so the service
        // already has the new selection when it sets up the player.
        awakeService.setSongs(songsAr);
        awakeService.currentIndex = index;
        awakeService.setupMediaPlayer();

        titleTextView.setText(title);
        songTitleTextView.setText(title);
        titlePlayerTextView.setText(title);

        // The activity keeps the same list object it gave the service, so adapter positions and
        // the service's indices refer to the same songs.
        this.songsAr = songsAr;
        playerAdapter = new PlayerMainAdapter(this, this.songsAr);

        carouRecyclerView.setAdapter(playerAdapter);

        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        carouRecyclerView.setHasFixedSize(true);
        carouRecyclerView.setLayoutManager(layoutManager);

        layoutManager.removeOnItemSelectionListener(onCenterItemSelectionListener);

        layoutManager.scrollToPosition(currentIndexMain);

        findViewById(R.id.playerLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.mainLayout).setVisibility(View.GONE);

        // The listener is attached after the scroll is requested, with currentIndexMain already
        // set to the started index.
        layoutManager.addOnItemSelectionListener(onCenterItemSelectionListener);
    }

    /**
     * Called by the service when a song is ready, and ignored while the activity is paused. It
     * copies the index and title from the service, ends the loading state by showing all buttons
     * and both seek areas, sets the seek bar maxima from the new duration and notifies the
     * optional listener. For playback started from a list, it also tries an interstitial.
     */
    @Override
    public void onPrepared() {
        if (isAppRunning) {
            Song currentPlaying = awakeService.getCurrentSong();
            currentIndexMain = awakeService.currentIndex;

            currentSong = currentPlaying.getSongTitle();

            titleTextView.setText(currentPlaying.getSongTitle());
            songTitleTextView.setText(currentPlaying.getSongTitle());
            titlePlayerTextView.setText(currentPlaying.getSongTitle());

            playPauseBtn.setImageResource(R.drawable.ic_media_pause);
            playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);

            seekBar.setMax(awakeService.mediaPlayer.getDuration());
            seekBarPlayer.setMax(awakeService.mediaPlayer.getDuration());

            playPauseBtn.setVisibility(View.VISIBLE);
            playPausePlayerBtn.setVisibility(View.VISIBLE);

            playProgressBar.setVisibility(View.INVISIBLE);
            playPlayerProgressBar.setVisibility(View.INVISIBLE);

            prevBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
            prevPlayerBtn.setVisibility(View.VISIBLE);
            nextPlayerBtn.setVisibility(View.VISIBLE);

            findViewById(R.id.seekLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.seekLayoutPlayer).setVisibility(View.VISIBLE);

            if (notifyListener != null) {
                notifyListener.notifyAdapter();
            }

            if (isFromList) {
                boolean isInterAdLoaded = PlayerRev.showInterstitialAd();
                if (!isInterAdLoaded) {
                    PlayerRev.loadInterstitialAd(this);
                } else {
                    isFromList = false;
                }
            }

            // currentIndexMain already equals the new index, so if this scroll reaches the
            // selection listener it clicks neither prev nor next.
            layoutManager.scrollToPosition(currentIndexMain);
        }
    }

    @Override
    public void onCompletion() {
        // Runs the view changes through runOnUiThread so they happen on the main thread whichever
        // thread the service calls from; both seek bars and time labels go back to zero and the
        // play icon is shown.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playPauseBtn.setImageResource(R.drawable.ic_media_play);
                playPausePlayerBtn.setImageResource(R.drawable.ic_media_play);

                currentTimings.setText("00:00:00");
                currentTimingsPlayer.setText("00:00:00");
                seekBar.setProgress(0);
                seekBarPlayer.setProgress(0);
            }
        });
    }

    /**
     * seek and duration are in milliseconds and go straight into both seek bars. Each value is
     * formatted as hh:mm:ss, with hours uncapped and minutes and seconds taken modulo 60; for
     * example, 3,725,000 ms becomes 01:02:05.
     */
    @Override
    public void onSeek(final int seek, int duration) {
        seekBar.setMax(duration);
        seekBar.setProgress(seek);

        seekBarPlayer.setMax(duration);
        seekBarPlayer.setProgress(seek);

        String timings = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(seek),
                TimeUnit.MILLISECONDS.toMinutes(seek) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(seek) % TimeUnit.MINUTES.toSeconds(1)
        );

        currentTimings.setText(timings);
        currentTimingsPlayer.setText(timings);

        String totalTimingsStr = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
        );

        totalTimings.setText(totalTimingsStr);
        totalTimingsPlayer.setText(totalTimingsStr);
    }

    @Override
    public void onPlayPausePlayer(boolean play) {
        // false means playback stopped, so the play icon is shown; true shows the pause icon.
        if (!play) {
            playPauseBtn.setImageResource(R.drawable.ic_media_play);
            playPausePlayerBtn.setImageResource(R.drawable.ic_media_play);
        } else {
            playPauseBtn.setImageResource(R.drawable.ic_media_pause);
            playPausePlayerBtn.setImageResource(R.drawable.ic_media_pause);
        }
    }

    @Override
    public void onClose() {
        // Unlike the other ways back to the main layout, this also hides the bottom bar and leaves
        // the background colour unchanged.
        findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        findViewById(R.id.playerLayout).setVisibility(View.GONE);
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full player. Only when the player is hidden does the press reach
        // the fragment back stack and the activity's default handling; a song that is still
        // playing is left running in the service.
        if (findViewById(R.id.playerLayout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.playerLayout).setVisibility(View.GONE);
            findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.rootLayout).setBackgroundColor(Color.parseColor("#E5E5E5"));
        } else {
            // if player not playing, stop it
            if (awakeService != null && awakeService.mediaPlayer != null && !awakeService.mediaPlayer.isPlaying()) {
                awakeService.stop();
            }

            super.onBackPressed();
        }
    }

    /**
     * Title tracked by the activity. While a prev or next change is loading, it can differ from
     * the song the service is preparing.
     */
    public String getCurrentSong() {
        return currentSong;
    }

    /**
     * Creates two smart banners with the same ad unit, one for the main layout and one for the
     * player layout, each placed in a container that is cleared first. Each container is hidden
     * when its ad fails to load and shown when it loads, so a failed banner takes no space.
     */
    private void setupAdmobBanner() {
        // main ad setup
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adView.setAdSize(AdSize.SMART_BANNER);

        if (adsLayout != null) {
            adsLayout.removeAllViews();
        }

        adsLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                adsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adsLayout.setVisibility(View.VISIBLE);
            }
        });

        // player ad setup
        playerAdView = new AdView(this);
        playerAdView.setAdUnitId(getString(R.string.admob_banner_id));
        playerAdView.setAdSize(AdSize.SMART_BANNER);

        if (adsLayoutPlayer != null) {
            adsLayoutPlayer.removeAllViews();
        }

        adsLayoutPlayer.addView(playerAdView);
        playerAdView.loadAd(new AdRequest.Builder().build());
        playerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                adsLayoutPlayer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adsLayoutPlayer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Holds only one listener; a new call replaces the previous one.
     */
    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void removeNotifyListener() {
        this.notifyListener = null;
    }

    public void setFromFav() {
        isFromFav = true;
    }

    /**
     * Queues the link with the system DownloadManager over Wi-Fi or mobile data but not while
     * roaming. The file is saved in the public Downloads folder under the decoded last path
     * segment, the same name the download button checks for. The title, description and toast use
     * the song at currentIndexMain, so the link passed in should belong to that song.
     */
    private void startDownload(String songLink) {
        Uri downUri = Uri.parse(songLink);
        String fileTitle = Uri.decode(songLink.substring(songLink.lastIndexOf("/") + 1));

        DownloadManager.Request request = new DownloadManager.Request(downUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(songsAr.get(currentIndexMain).getSongTitle());
        request.setDescription("Downloading " + songsAr.get(currentIndexMain).getSongTitle());
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileTitle);
        // Lets the media scanner index the finished file so other apps can find it.
        request.allowScanningByMediaScanner();
        // The notification stays visible while downloading and after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        refId = downloadManager.enqueue(request);

        Toast.makeText(this, "Downloading " + songsAr.get(currentIndexMain).getSongTitle() + ". Check notification window for progress.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a plain-text share intent containing the app's share text followed by a store link
     * built from the package name. If no app can handle the intent, or anything else throws, the
     * exception message is shown in a toast.
     */
    private void shareApp() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + "\nDownload Free : https://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a carousel swipe into a track change: a centre item left of currentIndexMain clicks
     * prev and one to the right clicks next. Swiping from position 2 to 5 therefore triggers a
     * single next click, not three. When the position equals currentIndexMain, as after onPrepared
     * scrolls to the new index, nothing happens.
     */
    private CarouselLayoutManager.OnCenterItemSelectionListener onCenterItemSelectionListener =
            new CarouselLayoutManager.OnCenterItemSelectionListener() {
                @Override
                public void onCenterItemChanged(int adapterPosition) {
                    if (adapterPosition != currentIndexMain) {
                        if (adapterPosition < currentIndexMain) {
                            prevBtn.performClick();
                        } else {
                            nextBtn.performClick();
                        }
                    }
                }
            };
}
