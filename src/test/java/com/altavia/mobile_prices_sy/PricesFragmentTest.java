/*
 * Checks PricesFragment opened from the menu. Fetched prices are shown and stored under the
 * "price" preference, and arrows compare fetched prices with cached ones. A failed fetch or a
 * missing network leads to dialogs, and formatPrice groups thousands. Each case sets the served
 * index.json and the cached preference before openPrices().
 */
package com.altavia.mobile_prices_sy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altavia.mobile_prices_sy.fragments.PricesFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PricesFragmentTest extends ServedAppTest {

    static String prices(int dollarBuy, int moneyArrow) {
        // Only dollar buy and m_arrow vary; the rest is fixed, so a test that changes one of them
        // sees its effect alone.
        return "{\"date\": \"2026-12-12\", \"dol_buy\": " + dollarBuy + ", \"dol_sell\": 4600, \"euro_buy\": 4900,"
                + " \"euro_sell\": 5000, \"m_buy\": 120, \"m_sell\": 125, \"gold\": 185000, \"m_arrow\": " + moneyArrow + "}";
    }

    static MainActivity openPrices() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_prices);
        // Lets the fragment commit and the inline fetch's result land before the checks.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean pointsUp(MainActivity activity, int id) {
        // The same constant state means the view shows ic_arrow_up, even though the two drawable
        // objects differ.
        return ((ImageView) activity.findViewById(id)).getDrawable().getConstantState()
                == activity.getDrawable(R.mipmap.ic_arrow_up).getConstantState();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void fetchedPricesAreShownWhenNothingIsCached() throws Exception {
        write("prices.example/index.json", prices(4500, 1));
        MainActivity activity = openPrices();
        assertEquals("Prices", activity.getTitle());
        assertEquals("2026-12-12", text(activity, R.id.tv_date));
        assertEquals("4500", text(activity, R.id.dol_buy));
        assertEquals("5000", text(activity, R.id.euro_sell));
        // Gold 185000 is shown grouped, while dollar 4500 above is shown as served.
        assertEquals("185,000", text(activity, R.id.main_gold21));
        assertEquals(activity.getString(R.string.done_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void higherDollarTurnsTheDollarArrowsUp() throws Exception {
        // Cached dollar buy is 4500 and fetched is 4600. The rise turns arrow1 and arrow2 up,
        // while arrow3 is not up with m_arrow set to 0.
        prefs().edit().putString("price", prices(4500, 1)).commit();
        write("prices.example/index.json", prices(4600, 0));
        MainActivity activity = openPrices();
        assertEquals("4600", text(activity, R.id.dol_buy));
        assertTrue(pointsUp(activity, R.id.arrow1));
        assertTrue(pointsUp(activity, R.id.arrow2));
        assertFalse(pointsUp(activity, R.id.arrow3));
    }

    @Test
    public void failedFetchWithNothingCachedOffersARetryAfterTheTimeout() {
        // No index.json is written and nothing is cached, so the fetch gets a 404 with no
        // fallback.
        MainActivity activity = openPrices();
        assertEquals(activity.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());
        // 7000 ms of main-looper time passes the wait before the retry dialog appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals(activity.getString(R.string.check_net), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The retry puts up a progress dialog that stays open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pricesFetchedAfterLeavingTheScreenAreStillStored() throws Exception {
        List<Runnable> fetches = new ArrayList<>();
        // Background work is collected instead of run, so the fetch completes only after the
        // fragment is replaced below.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        prefs().edit().putString("price", prices(4500, 1)).commit();
        write("prices.example/index.json", prices(4600, 1));
        MainActivity activity = openPrices();
        shadowOf(activity).clickMenuItem(R.id.menu_brands);
        shadowOf(getMainLooper()).idle();
        // Runs every collected fetch, the phone list and ad fetches included; idling then delivers
        // their results.
        for (Runnable fetch : fetches) fetch.run();
        shadowOf(getMainLooper()).idle();
        // The stored prices are the newer body, so storing doesn't need the prices screen to still
        // be shown.
        assertEquals(prices(4600, 1), prefs().getString("price", null));
    }

    @Test
    public void noNetworkShowsTheNoNetDialog() {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removes the default network, so only the network without info added below is left.
        connectivity.clearAllNetworks();
        // A network that has just gone away has no info left.
        connectivity.addNetwork(ShadowNetwork.newInstance(1), null);
        MainActivity activity = openPrices();
        assertEquals(activity.getString(R.string.no_net), dialogMessage());
    }

    @Test
    public void formatPriceSeparatesThousandsByLength() {
        PricesFragment fragment = new PricesFragment();
        // Commas are placed by digit count: 4 digits get one comma after the first digit, and 7
        // digits get two, as in 1,185,000.
        assertEquals("4,500", fragment.formatPrice("4500"));
        assertEquals("15,400", fragment.formatPrice("15400"));
        assertEquals("185,000", fragment.formatPrice("185000"));
        assertEquals("1,185,000", fragment.formatPrice("1185000"));
    }
}
