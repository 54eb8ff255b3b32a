/*
 * Drives the UPC search end to end. Each test starts Main, follows its intent into ManualSearch,
 * types a code and clicks search. It then pumps the main looper until the activity's tasks list is
 * empty and checks the result text, dialogs, toasts or the ProductDetails screen. Replies come
 * from UpcService, a local HTTP server started once for the class and stopped after it. The app's
 * requests reach that server through the http.proxyPort setting, and the failure test redirects
 * that setting to a closed port.
 */
package com.welnonix.foodstuffchecker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import upc.UpcService;

/** The UPC check and the product details, run from Main against the service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpcCheckTest {
    private static HttpServer service;

    /**
     * UpcService.start binds to the http.proxyPort system property, so that property must be set
     * before this class runs; if it is absent, start fails on unboxing null.
     */
    @BeforeClass
    public static void startService() throws Exception {
        service = UpcService.start();
    }

    /**
     * stop(0) closes the server at once, without waiting for exchanges still in progress.
     */
    @AfterClass
    public static void stopService() {
        service.stop(0);
    }

    /**
     * Each call gives a fresh Main, and with it a fresh Main.interstitial, plus a ManualSearch
     * built from the intent Main started.
     */
    private static ManualSearch open() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ManualSearch.class, next).setup().get();
    }

    /**
     * Runs queued main-looper work and sleeps 20 ms between checks so that work finishing
     * elsewhere can post back. Once 10 seconds pass with done still false, it fails through
     * assertTrue instead of hanging.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The wait ends as soon as activity.tasks is empty, so whatever the click starts must already
     * be in tasks when performClick returns, or tvres is read too early.
     */
    private static TextView search(ManualSearch activity, String upc) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.upcnumber)).setText(upc);
        activity.findViewById(R.id.btnsearchManual).performClick();
        idleUntil(() -> activity.tasks.isEmpty());
        return activity.findViewById(R.id.tvres);
    }

    @Test
    public void catalogueUpcShowsItsNameInTheVerifiedDialog() throws Exception {
        assertEquals("Valid Product...\nProduct name:\nOat Milk",
                search(open(), "012345678905").getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Product name:\nOat Milk",
                ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
    }

    /**
     * The product's name contains True, much like the true that the validity request returns; the
     * expected text pins that the name is still shown as the product name.
     */
    @Test
    public void detailReplyWithTrueInTheNameIsNotTakenForTheValidityAnswer() throws Exception {
        assertEquals("Valid Product...\nProduct name:\nTrue Lemon",
                search(open(), "041000001000").getText().toString());
    }

    /**
     * The JSON extra carries the product reply on to ProductDetails. Its image comes by a second
     * request, to /images/<upc>.png, hence the second wait on the drawable.
     */
    @Test
    public void viewDetailsShowsTheProductAndItsImage() throws Exception {
        ManualSearch activity = open();
        search(activity, "5012345678900");
        ShadowDialog.getLatestDialog().findViewById(R.id.viewProductDetails).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getStringExtra("JSON").contains("Green Tea"));

        ProductDetails details = Robolectric.buildActivity(ProductDetails.class, intent).setup().get();
        ImageView image = details.findViewById(R.id.productImage);
        idleUntil(() -> image.getDrawable() != null);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("Product Name: Green Tea\nPrice: 4.10 GBP",
                ((TextView) details.findViewById(R.id.productDetail)).getText().toString());

        ShadowLog.clear();
        // Clearing the log first means only shows after the details screen are counted; idleFor
        // moves the looper clock 7 s ahead, so delayed posts run without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void wrongCheckDigitShowsTheNotValidDialogThatItsButtonCloses() throws Exception {
        // 012345678904 is the valid 012345678905 with its last digit changed. Padded to
        // 0012345678904, its first twelve digits weigh 25 + 3×20 = 85, so the expected check digit
        // is (10 − 5) % 10 = 5, not 4, and the reply is false.
        assertEquals("Not A Valid UPC.", search(open(), "012345678904").getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.declineButtonfail).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void validUpcMissingFromTheCatalogueLeavesTheRawReply() throws Exception {
        String shown = search(open(), "076222101009").getText().toString();
        assertTrue(shown, shown.startsWith("{\"0\":{\"productname\":\"\""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkAsksForDataService() throws Exception {
        // A valid catalogue code is used, so the network state alone explains the different text
        // and toast.
        ManualSearch activity = open();
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Please Enable Data Service",
                search(activity, "012345678905").getText().toString());
        assertEquals("Network isn't available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestShowsTheOopsToast() throws Exception {
        // A port from a just-closed ServerSocket has nothing listening on it, so proxied requests
        // fail and HttpManager returns its empty string. The old http.proxyPort is put back in
        // finally because UpcService and the other tests depend on it.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            search(open(), "012345678905");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops"));
    }
}
