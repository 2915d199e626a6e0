/*
 * Supplies a fixed horizontal divider row with no data to bind. A recycled convertView is returned
 * unchanged; otherwise the divider layout is inflated against the parent without being attached to
 * it.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasavo.smarty.sdk.R;

public class HorizontalLineItemViewProvider implements ItemViewProvider {

    @Override
    public Type getItemViewType() {
        return Type.HORIZONTAL_LINE;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        if (convertView != null) {
            return convertView;
        } else {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_horizontal_line, parent, false);
        }
    }

}
