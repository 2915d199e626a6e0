/*
 * Reports finished matches and reads the signed-in user's match history, through extension
 * requests: "matchHistory.report" {winner, score} (the server knows the match from the game the
 * user plays) and "matchHistory.get" {page, limit}, answered with {matches, total}: one page of
 * MatchHistoryRecord objects, newest first, and the number of matches over all pages.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

public class MatchHistoryManager {
    private Smarty smarty;

    MatchHistoryManager(Smarty smarty) {
        this.smarty = smarty;
    }

    /**
     * Reads a page (0 the newest) of at most limit matches of the signed-in user.
     */
    public PendingResult<PaginatedResult<MatchHistoryRecord>> getMatchHistory(int page, int limit) {
        ISFSObject params = new SFSObject();
        params.putInt("page", page);
        params.putInt("limit", limit);
        return smarty.getTaskManager().runTask(new RequestTask<PaginatedResult<MatchHistoryRecord>>(
                new Request("matchHistory.get", params),
                smarty.getRequestSender(),
                new RequestTask.ResultConverter<PaginatedResult<MatchHistoryRecord>>() {
                    @Override
                    public PaginatedResult<MatchHistoryRecord> convert(ISFSObject response) {
                        List<MatchHistoryRecord> records = new ArrayList<>();
                        ISFSArray matches = response.getSFSArray("matches");
                        for (int i = 0; i < matches.size(); i++) {
                            records.add(new MatchHistoryRecord(matches.getSFSObject(i), smarty));
                        }
                        return new PaginatedResult<>(records, response.getInt("total"));
                    }
                }));
    }

    /**
     * Reports the signed-in user's result of the match just played.
     */
    public PendingResult<Void> reportMatch(boolean isWinner, long score) {
        ISFSObject params = new SFSObject();
        params.putBool("winner", isWinner);
        params.putLong("score", score);
        return smarty.getTaskManager().runTask(new RequestTask<Void>(
                new Request("matchHistory.report", params),
                smarty.getRequestSender(),
                new RequestTask.ResultConverter<Void>() {
                    @Override
                    public Void convert(ISFSObject response) {
                        return null;
                    }
                }));
    }
}
