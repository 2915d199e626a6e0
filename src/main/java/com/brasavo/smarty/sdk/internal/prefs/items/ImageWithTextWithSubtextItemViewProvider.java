/*
 * Builds a list row with an image, a main text, a subtext and a button, all taken from a
 * DataProvider, and can show the subtext masked as a password. The isPassword flag chosen at
 * construction can be changed later through the setter and is read on every bind, so a change
 * takes effect the next time the list rebinds the row. Views are cached in a holder stored as the
 * row's tag. The button's tap forwards the row's context and the caller's onDataSetChanged to the
 * provider.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

public class ImageWithTextWithSubtextItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    /**
     * Read on every bind; changing it leaves rows already on screen as they are until they are
     * bound again.
     */
    private boolean isPassword;

    public ImageWithTextWithSubtextItemViewProvider(boolean isPassword, DataProvider dataProvider) {
        this.isPassword = isPassword;
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.IMAGE_TEXT_WITH_SUBTEXT;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        final View view;
        Text2ItemViewHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (Text2ItemViewHolder) convertView.getTag();
        } else {
            view = convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_image_with_text_with_subtext, parent, false);
            holder = new Text2ItemViewHolder();
            holder.image = convertView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__image);
            holder.textMain = convertView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__text);
            holder.textSub = convertView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__subtext);
            holder.button = convertView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button);
            convertView.setTag(holder);
        }

        // Both branches set the input type because a recycled row may carry the other setting from
        // an earlier bind. The password variation makes the TextView show its text as masked
        // characters.
        if (isPassword) {
            holder.textSub.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            holder.textSub.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        holder.image.setImageDrawable(dataProvider.getImageDrawable());
        holder.textMain.setText(dataProvider.getText());
        holder.textSub.setText(dataProvider.getSubtext());
        holder.button.setText(dataProvider.getButtonText());
        // A new listener is set on every bind, so taps report the onDataSetChanged from the latest
        // call.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(view.getContext(), onDataSetChanged);
            }
        });

        return convertView;
    }

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean password) {
        isPassword = password;
    }

    private class Text2ItemViewHolder {
        ImageView image;
        TextView textMain;
        TextView textSub;
        Button button;
    }

    public interface DataProvider {

        Drawable getImageDrawable();

        String getText();

        String getSubtext();

        String getButtonText();

        void onClick(Context context, Runnable onDataSetChanged);

    }

}
