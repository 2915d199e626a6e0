/*
 * Binds a settings-list row showing a user's avatar, status icon and two text lines, reading all
 * values from a DataProvider on every bind. When the caller passes a recycled view it reuses the
 * ViewHolder stored in that view's tag. Otherwise it inflates the user-info layout and caches its
 * child views. Nothing is cached between binds, so the row always reflects the provider's current
 * state.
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

public class UserInfoItemViewProvider implements ItemViewProvider {

    /**
     * Each getter is called once per bind; getAvatarResource must be non-null, because its result
     * is dereferenced directly to load the avatar.
     */
    public interface DataProvider {
        Resource getAvatarResource();
        Drawable getAvatarMaskDrawable();
        Drawable getStatusDrawable();
        String getDisplayName();
        String getName();
    }

    private DataProvider dataProvider;

    public UserInfoItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.USER_INFO;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable updateCallback) {
        // The parent's context is used both for inflation and for loading the avatar resource.
        final Context context = parent.getContext();
        ViewHolder vh;
        // A recycled convertView must carry the ViewHolder set below as its tag, or the cast
        // fails.
        if (convertView != null) {
            // reuse view
            vh = (ViewHolder)convertView.getTag();
        } else {
            // inflate new view
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.smarty_list_item_user_info,
                    parent, false);
            // store references in holder
            vh = new ViewHolder();
            vh.avatar = convertView.findViewById(R.id.smarty__list_item_user_info__avatar);
            vh.status = convertView.findViewById(R.id.smarty__list_item_user_info__status);
            vh.text = convertView.findViewById(R.id.smarty__list_item_user_info__text_name);
            vh.textStatus = convertView.findViewById(R.id.smarty__list_item_user_info__text_status);
            // set holder as view's tag
            convertView.setTag(vh);
        }

        // fill view with data

        dataProvider.getAvatarResource().load(context).into(vh.avatar);

        // The avatar image is loaded first, then the mask drawable is set as the avatar view's
        // background.
        vh.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        vh.status.setImageDrawable(dataProvider.getStatusDrawable());
        vh.text.setText(dataProvider.getDisplayName());
        // The second text view is named textStatus but is filled with getName(), while the first
        // shows getDisplayName().
        vh.textStatus.setText(dataProvider.getName());

        return convertView;
    }

    private class ViewHolder {
        MaskedImageView avatar;
        ImageView status;
        TextView text;
        TextView textStatus;
    }

}
