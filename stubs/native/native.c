/*
 * Stand-in for the engine's native support library, libnative, which can't be had here.
 * ActVpnService loads it before libactclient; everything the app calls lives in actclient.c.
 */
