/*
 * Starts MatchMakingActivity on behalf of a caller that cannot get its results directly, and
 * passes a started game back to Unity. The static builders put the action and extras into an
 * Intent that targets this proxy. onCreate turns those extras into the matching
 * MatchMakingActivity intent and starts it for a result, once: not again when recreated.
 * onActivityResult sends the game room id to Unity on success and then always closes the proxy.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.unity.UnityUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy activity that starts the match making activity and notifies the Unity plugin when a game has started.
 */
public class MatchMakingActivityProxy extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(MatchMakingActivityProxy.class);

    /**
     * Request codes used both to start MatchMakingActivity and to recognise its result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_CREATE_AND_JOIN_LOBBY = 100;

    public static final int REQUEST_CODE_JOIN_LOBBY = 101;

    /**
     * The invitees are copied into an ArrayList because the Intent only carries ArrayList extras.
     * A null list leaves the extra out, so onCreate passes null on.
     */
    public static Intent intentForCreateAndJoinLobbyAction(Context context, GameSettings gameSettings, List<Integer> invitees) {
        Intent intent = new Intent(context, MatchMakingActivityProxy.class);
        intent.setAction(MatchMakingActivity.ACTION_CREATE);
        intent.putExtra("GameSettings", gameSettings);
        if (invitees != null) {
            intent.putIntegerArrayListExtra("InviteesIds", new ArrayList<>(invitees));
        }
        return intent;
    }

    public static Intent intentForJoinLobbyAction(Context context, int lobbyRoomId, String password) {
        Intent intent = new Intent(context, MatchMakingActivityProxy.class);
        intent.setAction(MatchMakingActivity.ACTION_JOIN);
        intent.putExtra("LobbyRoomId", lobbyRoomId);
        intent.putExtra("LobbyRoomPassword", password);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated with saved state, the proxy waits for the match making it started before.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Intent matchMakingIntent = null;
        int requestCode = -1;
        // Only the create and join actions are handled. Any other action leaves matchMakingIntent
        // null, so the proxy logs the error and finishes straight away.
        if (action.equals(MatchMakingActivity.ACTION_CREATE)) {
            matchMakingIntent = MatchMakingActivity.intentForCreateAndJoinLobbyAction(
                    this,
                    (GameSettings)intent.getSerializableExtra("GameSettings"),
                    intent.getIntegerArrayListExtra("InviteesIds")
            );
            requestCode = REQUEST_CODE_CREATE_AND_JOIN_LOBBY;
        } else if (action.equals(MatchMakingActivity.ACTION_JOIN)) {
            matchMakingIntent = MatchMakingActivity.intentForJoinLobbyAction(
                    this,
                    intent.getIntExtra("LobbyRoomId", -1),
                    intent.getStringExtra("LobbyRoomPassword")
            );
            requestCode = REQUEST_CODE_JOIN_LOBBY;
        }

        if (matchMakingIntent != null) {
            startActivityForResult(matchMakingIntent, requestCode);
        } else {
            logger.error("Unknown action: {}", action);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.debug("onActivityResult. requestCode: {}, resultCode: {}, data: {}",
                requestCode,
                resultCode,
                data
        );

        // For either known request code the proxy finishes, whatever the result code. Only
        // RESULT_OK tells Unity about a game.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_AND_JOIN_LOBBY:
            case REQUEST_CODE_JOIN_LOBBY:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A missing "gameRoomId" extra gives -1, and that value is still sent on.
                        int gameRoomId = data.getIntExtra("gameRoomId", -1);
                        logger.debug("Game started. gameRoomId: {}", gameRoomId);
                        // The room id is sent as decimal text, so room 42 becomes "42".
                        UnityUtils.sendMessage("SmartySDKUnityPlugin", "GameStarted", Integer.toString(gameRoomId));
                        break;
                }
                finish();
                break;
        }
    }

}
