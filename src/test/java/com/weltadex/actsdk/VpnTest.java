/*
 * Takes the VPN through its states with SDKVPNService, recording each state the service reports
 * through TestSupport's receiver. connect() does the host's part after ActSDKInternal.startVpn: it
 * builds the requested service and waits for Connected. The tests then check connecting, refused
 * consent, a refused tun, the three ways of stopping, and switching servers.
 */
package com.weltadex.actsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.welnorex.uaevpnfree.MainActivity;
import com.welnorex.uaevpnfree.R;
import com.welnorex.uaevpnfree.TestSupport;
import com.weltadex.dash.actclient.ActAPI;
import com.weltadex.dash.actclient.ActVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    /**
     * Filled by each test's recording receiver; assertStopped reads its last entry.
     */
    private List<Integer> states;

    /** Behind the licence: ActSDKInternal.startVpn, then the host starts the service it asked for. */
    private ServiceController<SDKVPNService> connect() throws Exception {
        // A null prepare result counts as consent already given, so startVpn returns true and asks
        // for the service to be started.
        ShadowVpnService.setPrepareResult(null);
        assertTrue(ActSDKInternal.startVpn());
        // Robolectric only records the start request, so the test builds and starts the service
        // from that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SDKVPNService.class.getName(), started.getComponent().getClassName());
        ServiceController<SDKVPNService> service = Robolectric.buildService(SDKVPNService.class, started).create().startCommand(0, 1);
        // Connecting finishes on another thread, so the test polls for up to about five seconds
        // (250 polls of 20 ms).
        TestSupport.waitUntil(() -> ActVpnService.getState() == ActVpnService.Connected);
        return service;
    }

    @Test
    public void startVpnConnectsThroughTheEngine() throws Exception {
        TestSupport.launch();
        states = TestSupport.recordVpnStates();
        SDKVPNService service = connect().get();

        // Exactly two states are reported, Connecting and then Connected, and nothing more.
        assertEquals(Arrays.asList(ActVpnService.Connecting, ActVpnService.Connected), states);
        assertTrue(ActSDK.getInstance().isVpnConnected());
        assertTrue(ActVpnService.isRunning());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Vpn is Running", notification.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service runs in the foreground with a notification titled "Vpn is Running", on a
        // channel named after the package.
        assertNotNull(manager.getNotificationChannel(service.getPackageName()));
    }

    @Test
    public void withoutConsentTheActivityAsksForItAndConnectsAgainAfter() {
        MainActivity activity = TestSupport.launch();
        // Without consent, startVpn returns false and opens the consent screen for a result under
        // VPN_PREPARED.
        assertFalse(ActSDKInternal.startVpn());
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActSDK.VPN_PREPARED, consent.requestCode);

        // Connecting again goes through the licence check, which refuses the app's token.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals("Invalid SDK Token", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, connectVPN shows a toast instead of connecting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActSDK.getInstance().connectVPN();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedTunReportsFailed() throws Exception {
        TestSupport.launch();
        states = TestSupport.recordVpnStates();
        // A non-null prepare result makes the service report Failed right after Connecting.
        ShadowVpnService.setPrepareResult(new Intent());
        Robolectric.buildService(SDKVPNService.class).create().startCommand(0, 1);

        TestSupport.waitUntil(() -> states.contains(ActVpnService.Failed));
        assertEquals(Arrays.asList(ActVpnService.Connecting, ActVpnService.Failed), states);
        assertFalse(ActSDK.getInstance().isVpnConnected());
    }

    @Test
    public void disconnectRevokeAndDestroyEachStopTheVpn() throws Exception {
        MainActivity activity = TestSupport.launch();
        states = TestSupport.recordVpnStates();
        connect();
        // What ActSDK's receiver tells the screen past the licence check.
        activity.onVPNConnected();
        assertEquals("Connected", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        Button connectButton = activity.findViewById(R.id.connect_button);
        assertEquals("Disconnect", connectButton.getText().toString());
        // Because the SDK reports a connection, this click disconnects, and no ad is shown.
        connectButton.performClick();
        assertStopped();
        activity.onVPNDisconnected();
        assertEquals("Connect", connectButton.getText().toString());

        connect().get().onRevoke();
        assertStopped();

        connect().destroy();
        assertStopped();
        // Destroying the service also clears its result receiver, unlike a disconnect or a revoke.
        assertNull(ActVpnService.getVpnServiceResultReceiver());
    }

    private void assertStopped() {
        // A stop means that the last reported state is Disconnected, the service isn't running,
        // and the SDK reports no connection.
        assertEquals(ActVpnService.Disconnected, (int) states.get(states.size() - 1));
        assertFalse(ActVpnService.isRunning());
        assertFalse(ActSDK.getInstance().isVpnConnected());
    }

    @Test
    public void tryAlternateServerSwitchesAndReconnectsOnlyAConnectedVpn() throws Exception {
        TestSupport.launch();
        states = TestSupport.recordVpnStates();
        ActSDK.getInstance().actEvent(115);
        ActSDK.getInstance().changeRegion("UAE");

        // While disconnected, only the host moves from UAE's to "sg.accel.example"; no state is
        // reported and no toast is shown.
        ActSDK.getInstance().tryAlternateServer();
        assertEquals("sg.accel.example", ReflectionHelpers.getStaticField(ActAPI.class, "accelerator"));
        assertTrue(states.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());

        connect();
        ActSDK.getInstance().tryAlternateServer();
        // While connected, the host moves on again, to "us-east.accel.example", and the VPN is
        // stopped before reconnecting.
        assertEquals("us-east.accel.example", ReflectionHelpers.getStaticField(ActAPI.class, "accelerator"));
        assertStopped();
        // The reconnect goes through the licence check, which refuses the app's token.
        assertEquals("Invalid SDK Token", ShadowToast.getTextOfLatestToast());
    }
}
