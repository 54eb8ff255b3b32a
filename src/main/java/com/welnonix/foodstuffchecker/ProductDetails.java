/*
 * Shows a product's name, price and currency, taken from the JSON text passed in the "JSON" intent
 * extra, and downloads its image in the background. onCreate parses the object under key "0" and
 * stores it in jo, then calls setImage. setImage runs GetImages, whose worker thread calls
 * getImage to read jo's imageurl. jo must therefore be assigned before setImage runs. A
 * seven-second timer started in onCreate shows an interstitial when it ends.
 */
package com.welnonix.foodstuffchecker;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends AppCompatActivity {
    TextView tvdetails;
    String productName;
    String price;
    String currency;
    ImageView imageView;
    Bitmap productImage;
    /**
     * Product object shared with getImage on the worker thread; onCreate assigns it before the
     * download starts.
     */
    JSONObject jo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Main.interstitial.loadAd(adRequest);

        // Runs 7000 ms with a 1000 ms tick; onTick does nothing, so only onFinish has an effect.
        new CountDownTimer(7000,1000){
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                Main.displayInterstitial();
            }
        }.start();

        tvdetails = findViewById(R.id.productDetail);
        imageView = findViewById(R.id.productImage);
        try {
            // The extra must be present, since getExtras().getString is called on it directly.
            JSONObject reader = new JSONObject(getIntent().getExtras().getString("JSON"));

            String productJson = reader.getString("0");

            JSONObject product = new JSONObject(productJson);
            jo = product;
            productName = product.getString("productname");
            // optString gives an empty string when the key is missing, whereas productname uses
            // getString and throws, skipping the display and image.
            price = product.optString("price");
            currency = product.optString("currency");
            tvdetails.setText("Product Name: " + productName + "\nPrice: " + price + " " +
                    currency);
            // A missing price or currency shows as empty; the image is still fetched.
            setImage(product);

        } catch (JSONException jsone) {

            // After a parse failure, no image is requested and the text view keeps its layout
            // text.
            jsone.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread and returns null when the URL is bad, the download fails or
     * imageurl is missing; decodeStream also returns null for bytes that are not an image.
     */
    private Bitmap getImage() {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(jo.getString("imageurl"));
            InputStream in = url.openConnection().getInputStream();
            myBitmap = BitmapFactory.decodeStream(in);
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }
    public void setImage(JSONObject json) {
        class GetImages extends AsyncTask<Void, Void, Bitmap> {
            ProgressDialog loading;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is not cancelable, so it blocks the screen until onPostExecute
                // dismisses it.
                loading = ProgressDialog.show(ProductDetails.this, "Downloading images...", "Please wait...", false, false);
            }
            @Override
            protected void onPostExecute(Bitmap img) {
                super.onPostExecute(img);
                loading.dismiss();
                // A null bitmap from a failed download clears the image view.
                imageView.setImageBitmap(img);
            }
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    productImage = getImage();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                return productImage;
            }
        }
        GetImages getImages = new GetImages();
        getImages.execute();
    }
    @Override
    public void onBackPressed() {
        Main.displayInterstitial();
        super.onBackPressed();

    }
}
