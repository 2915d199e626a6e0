/*
 * One player of a past match, as the server sent it in an object {user, winner, score}.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class MatchPlayer {
    private UserInfo userInfo;
    private boolean winner;
    private long score;

    MatchPlayer(ISFSObject data, Smarty smarty) {
        userInfo = new UserInfo(data.getSFSObject("user"), smarty);
        winner = data.getBool("winner");
        score = data.getLong("score");
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean getWinner() {
        return winner;
    }

    public long getScore() {
        return score;
    }
}
