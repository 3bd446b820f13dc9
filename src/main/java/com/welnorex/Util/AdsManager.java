/*
 * Routes banner and interstitial ad calls to one of three ad SDKs, picked by Config.adNetwork, and
 * does nothing while Config.adStatus is false. The one-argument constructor starts the chosen SDK.
 * loadInterstitial then requests an interstitial and keeps it in that network's field. isLoaded
 * checks that field, and showInterstitial shows the ad only when isLoaded says it is ready. The
 * expected order is construct with an Activity, load, then show. An adNetwork value other than the
 * three handled names matches no case in any switch, so every method does nothing.
 */
package com.welnorex.Util;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsManager {
    /**
     * Activity handed to every SDK call. Only the one-argument constructor assigns it.
     */
    Activity context;

    /**
     * AppLovin MAX interstitial. Each loadInterstitial call replaces it with a new instance.
     */
    private MaxInterstitialAd interstitialAd;

    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    /**
     * AdMob interstitial. It is non-null only from a successful load until the ad is dismissed or
     * fails to show, so isLoaded can treat null as "not ready".
     */
    private InterstitialAd adMobInterstitialAd;
    /**
     * Assigns context before calling initAds, because every SDK initializer below reads it.
     */
    public AdsManager(Activity context){
        this.context =context;
        initAds();
    }


    /**
     * Leaves context unassigned and skips SDK initialization.
     */
    public AdsManager(){

    }

    /**
     * Starts only the SDK named by Config.adNetwork.
     */
    public  void initAds(){
        if(Config.adStatus){
            switch (Config.adNetwork){
                case "admob":
                    MobileAds.initialize(context);
                    break;
                case "fan":
                    AudienceNetworkAds.initialize(context);
                    break;
                case "applovin":
                    // Sets the mediation provider before initializeSdk so the SDK starts with MAX
                    // mediation.
                    AppLovinSdk.getInstance( context ).setMediationProvider( "max" );
                    AppLovinSdk.initializeSdk( context );
                    break;

            }
        }

    }

    //Show Banner
    public  void showBanner(LinearLayout linearLayout){
        // Creates a new banner on each call and appends it to linearLayout, so repeated calls
        // stack banners.
        if(Config.adStatus){
            switch (Config.adNetwork){
                case "admob":
                    AdView adView =  new  AdView(context);
                    // AdMob uses the medium rectangle size (300x250 dp).
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(Config.admobBanner);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    linearLayout.addView(adView);
                    break;
                case "fan":
                    // The Audience Network banner has a fixed 50 dp height, and the view is added
                    // to the layout before it loads.
                    com.facebook.ads.AdView adViewFan  = new com.facebook.ads.AdView(context,Config.fanBanner,com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    linearLayout.addView(adViewFan);
                    adViewFan.loadAd();
                    break;

                case "applovin":
                    MaxAdView adViewApplovin = new MaxAdView( Config.applovinBanner, context );
                    // The adaptive banner height comes back in dp and is converted to pixels so
                    // the layout params match the ad. The width fills the parent.
                    int heightDp = MaxAdFormat.BANNER.getAdaptiveSize( context ).getHeight();
                    int heightPx = AppLovinSdkUtils.dpToPx( context, heightDp );
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, heightPx );
                    adViewApplovin.setLayoutParams( params );
                    // The extra parameter asks MAX for an adaptive banner, matching the height
                    // computed above.
                    adViewApplovin.setExtraParameter( "adaptive_banner", "true" );
                    linearLayout.addView(adViewApplovin);
                    adViewApplovin.loadAd();
                    break;

            }
        }
    }

    //Load Interstitial
    public  void loadInterstitial(){
        // Starts an interstitial request for the selected network. For AdMob the result arrives
        // later, so isLoaded stays false until onAdLoaded runs.
        if(Config.adStatus) {
            switch (Config.adNetwork) {
                case "admob":
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context,Config.admobInterstitial, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The ad is stored only here, on success.
                            adMobInterstitialAd = interstitialAd;

                            // Clears the stored ad after it is dismissed or fails to show, so each
                            // loaded ad is shown at most once and loadInterstitial must run again.
                            adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            adMobInterstitialAd = null;
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            adMobInterstitialAd = null;
                                        }



                                    });
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            adMobInterstitialAd = null;
                        }
                    });
                    break;
                case "fan":
                    // Creates a fresh Audience Network ad on each call. Its readiness is later
                    // read through isAdLoaded.
                    fanInterstitialAd = new com.facebook.ads.InterstitialAd(context,Config.fanInterstitial);
                    fanInterstitialAd.loadAd();
                    break;
                case "applovin":
                    interstitialAd = new MaxInterstitialAd( Config.applovinInterstitial,  context );
                    interstitialAd.loadAd();
                    break;

            }
        }

    }

    public  boolean isLoaded(){
       // Stays false when ads are off, for an unknown network, or when the Audience Network ad has
       // not finished loading.
       boolean isLoaded = false;
        if(Config.adStatus) {
            switch (Config.adNetwork) {
                case "admob":
                   // For AdMob, readiness simply means the load callback has stored an ad.
                   return  (adMobInterstitialAd != null);
                case "fan":
                    if ((fanInterstitialAd != null) && (fanInterstitialAd.isAdLoaded()))
                    {
                        isLoaded = true;
                    }
                    break;
                case "applovin":
                   return interstitialAd.isReady();

            }
        }

        return isLoaded;
    }

    //Show Interstitial
    public  void showInterstitial(){
        // isLoaded already checks adStatus, so no separate check is needed here.
        if(isLoaded()){
            switch (Config.adNetwork){
                case "admob":
                    // AdMob needs the Activity to present the full-screen ad.
                    adMobInterstitialAd.show(context);
                    break;
                case "fan":
                    fanInterstitialAd.show();
                    break;
                case "applovin":
                    interstitialAd.showAd();
                    break;

            }
        }
    }
}
