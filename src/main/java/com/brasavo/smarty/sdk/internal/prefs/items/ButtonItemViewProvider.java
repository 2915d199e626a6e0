/*
 * Shows a centred line of text from a DataProvider using the platform's stock single-line list
 * item layout. Its text view is cached in a holder kept as the row's tag.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ButtonItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public ButtonItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.BUTTON;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        ButtonItemViewHolder holder;
        if (convertView != null) {
            holder = (ButtonItemViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new ButtonItemViewHolder();
            holder.text = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
            // Centring is done only when the row is first inflated; recycled rows keep it, so each
            // later bind changes nothing but the text.
            holder.text.setGravity(Gravity.CENTER);
        }

        holder.text.setText(dataProvider.getText());

        return convertView;
    }

    private class ButtonItemViewHolder {
        TextView text;
    }

    public interface DataProvider {

        String getText();

    }

}
