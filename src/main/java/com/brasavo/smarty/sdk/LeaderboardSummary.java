/*
 * A leaderboard summary as the server sent it in an object {title, leaders, gapIndex,
 * myselfIndex}: the leaderboard's title, the top places followed by the places around the asking
 * user, the index of the first leader after a gap in the ranks (null when there is none) and the
 * asking user's index (null when the user holds no place).
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardSummary {
    private String title;
    private List<Leader> leaders = new ArrayList<>();
    private Integer gapIndex;
    private Integer myselfIndex;

    LeaderboardSummary(ISFSObject data, Smarty smarty) {
        title = data.getUtfString("title");
        ISFSArray array = data.getSFSArray("leaders");
        for (int i = 0; i < array.size(); i++) {
            leaders.add(new Leader(array.getSFSObject(i), smarty));
        }
        gapIndex = data.getInt("gapIndex");
        myselfIndex = data.getInt("myselfIndex");
    }

    public String getTitle() {
        return title;
    }

    public List<Leader> getLeaders() {
        return leaders;
    }

    public Integer getGapIndex() {
        return gapIndex;
    }

    public Integer getMyselfIndex() {
        return myselfIndex;
    }
}
