/*
 * Runs a VPN tunnel as an Android VpnService whose connection work is done by a native library,
 * which calls back into Java to build the tun interface, protect sockets and report a stop.
 * onStartCommand either reacts to a "connectivity" extra by starting or stopping the service, or
 * registers the native callbacks, calls vpnConnect and goes foreground. The state, tun descriptor
 * and ResultReceiver are static, so every instance and the static helpers share them. Each state
 * change is sent to the receiver as the result code, with a text under the "state" key. Subclasses
 * supply the context, the service class and the saved wish to be connected.
 */
package com.weltadex.dash.actclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.welnorex.uaevpnfree.MainActivity;
import com.welnorex.uaevpnfree.R;

public abstract class ActVpnService extends VpnService {
    private static final String TAG = "ActVpnService";

    /**
     * State codes used as ResultReceiver result codes and returned by getState; Failed is set only
     * when the tun interface cannot be built.
     */
    public static final int Failed = -1;
    public static final int Disconnected = 0;
    public static final int Connecting = 1;
    public static final int Retrying = 2;
    public static final int Connected = 3;

    /**
     * Tun descriptor. A non-null value is what isRunning reports; only
     * prepare_and_start_vpn_callback sets it, and the stop paths and onDestroy clear it.
     */
    private static ParcelFileDescriptor mInterface;
    private static ResultReceiver vpnStateReceiver;
    private static int state;

    public static native void vpnConnect();
    public static native void vpnDisconnect();
    public native void setSockProtectCallback();
    public native void setTunInterfaceCallbacks();

    private static final String DEFAULT_ACCEL_NAME = "accel.closest.vpn.example";

    static {
        System.loadLibrary("native");
        System.loadLibrary("actclient");
    }

    @Override
    public void onCreate() {}

    public abstract Context getAppContext();

    /**
     * Session name passed to the Builder for the tunnel; subclasses may override it.
     */
    public String getAcceleratorName()
    {
        return DEFAULT_ACCEL_NAME;
    }

    public abstract Class<?> getVpnServiceClass();
    public abstract boolean shouldBeConnected();
    public abstract void saveIntendedVpnState(boolean on);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");

        Bundle extrasBundle = null;

        if (intent != null) {
            extrasBundle = intent.getExtras();
        }
        // A receiver extra replaces the stored receiver only when present, so a start intent
        // without one keeps the earlier receiver.
        if (intent != null && intent.getParcelableExtra("receiver") != null) {
            vpnStateReceiver = intent.getParcelableExtra("receiver");
        }

