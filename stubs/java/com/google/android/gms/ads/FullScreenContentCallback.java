/*
 * Stand-in for Google AdMob (play-services-ads), which is not served here; an ad service is not
 * rebuilt. Told when a full-screen ad goes away.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
