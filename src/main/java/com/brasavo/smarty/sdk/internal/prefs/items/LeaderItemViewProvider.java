/*
 * Builds a leaderboard row showing a rank, an avatar, a name and a score read from a DataProvider,
 * with bold text for the highlighted entry. The rank is shown either as a locale-formatted number
 * or, when the provider says it is a percentage, through the localized top-rank string resource.
 * Views are cached in a holder stored as the row's tag. A tap anywhere on the row forwards its
 * context and the caller's onDataSetChanged to the provider.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;

import java.text.NumberFormat;

public class LeaderItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public LeaderItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.LEADER;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        final View view;
        Context context = parent.getContext();
        ViewHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            view = convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_leader, parent, false);
            holder = new ViewHolder();
            holder.rank = view.findViewById(R.id.smarty__list_item_leader__text_rank);
            holder.avatar = view.findViewById(R.id.smarty__list_item_leader__image_avatar);
            holder.name = view.findViewById(R.id.smarty__list_item_leader__text_name);
            holder.score = view.findViewById(R.id.smarty__list_item_leader__text_score);
            view.setTag(holder);
        }

        // The whole row is clickable here rather than a single child, and the listener is replaced
        // on every bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(v.getContext(), onDataSetChanged);
            }
        });

        // Each of the three labels gets its style set explicitly, bold or normal, so a recycled
        // row that showed a highlighted entry goes back to normal.
        holder.rank.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        holder.score.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);

        if (!dataProvider.isRankInPercent()) {
            // NumberFormat uses the default locale, so a rank of 12345 shows as 12,345 in an
            // English locale.
            holder.rank.setText(NumberFormat.getInstance().format(dataProvider.getRank()));
        } else {
            // The rank integer is passed as the format argument of the localized string resource.
            holder.rank.setText(view.getContext().getString(R.string.smarty__leaderboard__text_rank_top, dataProvider.getRank()));
        }

        dataProvider.getAvatarResource().load(context).into(holder.avatar);
        holder.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        holder.name.setText(dataProvider.getName());
        holder.score.setText(NumberFormat.getInstance().format(dataProvider.getScore()));

        return convertView;
    }

    private class ViewHolder {
        TextView rank;
        ImageView avatar;
        TextView name;
        TextView score;
    }

    public interface DataProvider {

        boolean isHighlighted();

        boolean isRankInPercent();

        int getRank();

        Resource getAvatarResource();

        Drawable getAvatarMaskDrawable();

        String getName();

        long getScore();

        void onClick(Context context, Runnable onDataSetChanged);

    }

}
