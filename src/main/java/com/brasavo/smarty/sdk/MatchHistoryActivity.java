/*
 * Lists the current user's past matches in a RequestResultFragment hosted by this activity. The
 * activity adds the fragment once and gives it a MatchHistoryImplementation. The fragment calls
 * performRequest with a page and limit and then presentResult, which adds one row per match
 * record. Each row's provider shows the players, and a click on a player opens either the own
 * profile or that player's info screen.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.MatchHistoryItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for matches history list.
 */
public class MatchHistoryActivity extends AppCompatActivity {

    /**
     * Tag used to find or add the single result fragment in this activity.
     */
    private static final String FRAGMENT_TAG_REQUEST_RESULT = "requestResult";

    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

    /**
     * Returns intent for matches history activity.
     */
    public static Intent intentForDefaultAction(Context context) {
        return new Intent(context, MatchHistoryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The restore handler decides whether normal creation may go ahead. If not, super.onCreate
        // still has to be called, and passing null keeps saved fragment state from being restored
        // before finish.
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        if (smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(null);
            finish();
            return;
        }

        setTitle(getString(R.string.smarty__match_history__text_title));
        setContentView(R.layout.smarty_activity_match_history);
        // Assumes the theme provides an action bar, because getSupportActionBar is used without a
        // null check.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one is added only on first creation.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {
            RequestResultFragment requestResultFragment = RequestResultFragment.newInstance(
                    new Bundle(),
                    R.string.smarty__common__text_no_results,
                    new MatchHistoryImplementation()
            );
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(
                    R.id.smarty__fragment_match_history__content,
                    requestResultFragment,
                    FRAGMENT_TAG_REQUEST_RESULT
            );
            fragmentTransaction.commit();
        }
    }

    /**
     * Calls finish after the default back handling, so the activity closes even when the default
     * handling would not.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up button goes through the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Bridges paged match history requests to adapter rows. Unlike the leaderboard summary, it
     * passes the fragment's page and limit on to the manager.
     */
    private static class MatchHistoryImplementation implements RequestResultFragment.Implementation<PaginatedResult<MatchHistoryRecord>> {

        @Override
        public PendingResult<PaginatedResult<MatchHistoryRecord>> performRequest(Smarty smarty, int page, int limit, Bundle savedState) {
            return smarty.getMatchHistoryManager().getMatchHistory(page, limit);
        }

        @Override
        public void presentResult(
                Smarty smarty,
                PaginatedResult<MatchHistoryRecord> result,
                PreferencesArrayAdapter adapter,
                RequestResultFragment.Listener requestResultFragmentListener
        ) {
            // Each call appends one page of records after the rows already in the adapter.
            for (int i = 0; i < result.getContent().size(); ++i) {
                adapter.add(createMatchHistoryItem(
                        smarty,
                        adapter.getContext(),
                        result.getContent().get(i)
                ));
            }
        }

        /**
         * Builds a match row whose DataProvider reads from the captured record. smarty is read
         * inside the anonymous class, so it must not be reassigned.
         */
        private PreferencesItem createMatchHistoryItem(Smarty smarty, final Context context, final MatchHistoryRecord match) {
            return new PreferencesItem(
                    true,
                    new MatchHistoryItemViewProvider(
                            new MatchHistoryItemViewProvider.DataProvider() {

                                // Set once in the instance initializer, when the provider is
                                // built, and shared by all player entries of this row.
                                private ResourcesProvider resourcesProvider;

                                {
                                    resourcesProvider = new ResourcesProvider(context);
                                }

                                @Override
                                public Timestamp getMatchDate() {
                                    return match.getDate();
                                }

                                @Override
                                public Integer getDuration() {
                                    return match.getDuration();
                                }

                                @Override
                                public List<MatchHistoryItemViewProvider.PlayerItem> getPlayers() {
                                    // Builds a new list on every call, in the same order as
                                    // match.getPlayers(). onPlayerItemClick depends on that order,
                                    // because it uses the position as an index into the same list.
                                    List<MatchHistoryItemViewProvider.PlayerItem> items = new ArrayList<>();
                                    for (MatchPlayer matchPlayer : match.getPlayers()) {
                                        MatchHistoryItemViewProvider.PlayerItem item = new MatchHistoryItemViewProvider.PlayerItem();
                                        item.avatar = resourcesProvider.getAvatarResource(matchPlayer.getUserInfo().getProfile(), ResourceSize.SMALL);
                                        item.avatarMask = resourcesProvider.getAvatarMaskDrawable(ResourceSize.SMALL);
                                        item.displayName = matchPlayer.getUserInfo().getProfile().getDisplayName();
                                        item.winner = matchPlayer.getWinner();
                                        item.score = matchPlayer.getScore();
                                        items.add(item);
                                    }
                                    return items;
                                }

                                @Override
                                public void onPlayerItemClick(Context context, int position, final Runnable onClickFinish) {
                                    UserInfo userInfo = match.getPlayers().get(position).getUserInfo();
                                    // The player is matched to the logged-in user by user name. A
                                    // match opens the own profile screen; any other name opens
                                    // that player's info screen.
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
        }

    }

}
