/*
 * List adapter for PreferencesItem rows: each row's view comes from its ItemViewProvider, views
 * are recycled per ItemViewProvider.Type, and a row taps through only while its item is enabled.
 */
package com.brasavo.smarty.sdk.internal.prefs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brasavo.smarty.sdk.internal.prefs.items.ItemViewProvider;

import java.util.List;

public class PreferencesArrayAdapter extends ArrayAdapter<PreferencesItem> {

    public PreferencesArrayAdapter(Context context, List<PreferencesItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getViewProvider().getItemView(position, convertView, parent, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return ItemViewProvider.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewProvider().getItemViewType().ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
