/*
 * Checks the ad banner that MainActivity starts. A served ad fills the title, text and image views
 * and is cached under the "myads" preference, and a tap on the title opens a target chosen by
 * ads_type. Without a served ad, the placeholders stay. Each test writes the ad JSON and image as
 * files before start(), so the activity's fetches find them.
 */
package com.altavia.mobile_prices_sy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdBannerTest extends ServedAppTest {

    void serveAd(int adsType) throws Exception {
        // The url value becomes an app id or a video id in the opened address, so the expected
        // URIs below end in com.store.
        write("ads.example/get_ads", "{\"title\": \"Phone store\", \"text\": \"New phones\", \"url_img\":"
                + " \"https://ads.example/ad.png\", \"ads_type\": " + adsType + ", \"url\": \"com.store\"}");
    }

    static Uri openedOnTap(MainActivity activity) {
        activity.findViewById(R.id.ad_title).performClick();
        // Returns the data of the intent the tap started. If the tap started nothing,
        // getNextStartedActivity returns null and this line throws.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void bannerShowsTheFetchedAdAndCachesIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 PNG, so the width of 7 checked below shows the image came from the served
        // bytes.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        write("ads.example/ad.png", png.toByteArray());
        serveAd(0);
        MainActivity activity = start();
        assertEquals("Phone store", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("New phones", ((TextView) activity.findViewById(R.id.ad_text)).getText().toString());
        ImageView image = activity.findViewById(R.id.ad_image);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The check matches the exact spacing of the served JSON, so the preference holds the body
        // as it was received.
        assertTrue(prefs().getString("myads", "").contains("\"url\": \"com.store\""));
    }

    @Test
    public void tapOpensTheTargetOfTheAdsType() throws Exception {
        serveAd(0);
        assertEquals(Uri.parse("market://details?id=com.store"), openedOnTap(start()));
        // Each start() builds a new activity, and that activity fetches the newly written ad.
        serveAd(1);
        assertEquals(Uri.parse("vnd.youtube:com.store"), openedOnTap(start()));
    }

    @Test
    public void tapOpensTheWebAddressWhenNoAppHandlesTheMarket() throws Exception {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.store");
        // With checkActivities on, starting an intent that no activity resolves fails. Only the
        // web intent is given a resolver, so the market intent can't open and the banner opens the
        // web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        serveAd(0);
        assertEquals(web, openedOnTap(start()));
    }

    @Test
    public void bannerKeepsItsPlaceholdersWithoutAnAd() {
        // Nothing is written, so the ad request gets a 404.
        MainActivity activity = start();
        assertEquals("Advertisement", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        assertTrue(((ImageView) activity.findViewById(R.id.ad_image)).getDrawable() instanceof ColorDrawable);
    }
}
