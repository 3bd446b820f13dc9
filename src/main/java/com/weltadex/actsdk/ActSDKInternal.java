package com.weltadex.actsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.weltadex.dash.actclient.ActAPI;
import com.weltadex.dash.actclient.ActConfig;
import com.weltadex.dash.actclient.ActProxyService;
import com.weltadex.dash.actclient.AppConfig;

// Static bridge between the SDK and the ActAPI client library.
public class ActSDKInternal 
{
    /**
     * The proxy port is placed PROXY_BASE_PORT_OFFSET - ADMIN_BASE_PORT_OFFSET = 40 above the
     * admin port. For example, admin port 8010 gives proxy port 8050.
     */
    public static final int PROXY_BASE_PORT_OFFSET   = 50;
    public static final int ADMIN_BASE_PORT_OFFSET   = 10;
    /**
     * These stay null until init() runs. Every method that uses them dereferences them, so init()
     * must be called first.
     */
    private static Context sAppContext;
    private static Activity sActivity;
    private static SharedPreferences sAppSharedPrefs;

    ActSDKInternal(){}

    /**
     * Initialize the ActSDKInternal with application context and shared preferences.
     *
     * @param context     The application context.
     * @param activity    The current activity.
     * @param sharedPrefs The shared preferences instance.
     */
    public static void init(Context context, Activity activity, SharedPreferences sharedPrefs) {
        sAppContext = context;
        sActivity = activity;
        sAppSharedPrefs = sharedPrefs;
    }

    /**
     * Start the VPN service.
     * @return true if the VPN service is started successfully, false otherwise.
     */
    public static boolean startVpn() {
        return ActAPI.startVpn(sAppContext, sActivity, SDKVPNService.class);
    }

    /**
     * get token validation interval setting
     * @return integer value representing the interval in milliseconds
     */
    public static int getTokenValidationInterval(){
        ActConfig actConfig = new ActConfig();
        // A fresh ActConfig is filled on every call, so a changed setting is picked up by the next
        // read.
        ActAPI.getActConfig(actConfig);

        // The config value is in seconds. The result fits in an int only for values up to
        // 2,147,483 seconds. The fallback is 86,400,000 ms.
        return (actConfig.token_validation_interval != 0) // if ActConfig returns 0, fall back to 24 hours
                ? (actConfig.token_validation_interval * 1000) // to get milliseconds
                : (24 * 60 * 60 * 1000);
    }

    /**
     * Get max token validation attempt setting threshold
     * @return integer value representing the max number of allowed failed attempt
     */
    public static int getMaxTokenValidationAttempt(){
        ActConfig actConfig = new ActConfig();
        ActAPI.getActConfig(actConfig);
        // A zero threshold means "unset", not "no attempts allowed".
        return (actConfig.failed_token_validation_attempt_threshold != 0)
                ? actConfig.failed_token_validation_attempt_threshold // if ActConfig returns 0, fall back to 10 attempts
                : 10;
    }

    /**
     * Get the failed token validation attempt interval.
     * @return integer value representing the interval in milliseconds
     */
    public static int getFailedTokenValidationAttemptInterval(){
        ActConfig actConfig = new ActConfig();
        ActAPI.getActConfig(actConfig);
        // The fallback is 2 * 60 * 1000 = 120,000 ms. Non-zero values are seconds multiplied by
        // 1000.
        return (actConfig.failed_token_validation_attempt_interval != 0)
                ? actConfig.failed_token_validation_attempt_interval * 1000 // to get milliseconds
                : (2 * 60 * 1000);
    }

    /**
     * Utility method to validate product code.
     * @param productCode The product code to validate.
     * @return true if the product code is valid, false otherwise.
     */
    public static boolean isValidProductCode(String productCode){
        // Rejects null, the empty string and the placeholder "invalid" in any letter case, e.g.
        // "INVALID".
        return (productCode != null
                && productCode.length() > 0
                && !productCode.equalsIgnoreCase("invalid"));
    }

    /**
     * Utility method to get data directory of the app.
     * @return A string representing the data directory of the app.
     * returns null in case of package name not found
     */
    public static String dataDir(){
        // Both lookup failures and runtime errors yield null, which callers such as actPrepare
        // pass on as the data directory.
        try {
            PackageInfo packageInfo = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
            return  packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Error Package name not found " + e);
            return null;
        }catch (RuntimeException re) {
            Logger.error("Runtime exception:" + re.getMessage());
            return null;
        }
    }

