/*
 * Shows a leaderboard summary, with the top places and the entries around the current user, inside
 * a child RequestResultFragment. onCreateView reads the identifier and summary type from the
 * arguments and adds that child once, giving it a LeaderboardSummaryImplementation. The child
 * calls performRequest to fetch the summary and then presentResult to fill its adapter.
 * presentResult first sends a local broadcast with the summary title, then adds one row per
 * leader, with a line row wherever the result marks a gap.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.HorizontalLineItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.LeaderItemViewProvider;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for displaying list of leaders (in podium and user surrounding in a leaderboard).
 */
public class LeaderboardSummaryFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(LeaderboardSummaryFragment.class);

    /**
     * Broadcast action to notify leaderboard summary data is ready.
     */
    static final String BROADCAST_READY = LeaderboardSummaryFragment.class.getCanonicalName() + ".Ready";

    /**
     * Extra element for broadcast action {@link #BROADCAST_READY}.
     * Holds the title of the leaderboard summary.
     */
    static final String BROADCAST_READY_EXTRA_TITLE = "Title";

    /**
     * Tag of the child RequestResultFragment, used both to find an existing child and to add a new
     * one under this name.
     */
    private static final String FRAGMENT_TAG_REQUEST_RESULT = "RequestResultFragmentTag";

    /**
     * Argument for passing a leaderboard identifier.
     * Type of value is {@link java.lang.String}.
     */
    public static final String ARG_LEADERBOARD_IDENTIFIER = "LeaderboardIdentifier";

    /**
     * Argument for passing a leaderboard summary type.
     * Type of value is {@link LeaderboardSummaryType}.
     */
    public static final String ARG_LEADERBOARD_SUMMARY_TYPE = "LeaderboardSummaryType";

    /**
     * Number of top entries requested; SURROUNDING_SIZE is the count requested around the user.
     * Both go straight into getLeaderboardSummary.
     */
    static final int PODIUM_SIZE = 3;
    static final int SURROUNDING_SIZE = 3;

    /**
     * Returns an instance of the fragment set with the provided leader board data.
     *
     * @param leaderboardIdentifier identifier of the leaderboard that result is requested for
     * @param leaderboardSummaryType see {@link LeaderboardSummaryType} for available types
     * @return an instance of the leaderboard summary fragment
     */
    public static LeaderboardSummaryFragment newInstance(String leaderboardIdentifier,
            LeaderboardSummaryType leaderboardSummaryType) {
        // The summary type is stored as a Serializable, so onCreateView must read it back with
        // getSerializable and a cast.
        Bundle arguments = new Bundle();
        arguments.putString(ARG_LEADERBOARD_IDENTIFIER, leaderboardIdentifier);
        arguments.putSerializable(ARG_LEADERBOARD_SUMMARY_TYPE, leaderboardSummaryType);
        LeaderboardSummaryFragment fragment = new LeaderboardSummaryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smarty_fragment_leaderboard_summary, container, false);

        String leaderboardIdentifier = null;
        LeaderboardSummaryType leaderboardSummaryType = null;
        // Assumes the fragment was built through newInstance or given arguments some other way. A
        // missing key is only logged, and the null value is still passed on to the request.
        Bundle arguments = getArguments();
        if (arguments.containsKey(ARG_LEADERBOARD_IDENTIFIER)) {
            leaderboardIdentifier = arguments.getString(ARG_LEADERBOARD_IDENTIFIER);
            logger.debug("Arg: leaderboardIdentifier: {}", leaderboardIdentifier);
        } else {
            logger.error("Leaderboard identifier is missing.");
        }
        if (arguments.containsKey(ARG_LEADERBOARD_SUMMARY_TYPE)) {
            leaderboardSummaryType = (LeaderboardSummaryType)arguments.getSerializable(ARG_LEADERBOARD_SUMMARY_TYPE);
            logger.debug("Args: leaderboardSummaryType: {}", leaderboardSummaryType);
        } else {
            logger.error("Leaderboard summary type is missing.");
        }

        // The child fragment manager restores its children after recreation, so a child is added
        // only when none with this tag exists yet. Without this check, a rotation would stack a
        // second result list on the first.
        if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {
            RequestResultFragment requestResultFragment = RequestResultFragment.newInstance(
                    new Bundle(),
                    R.string.smarty__common__text_no_results,
                    new LeaderboardSummaryImplementation(
                            leaderboardIdentifier,
                            leaderboardSummaryType
                    )
            );
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(
                    R.id.smarty__fragment_leaderboard_summary__content,
                    requestResultFragment,
                    FRAGMENT_TAG_REQUEST_RESULT
            );
            fragmentTransaction.commit();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adapter between RequestResultFragment and the leaderboard manager: it holds the two
     * arguments and turns a LeaderboardSummary into adapter rows.
     */
    private static class LeaderboardSummaryImplementation implements RequestResultFragment.Implementation<LeaderboardSummary> {

        private final String leaderboardIdentifier;
        private final LeaderboardSummaryType leaderboardSummaryType;

        public LeaderboardSummaryImplementation(String leaderboardIdentifier, LeaderboardSummaryType leaderboardSummaryType) {
            this.leaderboardIdentifier = leaderboardIdentifier;
            this.leaderboardSummaryType = leaderboardSummaryType;
        }

        @Override
        public PendingResult<LeaderboardSummary> performRequest(Smarty smarty, int page, int limit, Bundle savedState) {
            // page, limit and savedState are ignored, so every call asks for the same fixed
            // summary. The device's language code is sent along with it.
            return smarty.getLeaderboardManager().getLeaderboardSummary(
                    leaderboardIdentifier,
                    PODIUM_SIZE,
                    SURROUNDING_SIZE,
                    leaderboardSummaryType,
                    Locale.getDefault().getLanguage()
            );
        }

        @Override
        public void presentResult(
                Smarty smarty,
                LeaderboardSummary result,
                PreferencesArrayAdapter adapter,
                RequestResultFragment.Listener requestResultFragmentListener
        ) {
            // Broadcast READY event with leaderboard summary title
            {
                // Sent before any rows are added, so listeners get the title as soon as the data
                // arrives. It goes through LocalBroadcastManager and stays inside this app
                // process.
                Intent intent = new Intent();
                intent.setAction(BROADCAST_READY);
                intent.putExtra(BROADCAST_READY_EXTRA_TITLE, result.getTitle());
                LocalBroadcastManager.getInstance(adapter.getContext()).sendBroadcast(intent);
            }

            // Present data to the user
            for (int i = 0; i < result.getLeaders().size(); ++i) {
                // A gap row goes before the leader whose index equals the gap index. For example,
                // with 6 leaders and a gap index of 3, the rows are leaders 0 to 2, a line, then
                // leaders 3 to 5. A null gap index adds no line.
                if (result.getGapIndex() != null && result.getGapIndex().equals(i)) {
                    adapter.add(createGapItem());
                }
                // At most one row is highlighted, the one at the myself index; a null index
                // highlights none.
                boolean isMyself = result.getMyselfIndex() != null && result.getMyselfIndex().equals(i);
                adapter.add(createLeaderItem(
                        smarty,
                        adapter,
                        adapter.getContext(),
                        result.getLeaders().get(i),
                        isMyself
                ));
            }
        }

        /**
         * Builds a row whose view reads its values lazily through the DataProvider. The values
         * come from the captured leader, and a click opens either the own profile or another
         * user's info screen.
         */
        private PreferencesItem createLeaderItem(final Smarty smarty, final PreferencesArrayAdapter adapter, final Context context, final Leader leader, final boolean highlighted) {
            PreferencesItem preferencesItem = new PreferencesItem(
                    true,
                    new LeaderItemViewProvider(
                        new LeaderItemViewProvider.DataProvider() {

                            // Created once per row, when the anonymous provider is built, and
                            // reused for the avatar and the mask.
                            private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

                            @Override
                            public int getRank() {
                                // The value shown depends on isRankInPercent. For example, rank
                                // 250 shows the percentage value and rank 100 shows 100.
                                if (isRankInPercent()) {
                                    return leader.getRankPercentage();
                                } else {
                                    return leader.getRank();
                                }
                            }

                            @Override
                            public boolean isRankInPercent() {
                                // Ranks from 1 to 100 are shown as absolute places; anything
                                // higher switches to percentage display.
                                return leader.getRank() > 100;
                            }

                            @Override
                            public Resource getAvatarResource() {
                                return resourcesProvider.getAvatarResource(leader.getUserInfo().getProfile(), ResourceSize.SMALL);
                            }

                            @Override
                            public Drawable getAvatarMaskDrawable() {
                                return resourcesProvider.getAvatarMaskDrawable(ResourceSize.SMALL);
                            }

                            @Override
                            public String getName() {
                                return leader.getUserInfo().getProfile().getDisplayName();
                            }

                            @Override
                            public long getScore() {
                                return leader.getScore();
                            }

                            @Override
                            public boolean isHighlighted() {
                                return highlighted;
                            }

                            @Override
                            public void onClick(Context context, final Runnable onClickFinish) {
                                UserInfo userInfo = leader.getUserInfo();
                                // The user is recognised by comparing user names with the
                                // logged-in user. A match opens the own profile screen; any other
                                // name opens the read-only info screen for that user.
                                if (userInfo.getName().equals(smarty.getMySelf().getName())) {
                                    context.startActivity(UserProfileActivity.intentForDefaultAction(context));
                                } else {
                                    context.startActivity(UserInfoActivity.intentForDefaultAction(context, userInfo));
                                }
                            }

                        }
                    ),
                    null
            );
            // The row is tagged with the leader's user name, so later code can find it by that
            // name.
            preferencesItem.setUserData(leader.getUserInfo().getName());
            return preferencesItem;
        }

        /**
         * The gap marker is a plain horizontal line row.
         */
        private PreferencesItem createGapItem() {
            return new PreferencesItem(
                    true,
                    new HorizontalLineItemViewProvider(),
                    null
            );
        }

    }

}
