/*
 * Lists the phones of the brand chosen on the brand screen. It copies the matching entries from
 * MainActivity's shared phones list into its own list and shows them in a vertical RecyclerView
 * through MobileAdapter.
 */
package com.altavia.mobile_prices_sy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altavia.mobile_prices_sy.MainActivity;
import com.altavia.mobile_prices_sy.MobileAdapter;
import com.altavia.mobile_prices_sy.Phone;
import com.altavia.mobile_prices_sy.R;

import java.util.ArrayList;

public class PhoneListFragment extends Fragment {
    ArrayList<Phone> phones;
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        // The title is the raw brand key, such as "nokia".
        activity.setTitle(activity.selectedBrand);
        phones = new ArrayList<>();
        for (int i = 0; i < activity.phones.size(); i++) {
            // Case-sensitive substring match: a brand of "samsung galaxy" matches "samsung", but
            // "Samsung" does not; if nothing matches, the adapter gets an empty list.
            if (activity.phones.get(i).getBrand().contains(activity.selectedBrand)) {
                phones.add(activity.phones.get(i));
            }
        }
        RecyclerView r = view.findViewById(R.id.recyclerView);
        r.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter receives this filtered copy, not the activity's full list.
        MobileAdapter mobileAdapter = new MobileAdapter(phones, view.getContext());
        r.setVerticalScrollBarEnabled(true);
        r.setAdapter(mobileAdapter);
    }
}
