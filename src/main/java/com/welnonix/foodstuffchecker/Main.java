/*
 * Keeps the single interstitial in a static field that other classes use, and finishes after
 * starting ManualSearch so that back does not return here.
 */
package com.welnonix.foodstuffchecker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: creates the interstitial that ManualSearch and ProductDetails load and show, then
 * opens ManualSearch.
 */
public class Main extends AppCompatActivity {
    static InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialAd(this);
        startActivity(new Intent(this, ManualSearch.class));
        finish();
    }

    /**
     * Shows only once loadAd has marked the ad loaded; before Main.onCreate has run, interstitial
     * is null and this throws.
     */
    static void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
