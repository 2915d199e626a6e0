/*
 * The app's part for the buddies and user search screens: an activity of the app shows
 * BuddiesFragment and UserSearchFragment and hears what the user picks in them. The example types
 * a name into the search, taps the first user found and prints what the activity hears.
 */
package com.brasavo.othello;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brasavo.smarty.sdk.BuddiesFragment;
import com.brasavo.smarty.sdk.Buddy;
import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.UserInfo;
import com.brasavo.smarty.sdk.UserSearchFragment;

import org.robolectric.Robolectric;

public class BuddiesExample {
    static void run() {
        System.out.println("== buddies and user search screens");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TextView noBuddies = host.findViewById(R.id.smarty__fragment_buddies__list_buddies_empty);
        SmartyExample.waitFor(noBuddies::isShown);
        System.out.println("Buddies: " + noBuddies.getText());

        ((SearchView) host.findViewById(R.id.smarty__fragment_user_search)).setQuery("user", false);
        ListView found = host.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        SmartyExample.waitFor(() -> found.getCount() > 0);
        System.out.println("Users found for \"user\": " + found.getCount());
        found.performItemClick(null, 0, 0);
    }

    /** The app's activity with the two screens, one above the other. */
    public static class HostActivity extends FragmentActivity
            implements BuddiesFragment.Listener, UserSearchFragment.Listener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            setContentView(root);
            for (int i = 0; i < 2; i++) {
                FrameLayout screen = new FrameLayout(this);
                screen.setId(View.generateViewId());
                root.addView(screen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                getSupportFragmentManager().beginTransaction().add(screen.getId(), i == 0
                        ? BuddiesFragment.newInstance(BuddiesFragment.Mode.NORMAL) : UserSearchFragment.newInstance()).commit();
            }
        }

        public void onBuddiesFragmentBuddySelected(BuddiesFragment fragment, Buddy buddy) {
            System.out.println("Buddy selected: " + buddy.getName());
        }

        public void onUserSearchFragmentUserSelected(UserSearchFragment fragment, UserInfo user) {
            System.out.println("User selected: " + user.getName() + ", display name: " + user.getProfile().getDisplayName()
                    + ", online: " + user.isOnline());
        }
    }
}
