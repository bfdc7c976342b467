/*
 * Checks the brands flow against a served phone list. The start screen shows six brand images, and
 * the brands screen shows the list's date_update. A brand tap lists only that brand's phones, in
 * list order, and shows the interstitial. A failed fetch falls back to the cached list.
 */
package com.altavia.mobile_prices_sy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends ServedAppTest {
    /**
     * Two samsung phones and one xiaomi phone, so a brand tap can be checked for filtering and for
     * keeping the list order.
     */
    static final String PHONES = "{\"date_update\": \"2026-12-01\", \"phones\": ["
            + "{\"name\": \"Galaxy A15\", \"brand\": \"samsung\", \"price\": \"1950000\"},"
            + "{\"name\": \"Redmi 13C\", \"brand\": \"xiaomi\", \"price\": \"1600000\"},"
            + "{\"name\": \"Galaxy S24\", \"brand\": \"samsung\", \"price\": \"9800000\"}]}";

    /** Taps a brand, lets its spin end, and returns the listed rows as "name price". */
    static List<String> listedAfterTap(MainActivity activity, int brandImage) {
        activity.findViewById(brandImage).performClick();
        // One second of main-looper time lets the tap's spin finish before the rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // Reads only the rows laid out as children, which covers these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.phone_name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.phone_price)).getText());
        }
        return rows;
    }

    @Test
    public void startsOnTheBrandsScreen() {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        for (int id : new int[] {R.id.img_nokia, R.id.img_huawei, R.id.img_xiaomi, R.id.img_apple,
                R.id.img_realme, R.id.img_sansung}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void brandsScreenShowsTheFetchedUpdateDate() throws Exception {
        write("prices.example/phones", PHONES);
        MainActivity activity = start();
        // Reopening the brands screen builds it again after the fetch has stored date_update.
        shadowOf(activity).clickMenuItem(R.id.menu_brands);
        shadowOf(getMainLooper()).idle();
        assertEquals("2026-12-01", ((TextView) activity.findViewById(R.id.tv_lastupdate)).getText().toString());
    }

    @Test
    public void brandTapListsItsPhonesAndShowsTheInterstitial() throws Exception {
        write("prices.example/phones", PHONES);
        MainActivity activity = start();
        assertTrue(activity.interstitialAd.isLoaded());
        assertEquals(List.of("Galaxy A15 1950000", "Galaxy S24 9800000"), listedAfterTap(activity, R.id.img_sansung));
        assertEquals("samsung", activity.getTitle());
        // The ad is loaded before the tap and not after it, which shows the tap called show();
        // show() clears the loaded flag.
        assertFalse(activity.interstitialAd.isLoaded());
    }

    @Test
    public void failedFetchKeepsTheCachedPhones() {
        // commit() writes at once, before start() reads the cache. No phone list file is served,
        // so the fetch gets a 404 and returns null.
        prefs().edit().putString("phones", PHONES).commit();
        assertEquals(List.of("Redmi 13C 1600000"), listedAfterTap(start(), R.id.img_xiaomi));
    }
}
