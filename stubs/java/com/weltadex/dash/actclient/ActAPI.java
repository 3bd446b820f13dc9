/*
 * Stand-in for the API of the vendor's VPN and accelerator engine, which can't be had here. It keeps
 * the state its callers set, starts and stops the VPN through ActVpnService, and reads the engine's
 * lists (accelerators, services, paywalled regions), settings and remote config from its data file:
 * engine.json in the data directory given to init, else the copy in stubs/resources. The licence
 * server's side always refuses, and billing answers unpaid.
 */
package com.weltadex.dash.actclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltadex.actsdk.ActSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ActAPI {

    public enum ACT_CLIENT_TYPE {
        CLIENT_TYPE_FREEVPN
    }

    /** The event the engine sends its handler once it has started. */
    public static final int EVENT_STARTED = 115;

    private static final String DATA_FILE = "engine.json";
    private static final String ADBLOCK_STATS_FILE = "adblock_stats.json";
    private static final String PROXY_HOST = "127.0.0.1";

    private static int clientType;
    private static String dataDir;
    private static String productCode;
    private static String deviceId;
    private static String[] deviceInfo;
    private static String sdkToken;
    private static String userName;
    private static boolean registered;
    private static String applicationClass;
    private static IActEventHandler eventHandler;
    private static int adminPort;
    private static int proxyPort;
    private static volatile boolean inited;
    private static boolean acceleration;
    private static boolean adBlock;
    private static String selectedService;
    private static String accelerator;

    public static void actPrepare(int type) {
        clientType = type;
    }

    public static void init(String dir, String product_code) {
        dataDir = dir;
        productCode = product_code;
    }

    public static void actSetDeviceId(String id) {
        deviceId = id;
    }

    public static void setDeviceInfo(String os, String osVersion, String model) {
        deviceInfo = new String[]{os, osVersion, model};
    }

    public static void setActEventHandler(IActEventHandler handler) {
        eventHandler = handler;
    }

    public static void setAdminPort(int port) {
        adminPort = port;
    }

    public static void setProxyPort(int port) {
        proxyPort = port;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setRegistered() {
        registered = true;
    }

    public static void actSetSDKToken(String token) {
        sdkToken = token;
    }

    public static void actSetProductCode(String product_code) {
        productCode = product_code;
    }

    public static void setApplicationClass(String className) {
        applicationClass = className;
    }

    /**
     * Marks the engine started, then reports it to the event handler from a thread of its own.
     */
    public static void actStart() {
        inited = true;
        new Thread() {
            @Override
            public void run() {
                if (eventHandler != null) eventHandler.actEvent(EVENT_STARTED);
            }
        }.start();
    }

    public static void actStop() {
        inited = false;
    }

    public static boolean actIsInited() {
        return inited;
    }

    // The licence server's side: no token yields a product code here.

    public static String actGetProductCodeFromSDKToken(String token) {
        return null;
    }

    public static void fetchSDKProductCode(String token) {
    }

    public static String getFetchedSDKProductCode() {
        return null;
    }

    public static void updateLicenseNow() {
    }

    // Billing: the user has not paid, so the app runs sponsored.

    public static boolean isSponsored() {
        return true;
    }

    public static boolean isRegionPaywall(String region) {
        return contains(engineData().optJSONArray("paywall_regions"), region);
    }

    public static void getActConfig(ActConfig actConfig) {
        JSONObject config = engineData().optJSONObject("config");
        if (config == null) return;
        actConfig.token_validation_interval = config.optInt("token_validation_interval");
        actConfig.failed_token_validation_attempt_threshold = config.optInt("failed_token_validation_attempt_threshold");
        actConfig.failed_token_validation_attempt_interval = config.optInt("failed_token_validation_attempt_interval");
    }

    public static boolean getAcceleration() {
        return acceleration;
    }

    public static void setAcceleration(boolean on) {
        acceleration = on;
    }

    public static void actSetAdBlock(boolean on) {
        adBlock = on;
    }

    /** Host names of the accelerators, in the order of getAcceleratorLabels. */
    public static String[] getAccelerators() {
        return strings(engineData().optJSONArray("accelerators"));
    }

    public static String[] getAcceleratorLabels() {
        return strings(engineData().optJSONArray("accelerator_labels"));
    }

    public static void changeAccelerator(String hostName) {
        accelerator = hostName;
    }

    /**
     * Moves to the accelerator listed after the current one, wrapping round; with none chosen, to
     * the first.
     */
    public static void actTryAlternateServer() {
        String[] hosts = getAccelerators();
        if (hosts.length == 0) return;
        int current = -1;
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].equals(accelerator)) current = i;
        }
        accelerator = hosts[(current + 1) % hosts.length];
    }

    public static String[] getServices() {
        return strings(engineData().optJSONArray("services"));
    }

    /** The service chosen by setService, at first the first one listed. */
    public static String getSelectedService() {
        String[] services = getServices();
        return selectedService != null || services.length == 0 ? selectedService : services[0];
    }

    /** Refuses a service that the engine doesn't list. */
    public static boolean setService(String service) {
        if (!contains(engineData().optJSONArray("services"), service)) return false;
        selectedService = service;
        return true;
    }

    /**
     * Starts the VPN service. Without the user's consent yet, the activity asks for it with
     * ActSDK.VPN_PREPARED and nothing is started.
     */
    public static boolean startVpn(Context context, Activity activity, Class<?> vpnServiceClass) {
        Intent consent = ActVpnService.startVPN(context, vpnServiceClass);
        if (consent != null) {
            activity.startActivityForResult(consent, ActSDK.VPN_PREPARED);
            return false;
        }
        return true;
    }

    public static void stopVPN() {
        ActVpnService.stopVPN();
    }

    public static boolean isVpnConnected() {
        return ActVpnService.getState() == ActVpnService.Connected;
    }

    /** Points the app process's HTTP and HTTPS traffic at the engine's local proxy. */
    public static void setProxy(Context context) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", PROXY_HOST);
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxyPort));
        }
    }

    public static void resetProxy(Context context) {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    /** The engine's ad block counts per domain, as kept in its data directory, or "{}". */
    public static String actGetAdBlockStats() {
        File stats = new File(String.valueOf(dataDir), ADBLOCK_STATS_FILE);
        if (dataDir == null || !stats.exists()) return "{}";
        try (InputStream in = new FileInputStream(stats)) {
            return read(in);
        } catch (Exception e) {
            return "{}";
        }
    }

    static JSONObject engineData() {
        File data = new File(String.valueOf(dataDir), DATA_FILE);
        try (InputStream in = dataDir != null && data.exists() ? new FileInputStream(data) : ActAPI.class.getResourceAsStream(DATA_FILE)) {
            return new JSONObject(read(in));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String[] strings(JSONArray array) {
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    private static boolean contains(JSONArray array, String value) {
        for (String item : strings(array)) {
            if (item.equals(value)) return true;
        }
        return false;
    }

    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
