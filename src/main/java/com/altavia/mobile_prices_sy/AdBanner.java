/*
 * Fetches one ad as JSON from a remote endpoint, stores it in the default shared preferences under
 * "myads", and fills the given image, title and text views from it. The constructor starts
 * AdsFetchTask at once; when a non-null body arrives, its onPostExecute saves the body and then
 * calls showAd, which reads the JSON back from preferences. showAd starts AdImageTask to load the
 * picture and attaches one click listener that opens the Play Store or YouTube, depending on the
 * ad type. Within this class, showAd runs only after a successful fetch.
 */
package com.altavia.mobile_prices_sy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBanner {
    Context context;
     ImageView image;
     TextView title, text;
    /**
     * Shared with AdsFetchTask, which writes "myads" before calling showAd, which reads it back.
     */
    private SharedPreferences prefs;
    /**
     * The views must be non-null, since showAd writes to them without checks; the network request
     * is already running when the constructor returns.
     */
    public AdBanner(Context c, ImageView imageView, TextView title1, TextView text1) {
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        context = c;
        image = imageView;
        title = title1;
        text = text1;
        new AdsFetchTask().execute();
    }
    public void showAd(){
        // With no stored ad this is a no-op, so the views keep whatever they showed before.
        if(prefs.getString("myads",null)!=null) {
            try {
                // A missing title, text, url_img or ads_type key throws JSONException, caught
                // below; fields set earlier stay set, so a missing "text" still leaves the new
                // title in place.
                JSONObject ad =new JSONObject(prefs.getString("myads",null));
                View.OnClickListener listener =null;
                title.setText(ad.getString("title"));
                text.setText(ad.getString("text"));
                new AdImageTask(image).execute(ad.getString("url_img"));
                // Type 0 opens a store page and type 1 opens a video; for any other value the
                // listener stays null, so the three views get a null click listener.
                if (ad.getInt("ads_type")==0){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // "url" is read at click time from the captured JSON; here it is the
                            // app package id appended to the store URI.
                            String data = ad.getString("url");
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + data)));
                            } catch (android.content.ActivityNotFoundException e) {

                                // Used when no installed app handles the market: scheme; the same
                                // id goes into the web URL.
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + data)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                }else if (ad.getInt("ads_type")==1){
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String data = ad.getString("url");

                                // Here "url" is the video id, first tried through the vnd.youtube:
                                // scheme.
                                Intent inte = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + data));
                                try {context.startActivity(inte);

                                } catch (ActivityNotFoundException ex) {
                                    // Used when no app handles vnd.youtube:, as a plain watch URL.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://www.youtube.com/watch?v="+data));
                                    context.startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
                // One listener for all three views, so a tap anywhere on the banner does the same
                // thing.
                image.setOnClickListener(listener);
                text.setOnClickListener(listener);
                title.setOnClickListener(listener);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private class AdImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView image;
        public AdImageTask(ImageView image) {
            this.image = image;
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            String data = strings[0];
            // try-with-resources closes the stream; decodeStream returns null for data it cannot
            // decode.
            try (InputStream stream = new URL(data).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }catch (Exception e1){
                // Log.e needs a non-null message, and an exception may carry none.
                Log.e("Error", String.valueOf(e1.getMessage()));
                e1.printStackTrace();
            }
            // Null on any failure; onPostExecute passes it to the view unchanged.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            image.setImageBitmap(bitmap);
        }
    }
    class AdsFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            HttpURLConnection connection = null;
            try {
                url = new URL("https://ads.example/get_ads");
                connection = (HttpURLConnection) url.openConnection();
                // Only an HTTP 200 body is read; any other status falls through to return null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the lines are joined with no separator; JSON
                    // parses the same either way.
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
            // Null means failure, and onPostExecute then keeps the previously stored ad untouched.
            return null;
        }

        @Override
        protected void onPostExecute(String jString) {
            super.onPostExecute(jString);
            if (jString != null) {
                // Saved before showAd because showAd reads the ad from preferences rather than
                // from this string.
                prefs.edit().putString("myads", jString).apply();
                showAd();
            }
        }
    }
}
