package com.weltadex.actsdk;

/**
 * Implemented by the activity handed to ActSDK.initSDKwithToken. ActSDK calls the five VPN state
 * methods on the UI thread, and vpnInitComplete on the engine's thread.
 */
public interface ActVPNInterface {

    void onVPNFailed();

    void onVPNDisconnected();

    void onVPNConnecting();

    void onVPNRetrying();

    void onVPNConnected();

    void vpnInitComplete();
}
