// Stand-in for the StartApp ad SDK's splash settings: with no splash to draw, the theme
// it is given goes unused.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme { DEEP_BLUE }

    public SplashConfig setTheme(Theme theme) {
        // Keeps no theme, unlike the real SDK.
        return this;
    }
}
