/*
 * Turns an "intent_type" extra into a play or pause call on the running PlayerService.
 * onHandleIntent stores the extra in intentType and then binds to PlayerService. The binding
 * callback runs later on the main thread, reads that field, calls play for "play" and pause for
 * any other value, then unbinds. Both calls are skipped when the service has no player yet, and
 * any exception they throw is swallowed.
 */
package player.elmokhtar.com.player.servicess;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PlayBackService extends IntentService {

    private PlayerService awakeService;
    private String intentType = "";

    public PlayBackService() {
        super("PlayBackService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        //Get value from intent
        intentType = intent.getStringExtra("intent_type");

        Intent i = new Intent(getApplicationContext(), PlayerService.class);
        // The application context owns the binding, so it outlives this IntentService, which stops
        // itself after its work is done; BIND_AUTO_CREATE creates PlayerService if it is not
        // running.
        getApplicationContext().bindService(i, awakeServiceConnection, BIND_AUTO_CREATE);
    }

    //Service connection to reach the running PlayerService
    ServiceConnection awakeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because PlayerService hands back its in-process
            // PlayerServiceBinder from onBind.
            PlayerService.PlayerServiceBinder binder = (PlayerService.PlayerServiceBinder) service;
            awakeService = binder.getInstance();
            //Play or pause the player depending on the requested intent type
            if (intentType.equals("play")) {
                if (awakeService.mediaPlayer != null) {
                    try {
                        awakeService.play();
                    } catch (Exception e) {

                    }
                }
            } else {
                if (awakeService.mediaPlayer != null) {
                    try {
                        awakeService.pause();
                    } catch (Exception e) {

                    }
                }

            }
            // The request is done: the binding is let go, so none pile up.
            getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
