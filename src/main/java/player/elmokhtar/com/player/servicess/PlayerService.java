/*
 * Foreground music service that plays a list of Song entries one at a time through one MediaPlayer
 * and reports to a single PrepareListener. Clients bind through PlayerServiceBinder, pass the list
 * to setSongs and call setupMediaPlayer to start the song at currentIndex. Notification buttons
 * come back as start commands and are routed to prev, next, play, pauseService or stopService.
 * Each song change releases the old player, builds a new one and prepares it asynchronously;
 * onPrepared calls play, which starts playback, starts a one-second progress tick on the
 * main-thread Handler and reposts the notification. Completion or error moves on with next, so
 * playback runs down the list and halts after the last song.
 */
package player.elmokhtar.com.player.servicess;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;

import player.elmokhtar.com.player.R;
import player.elmokhtar.com.player.activities.MainActivity;
import player.elmokhtar.com.player.modelss.Song;
import player.elmokhtar.com.player.utilss.Constants;
import player.elmokhtar.com.player.utilss.PrepareListener;

public class PlayerService extends Service {


    /**
     * A local binder: getInstance hands out the service object itself, so only clients in the same
     * process can use it.
     */
    public class PlayerServiceBinder extends Binder {
        public PlayerService getInstance() {
            // Return this instance so clients can call public methods
            return PlayerService.this;
        }
    }

    /**
     * One binder instance is returned for every bind.
     */
    public IBinder mBinder = new PlayerServiceBinder();
    /**
     * Null before setupMediaPlayer and after stop, stopService or onDestroy; PlayBackService reads
     * it directly to decide whether to act.
     */
    public MediaPlayer mediaPlayer;
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Service.onCreate runs on the main thread, so this Handler posts the progress ticks
        // there.
        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * Only one listener is held; setting another replaces it, and null makes every callback a
     * no-op.
     */
    private PrepareListener prepareListener;

