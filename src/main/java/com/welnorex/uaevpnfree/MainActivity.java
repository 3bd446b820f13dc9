/*
 * Builds the launcher screen and connects it to the ActSDK singleton, which reports back through
 * the ActVPNInterface methods. onCreate finds the views, copies the ad settings from resources
 * into Config, and creates the AdsManager, which shows a banner and loads an interstitial. It then
 * wires the buttons and lists to SDK calls and finally starts the SDK with the app's token,
 * passing this activity as the callback. The SDK's state callbacks update the status text and the
 * connect button's label. vpnInitComplete fills both lists on the UI thread once the engine is
 * ready.
 */
package com.welnorex.uaevpnfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnorex.Util.AdsManager;
import com.welnorex.Util.Config;
import com.weltadex.actsdk.ActSDK;
import com.weltadex.actsdk.ActVPNInterface;
import com.weltadex.adblock.AdBlockStats;

/**
 * The launcher screen: VPN state and connect button, region and service lists, banner, rate and
 * ad block buttons.
 */
public class MainActivity extends AppCompatActivity implements ActVPNInterface {

    private TextView statusText;
    private TextView currentRegion;
    private Button connectButton;
    private ListView regionList;
    private ListView serviceList;
    /**
     * Kept as a field so that the connect click can show the interstitial that onCreate loaded.
     * MainActivityTest reads this field by reflection under the name "adsManager", so renaming it
     * breaks that test.
     */
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.status_text);
        currentRegion = findViewById(R.id.current_region);
        connectButton = findViewById(R.id.connect_button);
        regionList = findViewById(R.id.region_list);
        serviceList = findViewById(R.id.service_list);

        // AdsManager reads Config as soon as it is created.
        Config.adStatus = getResources().getBoolean(R.bool.ad_status);
        Config.adNetwork = getString(R.string.ad_network);
        Config.admobBanner = getString(R.string.admob_banner);
        Config.admobInterstitial = getString(R.string.admob_interstitial);
        Config.fanBanner = getString(R.string.fan_banner);
        Config.fanInterstitial = getString(R.string.fan_interstitial);
        Config.applovinBanner = getString(R.string.applovin_banner);
        Config.applovinInterstitial = getString(R.string.applovin_interstitial);
        adsManager = new AdsManager(this);
        // The banner goes into banner_layout now, and the interstitial is loaded ahead of time so
        // the first connect click can show it; in the tests, isLoaded() is true after launch and
        // false after that click.
        adsManager.showBanner(findViewById(R.id.banner_layout));
        adsManager.loadInterstitial();

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button decides by asking the SDK whether the VPN is connected, not by
                // reading its own label. Disconnecting shows no ad, and connecting shows the
                // interstitial first. With the app's own token, connectVPN only shows an "Invalid
                // SDK Token" toast in the tests.
                if (ActSDK.getInstance().isVpnConnected()) {
                    ActSDK.getInstance().disconnectVPN();
                } else {
                    adsManager.showInterstitial();
                    ActSDK.getInstance().connectVPN();
                }
            }
        });

        findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RateUsDialog(MainActivity.this).show();
            }
        });

        findViewById(R.id.adblock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent adBlockIntent = new Intent(MainActivity.this, AdBlockStats.class);
                adBlockIntent.putExtra("layout", R.layout.activity_ad_block_stats);
                adBlockIntent.putExtra("webview_layout", R.layout.activity_web_view);
                startActivity(adBlockIntent);
            }
        });

        regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every list item must be a String region name, or this cast fails. The label then
                // shows the region the SDK reports back, not the clicked text: clicking row 1,
                // "Germany", sets both the label and getCurrentRegion() to "Germany".
                ActSDK.getInstance().changeRegion((String) parent.getItemAtPosition(position));
                currentRegion.setText(ActSDK.getInstance().getCurrentRegion());
            }
        });

        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The service choice isn't shown on screen; setService returns false for a name it
                // doesn't know and keeps the earlier choice.
                ActSDK.getInstance().setService((String) parent.getItemAtPosition(position));
            }
        });

        // The call throws InvalidParameterException for a null context or callback, and also for
        // another activity such as adsapp; a blank token only logs. At launch, the region label
        // set next reads "Fastest".
        ActSDK.getInstance().initSDKwithToken(getApplicationContext(), this, getString(R.string.sdk_token));
        currentRegion.setText(ActSDK.getInstance().getCurrentRegion());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user has given the VPN consent that connectVPN asked for.
        if (requestCode == ActSDK.VPN_PREPARED && resultCode == RESULT_OK) {
            ActSDK.getInstance().connectVPN();
        }
    }

    @Override
    public void onVPNFailed() {
        showState("Failed");
    }

    @Override
    public void onVPNDisconnected() {
        showState("Disconnected");
    }

    @Override
    public void onVPNConnecting() {
        showState("Connecting");
    }

    @Override
    public void onVPNRetrying() {
        showState("Retrying");
    }

    @Override
    public void onVPNConnected() {
        showState("Connected");
    }

    /**
     * ActSDK calls this on the engine's thread, so the lists are filled on the UI thread.
     */
    @Override
    public void vpnInitComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // New adapters are built from the SDK's lists on each call, so a second init event
                // replaces the rows instead of adding to them.
                regionList.setAdapter(new RegionListAdapter(ActSDK.getInstance().getRegions(), MainActivity.this));
                serviceList.setAdapter(new ServiceListAdapter(ActSDK.getInstance().getServices(), MainActivity.this));
                currentRegion.setText(ActSDK.getInstance().getCurrentRegion());
            }
        });
    }

    /**
     * The button label comes from isVpnConnected(), not from the state string, so it shows
     * "Disconnect" only while the SDK reports a connection.
     */
    private void showState(String state) {
        statusText.setText(state);
        connectButton.setText(ActSDK.getInstance().isVpnConnected() ? "Disconnect" : "Connect");
    }
}
