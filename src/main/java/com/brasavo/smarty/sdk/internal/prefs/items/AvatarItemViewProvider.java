/*
 * Builds a list row showing an avatar image with a caption, filled from a DataProvider each time
 * the row is bound. A new row is inflated and its views are cached in a holder kept in the row's
 * tag; a recycled row reuses that holder. Tapping the avatar hands the row's context and the
 * caller's onDataSetChanged callback to the provider's onClick, so the provider can react and
 * signal a change.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

public class AvatarItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public AvatarItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.AVATAR;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        // Kept final so the click listener below can read the row's context when the tap happens.
        final View view;
        Context context = parent.getContext();
        ViewHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            view = convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_avatar, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.smarty__list_item_avatar__image);
            holder.text = convertView.findViewById(R.id.smarty__list_item_avatar__text);
            convertView.setTag(holder);
        }

        dataProvider.getAvatarResource().load(context).into(holder.image);
        // The listener is set on every bind, replacing the one from the row's earlier use, so a
        // tap always reports the onDataSetChanged passed in this call.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(view.getContext(), onDataSetChanged);
            }
        });
        holder.image.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        holder.text.setText(dataProvider.getText());

        return convertView;
    }

    private class ViewHolder {
        MaskedImageView image;
        TextView text;
    }

    public interface DataProvider {

        Resource getAvatarResource();

        Drawable getAvatarMaskDrawable();

        String getText();

        void onClick(Context context, Runnable onDataSetChanged);

    }

}
