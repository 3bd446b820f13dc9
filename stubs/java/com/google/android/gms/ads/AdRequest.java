/*
 * Stand-in for Google AdMob (play-services-ads), which is not served here; an ad service is not
 * rebuilt. A request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
