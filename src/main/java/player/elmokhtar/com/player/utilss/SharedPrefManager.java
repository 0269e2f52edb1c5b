/*
 * Opens the player's single app-private SharedPreferences file from any Context.
 */
package player.elmokhtar.com.player.utilss;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static String SHARED_PREFS = "player_prefs";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public static SharedPreferences getSharedPrefs(Context context){
        return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }
}
