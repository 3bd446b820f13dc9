/*
 * Drives ActSDK past the licence check through ActSDKInternal, with the engine prepared from test
 * files. It covers init complete arriving from the engine's thread, the fallbacks of the
 * region-to-host map, acceleration toggling, setting and resetting the system proxy properties,
 * and registering the device id as the user name. The order of calls matters throughout: launch,
 * then prepareEngine, then the event or call under test.
 */
package com.weltadex.actsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.welnorex.uaevpnfree.MainActivity;
import com.welnorex.uaevpnfree.R;
import com.welnorex.uaevpnfree.TestSupport;
import com.weltadex.dash.actclient.ActAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActSDKTest {

    /**
     * The host the region map gives "Fastest" when the engine data doesn't give it a usable list.
     */
    private static final String DEFAULT_HOST = "accel.closest.region.example";

    @Test
    public void engineStartReportsInitCompleteFromItsOwnThread() throws Exception {
        MainActivity activity = TestSupport.launch();
        TestSupport.prepareEngine(null, null);
        ActSDKInternal.actStart();

        assertTrue(ActSDK.getInstance().isInitComplete());
        ListView regions = activity.findViewById(R.id.region_list);
        // The main looper is idled on each poll because vpnInitComplete arrives from the engine's
        // thread and only posts the list filling to the UI thread.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return regions.getAdapter() != null;
        });
        assertTrue(ActSDK.getInstance().isProxyStarted());
        assertEquals(4, regions.getAdapter().getCount());
        assertEquals(4, ((ListView) activity.findViewById(R.id.service_list)).getAdapter().getCount());
        ActSDK.getInstance().changeRegion("UAE");
        // Choosing "UAE" points the engine at that region's accelerator host.
        assertEquals("ae.accel.example", engineAccelerator());
    }

    @Test
    public void regionMapFallsBackToFastestWhenTheEngineListsNoneOrLengthsDiffer() throws Exception {
        TestSupport.launch();
        // With empty label and host lists, "Fastest" still maps to the default host.
        TestSupport.prepareEngine("{\"accelerator_labels\": [], \"accelerators\": []}", null);
        ActSDK.getInstance().actEvent(116);
        ActSDK.getInstance().changeRegion("Fastest");
        assertEquals(DEFAULT_HOST, engineAccelerator());

        TestSupport.launch();
        // Two labels but only one host: "A" gets no host at all, and "Fastest" still falls back to
        // the default.
        TestSupport.prepareEngine("{\"accelerator_labels\": [\"A\", \"B\"], \"accelerators\": [\"a.example\"]}", null);
        ActSDK.getInstance().actEvent(115);
        ActSDK.getInstance().changeRegion("A");
        assertNull(engineAccelerator());
        ActSDK.getInstance().changeRegion("Fastest");
        assertEquals(DEFAULT_HOST, engineAccelerator());
        assertEquals("Fastest", ActSDK.getInstance().getCurrentRegion());
    }

    @Test
    public void setAccelerationReportsOnlyChanges() {
        TestSupport.launch();
        ActSDK sdk = ActSDK.getInstance();
        // setAcceleration returns true only when the value actually changes, so a repeated true or
        // false returns false.
        assertTrue(sdk.setAcceleration(true));
        assertFalse(sdk.setAcceleration(true));
        assertTrue(sdk.isAccelerationOn());
        assertTrue(sdk.setAcceleration(false));
        assertFalse(sdk.setAcceleration(false));
        assertFalse(sdk.isAccelerationOn());
    }

    @Test
    public void proxyIsSetPastTheLicenceOnAdminPortPlus40AndResetUndoesIt() throws Exception {
        MainActivity activity = TestSupport.launch();
        ActSDK.getInstance().setProxy(activity);
        // The public setProxy goes through the licence check, which refuses the app's token, so no
        // proxy property is set.
        assertEquals("Invalid SDK Token", ShadowToast.getTextOfLatestToast());
        assertNull(System.getProperty("http.proxyPort"));

        TestSupport.prepareEngine(null, null);
        ActSDKInternal.setProxy(activity);
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        // The port is 8050, which is the admin port 8010 that prepareEngine passes to actPrepare
        // plus 40.
        assertEquals("8050", System.getProperty("http.proxyPort"));
        assertEquals("8050", System.getProperty("https.proxyPort"));

        ActSDK.getInstance().resetProxy(activity);
        // resetProxy clears the host and port properties, so they read null afterwards.
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("https.proxyPort"));
    }

    @Test
    public void firstPrepareRegistersTheDeviceIdAsUserName() throws Exception {
        TestSupport.launch();
        // Clearing userName makes prepareEngine take the first-prepare path, which stores the
        // device id as the user name and as the codec id for "test-product".
        ReflectionHelpers.setStaticField(ActAPI.class, "userName", null);
        TestSupport.prepareEngine(null, null);
        String deviceId = ReflectionHelpers.getStaticField(ActAPI.class, "deviceId");
        assertEquals(deviceId, ActAPI.getUserName());
        assertEquals(deviceId, ActSDKInternal.getCodecId("test-product"));
    }

    private static String engineAccelerator() {
        return ReflectionHelpers.getStaticField(ActAPI.class, "accelerator");
    }
}
