// Stand-in for the Appnext ad SDK's interstitial: it acts as the SDK does when no ad server
// answers, so no ad ever loads. Showing one writes a log line naming the SDK and the call.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

public class Interstitial {

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        // Always false here; the real SDK reports true once an ad loads.
        return false;
    }

    public void showAd() {
        Log.i("Appnext", "showAd");
    }
}
