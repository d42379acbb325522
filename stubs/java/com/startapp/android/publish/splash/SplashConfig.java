/*
 * Stand-in for the StartApp ad SDK (an ad service, not served by any registry): the splash
 * settings, which the stand-in keeps but never shows.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {

    public enum Theme {
        SKY
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setLogo(int resId) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }
}
