package com.welnorex.uaevpnfree;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.squareup.picasso.PicassoProvider;
import com.weltadex.actsdk.ActSDK;
import com.weltadex.actsdk.ActSDKInternal;
import com.weltadex.actsdk.SDKVPNService;
import com.weltadex.dash.actclient.ActAPI;
import com.weltadex.dash.actclient.ActVpnService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does (the host's part), after clearing the SDK's, the engine's and the VPN
 * service's static state, which outlives a test in Robolectric's sandbox.
 */
public class TestSupport {

    public static MainActivity launch() {
        ReflectionHelpers.setStaticField(ActSDK.class, "actSDK", null);
        ReflectionHelpers.setStaticField(ActSDK.class, "proxyStarted", false);
        ReflectionHelpers.setStaticField(ActAPI.class, "selectedService", null);
        ActAPI.init(null, null);
        ActAPI.changeAccelerator(null);
        ActAPI.setAcceleration(false);
        ActAPI.resetProxy(null);
        ActVpnService.setVpnServiceResultReceiver(null);
        ActVpnService.stopVPN();
        // Android creates the manifest's providers as the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Prepares the engine as ActSDK does past the licence check, with engineJson (if any) as the
     * engine's data file and statsJson (if any) as its ad block stats.
     */
    public static void prepareEngine(String engineJson, String statsJson) throws Exception {
        File dir = new File(ActSDKInternal.dataDir());
        dir.mkdirs();
        write(new File(dir, "engine.json"), engineJson);
        write(new File(dir, "adblock_stats.json"), statsJson);
        ActSDKInternal.actPrepare("test-product", "test-token", ActSDK.getInstance(), 8010);
    }

    /** Registers a receiver, as ActSDK does past the licence check, that records each VPN state. */
    public static List<Integer> recordVpnStates() {
        List<Integer> states = new CopyOnWriteArrayList<>();
        SDKVPNService.setVpnServiceResultReceiver(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                states.add(resultCode);
            }
        });
        return states;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static void write(File file, String text) throws Exception {
        file.delete();
        if (text == null) return;
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
