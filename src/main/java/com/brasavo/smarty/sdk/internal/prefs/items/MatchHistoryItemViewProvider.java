/*
 * Builds a match history row showing the match date, one sub-row per player and the match
 * duration, with even and odd rows on alternating backgrounds. Player sub-rows live in a
 * LinearLayout inside the row and are reused across binds: existing children are rebound, missing
 * ones are inflated and added, and spare ones are hidden. Each player sub-row keeps its own holder
 * in its tag. A tap on a sub-row reports the player's index and the caller's onDataSetChanged to
 * the provider. Player data comes as plain PlayerItem values from the provider.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchHistoryItemViewProvider implements ItemViewProvider {

    private static final Logger logger = LoggerFactory.getLogger(MatchHistoryItemViewProvider.class);

    private DataProvider dataProvider;

    public MatchHistoryItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.MATCH_HISTORY;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        ViewHolder holder;
        Context context = parent.getContext();
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.smarty_list_item_match, parent, false);
            holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.smarty__list_item_match__text_date);
            holder.playersContainer = convertView.findViewById(R.id.smarty__list_item_match__container_players);
            holder.duration = convertView.findViewById(R.id.smarty__list_item_match__text_duration);
            convertView.setTag(holder);
        }

        // Row background
        convertView.setBackground(position % 2 == 0
                ? AndroidUtils.getDrawable(context, R.drawable.smarty_listview_bg_even, context.getTheme())
                : AndroidUtils.getDrawable(context, R.drawable.smarty_listview_bg_odd, context.getTheme()));

        // Date
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
        // The date uses medium date and time styles in the default locale and is formatted fresh
        // on each bind.
        holder.date.setText(dateTimeInstance.format((dataProvider.getMatchDate())));

        // Players views
        List<PlayerItem> players = dataProvider.getPlayers();
        // The child count is fixed before the loop, so children appended inside the loop fall past
        // it and never take the rebind branch.
        int existViewsCount = holder.playersContainer.getChildCount();
        // The loop runs to the larger of the player count and the child count. With 3 players and
        // 5 children, indices 0 to 2 are rebound and shown, and 3 and 4 are set GONE. With 4
        // players and 2 children, 0 and 1 are rebound, and 2 and 3 are inflated and added.
        // Children are never removed, so the container keeps as many as the largest match bound to
        // it.
        for (int i = 0; i < Math.max(players.size(), existViewsCount); i++) {
            if (i < players.size()) {
                PlayerItem player = players.get(i);

                if (i < existViewsCount) {
                    View child = holder.playersContainer.getChildAt(i);

                    child = getPlayerRowView(i, player, child, holder.playersContainer, dataProvider, onDataSetChanged);
                    // Visibility is reset because this child may have been hidden while the row
                    // showed a match with fewer players.
                    child.setVisibility(View.VISIBLE);
                } else {
                    View child = getPlayerRowView(i, player, null, holder.playersContainer, dataProvider, onDataSetChanged);
                    holder.playersContainer.addView(child);
                    child.setVisibility(View.VISIBLE);
                }
            } else {
                if (i < existViewsCount) {
                    View child = holder.playersContainer.getChildAt(i);
                    // GONE rather than INVISIBLE, so hidden sub-rows take no space in the
                    // container.
                    child.setVisibility(View.GONE);
                }
            }
        }

        // Duration
        String formatPattern = "%s %s %s";
        // The label, the locale-formatted seconds and the seconds abbreviation are joined with
        // single spaces. Locale.US only governs the pattern; the number itself follows the default
        // locale through NumberFormat.
        String durationText = String.format(Locale.US, formatPattern,
                context.getString(R.string.smarty__match_history__text_duration),
                NumberFormat.getInstance().format(dataProvider.getDuration()),
                context.getString(R.string.smarty__common__text_abbreviation_second));
        holder.duration.setText(durationText);

        return convertView;
    }

    /**
     * Binds one player's sub-row, inflating it when convertView is null. idx is the player's
     * position in the provider's list and is what a tap reports to onPlayerItemClick, so it must
     * match the order of getPlayers.
     */
    public View getPlayerRowView(final int idx, PlayerItem player, View convertView, ViewGroup parent, final DataProvider dataProvider, final Runnable onDataSetChanged) {
        final View rowView;
        Context context = parent.getContext();
        PlayerViewHolder holder;
        if (convertView != null) {
            rowView = convertView;
            holder = (PlayerViewHolder) convertView.getTag();
        } else {
            rowView = convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_match_player, parent, false);
            holder = new PlayerViewHolder();
            holder.avatar = rowView.findViewById(R.id.smarty__list_item_match_player__image_avatar);
            holder.displayName = rowView.findViewById(R.id.smarty__list_item_match_player__text_display_name);
            holder.winnerFlag = rowView.findViewById(R.id.smarty__list_item_match_player__image_winner_flag);
            holder.score = rowView.findViewById(R.id.smarty__list_item_match_player__text_score);
            rowView.setTag(holder);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onPlayerItemClick(rowView.getContext(), idx, onDataSetChanged);
            }
        });
        player.avatar.load(context).into(holder.avatar);
        holder.avatar.setBackgroundDrawable(player.avatarMask);
        holder.displayName.setText(player.displayName);
        // INVISIBLE rather than GONE keeps the flag's space in the layout for players who did not
        // win.
        holder.winnerFlag.setVisibility(player.winner ? View.VISIBLE : View.INVISIBLE);
        holder.score.setText(NumberFormat.getInstance().format(player.score));

        return rowView;
    }

    private class ViewHolder {
        TextView date;
        LinearLayout playersContainer;
        TextView duration;
    }

    private class PlayerViewHolder {
        ImageView avatar;
        TextView displayName;
        ImageView winnerFlag;
        TextView score;
    }

    public interface DataProvider {

        Timestamp getMatchDate();

        List<PlayerItem> getPlayers();

        Integer getDuration();

        void onPlayerItemClick(Context context, int idx, Runnable onDataSetChanged);

    }

    /**
     * Plain data for one player sub-row; all fields are public and are read directly by
     * getPlayerRowView.
     */
    public static class PlayerItem {

        public Resource avatar;
        public String displayName;
        public boolean winner;
        public long score;
        public Drawable avatarMask;

    }

}
