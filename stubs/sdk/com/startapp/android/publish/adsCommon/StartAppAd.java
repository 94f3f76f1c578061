// Stand-in for the StartApp ad SDK's ads: with no ad server, each call that would show an ad or
// the splash writes a log line naming the SDK and the call instead.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i("StartApp", "showSplash");
    }

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
        Log.i("StartApp", "showAd");
    }

    /**
     * Does nothing; the real SDK shows an ad when back is pressed.
     */
    public static void onBackPressed(Activity activity) {
    }
}
