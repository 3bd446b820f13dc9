/*
 * Robolectric tests that check what UtilMethods answers from the engine's data and how its
 * dialogs, intents and view helpers behave inside a running MainActivity. Each test first reads
 * the answers under the engine data the launch leaves in place, then calls remoteConfig and checks
 * how the same calls change. Every remoteConfig call replaces the whole engine data, so a test
 * checks each answer right after the config it depends on. Dialog tests click through
 * clickPositive, which drains the main looper so the listener has run before anything is asserted.
 */
package com.weltadex.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnorex.uaevpnfree.MainActivity;
import com.welnorex.uaevpnfree.R;
import com.welnorex.uaevpnfree.TestSupport;
import com.welnorex.uaevpnfree.adsapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilMethodsTest {

    /**
     * A fresh activity for each test; it serves as context, permission host, preferences owner and
     * the source of started intents.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestSupport.launch();
    }

    /** The engine's remote config, as AppConfig serves it. */
    private static void remoteConfig(String json) throws Exception {
        // The whole engine data is rebuilt on every call, so keys from an earlier call don't carry
        // over. paywall_regions always lists only Singapore.
        TestSupport.prepareEngine("{\"paywall_regions\": [\"Singapore\"], \"remote_config\": " + json + "}", null);
    }

    @Test
    public void paywallAnswersForTheUnpaidUser() throws Exception {
        // Before any remote config, only the listed region is paywalled, null and Germany are not,
        // no service is paywalled, and acceleration and ad block are.
        assertFalse(UtilMethods.isRegionPaywall(null));
        assertFalse(UtilMethods.isRegionPaywall("Germany"));
        assertTrue(UtilMethods.isRegionPaywall("Singapore"));
        assertFalse(UtilMethods.isServicePaywall("general"));
        assertFalse(UtilMethods.isServicePaywall("Gaming"));
        assertTrue(UtilMethods.isAcceleratePaywall());
        assertTrue(UtilMethods.isAdBlockPaywall());

        // Each flag set to 1 flips its answer: Singapore stops being paywalled, Gaming becomes
        // paywalled, and acceleration and ad block open up.
        remoteConfig("{\"should_paywall_regions\": 1, \"should_not_paywall_services\": 1,"
                + " \"should_not_paywall_accelerate\": 1, \"should_not_paywall_adblock\": 1}");
        assertFalse(UtilMethods.isRegionPaywall("Singapore"));
        assertTrue(UtilMethods.isServicePaywall("Gaming"));
        assertFalse(UtilMethods.isAcceleratePaywall());
        assertFalse(UtilMethods.isAdBlockPaywall());
    }

    @Test
    public void planLabelsAndTimeTexts() {
        assertEquals("Week", UtilMethods.getPlanDuration("sub_days_7"));
        assertEquals("Month", UtilMethods.getPlanDuration("sub_days_30"));
        assertEquals("Year", UtilMethods.getPlanDuration("sub_days_365"));
        // An id with no day count, such as "sub", gets 2.
        assertEquals(0, UtilMethods.getWhichPlan("sub_days_7"));
        assertEquals(1, UtilMethods.getWhichPlan("sub_days_30"));
        assertEquals(2, UtilMethods.getWhichPlan("sub"));

        // Under an hour stays in minutes, and exactly one hour is singular. The 90-minute case is
        // built with String.format so the expected decimal mark follows the same locale as the
        // code.
        assertEquals("45 Minutes", UtilMethods.convertMinutesToTime(45));
        assertEquals("1 Hour", UtilMethods.convertMinutesToTime(60));
        assertEquals("2 Hours", UtilMethods.convertMinutesToTime(120));
        assertEquals(String.format("%.1f", 1.5) + " Hours", UtilMethods.convertMinutesToTime(90));
        // 3725 s is 1 h, 2 min and 5 s; the seconds are dropped. 360000 s gives 100 hours, so
        // hours are not capped at two digits.
        assertEquals("01h:02m", UtilMethods.secondsToHHMMFormat(3725));
        assertEquals("100h:00m", UtilMethods.secondsToHHMMFormat(360000));
        // Only the shape is checked, because the clock keeps moving.
        assertTrue(UtilMethods.getCurrentDate().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void sliderConfigTakesThreeRowsAndFallsBackToDefaults() throws Exception {
        // The expected result whenever the config is missing or unusable: three rows of two ints.
        int[][] defaults = {{30, 4}, {120, 8}, {1440, 12}};
        assertTrue(UtilMethods.isSliderEnabled());
        assertArrayEquals(defaults, UtilMethods.getSliderValues());

        // Given as a JSON string, the config turns the slider off, and its two rows are padded
        // with {0, 0} up to three.
        remoteConfig("{\"ad_slider_configuration\": \"[[10, 1], [20, 2]]\"}");
        assertFalse(UtilMethods.isSliderEnabled());
        assertArrayEquals(new int[][]{{10, 1}, {20, 2}, {0, 0}}, UtilMethods.getSliderValues());

        // A row of three values makes the whole config fall back to the defaults.
        remoteConfig("{\"ad_slider_configuration\": [[1, 2, 3]]}");
        assertArrayEquals(defaults, UtilMethods.getSliderValues());
    }

    @Test
    public void externalPaymentsTakePayPalThenStripeThenBitcoin() throws Exception {
        // With no purchase URL configured, payments are off, the URL is empty and there is no
        // plan.
        assertFalse(UtilMethods.isExternalPaymentsEnabled());
        assertEquals("", UtilMethods.getExternalPurchaseURL());
        assertNull(UtilMethods.getExternalPaymentPlan());

        // With Stripe and Bitcoin both set, Stripe's URL and plans are used.
        remoteConfig("{\"bitcoin_purchase_url\": \"https://btc.example\", \"bitcoin_purchase_plans\": [\"b\"],"
                + " \"stripe_purchase_url\": \"https://stripe.example\", \"stripe_purchase_plans\": [\"s\"]}");
        assertTrue(UtilMethods.isExternalPaymentsEnabled());
        assertEquals("https://stripe.example", UtilMethods.getExternalPurchaseURL());
        assertEquals("s", UtilMethods.getExternalPaymentPlan().getString(0));

        // Stripe is absent here, and PayPal is chosen over Bitcoin.
        remoteConfig("{\"bitcoin_purchase_url\": \"https://btc.example\", \"paypal_purchase_url\": \"https://paypal.example\","
                + " \"paypal_purchase_plans\": [\"p\"]}");
        assertEquals("https://paypal.example", UtilMethods.getExternalPurchaseURL());
        assertEquals("p", UtilMethods.getExternalPaymentPlan().getString(0));
    }

    @Test
    public void inhouseBannersRotateAndGeoIpFlagsFollowTheConfig() throws Exception {
        assertFalse(UtilMethods.isInhouseBannerEnabled());
        assertFalse(UtilMethods.canShowGeoIPOnConnect());
        assertFalse(UtilMethods.canShowGeoIPOnDisconnect());

        // The second banner has no description or store. Only the after-connect geo IP URL is
        // given.
        remoteConfig("{\"inhouse_banner_config\": [{\"logo\": \"l1\", \"title\": \"t1\", \"description\": \"d1\", \"store\": \"s1\"},"
                + " {\"logo\": \"l2\", \"title\": \"t2\"}], \"geoip_url_after_connect\": \"https://geo.example\"}");
        assertTrue(UtilMethods.canShowGeoIPOnConnect());
        assertFalse(UtilMethods.canShowGeoIPOnDisconnect());
        // This preferences file carries the rotation position from one call to the next.
        SharedPreferences prefs = activity.getSharedPreferences("banners", Context.MODE_PRIVATE);
        HashMap<String, String> first = UtilMethods.getInhouseBannerConfig(prefs);
        assertEquals("s1", first.get("store"));
        HashMap<String, String> second = UtilMethods.getInhouseBannerConfig(prefs);
        assertEquals("t2", second.get("title"));
        // A key the banner lacks is left out of the map, not filled with an empty value.
        assertFalse(second.containsKey("description"));
        // The third call wraps round to the first banner, since only two are configured.
        assertEquals(first, UtilMethods.getInhouseBannerConfig(prefs));
    }

    @Test
    public void lookupsByNameHostsAndFavicons() {
        String pkg = activity.getPackageName();
        assertEquals("uaevpnfree", UtilMethods.getAppId(activity));
        assertEquals(R.id.status_text, UtilMethods.getResId(activity, "status_text", pkg));
        assertEquals(R.string.app_name, UtilMethods.getStringId(activity, "app_name", pkg));
        assertEquals(R.drawable.flag_default, UtilMethods.getImageResource(activity, "flag_default", pkg));
        assertEquals(0, UtilMethods.getImageResource(activity, "no_such_image", pkg));
        assertEquals(activity.getResources().getColor(R.color.cardview_light_background),
                UtilMethods.getColorResource(activity, "cardview_light_background", pkg));
        assertThrows(Resources.NotFoundException.class, () -> UtilMethods.getColorResource(activity, "no_such_colour", pkg));
        // The service image name is the lower-cased name with the space turned into an underscore.
        assertEquals("social_media", UtilMethods.getServiceImgName("Social Media"));
        assertTrue(UtilMethods.isDirectDownload("vpn-corp"));

        assertEquals("vpn.example", UtilMethods.getHost("https://vpn.example/page"));
        // Text that can't be parsed as a URL gives the literal "error".
        assertEquals("error", UtilMethods.getHost("not a url"));
        // The favicon URL always uses http on the host's root; passing true picks the logo service
        // instead.
        assertEquals("http://vpn.example/favicon.ico", UtilMethods.getFaviconURL("https://vpn.example/page", false));
        assertEquals("http://logo.clearbit.com/vpn.example", UtilMethods.getFaviconURL("https://vpn.example", true));
    }

    @Test
    public void listHeightCoversEveryRowAndTheDividersBetween() {
        ListView list = new ListView(activity);
        list.setLayoutParams(new ListView.LayoutParams(100, 10));
        UtilMethods.setListViewHeightBasedOnChildren(list);
        // Without an adapter the height is left at its old 10.
        assertEquals(10, list.getLayoutParams().height);

        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // One row is measured to get the expected height; every row comes from the same layout, so
        // all three are the same height.
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        UtilMethods.setListViewHeightBasedOnChildren(list);
        // Three rows have two dividers between them, not three.
        assertEquals(3 * row.getMeasuredHeight() + 2 * list.getDividerHeight(), list.getLayoutParams().height);
    }

    @Test
    public void permissionPromptAsksOnlyForMissingPermissions() {
        String[] camera = {Manifest.permission.CAMERA};
        UtilMethods.setPermissions(activity, new View(activity), activity, camera);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        clickPositive(prompt);
        // The positive button asks for the permission with request code 11.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UtilMethods.setPermissions(activity, new View(activity), activity, camera);
        // Once the permission is granted, no new dialog is built, so the latest dialog is still
        // the old one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackThanksOrOpensSupport() {
        // Index 4, "Talk to support", is the choice that leads to support.
        String[] options = {"Slow", "Drops", "No sites", "Ads", "Talk to support"};
        UtilMethods.takeFeedbackForPoorSession(activity, activity, options, adsapp.class);
        // With nothing checked, confirming only thanks the user with a toast.
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Your feedback has been recorded! Thank you.", ShadowToast.getTextOfLatestToast());

        UtilMethods.takeFeedbackForPoorSession(activity, activity, options, adsapp.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the last option makes confirming start the class passed in.
        dialog.getListView().setItemChecked(4, true);
        clickPositive(dialog);
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(adsapp.class.getName(), support.getComponent().getClassName());
    }

    /** The dialog hands the click to its listener through the main looper. */
    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareAndEmailWithItsFallback() {
        // The shared text travels in the intent wrapped inside the chooser.
        UtilMethods.shareApp(activity, "Try it");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Try it", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        Uri zip = Uri.parse("content://logs/zip");
        // The zip goes along as the stream extra, and the subject is set from the second argument.
        UtilMethods.sendEmail(activity, "Logs", "body", "fallback", zip, false);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("Logs", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(zip, email.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no mail app, the mail is tried once more without the attachment, then a toast says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        UtilMethods.sendEmail(activity, "Logs", "body", "fallback", zip, false);
        assertEquals(2, ShadowLog.getLogsForTag("Email Request").size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to send email."));
    }
}
