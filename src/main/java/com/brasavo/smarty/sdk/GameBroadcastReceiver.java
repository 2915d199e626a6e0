/*
 * Starts match making's join path when the user accepts a lobby invitation: broadcastGameJoin
 * sends the lobby's id and password to this receiver, which opens MatchMakingActivityProxy to join
 * that lobby; the proxy tells Unity once the game there starts.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION_GAME_JOIN = "com.brasavo.smarty.sdk.ActionGameJoin";

    static void broadcastGameJoin(Context context, int lobbyRoomId, String lobbyRoomPassword) {
        Intent intent = new Intent(context, GameBroadcastReceiver.class);
        intent.setAction(ACTION_GAME_JOIN);
        intent.putExtra("LobbyRoomId", lobbyRoomId);
        intent.putExtra("LobbyRoomPassword", lobbyRoomPassword);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent joinIntent = MatchMakingActivityProxy.intentForJoinLobbyAction(context,
                intent.getIntExtra("LobbyRoomId", -1), intent.getStringExtra("LobbyRoomPassword"));
        joinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(joinIntent);
    }
}