    /**
     * Utility method to get codec ID. Check if it exists in sharedPreferences.
     * If found return from there, otherwise generate a new one.
     * @param productCode The product code for which to generate or retrieve the codec ID.
     * @return The codec ID associated with the given product code.
     */
    public static String getCodecId(String productCode){
        // Once "uuid" is stored, it is returned for any product code, so productCode only matters
        // on the first call.
        String uuid = sAppSharedPrefs.getString("uuid", null);
        if(uuid != null){
            return uuid;
        }else {
            String android_id = Settings.Secure.getString(sAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // productCode must be non-null here, but only on the path where no id is stored yet.
            uuid =  ActProxyService.getCodecId(android_id, productCode.toUpperCase()).toUpperCase();
            // Stored and returned upper-cased, so this call and later ones give the same id.
            sAppSharedPrefs.edit().putString("uuid", uuid).apply();
            return uuid;
        }
    }

    /**
     * Utility method to check for internet connectivity.
     * @return true if the device is connected to the internet, false otherwise.
     */
    public static boolean isInternetConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null
                ? connectivityManager.getActiveNetworkInfo()
                : null;
        // A network that is still connecting also counts as connected.
        return  (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Utility method to show an error message for invalid SDK license key.
     */
    public static void showSDKTokenError(){
        // Toast.makeText needs a thread with a Looper, such as the main thread.
        Toast.makeText(sAppContext, "Invalid SDK Token" , Toast.LENGTH_LONG).show();
    }

    /**
     * Utility method to initialize application configuration with the given product code.
     * @param productCode The product code for the application.
     */
    public static void initAppConfig(String productCode){
        AppConfig.init(sAppContext, getCodecId(productCode));
    }

    /**
     * Utility method to set acceleration of the SDK.
     * @param enabled true to enable acceleration, false to disable acceleration.
     * @return true if the acceleration state was changed, false if it already matched.
     */
    public static boolean setAcceleration(boolean enabled){
        // When the requested state already matches, ActAPI.setAcceleration is not called and false
        // is returned.
        boolean cur_acceleration_mode = ActAPI.getAcceleration();
        if(enabled){
            if(cur_acceleration_mode){
                return false;
            }
            ActAPI.setAcceleration(true);
        }else{
            if(!cur_acceleration_mode){
                return false;
            }
            ActAPI.setAcceleration(false);
        }
        return true;
    }

    /**
     * Get the current acceleration state of the VPN.
     * @return true if acceleration is enabled, false otherwise.
     */
    public static boolean getAccelerationState(){
        return ActAPI.getAcceleration();
    }

    /**
     * Retrieve the product code from the SDK token.
     * @param sdkToken The SDK token.
     * @return The product code extracted from the SDK token.
     */
    public static String getProductCodeFromSDKToken(String sdkToken){
        return ActAPI.actGetProductCodeFromSDKToken(sdkToken);
    }

    /**
     * Update the license key on demand.
     **/
    public static void updateLicenseNow(){
        ActAPI.updateLicenseNow();
    }

    /**
     * Prepare the client library: data directory, device identity, event handler, ports,
     * user name and SDK token.
     */
    public static void actPrepare(String product_code, String sdkToken, ActSDK sdkHandler, int baseAdminPort){
        ActAPI.actPrepare(ActAPI.ACT_CLIENT_TYPE.CLIENT_TYPE_FREEVPN.ordinal());
        // If dataDir() fails, init receives null as the directory.
        ActAPI.init(dataDir(), product_code);
        ActAPI.actSetDeviceId(getCodecId(product_code));
        ActAPI.setDeviceInfo("android", Build.VERSION.RELEASE, Build.MANUFACTURER + ":" + Build.MODEL);
        ActAPI.setActEventHandler(sdkHandler);
        ActAPI.setAdminPort(baseAdminPort);
        // proxy port is derived from the admin port
        ActAPI.setProxyPort(baseAdminPort + PROXY_BASE_PORT_OFFSET - ADMIN_BASE_PORT_OFFSET);
        // without a stored user name, register with the codec id as user name
        if(ActAPI.getUserName() == null || ActAPI.getUserName().trim().isEmpty()){
            ActAPI.setUserName(getCodecId(product_code));
            ActAPI.setRegistered();
        }
        ActAPI.actSetSDKToken(sdkToken);
    }

    public static void actStart(){
        ActAPI.actStart();
    }

    public static void actStop(){
        ActAPI.actStop();
    }

    public static void fetchProductCode(String productCode){
        ActAPI.fetchSDKProductCode(productCode);
    }

    public static void initProductCode(String product_code) {
        // Unlike actPrepare, this always overwrites the user name with the codec id. The repeated
        // getCodecId calls all return the same stored id after the first one.
        AppConfig.init(sAppContext, getCodecId(product_code));
        ActAPI.actSetProductCode(product_code);
        ActAPI.actSetDeviceId(getCodecId(product_code));
        ActAPI.setUserName(getCodecId(product_code));

    }

    public static String getFetchedProductCode(){
        return ActAPI.getFetchedSDKProductCode();
    }

    public static void changeRegion(String regionLabel){
        ActAPI.changeAccelerator(regionLabel);
    }

    public static String [] getRegionHostNames(){
        return ActAPI.getAccelerators();
    }

    public static String [] getRegions(){
        return  ActAPI.getAcceleratorLabels();
    }

    public static String [] getServices(){
        return  ActAPI.getServices();
    }

    public static String getSelectedService(){
        return ActAPI.getSelectedService();
    }

    public static boolean setService(String service){
        return ActAPI.setService(service);
    }

    public static void tryAlternateServer(){
        ActAPI.actTryAlternateServer();
    }

    public static boolean isVPNConnected(){
        return ActAPI.isVpnConnected();
    }


    public static boolean isActInit() {
        return ActAPI.actIsInited();
    }

    public static void stopVPN() {
        ActAPI.stopVPN();
    }

    public static void setProxy(Context context) {
        ActAPI.setProxy(context);
    }

    public static void resetProxy(Context context) {
        ActAPI.resetProxy(context);
    }

    public static void setAdBlock(boolean newState) {
        ActAPI.actSetAdBlock(newState);
    }

    public static void setApplicationClass(String application_class_name){
        ActAPI.setApplicationClass(application_class_name);
    }
}
