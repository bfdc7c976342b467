/*
 * Shows exchange and gold prices from a JSON document cached in preferences under "price", and
 * refreshes it from the network on each view creation. If a cached copy exists, it is drawn at
 * once and the refresh runs silently; otherwise a progress dialog appears, with a 7-second timeout
 * that falls back to a retry dialog. PricesFetchTask's result first goes through updateTrends,
 * which compares it with the cached copy and stores the arrow directions "arrow1" and "arrow3".
 * Only then is it saved as the new "price" and drawn by showStoredPrices. formatPrice adds comma
 * separators to the gold figure.
 */
package com.altavia.mobile_prices_sy.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.altavia.mobile_prices_sy.MainActivity;
import com.altavia.mobile_prices_sy.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PricesFragment extends Fragment {

    TextView dollarBuy, dollarSell, gold, moneyBuy, moneySell, euroBuy, euroSell, date;
    /**
     * arrow1View and arrow2View both follow the "arrow1" flag, and arrow3View follows "arrow3".
     */
    ImageView arrow1View, arrow2View, arrow3View;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    MainActivity activity;

    /**
     * The dialog cannot be dismissed except by its button; with retry set, pressing it runs
     * updatePrices again with a progress dialog.
     */
    private void showDialog(final Context context, String message, final Boolean retry) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.note));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (retry) {
                            updatePrices(true, context);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * makeDialog chooses between a visible refresh with timeout and a silent one; with no network,
     * only the notice dialog is shown and no request is made.
     */
    private void updatePrices(Boolean makeDialog,final Context context) {
        if (isNetworkAvailable(context)) {
            if (makeDialog) {
                progressDialog.setTitle("Wait ");
                progressDialog.setMessage("updating prices.. ");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Runs on the main thread after the delay; if the fetch finished first,
                // onPostExecute has dismissed the dialog, and this does nothing.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            Toast.makeText(getContext(), getString(R.string.check_net), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            // The retry dialog appears only when nothing is cached; otherwise the
                            // toast alone is enough, since cached prices are still shown.
                            if (prefs.getString("price", null) == null) {
                                showDialog(context, getString(R.string.check_net), true);
                            }
                        }
                    }
                };
                new Handler().postDelayed(r, 7000);
            }
            // The fetch starts whether or not a dialog is shown.
            new PricesFetchTask().execute();
        } else {
            String message;
            Boolean toRetry = false;

            // Both branches show the same no-network message, but retry is offered only when no
            // prices are cached.
            if (!isNetworkAvailable(context) && prefs.getString("price", null) != null) {
                message = getString(R.string.no_net);
            } else if (!isNetworkAvailable(context) && prefs.getString("price", null) == null) {
                message = getString(R.string.no_net);
                toRetry = true;
            } else {
                return;
            }
            showDialog(context, message, toRetry);
        }
    }
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Lollipop, true as soon as any network reports CONNECTED; false when there are no
        // networks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network network : networks) {
                networkInfo = connectivityManager.getNetworkInfo(network);
                // getNetworkInfo returns null for a network that has just gone away.
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            // Before Lollipop, only WIFI or MOBILE types count, and only when connected.
            for (NetworkInfo anInfo : connectivityManager.getAllNetworkInfo()) {
                if (anInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (anInfo.isConnected()) return true;
                if (anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (anInfo.isConnected()) return true;
            }
        }
        return false;
    }
    private void showStoredPrices(Context context) {

        try {
            // Callers reach this only with "price" stored; a missing key throws JSONException,
            // which stops the remaining views from being filled.
            JSONObject storedJSON = new JSONObject(prefs.getString("price", null));
            date.setText(storedJSON.getString("date"));
            dollarBuy.setText(String.valueOf(storedJSON.getInt("dol_buy")));
            dollarSell.setText(String.valueOf(storedJSON.getInt("dol_sell")));
            euroBuy.setText(String.valueOf(storedJSON.getInt("euro_buy")));
            euroSell.setText(String.valueOf(storedJSON.getInt("euro_sell")));
            moneyBuy.setText(String.valueOf(storedJSON.getInt("m_buy")));
            moneySell.setText(String.valueOf(storedJSON.getInt("m_sell")));
            // Only gold is run through formatPrice; for example, 1250000 shows as "1,250,000".
            gold.setText(formatPrice(String.valueOf(storedJSON.getInt("gold"))));
            // One flag drives both dollar arrows: true draws up, and false or unset draws down.
            if (prefs.getBoolean("arrow1", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    arrow1View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up, context.getTheme()));
                    arrow2View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up, context.getTheme()));
                } else {
                    arrow1View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up));
                    arrow2View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up));
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    arrow1View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down, context.getTheme()));
                    arrow2View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down, context.getTheme()));
                } else {
                    arrow1View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down));
                    arrow2View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down));
                }
            }
            if (prefs.getBoolean("arrow3", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    arrow3View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up, context.getTheme()));
                else arrow3View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    arrow3View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down, context.getTheme()));
                else arrow3View.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Compares the fetched dollar price with the stored one and saves the arrow directions
    private void updateTrends(String pricesFetched) {
        // Must run before the new body replaces "price", because the comparison is against the
        // previous cached copy.
        JSONObject fetchedJSON = null;
        int dollarTrend;
        try {
            fetchedJSON = new JSONObject(pricesFetched);
            // On the first fetch nothing is cached, so "arrow1" stays as it was, which reads as
            // down by default.
            if (prefs.getString("price", null) != null) {
                JSONObject storedJSON = new JSONObject(prefs.getString("price", null));
                // Example: fetched 15000 and stored 14800 give 200, so the arrow points up; a
                // difference of 0 keeps the previous direction.
                dollarTrend = fetchedJSON.getInt("dol_buy") - storedJSON.getInt("dol_buy");
                if (dollarTrend > 0)
                    prefs.edit().putBoolean("arrow1", true).apply();
                else if (dollarTrend < 0)
                    prefs.edit().putBoolean("arrow1", false).apply();
                else if (dollarTrend == 0)
                    prefs.edit().putBoolean("arrow1", prefs.getBoolean("arrow1", false)).apply();
            }
            // The server gives this direction directly: 1 means up, and any other value means
            // down.
            if (fetchedJSON.getInt("m_arrow") == 1)
                prefs.edit().putBoolean("arrow3", true).apply();
            else prefs.edit().putBoolean("arrow3", false).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dolar_gold, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        activity.setTitle(getString(R.string.title));
        prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        progressDialog = new ProgressDialog(getContext());
        dollarBuy = view.findViewById(R.id.dol_buy);
        dollarSell = view.findViewById(R.id.dol_sell);
        moneyBuy = view.findViewById(R.id.m_buy);
        moneySell = view.findViewById(R.id.m_sell);
        euroBuy = view.findViewById(R.id.euro_buy);
        euroSell = view.findViewById(R.id.euro_sell);
        gold = view.findViewById(R.id.main_gold21);
        date = view.findViewById(R.id.tv_date);
        arrow1View = view.findViewById(R.id.arrow1);
        arrow2View = view.findViewById(R.id.arrow2);
        arrow3View = view.findViewById(R.id.arrow3);
        // A visible refresh is needed only when there is nothing cached to show yet.
        Boolean update = true;
        if (prefs.getString("price", null) != null) {
            showStoredPrices(view.getContext());
            update = false;
        }
        // Always refreshes; with cached data, this is the silent path without a progress dialog.
        updatePrices(update, getContext());
    }

    // Inserts a thousands separator according to the number of digits
    public String formatPrice(String price) {
        // Lengths 4 to 6 get one comma; longer strings recurse on all but the last three digits,
        // so "1234567" becomes formatPrice("1234") + ",567" = "1,234,567", and strings shorter
        // than 4 return unchanged.
        String formatted;
        if (price.length() == 4)
            formatted = price.substring(0, 1) + "," + price.substring(1);
        else if (price.length() == 5)
            formatted = price.substring(0, 2) + "," + price.substring(2);
        else if (price.length() == 6)
            formatted = price.substring(0, 3) + "," + price.substring(3);
        else formatted = price.length() < 4 ? price
                : formatPrice(price.substring(0, price.length() - 3)) + "," + price.substring(price.length() - 3);
        return formatted;

    }
    class PricesFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            HttpURLConnection connection = null;
            try {
                url = new URL("https://prices.example/");
                connection = (HttpURLConnection) url.openConnection();
                // Only an HTTP 200 body is used; any other status or exception returns null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    return stringBuilder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jString) {
            super.onPostExecute(jString);
            if (jString != null) {
                // Trends come first because updateTrends reads the old cached price that the next
                // line overwrites.
                updateTrends(jString);
                prefs.edit().putString("price", jString).apply();
                // Once the user has left this screen there is nothing left to redraw.
                if (!isAdded()) return;
                // With no dialog showing, this was a silent refresh or the timeout already fired;
                // the redraw happens only if the activity title still matches this screen's title.
                if (!progressDialog.isShowing()) {
                    if (getString(R.string.title).contains(activity.getTitle())) {
                        showStoredPrices(getContext());
                    }
                } else {
                    // The dialog is still up, so this is the visible refresh: dismissing it also
                    // makes the pending timeout runnable do nothing.
                    progressDialog.dismiss();
                    showStoredPrices(getContext());
                    Toast.makeText(getContext(), getString(R.string.done_updated), Toast.LENGTH_SHORT).show();
                }
            } else if (isAdded()) {
                Toast.makeText(getContext(), getString(R.string.check_net), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
