/*
 * Builds a list row holding one button whose label, enabled state and tap action come from a
 * DataProvider. The button is cached in a holder kept as the row's tag, so recycled rows only need
 * rebinding.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brasavo.smarty.sdk.R;

public class Button2ItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public Button2ItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.BUTTON2;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        Button2ItemViewHolder holder;
        if (convertView != null) {
            holder = (Button2ItemViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_button2, parent, false);
            holder = new Button2ItemViewHolder();
            holder.buttonMain = convertView.findViewById(R.id.smarty__list_item_button2__button);
            convertView.setTag(holder);
        }

        // Enabled state is set on every bind because a recycled row may still carry the state of a
        // different item.
        holder.buttonMain.setEnabled(dataProvider.isEnabled());
        holder.buttonMain.setText(dataProvider.getText());
        // The tap passes the button's own context to the provider; unlike the avatar and leader
        // rows, no onDataSetChanged callback is forwarded.
        holder.buttonMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(v.getContext());
            }
        });

        return convertView;
    }

    private class Button2ItemViewHolder {
        Button buttonMain;
    }

    public interface DataProvider {

        boolean isEnabled();

        String getText();

        void onClick(Context context);

    }

}
