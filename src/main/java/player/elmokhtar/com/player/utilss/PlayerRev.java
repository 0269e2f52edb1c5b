package player.elmokhtar.com.player.utilss;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import player.elmokhtar.com.player.R;

/**
 * Holds the app's one interstitial ad.
 */
public class PlayerRev {

    private static InterstitialAd interstitialAd;

    public static void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial if one is loaded, and answers whether it did.
     */
    public static boolean showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }
}
