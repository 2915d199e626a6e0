/*
 * Runs this Smarty's games and their rooms. It follows the game room this client is in (joined
 * through RoomManager, dropped when it is left, on logout and on connection loss), keeps it alive
 * with a game pong every KEEP_ALIVE_DELAY_MS while in it, and leaves it on cancel.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

public class GameManager {
    private static final int KEEP_ALIVE_DELAY_MS = 10 * 1000; // 10 seconds

    private Smarty smarty;
    private GameRoom gameRoom;
    private Retryer keepAlive;

    GameManager(Smarty smarty) {
        this.smarty = smarty;
        keepAlive = new Retryer("GameRoomKeepAlive", KEEP_ALIVE_DELAY_MS, 0, smarty.getHandler(),
                new Retryer.Action() {
                    @Override
                    public void run(CompletionHandler handler) {
                        gameRoom.sendPong();
                        handler.onFinish();
                    }
                });
        smarty.getRoomManager().addRoomListener(new RoomManager.RoomListener() {
            @Override
            public void onRoomJoin(RoomManager manager, Room room) {
                if (room instanceof GameRoom) {
                    setGameRoom((GameRoom) room);
                }
            }

            @Override
            public void onRoomJoinError(RoomManager manager, Error error) {
            }

            @Override
            public void onRoomLeave(RoomManager manager, Room room) {
                if (room == gameRoom) {
                    setGameRoom(null);
                }
            }
        });
        // RoomManager forgets its rooms on logout and connection loss without telling its listeners.
        smarty.getSmartFoxEventDispatcher().addListener(new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                if (event.getType().equals("logout") || event.getType().equals("connectionLost")) {
                    setGameRoom(null);
                }
            }
        });
    }

    private void setGameRoom(GameRoom gameRoom) {
        this.gameRoom = gameRoom;
        keepAlive.setEnabled(gameRoom != null);
    }

    /**
     * Returns the game room this client is in, or null.
     */
    public GameRoom getGameRoom() {
        return gameRoom;
    }

    /**
     * Leaves the game room, if this client is in one.
     */
    public void cancel() {
        if (gameRoom != null) {
            smarty.getRoomManager().leaveRoom(gameRoom);
        }
    }
}
