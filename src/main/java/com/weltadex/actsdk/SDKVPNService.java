/*
 * Concrete VPN service for the client library's VPN base class: it supplies the application
 * context and its own class, always reports that it should be connected, and stores no intended
 * state.
 */
package com.weltadex.actsdk;

import android.content.Context;
import android.util.Log;

import com.weltadex.dash.actclient.ActVpnService;

public class SDKVPNService extends ActVpnService
{
    private static String TAG = "SDKVPNService";

    @Override
    public Context getAppContext(){
        return this.getApplicationContext();
    }

    @Override
    public boolean shouldBeConnected(){
        return true;
    }

    @Override
    public Class<?> getVpnServiceClass(){
        return SDKVPNService.class;
    }

    @Override
    public void saveIntendedVpnState(final boolean connected){

    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }
}
