/*
 * Submits scores and reads the leaderboards of this Smarty's game, through extension requests:
 * "leaderboard.submitScore" {identifier, score} and "leaderboard.getSummary" {identifier,
 * podiumSize, surroundingSize, type (the LeaderboardSummaryType's name), language}, answered with
 * a LeaderboardSummary's object.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LeaderboardManager {
    private Smarty smarty;

    LeaderboardManager(Smarty smarty) {
        this.smarty = smarty;
    }

    /**
     * Submits a score of the signed-in user to the leaderboard.
     */
    public PendingResult<Void> submitScore(String leaderboardIdentifier, long score) {
        ISFSObject params = new SFSObject();
        params.putUtfString("identifier", leaderboardIdentifier);
        params.putLong("score", score);
        return smarty.getTaskManager().runTask(new RequestTask<Void>(
                new Request("leaderboard.submitScore", params),
                smarty.getRequestSender(),
                new RequestTask.ResultConverter<Void>() {
                    @Override
                    public Void convert(ISFSObject response) {
                        return null;
                    }
                }));
    }

    /**
     * Reads the leaderboard's podiumSize top places and the surroundingSize places on each side of
     * the signed-in user's place, for the period of the type; the server gives the title in the
     * language (an ISO 639 code).
     */
    public PendingResult<LeaderboardSummary> getLeaderboardSummary(String leaderboardIdentifier, int podiumSize,
            int surroundingSize, LeaderboardSummaryType type, String language) {
        ISFSObject params = new SFSObject();
        params.putUtfString("identifier", leaderboardIdentifier);
        params.putInt("podiumSize", podiumSize);
        params.putInt("surroundingSize", surroundingSize);
        params.putUtfString("type", type.name());
        params.putUtfString("language", language);
        return smarty.getTaskManager().runTask(new RequestTask<LeaderboardSummary>(
                new Request("leaderboard.getSummary", params),
                smarty.getRequestSender(),
                new RequestTask.ResultConverter<LeaderboardSummary>() {
                    @Override
                    public LeaderboardSummary convert(ISFSObject response) {
                        return new LeaderboardSummary(response, smarty);
                    }
                }));
    }
}
