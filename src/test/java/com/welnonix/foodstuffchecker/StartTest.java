/*
 * Builds Main with Robolectric, then builds ManualSearch from the very intent Main started. It
 * checks that the interstitial exists, that the search button and UPC field are visible, and that
 * back shows the interstitial once, counted through its log entries.
 */
package com.welnonix.foodstuffchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainOpensManualSearchAndBackShowsTheInterstitial() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertNotNull(Main.interstitial);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManualSearch.class.getName(), next.getComponent().getClassName());

        ManualSearch search = Robolectric.buildActivity(ManualSearch.class, next).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnsearchManual).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.upcnumber).getVisibility());

        search.onBackPressed();
        // The InterstitialAd class used here logs one line per show call, so exactly one entry
        // means back showed it once.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
