/*
 * Runs the app's main activity. onCreate loads an interstitial ad, starts the ad banner, fills the
 * shared phones list from the JSON cached under the "phones" preference, starts a background fetch
 * of that JSON, and shows BrandFragment. The menu swaps PricesFragment or BrandFragment into
 * content_frame. When the fetch returns a body, onPostExecute stores it with its date_update and
 * calls readPhones again, so the same list object is cleared and refilled. A failed fetch or a
 * body that isn't JSON leaves both the cache and the list as they were.
 */
package com.altavia.mobile_prices_sy;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.altavia.mobile_prices_sy.fragments.BrandFragment;
import com.altavia.mobile_prices_sy.fragments.PricesFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the brands, phone list and prices screens in content_frame, keeps the phone list cached
 * under the "phones" preference and refreshed from the network, and shows the ad banner.
 */
public class MainActivity extends AppCompatActivity {
    public String selectedBrand;
    /**
     * readPhones clears and refills this list in place rather than replacing it, so any holder of
     * this reference sees the refreshed phones.
     */
    public ArrayList<Phone> phones = new ArrayList<>();
    public InterstitialAd interstitialAd;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        new AdBanner(this, findViewById(R.id.ad_image), findViewById(R.id.ad_title),
                findViewById(R.id.ad_text)).showAd();
        // The cache is read before the fetch starts, so the first screen has phones at once; the
        // fetch result replaces them later on the main thread.
        readPhones();
        new PhonesFetchTask().execute();
        showFragment(new BrandFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_prices) {
            showFragment(new PricesFragment());
        } else if (item.getItemId() == R.id.menu_brands) {
            showFragment(new BrandFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment content_frame held. commit only schedules the change,
        // so the new views exist only after the main looper has run.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Fills phones from the cached list; with none cached it stays empty.
     */
    private void readPhones() {
        // Cleared first, so a reread never doubles the entries.
        phones.clear();
        if (prefs.getString("phones", null) == null) return;
        try {
            // Expects an object whose "phones" array holds name, brand and price strings. A
            // missing key or a bad entry throws and stops the loop, keeping only the phones read
            // before it.
            JSONArray list = new JSONObject(prefs.getString("phones", null)).getJSONArray("phones");
            for (int i = 0; i < list.length(); i++) {
                JSONObject phone = list.getJSONObject(i);
                phones.add(new Phone(phone.getString("name"), phone.getString("brand"), phone.getString("price")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the phone list JSON; the body is returned only for HTTP 200, otherwise null.
     */
    class PhonesFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpURLConnection connection =
                        (HttpURLConnection) new URL("https://prices.example/phones").openConnection();
                // Any other status, such as 404, falls through to null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token. An empty body has no token and throws, and the
                    // catch turns that into null.
                    return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jString) {
            // A failed fetch leaves the cached list in place.
            if (jString != null) {
                try {
                    // The JSONObject is built while the arguments are evaluated, before apply(). A
                    // body that isn't JSON or lacks date_update therefore throws, and neither key
                    // is written.
                    prefs.edit().putString("phones", jString)
                            .putString("date_update", new JSONObject(jString).getString("date_update")).apply();
                    // Rereads the list from the preference just stored.
                    readPhones();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
