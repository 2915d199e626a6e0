/*
 * Binds a settings-list row that shows a main text line and a subtext line, pulling both strings
 * from a DataProvider each time the row is bound. It inflates the layout only when no recycled
 * view is given, keeping the two TextViews in a holder stored as the view's tag. Because the
 * password flag is read on every bind, a change made through setPassword shows up on the next
 * bind.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

public class TextWithSubtextItemViewProvider implements ItemViewProvider {

    /**
     * Both getters are called on every bind and never cached, so the row always shows the
     * provider's current values.
     */
    public interface DataProvider {
        String getText();
        String getSubtext();
    }

    private boolean isPassword;
    private DataProvider dataProvider;

    public TextWithSubtextItemViewProvider(boolean isPassword, DataProvider dataProvider) {
        this.isPassword = isPassword;
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.TEXT_WITH_SUBTEXT;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable updateCallback) {
        Text2ItemViewHolder vh;
        // A non-null convertView is assumed to come from this same layout, so its tag holds a
        // Text2ItemViewHolder; any other tag would fail this cast.
        if (convertView != null) {
            // reuse view
            vh = (Text2ItemViewHolder)convertView.getTag();
        } else {
            // inflate new view
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.smarty_list_item_text_with_subtext,
                    parent, false);
            // store references in holder
            vh = new Text2ItemViewHolder();
            vh.textMain = convertView.findViewById(R.id.smarty__list_item_text_with_subtext__text);
            vh.textSub = convertView.findViewById(R.id.smarty__list_item_text_with_subtext__subtext);
            // set holder as view's tag
            convertView.setTag(vh);
        }

        // Both branches set the input type because a recycled row may still carry the other mode;
        // the password variation makes the subtext TextView show masked characters.
        if (isPassword) {
            vh.textSub.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            vh.textSub.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
        }

        // fill view with data
        vh.textMain.setText(dataProvider.getText());
        // Text is set after the input type so the subtext is shown in the mode just applied.
        vh.textSub.setText(dataProvider.getSubtext());

        return convertView;
    }

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean password) {
        isPassword = password;
    }

    /**
     * Caches the two TextViews so a recycled row skips the findViewById lookups.
     */
    private class Text2ItemViewHolder {
        TextView textMain;
        TextView textSub;
    }
}
