/*
 * Binds a list of phones to RecyclerView rows. onCreateViewHolder inflates item_phone and keeps
 * its name and price views in a PhoneHolder, and onBindViewHolder fills them from the phone at
 * that position.
 */
package com.altavia.mobile_prices_sy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows each phone's name and price in a row.
 */
public class MobileAdapter extends RecyclerView.Adapter<MobileAdapter.PhoneHolder> {
    private final ArrayList<Phone> phones;
    private final Context context;

    public MobileAdapter(ArrayList<Phone> phones, Context context) {
        // Keeps the given list itself, not a copy, so the rows follow changes to it once the
        // adapter is notified.
        this.phones = phones;
        this.context = context;
    }

    @Override
    public PhoneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        return new PhoneHolder(LayoutInflater.from(context).inflate(R.layout.item_phone, parent, false));
    }

    @Override
    public void onBindViewHolder(PhoneHolder holder, int position) {
        holder.name.setText(phones.get(position).getName());
        // The price string is shown as stored, with no thousands separators.
        holder.price.setText(phones.get(position).getPrice());
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    static class PhoneHolder extends RecyclerView.ViewHolder {
        TextView name, price;

        PhoneHolder(View view) {
            super(view);
            name = view.findViewById(R.id.phone_name);
            price = view.findViewById(R.id.phone_price);
        }
    }
}