    //Set listener to it
    public void setPrepareListener(PrepareListener _prepareListener) {
        prepareListener = _prepareListener;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    //service with command using intent
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions come from the notification buttons built in generateNotification; unknown
        // actions are ignored, as is the null intent of a sticky restart.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (action.equals("prev")) {
                prev();
            } else if (action.equals("next")) {
                next();
            } else if (action.equals("play")) {
                play();
            } else if (action.equals("pause")) {
                // The notification's pause goes to pauseService, not pause, so the listener also
                // hears onPlayPausePlayer(false).
                pauseService();
            } else if (action.equals("close")) {
                // This is the service's own no-argument stopService, not
                // Context.stopService(Intent): it leaves foreground and calls onClose but does not
                // call stopSelf.
                stopService();
            }
        }

        // After a kill the system recreates the service with a new, empty song list and a null
        // intent, so nothing plays until a client calls setSongs again.
        return START_STICKY;
    }

    /**
     * setSongs keeps the caller's list object itself, so changes the caller makes later show up
     * here.
     */
    private ArrayList<Song> plistSongsAr = new ArrayList<>();
    /**
     * Must be a valid index into plistSongsAr before getCurrentSong or setupMediaPlayer is called;
     * otherwise the list get throws IndexOutOfBoundsException.
     */
    public int currentIndex = 0;
    private final String TAG = "PlayerService";
    /**
     * Title shown in the notification; each song change sets it before the notification is built.
     */
    private String currentSong = "";

    public void setSongs(ArrayList<Song> pSongsArray) {
        plistSongsAr = pSongsArray;
    }

    public Song getCurrentSong() {
        return plistSongsAr.get(currentIndex);
    }

    //region To create local notification
    private void generateNotification(String action) {

        Intent mainIntent = new Intent(this, MainActivity.class);

        Bitmap img;

        // Context.getDrawable(int) exists only from API 21, so older devices go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            img = ((BitmapDrawable) getDrawable(R.mipmap.ic_launcher)).getBitmap();
        } else {
            img = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        }

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

        RemoteViews remoteViews;
        if (action.equals("pause")) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_play);
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_pause);
        }

        // All five buttons reuse the same custom view; only the layout changes with the action:
        // "pause" selects custom_notification_play and every other action selects
        // custom_notification_pause.
        remoteViews.setTextViewText(R.id.notiTitleTextView, currentSong);

        Intent prevIntent = new Intent(this, PlayerService.class);
        prevIntent.setAction("prev");
        // Each button has its own action and request code, 0 to 4, so the five service
        // PendingIntents stay distinct; FLAG_UPDATE_CURRENT updates an existing one in place.
        PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.prevNotiBtn, pendingPrevIntent);

        Intent nextIntent = new Intent(this, PlayerService.class);
        nextIntent.setAction("next");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.nextNotiBtn, pendingNextIntent);

        Intent playIntent = new Intent(this, PlayerService.class);
        playIntent.setAction("play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.playNotiBtn, pendingPlayIntent);

        Intent pauseIntent = new Intent(this, PlayerService.class);
        pauseIntent.setAction("pause");
        PendingIntent pendingPauseIntent = PendingIntent.getService(this, 3, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.pauseNotiBtn, pendingPauseIntent);

        Intent closeIntent = new Intent(this, PlayerService.class);
        closeIntent.setAction("close");
        PendingIntent pendingCloseIntent = PendingIntent.getService(this, 4, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.closeNotiBtn, pendingCloseIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(img)
                .setAutoCancel(true)
                .setCustomContentView(remoteViews)
                .setSound(null)
                .setContentIntent(pIntent);

        // The same notification id is used each time, so every call replaces the one notification
        // and keeps the service in the foreground.
        startForeground(Constants.NOTIFICATION_ID, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return R.mipmap.ic_launcher;
        return R.mipmap.ic_launcher;
    }
    //endregion

    //region For MediaPlayer Related functions
    public void setupMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Stops the ticks before the new player exists, so none read position from a player that
        // is not yet prepared.
        stopSeekThread();

        mediaPlayer = new MediaPlayer();
        currentSong = plistSongsAr.get(currentIndex).getSongTitle();
        try {
            mediaPlayer.setDataSource(plistSongsAr.get(currentIndex).getSongLink());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // play runs first, so the listener receives onPlayPausePlayer(true) before
                    // onPrepared.
                    play();
                    if (prepareListener != null) {
                        prepareListener.onPrepared();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (prepareListener != null) {
                        // The listener hears onCompletion before next changes the index; on the
                        // last song next returns false and the finished player stays in place.
                        prepareListener.onCompletion();
                    }
                    stopSeekThread();
                    next();
                }
            });
            // On a playback error, skip to the following song. The error counts as handled, so the
            // completion listener does not skip a second one.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    stopSeekThread();
                    next();
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also the onPrepared target for every new player; each call restarts the tick, because
     * startSeekThread first removes the pending one.
     */
    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        startSeekThread();
        if (prepareListener != null) {
            prepareListener.onPlayPausePlayer(true);
        }
        generateNotification("play");
    }

    /**
     * Unlike stopService, this also calls stopSelf and never calls the listener's onClose.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Cleared outside the null check, so it is always null afterwards.
        mediaPlayer = null;
        stopSeekThread();
        stopForeground(true);
        stopSelf();
    }

    public void stopService() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
        stopSeekThread();
        stopForeground(true);
        if (prepareListener != null) {
            prepareListener.onClose();
        }
    }

    /**
     * Returns false at index 0 and leaves the current player untouched; otherwise it rebuilds the
     * player the same way setupMediaPlayer does, one song back. For example, index 2 becomes 1.
     */
    public boolean prev() {
        boolean rtn = true;
        if (currentIndex > 0) {
            --currentIndex;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            currentSong = plistSongsAr.get(currentIndex).getSongTitle();
            stopSeekThread();
            //Setup MediaPlayer
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(plistSongsAr.get(currentIndex).getSongLink());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        play();
                        if (prepareListener != null) {
                            prepareListener.onPrepared();
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (prepareListener != null) {
                            prepareListener.onCompletion();
                        }
                        stopSeekThread();
                        next();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        stopSeekThread();
                        next();
                        return true;
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Posted at once with the new title while the player is still preparing; onPrepared
            // reposts it through play.
            generateNotification("prev");

        } else {
            rtn = false;
            Log.d(TAG, "Start of playlist");
        }
        return rtn;
    }

    /**
     * Advances only while another song follows. For a list of 3, index 1 becomes 2, but at index 2
     * the test 2 > 2 fails and false is returned. An empty list gives -1 > 0, so nothing is read.
     */
    public boolean next() {
        boolean rtn = true;
        if ((plistSongsAr.size() - 1) > currentIndex) {
            ++currentIndex;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            currentSong = plistSongsAr.get(currentIndex).getSongTitle();
            stopSeekThread();
            //Setup MediaPlayer
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(plistSongsAr.get(currentIndex).getSongLink());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        play();
                        if (prepareListener != null) {
                            prepareListener.onPrepared();
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (prepareListener != null) {
                            prepareListener.onCompletion();
                        }
                        stopSeekThread();
                        // Chains each completed song into the next, up to the end of the list.
                        next();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        stopSeekThread();
                        next();
                        return true;
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            generateNotification("next");

        } else {
            rtn = false;
            Log.d(TAG, "End of playlist");
        }
        return rtn;
    }

    /**
     * Used by PlayBackService; unlike pauseService it does not tell the listener about the state
     * change.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        stopSeekThread();
        generateNotification("pause");
    }

    /**
     * Pause path for the notification button, which also reports the paused state to the listener.
     */
    public void pauseService() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        stopSeekThread();
        generateNotification("pause");
        if (prepareListener != null) {
            prepareListener.onPlayPausePlayer(false);
        }
    }
    //endregion

    //region For SeekThread
    private void startSeekThread() {
        stopSeekThread();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (prepareListener != null) {
                    if (mediaPlayer != null) {
                        prepareListener.onSeek(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    }
                }
                // The tick reposts even with no listener or player, so it keeps running until
                // stopSeekThread removes it.
                handler.postDelayed(runnable, 1000);
            }
        };

        handler.postDelayed(runnable, 1000);
    }

    /**
     * removeCallbacks only drops pending posts; the handler check matters only if this runs before
     * onCreate.
     */
    private void stopSeekThread() {
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so none fire after the service is gone, and frees the player.
        stopSeekThread();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    //endregion

    public ArrayList<Song> getPlistSongsAr() {
        return plistSongsAr;
    }
}
