package player.elmokhtar.com.player.utilss;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import player.elmokhtar.com.player.R;

public class Constants {

    /**
     * Id of PlayerService's foreground notification.
     */
    public static final int NOTIFICATION_ID = 101;

    /**
     * Shows the fragment in mainLayout's container. Every fragment after the first goes on the
     * back stack, so back returns to the screen before it, and popping every entry returns to the
     * first one.
     */
    public static void changeFragmentWithBackStack(FragmentActivity activity, Fragment fragment, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.fragmentContainer, fragment, tag);
        if (fm.findFragmentById(R.id.fragmentContainer) != null) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
