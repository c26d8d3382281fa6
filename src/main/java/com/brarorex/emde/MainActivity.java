/*
 * Loads the Cordova web app from its launch URL, then sets up MobileCore interstitial ads with
 * debug logging and shows one interstitial.
 */
package com.brarorex.emde;

import android.os.Bundle;

import com.ironsource.mobilcore.MobileCore;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL );
        // Runs after init, which registered the interstitial ad unit.
        MobileCore.showInterstitial(this, null);

    }
}
