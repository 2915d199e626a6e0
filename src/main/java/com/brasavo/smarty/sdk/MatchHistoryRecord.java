/*
 * One match of the signed-in user's history, as the server sent it in an object {date, duration,
 * players}: when it started (milliseconds since the epoch), how long it lasted in seconds and its
 * players.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class MatchHistoryRecord {
    private Timestamp date;
    private Integer duration;
    private List<MatchPlayer> players = new ArrayList<>();

    MatchHistoryRecord(ISFSObject data, Smarty smarty) {
        date = new Timestamp(data.getLong("date"));
        duration = data.getInt("duration");
        ISFSArray array = data.getSFSArray("players");
        for (int i = 0; i < array.size(); i++) {
            players.add(new MatchPlayer(array.getSFSObject(i), smarty));
        }
    }

    public Timestamp getDate() {
        return date;
    }

    public Integer getDuration() {
        return duration;
    }

    public List<MatchPlayer> getPlayers() {
        return players;
    }
}
