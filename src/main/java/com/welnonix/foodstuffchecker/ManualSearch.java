/*
 * Looks up a UPC typed by the user with two web requests: a validity check and then a
 * product-detail fetch. The button handler puts the validity URL in tempUrl and calls requestData.
 * requestData shows a blocking spinner and starts a MyTask, which fetches the reply off the UI
 * thread and passes it to updateDisplay. updateDisplay checks the prefix of tempUrl to see which
 * request answered. A positive validity reply rewrites tempUrl to the detail URL and calls
 * requestData again. A product reply with a usable name opens a dialog that can forward the raw
 * reply to ProductDetails.
 */
package com.welnonix.foodstuffchecker;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualSearch extends AppCompatActivity {


    AppCompatButton clickforres;
    TextView tvres;
    EditText upcInput;
    List<MyTask> tasks;
    /**
     * Holds the URL of the latest request, set before each requestData call; updateDisplay reads
     * its prefix to classify the reply, so it must not change while a request is running.
     */
    String tempUrl = null;
    AlertDialog.Builder builder;

    AlertDialog dialog;
    FragmentManager fm;
    static int counter = 0;
    /**
     * Replaced on every requestData call; updateDisplay cancels whichever instance is current.
     */
    ProgressDialog progressDialog;
    // now will prepare urls for the API
    String URI = "http://www.searchupc.com/handlers/upcsearch.ashx?request_type=3&access_token=YOUR_ACCESS_TOKEN&upc=";
    /**
     * Differs from URI only in request_type (2 here, 3 there), so a detail URL never starts with
     * this string and startsWith can separate the two kinds of reply.
     */
    String URIValidity = "http://www.searchupc.com/handlers/upcsearch.ashx?request_type=2&access_token=YOUR_ACCESS_TOKEN&upc=";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_search);


        AdView mAdView = findViewById(R.id.adView4);
        AdView mAdView2 = findViewById(R.id.adView5);
        // One AdRequest is reused for both banners and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView2.loadAd(adRequest);
        Main.interstitial.loadAd(adRequest);


        tvres = findViewById(R.id.tvres);
        upcInput = findViewById(R.id.upcnumber);
        clickforres = findViewById(R.id.btnsearchManual);
        tasks = new ArrayList<>();
        clickforres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = upcInput.getText().toString();
                tempUrl = null;
                // The input is appended unencoded; for input 012345678905 the request ends in
                // "&upc=012345678905".
                tempUrl = URIValidity + str;
                tvres.setVisibility(View.VISIBLE);
                tvres.setText("Searching...");
                // When offline, no request is made and no spinner is shown, so the fallback
                // message replaces "Searching...".
                if (isOnline()) {
                    requestData(tempUrl);

                } else {
                    tvres.setText("Please Enable Data Service");

                    Toast.makeText(ManualSearch.this, "Network isn't available", Toast
                            .LENGTH_LONG)
                            .show();
                }
            }
        });


    }

    /**
     * Runs one HTTP fetch per instance; onPreExecute and onPostExecute run on the UI thread, so
     * the tasks list is only touched there.
     */
    private class MyTask extends AsyncTask<RequestPackage, String, String> {


        @Override
        protected void onPreExecute() {
            if (tasks.size() == 0) {

            }
            tasks.add(this);

        }

        /**
         * Runs on a worker thread; params[0] is the single RequestPackage built in requestData.
         */
        @Override
        protected String doInBackground(RequestPackage... params) {
            // here the internet stuff will go on.

            String content = HttpManager.getData(params[0]);
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            // update the textView and change application states.

            tasks.remove(this);
            if (tasks.size() == 0) {

            }
            // Called on the UI thread, which updateDisplay needs because it changes views and
            // dialogs.
            updateDisplay(result);
        }
    }

    private void requestData(String uri) {
        progressDialog = new ProgressDialog(this,
                ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so the user cannot dismiss it, and the screen stays blocked until
        // updateDisplay cancels it.
        progressDialog.setCancelable(false);
        progressDialog.show();


        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);

        // A new task is needed each time because an AsyncTask instance can be executed only once.
        MyTask task = new MyTask();
        task.execute(p);
    }

    /**
     * Handles both replies. A validity reply containing "rue" (true or True) starts the detail
     * request, and "alse" marks the UPC invalid. Any other reply is parsed as product JSON.
     */
    protected void updateDisplay(final String result) {
        // Closes the spinner for the reply that just arrived; in the valid branch, requestData
        // then opens a new one.
        progressDialog.cancel();
        final Dialog dialog = new Dialog(ManualSearch.this);
        // tempUrl still holds the URL of the request that this reply answers.
        boolean validityReply = tempUrl.startsWith(URIValidity);

        if (validityReply && result.contains("rue")) {

            // Reads the field again rather than reusing the validated value, so text edited during
            // the check is what the detail request uses.
            String str = upcInput.getText().toString();
            tempUrl = null;
            tempUrl = URI + str;
            tvres.setText("Valid UPC...Searching For Product Detail..");
            requestData(tempUrl);


        } else if (validityReply && result.contains("alse")) {

            tvres.setText("Not A Valid UPC.");
            dialog.setContentView(R.layout.dialogfail);
            dialog.setTitle("NOT VALID!!");
            dialog.show();

            Button declineButton = dialog.findViewById(R.id.declineButtonfail);
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } else {
            try {

                // Shows the raw reply first; it stays visible unless parsing succeeds and the name
                // passes the length test.
                tvres.setText(result);
                JSONObject reader = new JSONObject(result);

                // The value under key "0" is read as text and parsed again as its own object,
                // which must contain productname; a missing key throws and ends in the toast
                // below.
                String productJson = reader.getString("0");
                JSONObject product = new JSONObject(productJson);

                String pname = product.getString("productname");

                // Names of three characters or fewer (for example "Tea") open no dialog, and tvres
                // keeps the raw reply.
                if (pname.length() > 3) {

                    tvres.setText("Valid Product...\nProduct name:\n" + pname);

                    dialog.setContentView(R.layout.dialog);
                    dialog.setTitle("VERIFIED!!");
                    Button btnshowdetails = dialog.findViewById(R.id.viewProductDetails);
                    btnshowdetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent i = new Intent(ManualSearch.this, ProductDetails.class);
                            // Passes the whole unparsed reply on; ProductDetails parses it again
                            // from the "0" key.
                            i.putExtra("JSON", result);
                            startActivity(i);

                        }
                    });
                    TextView text = dialog.findViewById(R.id.textDialog);
                    text.setText("Product name:\n" + pname);
                    text.setTextSize(20F);
                    dialog.show();

                    Button declineButton = dialog.findViewById(R.id.declineButton);
                    declineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                }

            } catch (JSONException jsone) {
                // Any reply that is not the expected JSON, such as an error page, ends here, with
                // the raw text still shown in tvres.
                Toast.makeText(getApplicationContext(), "Oops!! Something Went Wrong! Make Sure Data Services Are Enabled!!", Toast
                        .LENGTH_SHORT).show();
            }


        }
    }


    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null. A network that is only connecting counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // The interstitial is requested before the normal back navigation finishes the activity.
        Main.displayInterstitial();
        super.onBackPressed();

    }
}
