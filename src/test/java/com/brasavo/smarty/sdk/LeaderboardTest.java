/*
 * Covers score submission, match reporting and the leaderboard and match-history screens of the
 * game's Smarty. setUp registers the "othello" leaderboard on the server's results before signing
 * the game in, and keeps the player's name as me. player logs a fresh user in over a raw
 * GameServer session and submits one score, which gives other users to rank against and to play
 * against. Requests are run to completion by Players.finish, which pumps the main looper until the
 * PendingResult reports an error id or "ok". Screens are read by building every row through the
 * list's adapter.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.Players.finish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.Session;

/**
 * Leaderboards and match history through their managers and screens, with Smarty as
 * SmartyProvider starts it, against the stand-in server; other players sign in on the server's
 * wire.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    private Players players;
    private GameServer server;
    private Smarty smarty;
    private String me;

    @Before
    public void setUp() throws Exception {
        players = new Players();
        server = players.server;
        // Only "othello" is registered, so requests for "chess" in the tests come back as an
        // unknown leaderboard.
        server.results.addLeaderboard("othello", "Othello masters");
        smarty = players.game();
        me = smarty.getMySelf().getName();
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    /** Registers another player on the server's wire, who submits a score; answers the name. */
    private CompletableFuture<String> player(long score) throws Exception {
        // Completed from the peer's receive callback when the login reply arrives. Callers that
        // need the name wait on it with a 10 s timeout, while the 200-player loop ignores it.
        CompletableFuture<String> name = new CompletableFuture<>();
        Session session = GameServer.connect(Players.HOST, players.port, new GameServer.Peer() {
            public void receive(String event, byte[] data) {
                if (event.equals("login")) {
                    // The name comes from the "user" object of the server's login reply, because
                    // the request below leaves userName empty.
                    name.complete(SFSObject.newFromBinaryData(data).getSFSObject("user").getUtfString("name"));
                }
            }

            public void lost(String reason) {
            }
        });
        ISFSObject login = new SFSObject();
        login.putUtfString("userName", "");
        login.putUtfString("password", "secret");
        login.putUtfString("zoneName", "Othello");
        login.putSFSObject("params", new SFSObject());
        login.getSFSObject("params").putInt("protocolVersion", 3);
        // Both requests go out in order on the same session, so the score submission follows the
        // login.
        session.request("login", login.toBinary());
        ISFSObject submit = new SFSObject();
        submit.putUtfString("cmd", "leaderboard.submitScore");
        submit.putSFSObject("params", new SFSObject());
        submit.getSFSObject("params").putUtfString("identifier", "othello");
        submit.getSFSObject("params").putLong("score", score);
        session.request("extension", submit.toBinary());
        session.close();
        return name;
    }

    /** The rows the screen's list shows. */
    private static List<View> rows(View parent) {
        ListView list = parent.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh view for every item, not
            // only the ones the list has laid out.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static boolean bold(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.smarty__list_item_leader__text_name)).getTypeface();
        // A missing typeface counts as not bold.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreIsSubmittedAndMatchReportedOrTheServersErrorReachesTheCaller() throws Exception {
        // A known board answers "ok", and the unregistered "chess" answers with
        // LEADERBOARD_UNKNOWN.
        assertEquals("ok", finish(smarty.getLeaderboardManager().submitScore("othello", 120)));
        assertEquals(Error.LEADERBOARD_UNKNOWN, finish(smarty.getLeaderboardManager().submitScore("chess", 1)));

        // Without a started match the report is rejected as INVALID_REQUEST_DATA. After
        // server.results.startMatch pairs me with a new player, the same report succeeds.
        assertEquals(Error.INVALID_REQUEST_DATA, finish(smarty.getMatchHistoryManager().reportMatch(true, 40)));
        server.results.startMatch(me, player(10).get(10, TimeUnit.SECONDS));
        assertEquals("ok", finish(smarty.getMatchHistoryManager().reportMatch(true, 40)));
    }

    @Test
    public void leaderboardShowsTabsPodiumGapAndMyPlaceWithRanksPast100InPercent() throws Exception {
        for (int score = 1; score <= 200; score++) {
            // Others score 1 to 200, except that the one at 100 scores 0 so nobody ties with my
            // 100. That leaves exactly 100 players above me, so my rank is 101.
            player(score == 100 ? 0 : score);
        }
        finish(smarty.getLeaderboardManager().submitScore("othello", 100));
        FragmentActivity activity = Robolectric.buildActivity(LeaderboardActivity.class,
                LeaderboardActivity.intentForDefaultAction(UnityPlayer.currentActivity, "othello")).setup().get();
        TabLayout tabs = activity.findViewById(R.id.smarty__activity_leaderboard__tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Monthly", tabs.getTabAt(1).getText().toString());
        View weekly = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // 11 rows: ranks 1 to 3 (rows 0 to 2), a line (row 3), ranks 98 to 100 (rows 4 to 6), mine
        // (row 7) and three after it (rows 8 to 10).
        Players.await(() -> rows(weekly).size() == 11);
        assertEquals("Othello masters", activity.getTitle().toString());

        // ranks 1-3, a line, 98-100 and mine (101 of 200) with the three after it
        List<View> rows = rows(weekly);
        assertEquals("1", text(rows.get(0), R.id.smarty__list_item_leader__text_rank));
        assertEquals("200", text(rows.get(0), R.id.smarty__list_item_leader__text_score));
        // The separator row has no rank view at all, so findViewById returns null.
        assertNull(rows.get(3).findViewById(R.id.smarty__list_item_leader__text_rank));
        assertEquals("100", text(rows.get(6), R.id.smarty__list_item_leader__text_rank));
        // Past rank 100 a percent is shown instead of the rank: 101 of 200 is 50.5%, shown as "Top
        // 51%". The third row after mine, at 104, is 52%.
        assertEquals("Top 51%", text(rows.get(7), R.id.smarty__list_item_leader__text_rank));
        assertEquals(me, text(rows.get(7), R.id.smarty__list_item_leader__text_name));
        // Only my own row's name is bold.
        assertTrue(bold(rows.get(7)));
        assertFalse(bold(rows.get(6)));
        assertEquals("Top 52%", text(rows.get(10), R.id.smarty__list_item_leader__text_rank));
    }

    @Test
    public void unknownLeaderboardShowsTheServersError() {
        FragmentActivity activity = Robolectric.buildActivity(LeaderboardActivity.class,
                LeaderboardActivity.intentForDefaultAction(UnityPlayer.currentActivity, "chess")).setup().get();
        TextView error = activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.smarty__fragment_leaderboard__text_error);
        // The request fails asynchronously, so the test waits until the error view is shown.
        Players.await(() -> error.isShown());
        assertTrue(error.getText().toString().contains("This leaderboard does not exist."));
    }

    @Test
    public void matchHistoryListsMyMatchesPageByPageAndATapOpensThePlayersScreen() throws Exception {
        String other = player(0).get(10, TimeUnit.SECONDS);
        // 16 matches against the same player, scored 0 to 15. Only the last, with score 15, is a
        // win, and it is the newest.
        for (int i = 0; i < 16; i++) {
            server.results.startMatch(me, other);
            finish(smarty.getMatchHistoryManager().reportMatch(i == 15, i));
        }
        Activity activity = Robolectric.buildActivity(MatchHistoryActivity.class,
                MatchHistoryActivity.intentForDefaultAction(UnityPlayer.currentActivity)).setup().get();
        View content = activity.findViewById(R.id.smarty__fragment_match_history__content);
        Players.await(() -> rows(content).size() == 16);
        // The list starts with 16 rows, but the last one has no date view, so it is not a match
        // row yet.
        assertNull(rows(content).get(15).findViewById(R.id.smarty__list_item_match__text_date));
        // This local players holds the first row's player views and hides the Players field. Child
        // 0 is me, with score 15 and the winner flag, and child 1 is the other player.
        ViewGroup players = rows(content).get(0).findViewById(R.id.smarty__list_item_match__container_players);
        assertEquals("15", text(players.getChildAt(0), R.id.smarty__list_item_match_player__text_score));
        assertEquals(View.VISIBLE, players.getChildAt(0)
                .findViewById(R.id.smarty__list_item_match_player__image_winner_flag).getVisibility());
        assertEquals(other, text(players.getChildAt(1), R.id.smarty__list_item_match_player__text_display_name));
        assertEquals(View.INVISIBLE, players.getChildAt(1)
                .findViewById(R.id.smarty__list_item_match_player__image_winner_flag).getVisibility());
        assertTrue(text(rows(content).get(0), R.id.smarty__list_item_match__text_duration).matches("Duration: \\d+ s"));

        // the next page as the list scrolls to its end
        ListView list = content.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        list.setSelection(15);
        // After the scroll, row 15 becomes a match row with a date, and the count stays at 16.
        Players.await(() -> rows(content).get(15).findViewById(R.id.smarty__list_item_match__text_date) != null);
        assertEquals(16, rows(content).size());

        // A tap on my own entry opens UserProfileActivity, and a tap on the other player's opens
        // UserInfoActivity.
        players.getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        players.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
    }
}
