/*
 * Shows a screen of brand logos plus the last-update date stored under "date_update". Tapping a
 * logo writes a lowercase brand key into MainActivity.selectedBrand and replaces the content frame
 * with a PhoneListFragment, which reads that field to filter its list. On Jelly Bean and later,
 * the tap first spins the logo and then shows the activity's interstitial if one is loaded. Below
 * that version it navigates at once.
 */
package com.altavia.mobile_prices_sy.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.altavia.mobile_prices_sy.MainActivity;
import com.altavia.mobile_prices_sy.R;

public class BrandFragment extends Fragment {

    ImageView nokiaImage, realmeImage, huaweiImage, xiaomiImage, appleImage, samsungImage;
    TextView lastUpdate;
    MainActivity activity;
    SharedPreferences prefs;

    /**
     * Maps a logo view id to a brand key; an id not listed leaves f null, so nothing happens.
     * PhoneListFragment keeps phones whose brand contains this key, so the keys must match the
     * stored brand text, including case.
     */
    private void selectBrand(int id) {
        Fragment f = null;
        switch (id) {
            case R.id.img_nokia:
                activity.selectedBrand = "nokia";
                f = new PhoneListFragment();
                break;
            case R.id.img_huawei:
                activity.selectedBrand = "huawei";
                f = new PhoneListFragment();
                break;
            case R.id.img_xiaomi:
                activity.selectedBrand = "xiaomi";
                f = new PhoneListFragment();
                break;
            case R.id.img_apple:
                activity.selectedBrand = "apple";
                f = new PhoneListFragment();
                break;
            case R.id.img_realme:
                activity.selectedBrand = "realme";
                f = new PhoneListFragment();
                break;
            case R.id.img_sansung:
                activity.selectedBrand = "samsung";
                f = new PhoneListFragment();
                break;
        }
        // Runs only when an id matched; a NullPointerException in the transaction is logged and
        // the current screen stays.
        if (f != null)
            try {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // The new fragment reads activity.selectedBrand when its view is created, so the
                // field must be set, as it is above, before this commit.
                fragmentTransaction.replace(R.id.content_frame, new PhoneListFragment());
                fragmentTransaction.commit();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        activity.setTitle(getString(R.string.app_name));
        prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        lastUpdate = view.findViewById(R.id.tv_lastupdate);
        // Left at its layout default when no date has been stored.
        if (prefs.getString("date_update", null) != null)
            lastUpdate.setText(prefs.getString("date_update", null));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // From API 16, the logo spins to 1000 degrees over 500 ms, and navigation plus the
                // interstitial run in the end action, after the spin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    view.animate().rotation(1000).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            selectBrand(view.getId());
                            // The interstitial is shown only when already loaded; the brand screen
                            // has been committed just before.
                            if (activity.interstitialAd.isLoaded()) {
                                activity.interstitialAd.show();
                            }
                        }
                    });
                else selectBrand(view.getId());
            }
        };
        // All six logos share one listener and are told apart by view id in selectBrand.
        xiaomiImage = view.findViewById(R.id.img_xiaomi);
        nokiaImage = view.findViewById(R.id.img_nokia);
        samsungImage = view.findViewById(R.id.img_sansung);
        realmeImage = view.findViewById(R.id.img_realme);
        appleImage = view.findViewById(R.id.img_apple);
        huaweiImage = view.findViewById(R.id.img_huawei);
        xiaomiImage.setOnClickListener(listener);
        nokiaImage.setOnClickListener(listener);
        samsungImage.setOnClickListener(listener);
        realmeImage.setOnClickListener(listener);
        appleImage.setOnClickListener(listener);
        huaweiImage.setOnClickListener(listener);
    }
}
