// Stand-in for the Unity Ads SDK: with no ad server it is never ready. Showing an ad writes a log
// line naming the SDK and the call.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {

    public static void initialize(Activity activity, String gameId, Object listener) {
    }

    public static boolean isReady() {
        // Never true here, unlike the real SDK once an ad loads.
        return false;
    }

    public static void show(Activity activity) {
        Log.i("UnityAds", "show");
    }
}
