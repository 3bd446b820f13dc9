/*
 * Static helpers shared across the app. They read remote configuration from AppConfig and the
 * sponsored flag from ActAPI to decide paywalls, the ad slider, external payments and in-house
 * banners. They also wrap Android APIs for permissions, dialogs, email and share intents, toasts,
 * connectivity checks, name-based resource lookup, URL host parsing and list sizing. No instance
 * state is kept. The only persisted state is the banner rotation index, kept in the
 * SharedPreferences passed to getInhouseBannerConfig, which advances on each call. The resource
 * helpers resolve names at run time, so callers pass the package whose resources hold those names.
 */
package com.weltadex.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.weltadex.dash.actclient.ActAPI;
import com.weltadex.dash.actclient.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.HttpUrl;

import org.json.JSONArray;

public class UtilMethods {

    /**
     * Shows a cancelable dialog holding the caller's view only when at least one permission is
     * missing. Tapping the positive button requests the whole array under request code 11, which
     * reaches the activity's permission-result callback. If every permission is already granted,
     * or context or permissions is null, nothing is shown.
     */
    public static void setPermissions(final Activity activity, View customPermissionView, Context context, final String[] permissions){

        if(!hasPermissions(context, permissions)){

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle("Necessary Permissions");

            builder.setView(customPermissionView);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    ActivityCompat.requestPermissions(activity, permissions, 11);
                }
            });

            AlertDialog alertEventDlg = builder.create();
            alertEventDlg.show();
        }
    }

    /**
     * True only when the region is non-empty, the app is sponsored, ActAPI reports the region as
     * paywalled and should_paywall_regions reads 0, which is also the default passed. Any
     * exception from these calls is swallowed and gives false.
     */
    public static boolean isRegionPaywall(String region){

        if(region == null || region.length() == 0) return false;
        else {
            try {
                // Check Region
                if (ActAPI.isSponsored() && (ActAPI.isRegionPaywall(region)) && AppConfig.getInt("should_paywall_regions", 0) == 0) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Every service except "General" (in any case) is paywalled when the app is sponsored and
     * should_not_paywall_services equals 1. The name must not be null, because it is dereferenced
     * before the try block.
     */
    public static boolean isServicePaywall(String preferredService){

        if(preferredService.equalsIgnoreCase("General")) return false;
        else {
            try {
                if (ActAPI.isSponsored() && AppConfig.getInt("should_not_paywall_services", 0) == 1){
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Lowercases the name and turns each space into an underscore, so "Live Sports" becomes
     * "live_sports".
     */
    public static String getServiceImgName(String serviceName){
        return serviceName.toLowerCase().replaceAll(" ","_");
    }

    /**
     * Paywalled when sponsored unless the flag is exactly 1; any other value, including the
     * default 0, keeps the paywall.
     */
    public static boolean isAcceleratePaywall(){
        return (ActAPI.isSponsored() && AppConfig.getInt("should_not_paywall_accelerate", 0) != 1);
    }

    /**
     * Same rule as the accelerate check, using the adblock flag.
     */
    public static boolean isAdBlockPaywall(){
        return (ActAPI.isSponsored() && AppConfig.getInt("should_not_paywall_adblock", 0) != 1);
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array skips the check and counts as granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Matches by substring in a fixed order, so "days_70" also contains "days_7" and maps to
     * "Week". A label matching neither pattern falls through to "Year".
     */
    public static String getPlanDuration(String planLabel){
        if(planLabel.contains("days_7"))return "Week";
        else if(planLabel.contains("days_30"))return "Month";
        else return "Year";
    }

    /**
     * Index parallel to getPlanDuration: 0 for a week, 1 for a month, 2 for anything else.
     */
    public static int getWhichPlan(String planLabel){
        if(planLabel.contains("days_7"))return 0;
        else if(planLabel.contains("days_30"))return 1;
        else return 2;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static long getCurrentTime(){
        return System.currentTimeMillis();
    }

    public static String getCurrentDate() {

        String DATE_FORMAT_NOW = "yyyy/MM/dd HH:mm:ss";

        // The English locale keeps digits and separators the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
        return sdf.format(new Date());
    }

    public static void showToast(Context context, String message) {

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Single-choice dialog with the first option preselected. The item listener does nothing; the
     * choice is read from the list's checked position when Submit is pressed.
     */
    public static void takeFeedbackForPoorSession(final Context context, Activity activity, String[] options, final Class supportClass){

        new AlertDialog.Builder(activity)
                .setTitle("What went wrong?")
                .setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0 to 3 only dismiss and thank the user. Position 4 dismisses
                        // and opens supportClass when it is non-null. Any other position takes no
                        // action of its own.
                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        if(selectedPosition == 0){
                            dialog.dismiss();
                            UtilMethods.showToast(context, "Your feedback has been recorded! Thank you.");
                        }else if(selectedPosition == 1){
                            dialog.dismiss();
                            UtilMethods.showToast(context, "Your feedback has been recorded! Thank you.");
                        }else if(selectedPosition == 2){
                            dialog.dismiss();
                            UtilMethods.showToast(context, "Your feedback has been recorded! Thank you.");
                        }else if(selectedPosition == 3){
                            dialog.dismiss();
                            UtilMethods.showToast(context, "Your feedback has been recorded! Thank you.");
                        }else if(selectedPosition == 4){
                            dialog.dismiss();
                            // Speak To Support
                            if(supportClass != null) {
                                Intent support = new Intent(context, supportClass);
                                // Starting an activity from a context that may not be an activity
                                // requires the new-task flag.
                                support.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(support);
                            }
                        }
                    }
                })

                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds a send intent to the fixed support mailbox, with the body as plain text or, when
     * isHTMLBody is set, rendered from HTML. If starting it fails and both an attachment and
     * fallbackBody were given, it retries once without the attachment, using fallbackBody as HTML.
     * The retry passes nulls, so it cannot recurse again. Otherwise the error is shown in a long
     * toast.
     */
    public static void sendEmail(Context context, String subject, String body, String fallbackBody, Uri zipLocation, boolean isHTMLBody) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:support@mail.example"));
            // setType clears the data URI set just before, so apps are matched on the rfc822 type
            // alone.
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_CC, "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(!isHTMLBody)
                intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            else {
                // The mode-flag overload of Html.fromHtml exists only from API 24; older devices
                // use the single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                }
            }
            if(zipLocation != null) intent.putExtra(Intent.EXTRA_STREAM, zipLocation);
            context.startActivity(intent);

        }catch (Exception e){
            Log.e("Email Request", "Failed to send email. Exception:"+e.getMessage());
            if(zipLocation != null && fallbackBody != null){
                sendEmail(context, subject, fallbackBody, null, null, true);
            }else {
                Toast.makeText(context, "Failed to send email. Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    public static void shareApp(Context context, String shareMessage){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "An Amazing VPN App for you!");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        // Wraps a plain-text send intent in a chooser titled "Share using".
        context.startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Enabled only when ad_slider_configuration parses as a JSON array with exactly three entries.
     * An empty or unparsable value gives false.
     */
    public static boolean isSliderEnabled(){
        String sliderConfig = AppConfig.getString("ad_slider_configuration", "");
        if(sliderConfig.equalsIgnoreCase(""))return false;
        try {
            int length = new JSONArray(sliderConfig).length();
            return length == 3;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Reads ad_slider_configuration as three rows of two integers, filled row by row, e.g.
     * [[30,4],[120,8],[1440,12]]. Any parse error, including an empty value or more than three
     * rows or two columns (index out of bounds), returns the built-in table instead. Shorter rows
     * leave zeros in place.
     */
    public static int[][] getSliderValues(){
        String sliderConfig = AppConfig.getString("ad_slider_configuration", "");
        int sliderValues[][] = new int[3][2];
        try{
            JSONArray jsArr = new JSONArray(sliderConfig);
            for(int i=0; i<jsArr.length(); i++)
                for(int j=0; j<jsArr.getJSONArray(i).length(); j++)
                    sliderValues[i][j] = jsArr.getJSONArray(i).getInt(j);
        }catch (Exception e){
            // A fresh array is returned here, so a partly filled sliderValues is discarded.
            int defaultSliderValues[][] = new int[3][2];
            defaultSliderValues[0][0] = 30;
            defaultSliderValues[0][1] = 4;

            defaultSliderValues[1][0] = 120;
            defaultSliderValues[1][1] = 8;

            defaultSliderValues[2][0] = 1440;
            defaultSliderValues[2][1] = 12;

            return defaultSliderValues;
        }

        return sliderValues;
    }

    /**
     * Whole hours print with no decimals and other values with one: 45 gives "45 Minutes", 60
     * gives "1 Hour", 180 gives "3 Hours" and 90 gives "1.5 Hours". The decimal separator follows
     * the default locale, and negative input lands in the minutes branch.
     */
    public static String convertMinutesToTime(int minutes){
        if(minutes < 60){
            return minutes + " Minutes";
        }else if(minutes == 60){
            return "1 Hour";
        }else if(minutes % 60 == 0){
            return (minutes/60) + " Hours";
        }else {
            double hr = minutes/60.0;
            return String.format("%.1f",hr) + " Hours";
        }
    }

    public static boolean isExternalPaymentsEnabled(){

        // True when any of the three purchase URL keys holds a non-empty string.
        boolean shouldDisplay = false;

        if(AppConfig.getString("bitcoin_purchase_url", "") != null &&
                AppConfig.getString("bitcoin_purchase_url", "").length() > 0){
            shouldDisplay = true;
        }
        if(AppConfig.getString("stripe_purchase_url", "") != null &&
                AppConfig.getString("stripe_purchase_url", "").length() > 0){
            shouldDisplay = true;
        }
        if(AppConfig.getString("paypal_purchase_url", "") != null &&
                AppConfig.getString("paypal_purchase_url", "").length() > 0){
            shouldDisplay = true;
        }

        return shouldDisplay;
    }

    /**
     * The keys are checked in a fixed order and each match overwrites the last, so the plans of
     * the last configured provider win. Returns null when none is set.
     */
    public static JSONArray getExternalPaymentPlan(){

        JSONArray plans = null;

        if(AppConfig.getString("bitcoin_purchase_url", "") != null &&
                AppConfig.getString("bitcoin_purchase_url", "").length() > 0){
            plans = AppConfig.getJSArray("bitcoin_purchase_plans", null);
        }
        if(AppConfig.getString("stripe_purchase_url", "") != null &&
                AppConfig.getString("stripe_purchase_url", "").length() > 0){
            plans = AppConfig.getJSArray("stripe_purchase_plans", null);
        }
        if(AppConfig.getString("paypal_purchase_url", "") != null &&
                AppConfig.getString("paypal_purchase_url", "").length() > 0){
            plans = AppConfig.getJSArray("paypal_purchase_plans", null);
        }

        return plans;
    }

    /**
     * Same order as getExternalPaymentPlan, so the URL and the plans come from the same provider.
     * Returns an empty string when none is set.
     */
    public static String getExternalPurchaseURL(){

        String url = "";

        if(AppConfig.getString("bitcoin_purchase_url", "") != null &&
                AppConfig.getString("bitcoin_purchase_url", "").length() > 0){
            url = AppConfig.getString("bitcoin_purchase_url", "");
        }
        if(AppConfig.getString("stripe_purchase_url", "") != null &&
                AppConfig.getString("stripe_purchase_url", "").length() > 0){
            url = AppConfig.getString("stripe_purchase_url", "");
        }
        if(AppConfig.getString("paypal_purchase_url", "") != null &&
                AppConfig.getString("paypal_purchase_url", "").length() > 0){
            url = AppConfig.getString("paypal_purchase_url", "");
        }

        return url;
    }

    public static boolean isInhouseBannerEnabled(){
        return (AppConfig.getString("inhouse_banner_config", "") != null &&
                AppConfig.getString("inhouse_banner_config", "").length() > 0);
    }

    /**
     * Returns the banner entry at the stored rotation index, wrapping to 0 once the index reaches
     * the array length, then stores index+1. With three banners and a stored 3, entry 0 is
     * returned and 1 is stored. This requires isInhouseBannerEnabled to be true, since jsArr is
     * loaded only then. A missing field stops the copy at that key and leaves a partial map.
     */
    public static HashMap<String, String> getInhouseBannerConfig(SharedPreferences prefs){

        HashMap<String,String> config = new HashMap<>();

        JSONArray jsArr = null;
        if(isInhouseBannerEnabled()){
            jsArr = AppConfig.getJSArray("inhouse_banner_config", null);
        }

        int lastIndex = prefs.getInt("last_inhouse_banner_index", 0);

        if(lastIndex >= jsArr.length())lastIndex=0;

        try {
            config.put("logo", jsArr.getJSONObject(lastIndex).getString("logo"));
            config.put("title", jsArr.getJSONObject(lastIndex).getString("title"));
            config.put("description", jsArr.getJSONObject(lastIndex).getString("description"));
            config.put("store", jsArr.getJSONObject(lastIndex).getString("store"));
        }catch (Exception e){
        }

        // Pre-increment stores the next index, not the one just used; wrapping is applied when it
        // is next read.
        prefs.edit().putInt("last_inhouse_banner_index", ++lastIndex).apply();

        return config;
    }

    public static boolean isDirectDownload(String productName){
        // Plain substring match, so any product name containing "corp" counts.
        return productName.contains("corp");
    }

    public static boolean canShowGeoIPOnConnect(){
        // Enabled whenever a non-empty after-connect geoip URL is configured.
        return !AppConfig.getString("geoip_url_after_connect", "").equalsIgnoreCase("");
    }

    public static String getAppId(Context context){
        // Looks up the string resource named product_short_code in the app's own package.
        // getString throws when the lookup finds nothing and returns 0.
        return context.getResources().getString(getStringId(context, "product_short_code", context.getPackageName()));
    }

    public static boolean canShowGeoIPOnDisconnect(){
        // Enabled whenever a non-empty after-disconnect geoip URL is configured.
        return !AppConfig.getString("geoip_url_after_disconnect", "").equalsIgnoreCase("");
    }

    public static boolean isInternetConnected(Context context)
    {
        // A connecting network counts as connected. A missing ConnectivityManager or no active
        // network gives false.
        final ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conn != null ? conn.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static int getResId(Context context, String resourceName, String packageName){
        // This and the following lookups return 0 when packageName has no resource of that name
        // and type.
        return context.getResources().getIdentifier(resourceName, "id", packageName);
    }

    public static int getStringId(Context context, String id, String packageName){
        return context.getResources().getIdentifier(id, "string", packageName);
    }

    public static int getImageResource(Context context, String resourceName, String packageName){
        return context.getResources().getIdentifier(resourceName, "drawable", packageName);
    }


    public static int getColorResource(Context context, String colorString, String packageName){
        // Resolves the name to a color id and returns the color value itself, not the id.
        return context.getResources().getColor(context.getResources().getIdentifier(colorString, "color", packageName));
    }

    public static int getAnimResource(Context context, String animString, String packageName){
        return context.getResources().getIdentifier(animString, "anim", packageName);
    }

    public static int getRawID(Context context, String resourceName, String packageName){
        return context.getResources().getIdentifier(resourceName, "raw", packageName);
    }

    public static String getHost(String url){
        try {
            // HttpUrl.parse returns null for anything that is not a valid http or https URL, so
            // host() then throws and "error" is returned.
            return HttpUrl.parse(url).host();
        }catch (Exception e){
            return "error";
        }
    }

    public static String getFaviconURL(String url, boolean isBig){

        // Built from the host alone. The big variant asks an external logo service by host; the
        // small one fetches favicon.ico from the site root over http.
        String host = getHost(url);
        if(isBig)return "http://logo.clearbit.com/"+host;
        else return "http://"+host+"/favicon.ico";
    }

    public static String secondsToHHMMFormat(long seconds){
        // Leftover seconds are dropped: 3725 seconds gives 62 minutes, then 1 hour and 2 minutes,
        // printed as "01h:02m".
        int mm = (int) seconds / 60;

        int minutes = mm % 60;
        int hours = mm / 60;

        String time = String.format(Locale.ENGLISH, "%02dh:%02dm", hours, minutes);

        // Above 99 hours three-digit padding is used, so 100 hours prints "100h:00m".
        if(hours>99){
            time = String.format(Locale.ENGLISH, "%03dh:%02dm", hours, minutes);
        }

        return time;

    }

    /**
     * Sizes the list to the full height of all its rows, so it can show every row without
     * scrolling itself. Rows are measured at the list's width, so the list must be laid out.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows are measured with AT_MOST at the list width and no height limit, so each reports
        // its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, so an adapter that recycles reuses
            // one view for every measurement.
            listItem = listAdapter.getView(i, listItem, listView);
            if(i==0){
                // Only the first view gets layout params, because a recycling adapter hands back
                // that same view afterwards.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 4 rows of 50 px with 2 px dividers give 200
        // + 3 × 2 = 206.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
