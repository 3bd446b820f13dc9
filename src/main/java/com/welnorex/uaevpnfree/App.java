/*
 * Application subclass that adds nothing beyond the default start-up.
 */
package com.welnorex.uaevpnfree;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
