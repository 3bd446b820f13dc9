package com.weltadex.actsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.weltadex.dash.actclient.ActVpnService;
import com.weltadex.dash.actclient.IActEventHandler;

import java.security.InvalidParameterException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Act singleton class
 */

public class ActSDK implements IActEventHandler {

    public static final int VPN_PREPARED = 101;
    public static final String VPN_SETTINGS = "gv_settings";
    private static final String PREF_SELECTED_ACCEL_HOSTNAME = "pref_sel_server_region";
    private static final String PREF_SELECTED_ACCEL_NAME = "pref_sel_server_region_label";
    private static final String DEFAULT_REGION_HOSTNAME = "accel.closest.region.example";

    private static final String DEFAULT_REGION_NAME = "Fastest";
    private static final String SDK_PRODUCT_CODE = "sdk_product_code";
    private static final String SDK_PRODUCT_CODE_UPDATED_AT = "sdk_product_code_updated_at";
    private static final String TOKEN_VALIDATION_ATTEMPT = "token_validation_attempt";
    private static ActSDK actSDK = null;
    private static ActVPNInterface sActVPNInterface;
    private static Activity sActivity;
    private static Context sAppContext;
    private static SharedPreferences sAppSharedPrefs;
    private static String staticProductCodeFromSdkToken;
    private static int staticLocalAdminBasePort = 8008;
    private static String staticSdkToken;
    private static volatile boolean proxyStarted = false;

    private static volatile boolean proxyInStateTransition = false;

    private static volatile boolean startAttemptScheduled = false;
    private static volatile boolean stopAttemptScheduled = false;

    private static int proxyStartAttempt = 0;
    private static int proxyStopAttempt = 0;

    private Boolean license_fetched_after_launch = false;

    private final Map<String, String> regionMap;


    private ActSDK() {
        super();
        // Insertion order is kept, so regions stay in the order they were listed.
        regionMap = new LinkedHashMap<>();
    }

    public static ActSDK getInstance() {
        if (actSDK == null) {
            actSDK = new ActSDK();
        }
        return actSDK;
    }


    /**
     * init
     *
     * @param ctx        - Application context
     * @param act        - Activity from which the sdk is being called. Needs to implement ActVPNInterface
     * @param sdk_token  - SDK token
     * @return always true
     */
    public boolean initSDKwithToken(Context ctx, android.app.Activity act, final String sdk_token) {
        // Both arguments are required, and the activity must implement ActVPNInterface, or
        // InvalidParameterException is thrown before any static state is set.
        if (ctx == null) {
            throw new InvalidParameterException("appContext is null");
        } else if (act == null) {
            throw new InvalidParameterException("activity is null");
        }

        if (ActVPNInterface.class.isAssignableFrom(act.getClass())) {
            sActVPNInterface = (ActVPNInterface) act;
        } else {
            throw new InvalidParameterException("activity must implement ActVPNInterface");
        }
        sActivity = act;
        sAppSharedPrefs = ctx.getSharedPreferences(VPN_SETTINGS, Context.MODE_PRIVATE);
        sAppContext = ctx;

        // Internal init receives the same private "gv_settings" preferences that this class reads
        // and writes.
        ActSDKInternal.init(ctx, sActivity, sAppSharedPrefs);

        return initWithToken(sdk_token);
    }


