/*
 * Checks the main screen from launch through its controls: the start texts, the licence refusal
 * and the ads at launch, the branches of initSDKwithToken, the region and service lists after the
 * engine's event, the rate dialog, and the adsapp screen. Each test starts from TestSupport.launch
 * so that no static SDK or engine state carries over between tests.
 */
package com.welnorex.uaevpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.welnorex.Util.AdsManager;
import com.weltadex.actsdk.ActSDK;
import com.weltadex.dash.actclient.ActAPI;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainScreenWhoseTokenTheLicenceCheckRefuses() {
        MainActivity activity = TestSupport.launch();

        assertEquals("Disconnected", text(activity, R.id.status_text));
        assertEquals("Fastest", text(activity, R.id.current_region));
        assertEquals("Rate us", text(activity, R.id.rate_button));
        assertEquals("Ad block", text(activity, R.id.adblock_button));
        // The app's real token fails the licence check at launch, and the SDK logs that failure
        // under the tag "ActSDK".
        assertTrue(ShadowLog.getLogsForTag("ActSDK").stream().anyMatch(log -> log.msg.equals("Invalid SDK token 2")));

        // Ads from the app's settings: an AdMob banner, and an interstitial that connect shows.
        LinearLayout banner = activity.findViewById(R.id.banner_layout);
        // Under the tests, the AdMob banner's text names the banner unit from the app's settings.
        assertEquals("Ad (admob-banner-unit)", ((AdView) banner.getChildAt(0)).getText().toString());
        // The field is read by its name, so this test depends on MainActivity keeping the field
        // called adsManager.
        AdsManager adsManager = ReflectionHelpers.getField(activity, "adsManager");
        assertTrue(adsManager.isLoaded());

        activity.findViewById(R.id.connect_button).performClick();
        // The connect click has used up the loaded interstitial, and then the licence check
        // refuses the connection with a toast.
        assertFalse(adsManager.isLoaded());
        assertEquals("Invalid SDK Token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initSDKwithTokenTakesItsBranches() {
        MainActivity activity = TestSupport.launch();
        ActSDK sdk = ActSDK.getInstance();

        // A blank token still returns true, but the SDK logs an "Invalid SDK Token 1" message for
        // it.
        assertTrue(sdk.initSDKwithToken(activity.getApplicationContext(), activity, "  "));
        assertTrue(ShadowLog.getLogsForTag("ActSDK").stream().anyMatch(log -> log.msg.startsWith("Invalid SDK Token 1")));
        assertThrows(InvalidParameterException.class, () -> sdk.initSDKwithToken(null, activity, "token"));
        assertThrows(InvalidParameterException.class, () -> sdk.initSDKwithToken(activity, null, "token"));
        // A null context, a null callback or the plain adsapp activity each throw, instead of
        // returning false.
        adsapp plain = Robolectric.buildActivity(adsapp.class).setup().get();
        assertThrows(InvalidParameterException.class, () -> sdk.initSDKwithToken(activity, plain, "token"));
    }

    @Test
    public void engineInitFillsListsWhoseChoicesReachTheEngine() {
        MainActivity activity = TestSupport.launch();
        // After event 115 the proxy counts as started and the lists hold four rows each.
        ActSDK.getInstance().actEvent(115);
        assertTrue(ActSDK.getInstance().isProxyStarted());

        ListView regions = activity.findViewById(R.id.region_list);
        assertEquals(4, regions.getAdapter().getCount());
        View row = regions.getAdapter().getView(1, null, regions);
        assertEquals("Germany", ((TextView) row.findViewById(R.id.region_name)).getText().toString());
        ImageView flag = row.findViewById(R.id.region_icon);
        // The rows show the default flag drawable; for row 1, Germany, no other icon is set.
        assertEquals(R.drawable.flag_default, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // Clicking a row goes through MainActivity's listener, which updates the label, the SDK's
        // region and the engine's accelerator host.
        regions.performItemClick(row, 1, 1);
        assertEquals("Germany", text(activity, R.id.current_region));
        assertEquals("Germany", ActSDK.getInstance().getCurrentRegion());
        assertEquals("de.accel.example", ReflectionHelpers.getStaticField(ActAPI.class, "accelerator"));

        ListView services = activity.findViewById(R.id.service_list);
        View serviceRow = services.getAdapter().getView(3, null, services);
        assertEquals("Social Media", ((TextView) serviceRow.findViewById(R.id.region_name)).getText().toString());
        // Until a service is clicked, the SDK's selected service is "General".
        assertEquals("General", ActSDK.getInstance().getSelectedService());
        services.performItemClick(serviceRow, 3, 3);
        assertEquals("Social Media", ActSDK.getInstance().getSelectedService());
        // An unknown name is refused, and the earlier choice, "Social Media", stays selected.
        assertFalse(ActSDK.getInstance().setService("Unknown"));
        assertEquals("Social Media", ActSDK.getInstance().getSelectedService());
    }

    @Test
    public void rateDialogFollowsTheRating() {
        MainActivity activity = TestSupport.launch();
        activity.findViewById(R.id.rate_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        ImageView image = dialog.findViewById(R.id.ratingImage);

        // The image follows the rating: 3 shows three_star and 5 shows five_star.
        ratingBar.setRating(3);
        assertEquals(R.drawable.three_star, shadowOf(image.getDrawable()).getCreatedFromResId());
        ratingBar.setRating(5);
        assertEquals(R.drawable.five_star, shadowOf(image.getDrawable()).getCreatedFromResId());
        // At a rating of 5, "Rate now" shows a toast and leaves the dialog open; at 4, the next
        // click closes it.
        dialog.findViewById(R.id.rateNowBtn).performClick();
        assertEquals("ds", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ratingBar.setRating(4);
        dialog.findViewById(R.id.rateNowBtn).performClick();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.rate_button).performClick();
        Dialog later = ShadowDialog.getLatestDialog();
        // Each click on "Rate us" opens a new dialog, and "Later" closes it.
        later.findViewById(R.id.laterBtn).performClick();
        assertFalse(later.isShowing());
    }

    @Test
    public void adsappScreenOpens() {
        adsapp activity = Robolectric.buildActivity(adsapp.class).setup().get();
        // adsapp can be opened on its own and reaches RESUMED without the SDK.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
