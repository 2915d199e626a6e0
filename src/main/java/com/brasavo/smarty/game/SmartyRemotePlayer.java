/*
 * Stands in, on the hosting device, for a user who plays from another device. States passed to
 * processGameState are serialized and sent to that user through
 * runActionWhenAllUsersLoadedResources, and messages from that user are deserialized and forwarded
 * to the listener. As on the remote host, gameStateData is the shared base for diffs in both
 * directions when sendGameStateDiff is on. Listeners are registered in the constructor and removed
 * only when the represented user leaves the room or this device is no longer authenticated.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains logic for remote game play when GameHost is running on another device.
 */
public class SmartyRemotePlayer implements GamePlayer,
  Room.UserListener, GameRoom.StateListener, GameRoom.MessageListener {

  private static final Logger logger = LoggerFactory.getLogger(SmartyRemotePlayer.class);

  private GamePlayer.Listener listener;
  private Smarty smarty;
  private GameRoom gameRoom;
  /**
   * The user that actually plays the game on some device.
   */
  private User gameRoomPlayer;
  /**
   * Base for diffs: the last full serialized state sent or received, null before the first
   * exchange.
   */
  private Data gameStateData;

  private GameState gameState;
  private GameStateSerializer gameStateSerializer;
  private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;
  private boolean sendGameStateDiff;

  public SmartyRemotePlayer(Smarty smarty, GameRoom gameRoom, int id,
                            GameStateSerializer gameStateSerializer) {
    this.smarty = smarty;
    this.gameRoom = gameRoom;
    gameRoomPlayer = gameRoom.getUserById(id);
    // An id that is not in the room is a caller error, so construction fails with
    // IllegalArgumentException.
    if (gameRoomPlayer == null) {
      String message = ErrorMessage.withContext("Initializing SmartyRemotePlayer.")
        .withCause("Failed to find player with playerId=" + id + " in gameRoom=" + gameRoom + ".")
        .withSolution("Ensure that playerId is a valid player id " +
          "in gameRoom=" + gameRoom + ".")
        .toString();
      throw new IllegalArgumentException(message);
    }
    gameState = null;
    this.gameStateSerializer = gameStateSerializer;
    runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);
    sendGameStateDiff = true;
    setup();
  }

  private void setup() {
    logger.debug("Setup");
    gameRoom.addUserListener(this);
    gameRoom.addStateListener(this);
    gameRoom.addMessageListener(this);
    runActionWhenAllUsersLoadedResources.init();
  }

  private void tearDown() {
    logger.debug("Tear down");
    gameRoom.removeUserListener(this);
    gameRoom.removeStateListener(this);
    gameRoom.removeMessageListener(this);
    runActionWhenAllUsersLoadedResources.deinit();
  }

  @Override
  public int getId() {
    return gameRoomPlayer.getId();
  }

  @Override
  public void processGameState(GameState gameState) {
    this.gameState = gameState;
    // There are three outcomes. If not authenticated, this player quits outright. If authenticated
    // but with no current game room, this player is marked quitter and the listener is notified
    // without tearing down. Otherwise the state is sent.
    if (smarty.isAuthenticated()) {
      if (smarty.getGameManager().getGameRoom() != null) {
        logger.debug("Sending game state. mySelf: {}, gameState: {}",
          this, this.gameState);
        runActionWhenAllUsersLoadedResources.run(new Runnable() {
          @Override
          public void run() {
            if (sendGameStateDiff) {
              Data gameStateData = gameStateSerializer.gameStateToData(SmartyRemotePlayer.this.gameState);
              Data diff;
              // A missing base means the diff is taken from an empty Data and carries the whole
              // state; the full state then replaces the base, so the next diff holds only what
              // changed.
              if (SmartyRemotePlayer.this.gameStateData != null) {
                diff = DataDiff.createDiff(SmartyRemotePlayer.this.gameStateData, gameStateData);
              } else {
                diff = DataDiff.createDiff(new Data(), gameStateData);
              }
              gameRoom.sendMessage(diff, gameRoomPlayer);
              SmartyRemotePlayer.this.gameStateData = gameStateData;
            } else {
              gameRoom.sendMessage(gameStateSerializer.gameStateToData(SmartyRemotePlayer.this.gameState), gameRoomPlayer);
            }
          }
        });
      } else {
        this.gameState.playerQuit(getId());
        notifyGameStateChanged(this.gameState);
      }
    } else {
      logger.debug("No connection. Quitting.");
      onQuit();
    }
  }

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void onMessage(GameRoom gameRoom, Data data, User from) {
    // Only messages from the represented user are used, and the listener hears about the new state
    // before the quit check below runs.
    if (from.equals(gameRoomPlayer)) {
      if (sendGameStateDiff) {
        if (gameStateData == null) {
          gameStateData = DataDiff.applyDiff(new Data(), data);
        } else {
          gameStateData = DataDiff.applyDiff(gameStateData, data);
        }
        gameState = gameStateSerializer.gameStateFromData(gameStateData);
      } else {
        gameState = gameStateSerializer.gameStateFromData(data);
      }
      notifyGameStateChanged(gameState);
      if (gameState.hasPlayerQuit(getId())) {
        throw new AssertionError("Should notify about quit through onUserExitRoom.");
      }
    }
  }

  /**
   * Unlike the local player, quitting here sends no reports: listeners are removed, and the
   * listener gets the state with this player marked as quitter. Before the first state there is
   * none to mark or hand on, so only the listeners are removed.
   */
  private void onQuit() {
    if (gameState == null) {
      quit(null);
      return;
    }
    gameState.playerQuit(getId());
    quit(new Runnable() {
      @Override
      public void run() {
        notifyGameStateChanged(gameState);
      }
    });
  }

  private void quit(Runnable completionHandler) {
    tearDown();
    if (completionHandler != null) {
      completionHandler.run();
    }
  }

  private void notifyGameStateChanged(GameState gameState) {
    if (listener != null) {
      listener.onGamePlayerStateChange(this, gameState);
    }
  }

  @Override
  public void onUserExitRoom(Room room, User user) {
    // Only the represented user's own exit matters; exits of other users are ignored here.
    if (user.getId() == getId()) {
      logger.debug("I've left game room. Quitting. mySelf: {}", this);
      onQuit();
    }
  }

  @Override
  public String toString() {
    // Uses getId, which reads the room user found by the constructor.
    return String.format(Locale.US, "{%s, id: %d}", getClass().getSimpleName(), getId());
  }

  public boolean isSendGameStateDiff() {
    return sendGameStateDiff;
  }

  public void setSendGameStateDiff(boolean sendGameStateDiff) {
    // Incoming messages are read as diffs only while this is on, so it has to match the mode used
    // by the remote device.
    this.sendGameStateDiff = sendGameStateDiff;
  }

  // Listener callbacks not needed here

  @Override
  public void onStateChange(GameRoom gameRoom) {
  }

  @Override
  public void onUserEnterRoom(Room room, User user) {
  }

}
