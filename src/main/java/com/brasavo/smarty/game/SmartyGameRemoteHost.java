/*
 * Runs the client side of a game whose state is kept on another device: every state change from
 * the local gamePlayer is serialized and sent to the room's starting player, and every message
 * from that user is turned back into a GameState and handed to gamePlayer. With sendGameStateDiff
 * on, the last full serialized state is kept in gameStateData, and both directions exchange diffs
 * against it. start() must be called to register the listeners. Connection loss, logout or another
 * user leaving marks a quitter; once the local player has quit, the listeners are removed, results
 * are reported and the finish listener fires.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains logic for remotely hosting a game on a remote device.
 */
public class SmartyGameRemoteHost implements GameHost,
  GamePlayer.Listener, ConnectionListener, AuthenticationListener,
  Room.UserListener, GameRoom.StateListener, GameRoom.MessageListener {

  private static final Logger logger = LoggerFactory.getLogger(SmartyGameRemoteHost.class);

  private OnFinishListener onFinishListener;
  private Smarty smarty;
  private GameRoom gameRoom;
  /**
   * The user that actually hosts the game on some device.
   */
  private User gameRoomHostPlayer;
  private GamePlayer gamePlayer;
  /**
   * Last full serialized state seen in either direction; incoming diffs are applied to it and
   * outgoing diffs are computed from it, and it stays null until the first exchange.
   */
  private Data gameStateData;

  private GameState gameState;
  private GameStateSerializer gameStateSerializer;
  /**
   * Set to true in the constructor; when false, whole serialized states are sent and read instead
   * of diffs.
   */
  private boolean sendGameStateDiff;

  public SmartyGameRemoteHost(Smarty smarty, GameRoom gameRoom,
                              GamePlayer gamePlayer, GameState gameState,
                              GameStateSerializer gameStateSerializer) {
    this.smarty = smarty;
    this.gameRoom = gameRoom;
    gameRoomHostPlayer = gameRoom.getStartingPlayer();
    // The starting player is the one every state is sent to, so without one there is no host to
    // talk to and construction fails at once.
    if (gameRoomHostPlayer == null) {
      String message = ErrorMessage.withContext("Initializing SmartyGameRemoteHost.")
        .withCause("Failed to find starting player in gameRoom=" + gameRoom + ".")
        .withSolutionReportBug()
        .toString();
      throw new IllegalStateException(message);
    }
    this.gamePlayer = gamePlayer;
    this.gameState = gameState;
    this.gameStateSerializer = gameStateSerializer;
    sendGameStateDiff = true;
  }

  @Override
  public GameState getGameState() {
    return gameState;
  }

  @Override
  public void start() {
    // Listeners are registered before this device marks its resources loaded, so they are in place
    // before the room learns this device is ready; the flag is set only if it is not already set.
    setup();
    if (!gameRoom.isUserResourcesLoaded(smarty.getMySelf())) {
      gameRoom.setMyResourcesLoaded();
    }
  }

  @Override
  public OnFinishListener getOnFinishListener() {
    return onFinishListener;
  }

  @Override
  public void setOnFinishListener(OnFinishListener onFinishListener) {
    this.onFinishListener = onFinishListener;
  }

  private void setup() {
    logger.debug("Setup");
    gamePlayer.setListener(this);
    smarty.addConnectionListener(this);
    smarty.addAuthenticationListener(this);
    gameRoom.addUserListener(this);
    gameRoom.addStateListener(this);
    gameRoom.addMessageListener(this);
  }

  private void tearDown() {
    logger.debug("Tear down");
    smarty.removeConnectionListener(this);
    smarty.removeAuthenticationListener(this);
    gameRoom.removeUserListener(this);
    gameRoom.removeStateListener(this);
    gameRoom.removeMessageListener(this);
    gamePlayer.setListener(null);
  }

  private int getId() {
    return gamePlayer.getId();
  }

  @Override
  public void onMessage(GameRoom gameRoom, Data data, User from) {
    // Messages from any other user are ignored. With diffs on, the first message is applied to an
    // empty Data, so it has to carry the full state, and later ones are applied on top of the
    // result of the earlier ones.
    if (from.equals(gameRoomHostPlayer)) {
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
      logger.debug("Received game state. gameState: {}", gameState);
      gamePlayer.processGameState(gameState);
    }
  }

  @Override
  public void onGamePlayerStateChange(GamePlayer player, GameState gameState) {
    this.gameState = gameState;
    // A state in which the local player has quit is not sent to the host; the session is shut down
    // instead.
    if (this.gameState.hasPlayerQuit(getId())) {
      logger.debug("Player quit. gameState: {}", this.gameState);
      quit();
    } else {
      logger.debug("Sending game state. gameState: {}", this.gameState);
      if (sendGameStateDiff) {
        Data gameStateData = gameStateSerializer.gameStateToData(this.gameState);
        Data diff;
        // The diff is taken against the last state exchanged, whether incoming or outgoing. With
        // no prior exchange it is computed from an empty Data and holds the whole state, and the
        // new full state then becomes the base for the next diff.
        if (this.gameStateData != null) {
          diff = DataDiff.createDiff(this.gameStateData, gameStateData);
        } else {
          diff = DataDiff.createDiff(new Data(), gameStateData);
        }
        gameRoom.sendMessage(diff, gameRoomHostPlayer);
        this.gameStateData = gameStateData;
      } else {
        gameRoom.sendMessage(gameStateSerializer.gameStateToData(this.gameState), gameRoomHostPlayer);
      }
    }
  }

  /**
   * Records the given player as quitter in the current state and hands that state to gamePlayer,
   * so the game logic receives the quit like any other state update.
   */
  private void onQuit(int quitterPlayerId) {
    gameState.playerQuit(quitterPlayerId);
    gamePlayer.processGameState(gameState);
  }

  /**
   * Listeners are removed first, so no further room or connection callbacks reach this object.
   * When authenticated, the finish listener fires after reporting and cancelling the game;
   * otherwise it fires at once with nothing reported.
   */
  private void quit() {
    tearDown();
    if (smarty.isAuthenticated()) {
      SmartyGameReporter.report(smarty, gameState, gamePlayer, new Runnable() {
        @Override
        public void run() {
          logger.debug("Leave game room");
          smarty.getGameManager().cancel();
          onFinish();
        }
      });
    } else {
      logger.error("Failed to report. Not authenticated.");
      onFinish();
    }
  }

  @Override
  public void onConnectionLost(Smarty smarty) {
    logger.debug("Connection lost.");
    // Losing the connection is treated as the local player quitting.
    onQuit(getId());
  }

  @Override
  public void onLogout(Smarty smarty) {
    logger.debug("Logout. Quiting.");
    onQuit(getId());
  }

  @Override
  public void onUserExitRoom(Room room, User user) {
    // Only other users leaving count, and it is their id, not the local one, that is recorded as
    // quitter; the local user's own exit is ignored here.
    if (user.getId() != getId()) {
      logger.debug("Opponent left game room. userId: {}", user.getId());
      onQuit(user.getId());
    }
  }

  public boolean isSendGameStateDiff() {
    return sendGameStateDiff;
  }

  /**
   * Changing this after states have been exchanged leaves gameStateData from the old mode, and
   * incoming messages are read as diffs only while this is on, so both ends have to use the same
   * mode.
   */
  public void setSendGameStateDiff(boolean sendGameStateDiff) {
    this.sendGameStateDiff = sendGameStateDiff;
  }

  // Listener callbacks not needed here

  @Override
  public void onConnectionFailed(Smarty smarty) {

  }

  @Override
  public void onConnection(Smarty smarty) {

  }

  @Override
  public void onLogin(Smarty smarty) {

  }

  @Override
  public void onLoginError(Smarty smarty, com.brasavo.smarty.sdk.Error error) {

  }

  @Override
  public void onStateChange(GameRoom gameRoom) {

  }

  @Override
  public void onUserEnterRoom(Room room, User user) {

  }

  /**
   * The listener is optional; with none set, finishing only logs.
   */
  private void onFinish() {
    logger.debug("Game finished.");
    if (onFinishListener != null) {
      onFinishListener.onFinish(this);
    }
  }

}