        // Connectivity branch: with connectivity true and shouldBeConnected true, the service is
        // started unless already Connected, and START_STICKY is returned; otherwise the VPN is
        // stopped unless already Disconnected, and START_NOT_STICKY is returned.
        if (intent != null && extrasBundle != null && extrasBundle.containsKey("connectivity")) {
            Log.i(TAG, "onStartCommand extrasBundle connectivity " + extrasBundle.getBoolean("connectivity"));
            if (shouldBeConnected() && extrasBundle.getBoolean("connectivity")) {
                if (getState() != Connected)
                    startVPN(getAppContext(), getVpnServiceClass());
                return Service.START_STICKY;
            }
            else if (getState() != Disconnected)
            {
                stopVPN();
            }

            return Service.START_NOT_STICKY;
        } else {
            try {
                // Callbacks are registered before doConnect so the native code can reach back into
                // this instance during vpnConnect.
                setSockProtectCallback();
                setTunInterfaceCallbacks();
                // doConnect returns true after vpnConnect returns, so the else branch runs only
                // when shouldBeConnected is false.
                if (shouldBeConnected() && doConnect()) {
                    state = Connecting;
                    if (vpnStateReceiver != null) {
                        Bundle b = new Bundle();
                        b.putString("state", "VPN Service Starting");
                        vpnStateReceiver.send(state, b);
                    }

                    Log.e(TAG, "Connect In Process");
                    notifiction();
                } else {
                    stop_vpn_callback();
                }
            } catch (Error e) {
                Log.e(TAG, "*************************************************Couldn't start vpn service maybe actclient library not loaded???????????????" + e.getMessage());
                return Service.START_NOT_STICKY;
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Builds the foreground notification that opens MainActivity through a back stack; on Android
     * O and later the channel id is the package name, and the channel is created before
     * startForeground uses it.
     */
    void notifiction() {

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, getPackageName());
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setContentTitle("Vpn is Running");
        builder.setContentText("");
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.i);
        builder.setWhen(0);
        // This later call overrides the earlier setPriority, so the priority ends up at MAX.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(false);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(getPackageName(), "VPN", NotificationManager.IMPORTANCE_HIGH));
        }
        startForeground(1, builder.build());

    }

    public static boolean isRunning() {
        return mInterface != null;
    }

    public static void setVpnServiceResultReceiver(ResultReceiver resultReceiver) {
        vpnStateReceiver = resultReceiver;
    }
    public static ResultReceiver getVpnServiceResultReceiver() {
        return vpnStateReceiver;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns the consent intent from prepare when the user has not approved the VPN; the caller
     * must launch it before trying again. Otherwise it starts the service and returns null. A null
     * context returns null without starting anything.
     */
    public static Intent startVPN(Context context, Class<?> vpnServiceClass) {
        Log.i(TAG, "startVPN");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && context != null) {
            Intent i = prepare(context);
            if (i != null) {
                return i;
            }
            context.startService(new Intent(context, vpnServiceClass));
        }
        else {
            return null;
        }

        return null;
    }

    /**
     * Reports Disconnected, closes and clears the descriptor, then tells the native side to
     * disconnect; stop_vpn_callback does the same steps except vpnDisconnect.
     */
    public static void stopVPN() {
        Log.i(TAG, "stopVPN resultReceiver " + vpnStateReceiver);

        state = Disconnected;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (vpnStateReceiver != null) {
                Bundle b = new Bundle();
                b.putString("state", "VPN Service Stopping");
                vpnStateReceiver.send(state, b);
            }
            try {
                if (mInterface != null)
                    mInterface.close();
            } catch (Exception e) {
                Log.e(TAG, "mInterface already closed " + e.getMessage());
            }
            mInterface = null;
            vpnDisconnect();
        }
    }


    /**
     * When the system revokes the VPN, the saved intent is set to false first, so a later
     * connectivity extra does not restart it.
     */
    @Override
    public void onRevoke() {
        Log.e(TAG, "onRevoke");

        this.saveIntendedVpnState(false);
        stopVPN();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            super.onRevoke();
    }

    /**
     * Null means either that the app is already approved or that VpnService.prepare threw, so a
     * null result alone does not prove consent.
     */
    public static Intent prepare(Context context) {
        Log.d(TAG, "prepare, context:" + context);
        Intent intent = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            try {
                intent = VpnService.prepare(context);
            } catch (Exception e) {
                Log.e(TAG, "Exception while preparing VPN service:" + e.getMessage());
            }
        }
        return intent;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");

        // Only stop_vpn_callback runs here, so vpnDisconnect is not called from onDestroy.
        if (mInterface != null) {
            stop_vpn_callback();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.onRevoke();
            super.onDestroy();
        }
        mInterface = null;
        // Clearing the static receiver means a newly started service reports nothing until a
        // receiver is passed again.
        vpnStateReceiver = null;
    }

    private boolean doConnect() {
        Log.i(TAG, "doConnect ");

        Log.i(TAG, "calling vpnConnect ");
        vpnConnect();
        return true;
    }

    /**
     * Called by the native side with the tunnel parameters; returns the new tun descriptor number,
     * or 0 if no interface could be built.
     */
    public int prepare_and_start_vpn_callback(
            String dev_name,
            String vpn_ip,
            int vpn_mask_cidr_bits,
            String route,
            int route_mask_cidr_bits,
            String dns,
            int mtu
    )
    {
        Log.i(TAG, "prepare_and_start_vpn_callback: if_name=" +dev_name + ", addr=" + vpn_ip + ", vpn_mask_cidr_bits " + vpn_mask_cidr_bits +
                " route " + route + " route_mask_cidr_bits " + route_mask_cidr_bits + " dns " + dns + " mtu " + mtu);

        if (route == null)
            route = "0.0.0.0";
        if (dns == null || dns.equals("0.0.0.0"))
            dns = "8.8.8.8";

        if (vpn_mask_cidr_bits == 0)
            vpn_mask_cidr_bits = 32;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Builder builder = new Builder();
                builder.setMtu(mtu);
                builder.addAddress(vpn_ip, vpn_mask_cidr_bits);
                builder.addRoute(route, route_mask_cidr_bits);
                builder.addDnsServer(dns);

                // establish returns null when the app is not prepared, which the null check below
                // then reports as Failed.
                mInterface = builder.setSession(getAcceleratorName()).establish();

            }
        } catch (Exception e) {
            Log.e(TAG, "mInterface Builder Failed " + e.getMessage());
        }

        if (mInterface == null) {
            Log.d(TAG, "prepare_and_start_vpn_callback builder failed to create interface");
            state = Failed;
            if (vpnStateReceiver != null) {
                Bundle b = new Bundle();
                b.putString("state", "VPN Service Failed");
                vpnStateReceiver.send(state, b);
            }
            else {

                Log.d(TAG, "resultReceiver = null");
            }

            return 0;
        }

        Log.i(TAG, "New interface created: fd=" + mInterface.getFd());
        state = Connected;
        if (vpnStateReceiver != null) {
            Bundle b = new Bundle();
            b.putString("state", "VPN Service Started");
            vpnStateReceiver.send(state, b);
        }
        else {
            Log.d(TAG, "resultReceiver = null");
        }

        // mInterface keeps ownership of the descriptor; closing it in a stop path invalidates the
        // number handed to the native side.
        return mInterface.getFd();

    }

    /**
     * Static so it can be called without an instance; it only resets Java state and closes the
     * interface, and any exception inside is printed rather than thrown.
     */
    public static void stop_vpn_callback()
    {
        Log.i(TAG, "stop_vpn_callback ");

        try {
            state = Disconnected;
            if (vpnStateReceiver != null) {
                Bundle b = new Bundle();
                b.putString("state", "VPN Service Stopped");
                vpnStateReceiver.send(state, b);
            }
            try {
                if (mInterface != null)
                    mInterface.close();
            } catch (Exception e) {
                Log.e(TAG, "mInterface already closed " + e.getMessage());
            }
            mInterface = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Called by the native side for each socket it opens; protect keeps that socket's traffic
     * outside the tunnel. Descriptors of 0 or below are rejected, and when no interface exists
     * protect is not called.
     */
    public void sock_protect_callback(int sock_fd)
    {
        if ( sock_fd <= 0) {
            Log.d(TAG, "socket protect bad socket " + sock_fd);
        }
        else if (isRunning())
        {
            if (!protect(sock_fd))
                Log.e(TAG, "socket protect failed " + sock_fd);
            else
                Log.d(TAG, "socket protect success " + sock_fd);

            return;

        } else {
            Log.d(TAG, "socket protect success " + sock_fd);
        }

        return;
    }
}
