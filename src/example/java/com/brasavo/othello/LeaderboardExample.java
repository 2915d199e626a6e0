/*
 * Leaderboards and match history, with the host's and the game's part: the host sets the stand-in
 * server up with the game's leaderboard; at the end of the match that match making started, the
 * game submits the player's score and reports the match, then opens the leaderboard and match
 * history screens. Prints what the requests answer and the screens show.
 */
package com.brasavo.othello;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.LeaderboardActivity;
import com.brasavo.smarty.sdk.MatchHistoryActivity;
import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyProvider;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

public class LeaderboardExample {
    static void run() {
        System.out.println("== leaderboards and match history");
        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        SmartyExample.server.results.addLeaderboard("othello", "Othello masters");
        print("Score submitted", smarty.getLeaderboardManager().submitScore("othello", 42));
        print("Match reported", smarty.getMatchHistoryManager().reportMatch(true, 42));

        Activity leaderboard = Robolectric.buildActivity(LeaderboardActivity.class,
                LeaderboardActivity.intentForDefaultAction(UnityPlayer.currentActivity, "othello")).setup().get();
        printRows(leaderboard);
        Activity history = Robolectric.buildActivity(MatchHistoryActivity.class,
                MatchHistoryActivity.intentForDefaultAction(UnityPlayer.currentActivity)).setup().get();
        printRows(history);
    }

    private static void print(String what, PendingResult<Void> result) {
        result.setOnFinishListener((nothing, error) -> System.out.println(what + (error != null ? ": " + error.getId() : "")));
    }

    /** The screen's title and the texts of each row of its list. */
    private static void printRows(Activity screen) {
        ListView list = screen.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        SmartyExample.waitFor(() -> list.getCount() > 0);
        System.out.println(screen.getTitle() + ":");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(texts(list.getAdapter().getView(i, null, list)));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return "  " + ((TextView) view).getText();
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
