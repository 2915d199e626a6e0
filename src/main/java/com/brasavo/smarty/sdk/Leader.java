/*
 * One place of a leaderboard summary, as the server sent it in an object {rank, rankPercentage,
 * score, user}: the rank (1 for the best), the rank as the top percentage of all places, the score
 * and the user holding it.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class Leader {
    private int rank;
    private int rankPercentage;
    private long score;
    private UserInfo userInfo;

    Leader(ISFSObject data, Smarty smarty) {
        rank = data.getInt("rank");
        rankPercentage = data.getInt("rankPercentage");
        score = data.getLong("score");
        userInfo = new UserInfo(data.getSFSObject("user"), smarty);
    }

    public int getRank() {
        return rank;
    }

    public int getRankPercentage() {
        return rankPercentage;
    }

    public long getScore() {
        return score;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
