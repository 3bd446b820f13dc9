/*
 * Runs AdsManager under each ad network setting on a launched main screen and checks what it adds
 * to a banner container. It also checks that the interstitial calls never fail, even when no ad
 * has loaded.
 */
package com.welnorex.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.welnorex.uaevpnfree.MainActivity;
import com.welnorex.uaevpnfree.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /** The main screen's ads with another network (or none) in the app's settings. */
    private static LinearLayout showAds(boolean adStatus, String adNetwork) {
        // The activity is launched first because its onCreate writes Config from resources, which
        // would overwrite the two values set next.
        MainActivity activity = TestSupport.launch();
        Config.adStatus = adStatus;
        Config.adNetwork = adNetwork;
        AdsManager adsManager = new AdsManager(activity);
        LinearLayout banner = new LinearLayout(activity);
        adsManager.showBanner(banner);
        adsManager.loadInterstitial();
        // Neither SDK can fetch an ad here: FAN cannot load its dex on the JVM, and there is no network.
        assertFalse(adsManager.isLoaded());
        // Showing an interstitial when nothing has loaded must return quietly rather than throw.
        adsManager.showInterstitial();
        return banner;
    }

    @Test
    public void audienceNetworkAndAppLovinAddTheirBanners() {
        LinearLayout banner = showAds(true, "fan");
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);

        banner = showAds(true, "applovin");
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof MaxAdView);
        // The AppLovin banner needs an explicit positive height in its layout params, or it would
        // take up no space.
        assertTrue(banner.getChildAt(0).getLayoutParams().height > 0);
    }

    @Test
    public void nothingShowsWhenAdsAreOffOrTheNetworkIsUnknown() {
        assertEquals(0, showAds(false, "admob").getChildCount());
        // An unknown network name adds no view at all, just as ads turned off do.
        assertEquals(0, showAds(true, "unknown").getChildCount());
    }
}