    /**
     * private init
     *
     * @param sdk_token
     * @return always true
     */
    private boolean initWithToken(String sdk_token) {
        // A blank or null token is logged and the proxy is not started. The return value stays
        // true, so callers cannot detect the failure from it.
        if (sdk_token == null || sdk_token.trim().length() == 0) {
            Logger.error("Invalid SDK Token 1: " + sdk_token);
            return true;
        }
        staticSdkToken = sdk_token;
        // A cached product code wins over the token. The token is decoded only when nothing
        // non-empty is stored, so passing a new token later keeps the old cached code.
        staticProductCodeFromSdkToken = sAppSharedPrefs.getString(SDK_PRODUCT_CODE, "");
        if (staticProductCodeFromSdkToken == null || staticProductCodeFromSdkToken.equals("")) {
            String productCode = ActSDKInternal.getProductCodeFromSDKToken(sdk_token);
            if (productCode == null) {
                Logger.error("Invalid SDK token 2");
                return true;
            } else {
                staticProductCodeFromSdkToken = productCode;
                if (!ActSDKInternal.isValidProductCode(staticProductCodeFromSdkToken)) {
                    Logger.error("Invalid SDK token 3:" + sdk_token);
                    return true;
                } else {
                    sAppSharedPrefs.edit().putString(SDK_PRODUCT_CODE, staticProductCodeFromSdkToken).apply();
                    // A timestamp of 0 makes rightNow - 0 exceed the validation interval, so the
                    // next refresh check revalidates at once.
                    sAppSharedPrefs.edit().putLong(SDK_PRODUCT_CODE_UPDATED_AT, 0).apply();
                }
            }
        }
        // The proxy is started before the VPN result receiver is registered.
        startProxy();
        SDKVPNService.setVpnServiceResultReceiver(new ResultReceiver(null) {
            @Override
            public void onReceiveResult(final int resultCode, final Bundle data) {
                Logger.debug("onReceiveResult " + resultCode + " " + data.getString("state"));
                // The receiver has no Handler, so results arrive on the sending thread. The
                // interface callbacks are moved to the UI thread here.
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each VPN state code maps to its callback. Any other code is ignored.
                            if (resultCode == ActVpnService.Failed) sActVPNInterface.onVPNFailed();
                            else if (resultCode == ActVpnService.Disconnected) sActVPNInterface.onVPNDisconnected();
                            else if (resultCode == ActVpnService.Connecting) sActVPNInterface.onVPNConnecting();
                            else if (resultCode == ActVpnService.Retrying) sActVPNInterface.onVPNRetrying();
                            else if (resultCode == ActVpnService.Connected) sActVPNInterface.onVPNConnected();
                        } catch (Exception e) {
                            Logger.error("Exception while updating VPN state" + e.getMessage());
                        }
                    }
                });
            }
        });
        Timer timer = new Timer();

        // After 100 ms this marks the proxy started whether or not actEvent has reported it yet,
        // then requests a license update.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                proxyStarted = true;
                ActSDKInternal.updateLicenseNow();
                timer.cancel();
            }
        }, 100);
        return true;
    }

    private synchronized void startProxy() {
        Logger.debug("Attempt start proxy : " + proxyStartAttempt);
        // Returns only when running and not mid-transition. A start request during a transition
        // falls through to the retry branch.
        if (proxyStarted && !proxyInStateTransition) {
            Logger.debug("Actproxy already running.");
            proxyStartAttempt = 0;
        } else if (startAttemptScheduled) {
            Logger.debug("Proxy start attempt scheduled, ignoring this request.");
        } else if (proxyInStateTransition) {
            // Retries at most 5 times, each 100 ms apart. The sixth call gives up and resets the
            // counter, so a later request starts counting from zero.
            proxyStartAttempt++;
            if (proxyStartAttempt > 5) {
                Logger.error("Attempts threshold reached in trying to start proxy, giving up.");
                proxyStartAttempt = 0;
            } else {
                Logger.debug("Proxy in transition state, will retry after a second.");

                // Set before scheduling, so a call arriving during the 100 ms wait takes the
                // branch above.
                startAttemptScheduled = true;
                Timer timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cleared before recursing, otherwise startProxy would find its own
                        // pending flag and ignore itself.
                        startAttemptScheduled = false;
                        timer.cancel();
                        startProxy();
                    }
                }, 100);
            }
        } else {
            // Set before actPrepare. Only actEvent clears it, and until then start and stop
            // requests go through the retry branches.
            proxyInStateTransition = true;
            proxyStartAttempt = 0;

            // actPrepare runs on the calling thread even when the product code turns out invalid
            // below.
            ActSDKInternal.actPrepare(staticProductCodeFromSdkToken, staticSdkToken, this, staticLocalAdminBasePort);

            if (ActSDKInternal.isValidProductCode(staticProductCodeFromSdkToken)) {
                // start the proxy off the calling thread
                initProductCode();
                new Thread() {
                    @Override
                    public void run() {
                        ActSDKInternal.actStart();
                    }
                }.start();
            }else{
                Logger.error("Failed to start the proxy, invalid SDK Token: " + staticSdkToken);
            }
        }
    }

    private synchronized void stopProxy() {
        Logger.debug("Attempt: " + proxyStopAttempt);
        if (!proxyStarted && !proxyInStateTransition) {
            Logger.debug("Actproxy not running.");
            proxyStopAttempt = 0;
        } else if (stopAttemptScheduled) {
            Logger.debug("Proxy stop attempt scheduled, ignoring this request.");
        } else if (proxyInStateTransition) {
            // Same cap as startProxy: 5 retries 100 ms apart, then the counter resets.
            proxyStopAttempt++;
            if (proxyStopAttempt > 5) {
                Logger.error("Attempts threshold reached in trying to stop proxy, giving up.");
                proxyStopAttempt = 0;
            } else {
                Logger.debug("Proxy in transition state, will retry after a second.");

                stopAttemptScheduled = true;
                Timer timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cleared before recursing so stopProxy does not ignore its own retry.
                        stopAttemptScheduled = false;
                        timer.cancel();
                        stopProxy();
                    }
                }, 100);
            }
        } else {
            proxyInStateTransition = true;
            proxyStopAttempt = 0;
            ActSDKInternal.actStop();
        }
    }

    /**
     * Set the SDK admin port. Required by the SDK during the default init phase.
     *
     * @param port - Port to be used to drive Act Admin API. Default value is 8008
     */
    public void setAdminPort(int port) {
        // Read only when startProxy calls actPrepare. initSDKwithToken starts the proxy, so this
        // must be called before it to take effect.
        staticLocalAdminBasePort = port;

    }

    /**
     * disconnect vpn
     */
    private void stopVpn() {
        ActSDKInternal.stopVPN();
    }

    /**
     * connect to vpn
     */
    public void connectVPN() {

        // No VPN start is attempted offline. Only a toast is shown.
        if (!ActSDKInternal.isInternetConnected()) {
            Toast.makeText(sAppContext, "No internet connection", Toast.LENGTH_LONG).show();
        } else {
                if (!ActSDKInternal.isValidProductCode(staticProductCodeFromSdkToken)) {
                    ActSDKInternal.showSDKTokenError();
                }
                else {
                    ActSDKInternal.startVpn();
                }

        }

    }

    /**
     * disconnect from vpn
     */
    public void disconnectVPN() {
        stopVpn();
    }

    /**
     * Check if Act proxy has been started
     *
     * @return true if the Act proxy has started, false otherwise
     */
    public boolean isProxyStarted() {
        return proxyStarted;
    }

    /**
     * Check if proxy is in active VPN connected state.
     *
     * @return true is vpn is connected, false otherwise.
     */
    public boolean isVpnConnected() {
        return ActSDKInternal.isVPNConnected();
    }

    /**
     * Check if the SDK initialisation is complete.
     *
     * @return true is the initialisation is complete, false otherwise
     */
    public boolean isInitComplete() {
        return ActSDKInternal.isActInit();
    }

    /**
     * To get the currently selected Act server region
     *
     * @return the currently selected Act server region name such as Fastest/US-East etc.
     */
    public String getCurrentRegion() {
        // Returns "Fastest" until a region has been chosen through changeRegion.
        return sAppSharedPrefs.getString(PREF_SELECTED_ACCEL_NAME, DEFAULT_REGION_NAME);
    }

    /**
     * To get the Act server region list
     *
     * @return the array of region names such Fastest/US-East etc.
     */
    public String[] getRegions() {
        return ActSDKInternal.getRegions();
    }

    /**
     * To get the Act service list
     *
     * @return the array of network service profile names
     */
    public String[] getServices() {
        return ActSDKInternal.getServices();
    }

    /**
     * To get the currently selected network service profile name
     *
     * @return the selected service profile name
     */
    public String getSelectedService() {
        return ActSDKInternal.getSelectedService();
    }

    /**
     * Set the current network service profile
     *
     * @param service - new service profile name.
     * @return the result of setting the service
     */
    public boolean setService(String service) {
        return ActSDKInternal.setService(service);
    }

    /**
     * To set the preferred region/zone
     *
     * @param regionName - Name of the new account region
     */
    public void changeRegion(String regionName) {
        // A name not in the map yields null, which is stored and passed on as the host name.
        String pHostName = regionMap.get(regionName);
        sAppSharedPrefs.edit().putString(PREF_SELECTED_ACCEL_HOSTNAME, pHostName).apply();
        sAppSharedPrefs.edit().putString(PREF_SELECTED_ACCEL_NAME, regionName).apply();
        ActSDKInternal.changeRegion(pHostName);
    }

    /**
     * To switch to an alternate server, reconnecting the VPN if it was connected
     */
    public void tryAlternateServer() {
        // Records the state before stopping, so only a VPN that was connected gets reconnected.
        boolean isConnected = false;
        if (isVpnConnected()) {
            stopVpn();
            isConnected = true;
        }
        ActSDKInternal.tryAlternateServer();
        if (isConnected) {
            // Reconnecting repeats the internet and product code checks, so it can end in a toast
            // or token error instead.
            connectVPN();
        }
    }

    /**
     * To set the accelerated mode on/off
     *
     * @param accelerate - Turn acceleration on or off
     * @return the result of setting acceleration
     */
    public boolean setAcceleration(boolean accelerate) {
        return ActSDKInternal.setAcceleration(accelerate);
    }

    /**
     * To check if acceleration is on or off
     *
     * @return true if acceleration is on, false otherwise
     */
    public boolean isAccelerationOn() {
        return ActSDKInternal.getAccelerationState();
    }

    /**
     * To set the vpn proxy.
     *
     * @param context - Current Application context
     */
    public void setProxy(Context context) {

        if (!ActSDKInternal.isValidProductCode(staticProductCodeFromSdkToken)) {
            ActSDKInternal.showSDKTokenError();
        } else {
            ActSDKInternal.setProxy(context);
        }
    }

    /**
     * To unset the vpn proxy previously set by calling setProxy
     *
     * @param context - current Application context
     */
    public void resetProxy(Context context) {
        ActSDKInternal.resetProxy(context);
    }

    /**
     * To set your own Application class. Needed if you are creating your own global application object.
     *
     * @param className -Your application class name including the package namespace. Example: com.example.MyApplication
     */
    public void setApplicationClass(final String className){
        ActSDKInternal.setApplicationClass(className);
    }

    /**
     * To enable/disable global ad blocking
     *
     * @param value - turn on/off ad block
     */
    public void setGlobalAdBlock(boolean value) {
        ActSDKInternal.setAdBlock(value);
    }

    /**
     * builds region list
     */
    public void prepareRegionList() {
        String[] regions = getRegions();
        String[] regionHostNames = ActSDKInternal.getRegionHostNames();

        // Names and host names pair by index. If either array is null or the lengths differ, no
        // pairs are added. A repeated name keeps the last host name.
        if (regions != null && regionHostNames != null && regions.length == regionHostNames.length) {
            for (int i = 0; i < regions.length; i++) {
                regionMap.put(regions[i], regionHostNames[i]);
            }
        }
        // An empty map always gets the single default region, so lookups by the default name
        // succeed.
        if (regionMap.size() == 0) {
            regionMap.put(DEFAULT_REGION_NAME, DEFAULT_REGION_HOSTNAME);
        }
    }

    @Override
    public String actBlockingEvent(int iActEvent) {
        return null;
    }

    /**
     * actEvent
     *
     * @param iActEvent
     */
    @Override
    public void actEvent(int iActEvent) {
        Logger.info("Received Act Event:" + iActEvent);
        Log.e("sssss", "" + iActEvent);
        // Both events are handled the same way: mark started, end the transition, build the region
        // list and notify the activity.
        switch (iActEvent) {
            case 115:
                proxyStarted = true;
                proxyInStateTransition = false;
                prepareRegionList();
                sActVPNInterface.vpnInitComplete();
                break;
            case 116:
                proxyStarted = true;
                proxyInStateTransition = false;
                prepareRegionList();
                sActVPNInterface.vpnInitComplete();
                break;
            default:
                break;

        }
    }

    /**
     * refreshProductCodeIfRequired
     */
    private void refreshProductCodeIfRequired() {
        long lastValidatedAt = sAppSharedPrefs.getLong(SDK_PRODUCT_CODE_UPDATED_AT, 0);
        long rightNow = System.currentTimeMillis();
        Logger.debug("last updated token at : " + lastValidatedAt);
        Logger.debug("current time : " + rightNow);

        // Compares elapsed milliseconds with the interval. The attempt counter is persisted before
        // the fetch starts.
        if (rightNow - lastValidatedAt > ActSDKInternal.getTokenValidationInterval()) {
            Logger.debug("validating token");
            int currentValidationAttempt = sAppSharedPrefs.getInt(TOKEN_VALIDATION_ATTEMPT, 0);
            sAppSharedPrefs.edit().putInt(TOKEN_VALIDATION_ATTEMPT, currentValidationAttempt + 1).apply();
            ActSDKInternal.fetchProductCode(staticSdkToken);
        }
    }

    /**
     * init product code
     */
    private void initProductCode() {
        if (!ActSDKInternal.isValidProductCode(staticProductCodeFromSdkToken)) {
            Logger.error("product_code is not valid");
        } else {
            ActSDKInternal.initProductCode(staticProductCodeFromSdkToken);
        }
    }

    /**
     * validate product code
     */
    private void validateProductCode() {
        if (ActSDKInternal.isValidProductCode(staticProductCodeFromSdkToken)) {
            // On success the code is stored, the timestamp is stamped and the attempt counter is
            // reset.
            sAppSharedPrefs.edit().putString(SDK_PRODUCT_CODE, staticProductCodeFromSdkToken).apply();
            initProductCode();
            sAppSharedPrefs.edit().putLong(SDK_PRODUCT_CODE_UPDATED_AT, System.currentTimeMillis()).apply();
            sAppSharedPrefs.edit().putInt(TOKEN_VALIDATION_ATTEMPT, 0).apply();
        } else {
            int currentValidationAttempt = sAppSharedPrefs.getInt(TOKEN_VALIDATION_ATTEMPT, 0);
            int maxTokenValidationAttempt = ActSDKInternal.getMaxTokenValidationAttempt();
            // The check is strictly greater than. With a maximum of 3, the code is marked invalid
            // only once the stored counter reaches 4. The counter is raised in
            // refreshProductCodeIfRequired before each fetch.
            if (currentValidationAttempt > maxTokenValidationAttempt) {
                staticProductCodeFromSdkToken = "invalid";
                // This is persisted as a non-empty value, so the next init reads it back and never
                // decodes the token again.
                sAppSharedPrefs.edit().putString(SDK_PRODUCT_CODE, staticProductCodeFromSdkToken).apply();
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, (short) ActSDKInternal.getFailedTokenValidationAttemptInterval());
            }
        }
    }

    /**
     * get default region from sdk
     *
     * @return - name of default region
     */
    public String getDefaultRegion() {
        return DEFAULT_REGION_NAME;
    }
}
