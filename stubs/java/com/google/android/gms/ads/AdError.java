/*
 * Stand-in for Google AdMob (play-services-ads), which is not served here; an ad service is not
 * rebuilt. Nothing here fails, so no error is ever made.
 */
package com.google.android.gms.ads;

public class AdError {
}
