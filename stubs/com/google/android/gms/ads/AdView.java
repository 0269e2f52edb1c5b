// Stand-in for the ad service's client library: a banner view that serves no ad. A load reports
// "no fill" to its listener on the main thread, as a real load that found no ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    /** The service's error code for a request that found no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private boolean paused = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
