/*
 * Tests the buddy manager, the buddy list screen and the user search screen for one signed-in
 * Smarty, with further users created by name per test. setUp waits until the buddy manager is
 * READY and the own buddy is online, and tearDown stops players. Calls records listener callbacks
 * as strings that the tests wait for. show attaches fragments to a Host activity, which records
 * the buddies and users picked in them. rows and loadingRows read back what a ListView shows.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.Players.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Buddies, the user search and the list screens, through the fragments as an app's activity hosts
 * them and the managers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BuddiesTest {
    /**
     * Gives the test's signed-in game and further users by name; stopped after each test.
     */
    private Players players;
    private Smarty game;
    /**
     * Created by show for the first fragment a test shows and reused for later ones, so tests that
     * show no fragment leave it null.
     */
    private Host host;
    /**
     * One recorder is shared by every listener the buddy test registers, so its list keeps their
     * callbacks in arrival order.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        players = new Players();
        game = players.game();
        // Every test assumes the buddy list has loaded and the own buddy is online before it
        // begins.
        await(() -> game.getBuddyManager().getState() == BuddyManager.State.READY
                && game.getBuddyManager().getMySelf().isOnline());
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    /**
     * Walks the buddy list through these steps: own online state, adding, a profile update,
     * blocking, going offline and removal. It then loses the connection, which empties the list,
     * and signs in again, where an addBuddy call from the INITIALIZING listener does not stick.
     */
    @Test
    public void buddyListFollowsServerAndSignIn() {
        BuddyManager buddies = game.getBuddyManager();
        buddies.addStateListener(calls);
        buddies.addBuddyListener(calls);
        Buddy me = buddies.getMySelf();
        me.addOnlineStateListener(calls);
        // kept online: set offline, it goes online again (the first change may still be on its way)
        int changes = calls.list.size();
        me.setOnline(false);
        await(() -> calls.list.size() >= changes + 2 && me.isOnline());

        Smarty bob = players.other("bob");
        Smarty carol = players.other("carol");
        String bobName = bob.getMySelf().getName();
        buddies.addBuddy(bobName);
        // Each step waits for the recorded callback string, built the way Calls builds it, for
        // example "add " followed by bob's name.
        calls.await("add " + bobName);
        Buddy buddy = buddies.getBuddyByName(bobName);
        buddy.addOnlineStateListener(calls);
        buddy.addBlockStateListener(calls);
        buddy.addDataUpdateListener(calls);
        // Bob changes his own display name, and the change reaches this side as a data update on
        // his buddy entry.
        bob.getMySelf().getProfile().setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, "Bobby");
        calls.await("data " + bobName);
        assertEquals("Bobby", buddy.getProfile().getDisplayName());
        buddy.setBlocked(true);
        calls.await("block " + bobName + " true");
        // Bob is still online after being blocked; only then is his connection killed, so the
        // offline callback awaited next comes from the kill.
        await(buddy::isOnline);
        Players.kill(bob);
        calls.await("online " + bobName + " false");

        // addBlockedBuddy makes carol a buddy that is already blocked, with no separate setBlocked
        // call.
        buddies.addBlockedBuddy(carol.getMySelf().getName());
        calls.await("add " + carol.getMySelf().getName());
        assertTrue(buddies.getBuddyByName(carol.getMySelf().getName()).isBlocked());
        buddies.removeBuddy(bobName);
        calls.await("remove " + bobName);

        // Without autoreconnect the killed connection stays down, so the manager leaves READY and
        // has no buddies and no own buddy until reconnect is enabled again.
        game.setAutoreconnectEnabled(false);
        game.killConnection();
        calls.await("exit READY");
        assertTrue(buddies.getMyBuddies().isEmpty());
        assertNull(buddies.getMySelf());
        // only in READY: not while the list is being initialized after the sign-in
        buddies.addStateListener(new BuddyManager.StateListener() {
            public void onStateEnter(BuddyManager bm, BuddyManager.State state) {
                if (state == BuddyManager.State.INITIALIZING) {
                    bm.addBuddy(bobName);
                }
            }
            public void onStateExit(BuddyManager bm, BuddyManager.State state) { }
        });
        game.setAutoreconnectEnabled(true);
        calls.await("enter READY");
        assertEquals(1, buddies.getMyBuddies().size());
        assertTrue(buddies.getMyBuddies().iterator().next().isBlocked());
    }

    /**
     * Shows a normal and a blocked buddies screen in one activity. The normal list puts online
     * buddies first, and a lost connection swaps the list for an error until autoreconnect brings
     * it back.
     */
    @Test
    public void buddiesScreenShowsSortedBuddiesAndFollowsState() {
        BuddiesFragment normal = (BuddiesFragment) show(BuddiesFragment.newInstance(BuddiesFragment.Mode.NORMAL));
        BuddiesFragment blocked = (BuddiesFragment) show(BuddiesFragment.newInstance(BuddiesFragment.Mode.BLOCKED));
        assertEquals("No buddies yet", shown(normal, R.id.smarty__fragment_buddies__list_buddies_empty));
        assertEquals("No blocked users", shown(blocked, R.id.smarty__fragment_buddies__list_buddies_empty));

        Smarty bob = players.other("bob");
        Smarty carol = players.other("carol");
        String bobName = bob.getMySelf().getName();
        String carolName = carol.getMySelf().getName();
        // Carol is added first, so bob's row coming first while both are online is not adding
        // order.
        game.getBuddyManager().addBuddy(carolName);
        game.getBuddyManager().addBuddy(bobName);
        ListView list = normal.getView().findViewById(R.id.smarty__fragment_buddies__list_buddies);
        await(() -> rows(list).equals(List.of(bobName + " Online", carolName + " Online")));
        Players.kill(bob);
        await(() -> rows(list).equals(List.of(carolName + " Online", bobName + " Offline")));

        // The first row is carol, the only one online, and the host records the name of the buddy
        // it receives.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of(carolName), host.selected);
        // Blocking carol moves her from the normal list to the blocked one, leaving bob alone in
        // the normal list.
        game.getBuddyManager().getBuddyByName(carolName).setBlocked(true);
        ListView blockedList = blocked.getView().findViewById(R.id.smarty__fragment_buddies__list_buddies);
        await(() -> rows(blockedList).equals(List.of(carolName + " Online"))
                && rows(list).equals(List.of(bobName + " Offline")));

        game.setAutoreconnectEnabled(false);
        game.killConnection();
        // The error layout shows only once the connection is lost with autoreconnect off; its text
        // is the printer's connection-error message.
        await(() -> normal.getView().findViewById(R.id.smarty__fragment_buddies__layout_error).isShown());
        assertEquals(new ErrorPrinter(host).print(Error.createConnectionError()),
                shown(normal, R.id.smarty__fragment_buddies__text_error));
        assertFalse(list.isShown());
        game.setAutoreconnectEnabled(true);
        // After reconnect the list returns with one row, offline bob, since carol stays blocked.
        await(() -> list.isShown() && rows(list).size() == 1);
    }

    /**
     * Fifteen created users plus the signed-in user match "USER". The first page shows 15 of them
     * with a loading row after them, and scrolling brings the 16th match in place of that row.
     */
    @Test
    public void userSearchListsMatchesPageByPage() {
        for (int i = 0; i < 15; i++) {
            players.other("user" + i);
        }
        UserSearchFragment search = (UserSearchFragment) show(UserSearchFragment.newInstance());
        SearchView searchView = search.getView().findViewById(R.id.smarty__fragment_user_search);
        ListView list = search.getView().findViewById(R.id.smarty__fragment_leaderboard__list_leaders);

        searchView.setQuery("USER", false);
        // First page: 15 result rows plus one loading row makes 16 items.
        await(() -> list.getCount() == 16);
        assertEquals(Collections.nCopies(15, false), loadingRows(list).subList(0, 15));
        assertTrue(loadingRows(list).get(15));
        // scrolled near the end, the next page takes the loading row's place
        list.setSelection(15);
        // The count stays 16 because the one remaining match replaces the loading row.
        await(() -> list.getCount() == 16 && !loadingRows(list).contains(true));

        // The first match is the signed-in user, reported online and available, with its name as
        // display name.
        list.performItemClick(null, 0, 0);
        UserInfo selected = (UserInfo) host.selected.get(0);
        assertEquals(game.getMySelf().getName(), selected.getName());
        assertTrue(selected.isOnline());
        assertEquals(UserState.AVAILABLE, selected.getState());
        assertEquals(selected.getName(), selected.getProfile().getDisplayName());

        // A query with no match shows the empty view with its "No results" text.
        searchView.setQuery("nobody", false);
        await(() -> list.getEmptyView().isShown());
        assertEquals("No results", ((TextView) list.getEmptyView()).getText().toString());
        // Searching "USER" again refills the list, so the empty view seen after the next query
        // comes from that query alone.
        searchView.setQuery("USER", false);
        await(() -> list.getCount() == 16);
        // too short: no search
        searchView.setQuery("us", false);
        // Checked without waiting: the two-letter query empties the list at once rather than after
        // a search.
        assertTrue(list.getEmptyView().isShown());
    }

    /**
     * The search screen shows results, an error or a progress bar depending on connection and
     * sign-in. A lost connection shows the connection error, and reconnecting shows progress until
     * signed in. A failed login shows as the authentication error the next time the screen waits
     * for a sign-in.
     */
    @Test
    public void pagedListFollowsConnectionAndSignIn() {
        UserSearchFragment search = (UserSearchFragment) show(UserSearchFragment.newInstance());
        View result = search.getView().findViewById(R.id.smarty__fragment_leaderboard__layout_result);
        View error = search.getView().findViewById(R.id.smarty__fragment_leaderboard__layout_error);
        View progress = search.getView().findViewById(R.id.smarty__fragment_leaderboard__progressbar);
        TextView errorText = search.getView().findViewById(R.id.smarty__fragment_leaderboard__text_error);
        ErrorPrinter printer = new ErrorPrinter(host);
        UserAccountManager accounts = game.getUserAccountManager();
        String name = game.getMySelf().getName();
        await(result::isShown);

        Players.kill(game);
        // The error stays shown until autoreconnect is enabled at the next step.
        await(error::isShown);
        assertEquals(printer.print(Error.createConnectionError()), errorText.getText().toString());
        assertFalse(result.isShown());

        game.setAutoreconnectEnabled(true);
        // Reconnected but not signed in, the screen shows progress instead of the error.
        await(progress::isShown);
        assertFalse(error.isShown());
        accounts.login(name, "wrong password", game.getZoneName(), null);
        await(() -> game.getAuthenticationError() != null);
        // the failed login shows when the screen waits for a sign-in again
        game.killConnection();
        await(() -> errorText.getText().toString().equals(printer.print(game.getAuthenticationError())));
        assertFalse(progress.isShown());
        // Logging in with the stored password signs in again, and the results come back.
        accounts.login(name, accounts.getPassword(), game.getZoneName(), null);
        await(result::isShown);
    }

    /**
     * Two view updaters follow the signed-in user. The status image goes from the small online
     * drawable to the offline one, and the text view first shows the user's name, then the new
     * display name, then nothing once the connection is lost.
     */
    @Test
    public void statusImageAndDisplayNameFollowSignedInUser() {
        // Both views take players.unity as their context; no fragment or activity is involved.
        ImageView status = new ImageView(players.unity);
        TextView displayName = new TextView(players.unity);
        new UserAvatarViewStatusUpdater(ResourceSize.SMALL, game, status).start();
        new UserDisplayNameViewUpdater(game, displayName).start();
        assertEquals(R.drawable.smarty_status_small_online, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(game.getMySelf().getName(), displayName.getText().toString());

        game.getMySelf().getProfile().setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, "Othello Fan");
        await(() -> displayName.getText().toString().equals("Othello Fan"));
        Players.kill(game);
        // the name follows the connection, the status the buddy list
        await(() -> displayName.getText().length() == 0
                && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.smarty_status_small_offline);
    }

    /** Shows the fragment in the host activity, which an app's activity stands for. */
    private Fragment show(Fragment fragment) {
        // The activity is built and set up once per test and then reused, so fragments shown in
        // one test share it and its selected list.
        if (host == null) {
            host = Robolectric.buildActivity(Host.class).setup().get();
        }
        // Each fragment gets its own container with a fresh view id, so fragments shown in one
        // test sit one after another in the vertical root.
        LinearLayout container = new LinearLayout(host);
        container.setId(View.generateViewId());
        host.root.addView(container);
        // commitNow attaches the fragment at once, so its view exists when the caller looks it up.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return fragment;
    }

    private static String shown(Fragment fragment, int textId) {
        // Asserts the text view is visible before returning its text, so a hidden message fails
        // the test instead of matching.
        TextView text = fragment.getView().findViewById(textId);
        assertTrue(text.isShown());
        return text.getText().toString();
    }

    /** The rows' name and status as the list shows them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row view from the adapter instead of reading the list's children, so
            // rows off screen are included too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.smarty__list_item_buddy__text_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.smarty__list_item_buddy__text_status)).getText());
        }
        return rows;
    }

    private static List<Boolean> loadingRows(ListView list) {
        List<Boolean> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // True marks an item with no click listener, which is how the loading row is told
            // apart from result rows.
            rows.add(((PreferencesItem) list.getItemAtPosition(i)).getOnItemClickListener() == null);
        }
        return rows;
    }

    /** An app's activity showing the screens: it hears what the user picks in them. */
    public static class Host extends FragmentActivity implements BuddiesFragment.Listener, UserSearchFragment.Listener {
        /**
         * Picks from both screens, in order: buddy names from the buddies screen and UserInfo
         * objects from the search.
         */
        final List<Object> selected = new ArrayList<>();
        LinearLayout root;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            setContentView(root);
        }

        public void onBuddiesFragmentBuddySelected(BuddiesFragment fragment, Buddy buddy) {
            selected.add(buddy.getName());
        }

        public void onUserSearchFragmentUserSelected(UserSearchFragment fragment, UserInfo user) {
            selected.add(user);
        }
    }

    /** Records what the buddy manager's and buddies' listeners hear, as "name detail" strings. */
    private static class Calls implements BuddyManager.StateListener, BuddyManager.BuddyListener,
            Buddy.OnlineStateListener, Buddy.BlockStateListener, Buddy.DataUpdateListener {
        /**
         * Synchronized because the callbacks add to it while the test's waits read it.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        void await(String call) {
            // The string must match exactly the format the callbacks below build, for example
            // "block " followed by the name and " true".
            Players.await(() -> list.contains(call));
        }

        public void onStateEnter(BuddyManager bm, BuddyManager.State state) { list.add("enter " + state); }
        public void onStateExit(BuddyManager bm, BuddyManager.State state) { list.add("exit " + state); }
        public void onBuddyAdd(BuddyManager bm, Buddy buddy) { list.add("add " + buddy.getName()); }
        public void onBuddyRemove(BuddyManager bm, Buddy buddy) { list.add("remove " + buddy.getName()); }
        public void onBuddyOnlineStateChanged(Buddy buddy) { list.add("online " + buddy.getName() + " " + buddy.isOnline()); }
        public void onBuddyBlockStateChanged(Buddy buddy) { list.add("block " + buddy.getName() + " " + buddy.isBlocked()); }
        public void onBuddyDataUpdate(Buddy buddy) { list.add("data " + buddy.getName()); }
    }
}
