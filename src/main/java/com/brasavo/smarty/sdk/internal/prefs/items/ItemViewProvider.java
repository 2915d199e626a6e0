/*
 * Renders one kind of preference row. PreferencesArrayAdapter asks every row's provider for its
 * view and recycles views by Type, so a provider only gets back a convertView it built itself.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.View;
import android.view.ViewGroup;

public interface ItemViewProvider {

    Type getItemViewType();

    /**
     * onDataSetChanged redraws the list, for rows whose clicks change the data they show.
     */
    View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged);

    enum Type {
        ACTIVITY_INDICATOR,
        AVATAR,
        BUDDY,
        BUTTON,
        BUTTON2,
        HORIZONTAL_LINE,
        IMAGE_TEXT_WITH_SUBTEXT,
        LEADER,
        MATCH_HISTORY,
        TEXT_WITH_SUBTEXT,
        USER_INFO
    }
}
