/*
 * Wraps the local game logic, held as the inner gamePlayer, for a game hosted on this device.
 * Incoming states pass through runActionWhenAllUsersLoadedResources before reaching the inner
 * player, and the inner player's state changes are forwarded to this object's listener. When a
 * game finishes, the quitter, or a player already alone in the room, reports results and cancels
 * the game before forwarding the final state, while any other player waits for everyone else to
 * leave first. Listeners are registered in the constructor and removed when quitting.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains logic for hosting game locally on the same device as the game
 * player.
 */
public class SmartyLocalPlayer implements GamePlayer,
  GamePlayer.Listener, ConnectionListener, AuthenticationListener,
  Room.UserListener, GameRoom.StateListener {

  private static final Logger logger = LoggerFactory.getLogger(SmartyLocalPlayer.class);

  private Listener listener;
  private Smarty smarty;
  private GameRoom gameRoom;
  /**
   * Set once a finished game is waiting for the other users to leave. While it is true, receiving
   * a new state is a broken invariant, and it is cleared only after the delayed quit completes.
   */
  private boolean waitUntilEveryoneElseLeaveRoom;
  private GamePlayer gamePlayer;
  /**
   * Latest state seen, whether from processGameState or from the inner player; null until the
   * first one arrives.
   */
  private GameState gameState;
  private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;

  public SmartyLocalPlayer(Smarty smarty, GameRoom gameRoom,
                           GamePlayer gamePlayer) {
    this.smarty = smarty;
    this.gameRoom = gameRoom;
    this.gamePlayer = gamePlayer;
    gameState = null;
    waitUntilEveryoneElseLeaveRoom = false;
    runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);
    // The inner player's callbacks come to this object, which decides what gets forwarded to its
    // own listener.
    this.gamePlayer.setListener(this);
    setup();
  }

  private void setup() {
    logger.debug("Setup");
    smarty.addConnectionListener(this);
    smarty.addAuthenticationListener(this);
    gameRoom.addUserListener(this);
    gameRoom.addStateListener(this);
    runActionWhenAllUsersLoadedResources.init();
  }

  private void tearDown() {
    logger.debug("Tear down");
    smarty.removeConnectionListener(this);
    smarty.removeAuthenticationListener(this);
    gameRoom.removeUserListener(this);
    gameRoom.removeStateListener(this);
    runActionWhenAllUsersLoadedResources.deinit();
  }

  @Override
  public int getId() {
    return gamePlayer.getId();
  }

  @Override
  public void processGameState(final GameState gameState) {
    if (waitUntilEveryoneElseLeaveRoom) {
      throw new AssertionError("Shouldn't get game state while waiting" +
        " until everybody else leave room");
    }
    this.gameState = gameState;
    logger.debug("Processing game state. mySelf: {}, gameState: {}",
      this, gameState);
    // This device's resources are marked loaded the first time a state arrives; later calls find
    // the flag already set and skip it.
    if (!gameRoom.isUserResourcesLoaded(smarty.getMySelf())) {
      gameRoom.setMyResourcesLoaded();
    }
    runActionWhenAllUsersLoadedResources.run(new Runnable() {
      @Override
      public void run() {
        // The closure reads the field at run time, so if several states arrive before it runs, it
        // hands over the latest one rather than the one passed to this call.
        gamePlayer.processGameState(SmartyLocalPlayer.this.gameState);
      }
    });
  }

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void onGamePlayerStateChange(GamePlayer player,
                                      GameState gameState) {
    this.gameState = gameState;
    // Unfinished states are forwarded at once; finished ones are forwarded only after quit has
    // removed the listeners and reported results.
    if (this.gameState.isFinished()) {
      logger.debug("Game finished. mySelf: {}, gameState: {}",
        this, this.gameState);
      if (this.gameState.isPlayerQuitter(getId())) {
        logger.debug("Quitting. mySelf: {}, gameState: {}",
          this, this.gameState);
        quit(new Runnable() {
          @Override
          public void run() {
            notifyGameStateChanged(SmartyLocalPlayer.this.gameState);
          }
        });
      } else {
        // A joined-user count of 1 is taken to mean only this device remains, for example when the
        // opponent in a two-user room has already left, so the quit happens now; otherwise it is
        // deferred to onUserExitRoom.
        if (gameRoom.getJoinedUsers().size() == 1) {
          logger.debug("Everybody already left room. Quitting. mySelf:" +
            " {}, gameState: {}", this, this.gameState);
          quit(new Runnable() {
            @Override
            public void run() {
              notifyGameStateChanged(SmartyLocalPlayer.this.gameState);
            }
          });
        } else {
          logger.debug("Waiting until everybody leave room." +
              " mySelf: {}, gameState: {}", this, this.gameState);
          waitUntilEveryoneElseLeaveRoom = true;
        }
      }
    } else {
      logger.debug("Game state changed. mySelf: {}, gameState: {}",
        this, this.gameState);
      notifyGameStateChanged(this.gameState);
    }
  }

  /**
   * Marks this player as quitter and hands the state to the inner player rather than to the
   * listener, so the game logic decides what follows. Before the first state there is none to
   * mark.
   */
  private void onQuit() {
    if (gameState != null) {
      gameState.playerQuit(getId());
      gamePlayer.processGameState(gameState);
    }
  }

  /**
   * Listeners are removed before reporting, so no further room events arrive. This object is
   * passed as the reported player, and its id comes from the inner player. Without authentication,
   * nothing is reported or cancelled and the handler runs at once.
   */
  private void quit(final Runnable completionHandler) {
    tearDown();
    if (smarty.isAuthenticated()) {
      SmartyGameReporter.report(smarty, gameState, this, new Runnable() {
        @Override
        public void run() {
          logger.debug("Leave game room");
          smarty.getGameManager().cancel();
          if (completionHandler != null) {
            completionHandler.run();
          }
        }
      });
    } else {
      if (completionHandler != null) {
        completionHandler.run();
      }
    }
  }

  private void notifyGameStateChanged(GameState gameState) {
    if (listener != null) {
      listener.onGamePlayerStateChange(this, gameState);
    }
  }

  @Override
  public void onConnectionLost(Smarty smarty) {
    logger.debug("Connection lost. mySelf: {}", this);
    onQuit();
  }

  @Override
  public void onLogout(Smarty smarty) {
    logger.debug("Logout. Quiting. mySelf: {}", this);
    onQuit();
  }

  @Override
  public void onUserExitRoom(Room room, User user) {
    if (waitUntilEveryoneElseLeaveRoom) {
      // Each exit is checked while waiting, and only when the count drops to one does the deferred
      // quit run; the flag is cleared just before the final state is forwarded.
      if (room.getJoinedUsers().size() == 1) {
        logger.debug("Everybody left room. Now my turn. mySelf: {}," +
          " gameState: {}", this, gameState);
        quit(new Runnable() {
          @Override
          public void run() {
            waitUntilEveryoneElseLeaveRoom = false;
            notifyGameStateChanged(gameState);
          }
        });
      }
    }
  }

  // Listener callbacks not needed here

  @Override
  public void onLogin(Smarty smarty) {

  }

  @Override
  public void onLoginError(Smarty smarty, com.brasavo.smarty.sdk.Error error) {

  }

  @Override
  public void onConnectionFailed(Smarty smarty) {

  }

  @Override
  public void onConnection(Smarty smarty) {

  }

  @Override
  public void onStateChange(GameRoom gameRoom) {

  }

  @Override
  public String toString() {
    return String.format(Locale.US, "{%s gamePlayer: %s}", getClass().getSimpleName(), gamePlayer);
  }

  @Override
  public void onUserEnterRoom(Room room, User user) {

  }

}
