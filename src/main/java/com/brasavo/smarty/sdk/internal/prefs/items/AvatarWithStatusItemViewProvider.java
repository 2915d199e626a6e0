/*
 * Builds a list row with an avatar, a status icon and a caption, all taken from a DataProvider.
 * New rows are inflated and their three views are cached in a holder stored as the row's tag;
 * recycled rows reuse the holder and are simply rebound. Only the avatar is clickable: a tap
 * forwards the row's context and the caller's onDataSetChanged to the provider.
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
import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

public class AvatarWithStatusItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public AvatarWithStatusItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.AVATAR;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        final View view;
        Context context = parent.getContext();
        ViewHolder holder;
        // A recycled convertView is taken to carry this provider's ViewHolder in its tag; the cast
        // fails for a view whose tag holds any other class.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            view = convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_avatar_with_status, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.smarty__list_item_avatar_with_status__image);
            holder.status = convertView.findViewById(R.id.smarty__list_item_avatar_with_status__status);
            holder.text = convertView.findViewById(R.id.smarty__list_item_avatar_with_status__text);
            convertView.setTag(holder);
        }

        // The avatar, its mask background, the status icon and the caption are all replaced on
        // each bind, so nothing from the row's earlier use stays visible.
        dataProvider.getAvatarResource().load(context).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(view.getContext(), onDataSetChanged);
            }
        });
        holder.image.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        holder.status.setImageDrawable(dataProvider.getStatusDrawable());
        holder.text.setText(dataProvider.getText());

        return convertView;
    }

    private class ViewHolder {
        MaskedImageView image;
        ImageView status;
        TextView text;
    }

    public interface DataProvider {

        Resource getAvatarResource();

        Drawable getAvatarMaskDrawable();

        Drawable getStatusDrawable();

        String getText();

        void onClick(Context context, Runnable onDataSetChanged);

    }

}
