/*
 * Builds a list row for a buddy from a DataProvider: an avatar with a mask background, a status
 * icon, the buddy's name and a status line. The row is inflated once and its four views are kept
 * in a holder in the row's tag, so recycled rows are only rebound. The row sets no click listener
 * and its provider has no click method, so any tap handling lies with the list that hosts it.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;

public class BuddyItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public BuddyItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.BUDDY;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        ViewHolder holder;
        Context context = parent.getContext();
        // A non-null convertView must come from this method's own layout, since its tag is cast
        // straight to ViewHolder without a check.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_buddy, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.smarty__list_item_buddy__avatar);
            holder.status = convertView.findViewById(R.id.smarty__list_item_buddy__status);
            holder.text = convertView.findViewById(R.id.smarty__list_item_buddy__text_name);
            holder.textStatus = convertView.findViewById(R.id.smarty__list_item_buddy__text_status);
            convertView.setTag(holder);
        }

        // Every field is rebound each time because a recycled row still shows the previous buddy
        // until it is overwritten.
        dataProvider.getAvatarResource().load(context).into(holder.avatar);
        holder.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        holder.status.setImageDrawable(dataProvider.getStatusDrawable());
        holder.text.setText(dataProvider.getName());
        holder.textStatus.setText(dataProvider.getStatusText());

        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        ImageView status;
        TextView text;
        TextView textStatus;
    }

    public interface DataProvider {

        Resource getAvatarResource();

        Drawable getAvatarMaskDrawable();

        Drawable getStatusDrawable();

        String getName();

        String getStatusText();

    }

}
