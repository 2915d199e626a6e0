/*
 * Supplies a list row made of a single text label whose text comes from a DataProvider. The row
 * layout is inflated once, and afterwards the row is reused. A view holder stored in the row's tag
 * caches the label, so rebinding a recycled row only resets its text.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

public class ActivityIndicatorItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public ActivityIndicatorItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.ACTIVITY_INDICATOR;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        // A non-null convertView must have been built by this method, because its tag is cast
        // straight to ViewHolder.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_activity_indicator, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.smarty__list_item_activity_indicator__text);
            convertView.setTag(holder);
        }

        holder.text.setText(dataProvider.getText());

        return convertView;
    }

    private class ViewHolder {
        TextView text;
    }

    public interface DataProvider {

        String getText();

    }

}
