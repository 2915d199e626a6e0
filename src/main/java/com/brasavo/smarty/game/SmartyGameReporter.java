/*
 * Reports the end of a game for one player. Unless that player quit, it submits their score to the
 * state's leaderboard and reports a win or loss with the score to match history, with both
 * requests running side by side. Each request unregisters itself from a
 * PendingResultParallelizator when it completes, and that object's finish action runs the
 * completion handler. A quitter gets no reports, and the handler runs straight away.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.internal.utils.PendingResultParallelizator;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SmartyGameReporter {

  private static final Logger logger = LoggerFactory.getLogger(SmartyGameReporter.class);

  /**
   * completionHandler may be null, in which case the reports are still sent but nothing runs
   * afterwards.
   */
  public static void report(Smarty smarty, GameState gameState, final GamePlayer gamePlayer,
                            final Runnable completionHandler) {

    // The values are read from the state before any request starts, so the logs and both requests
    // use the values as they were at call time.
    final boolean isPlayerQuitter = gameState.isPlayerQuitter(gamePlayer.getId());
    final boolean isPlayerWinner = gameState.isPlayerWinner(gamePlayer.getId());
    final long playerScore = gameState.getPlayerScore(gamePlayer.getId());
    final String leaderboardIdentifier = gameState.getLeaderboardIdentifier();

    final PendingResultParallelizator pendingResultParallelizator = new PendingResultParallelizator();
    pendingResultParallelizator.setOnFinishAction(new Runnable() {
      @Override
      public void run() {
        if (completionHandler != null) {
          completionHandler.run();
        }
      }
    });
    if (!isPlayerQuitter) {
      logger.debug("Submit score. player: {}, leaderboardId: {}, score: {}",
        gamePlayer, leaderboardIdentifier, playerScore);
      final PendingResult pendingResult = smarty.getLeaderboardManager().submitScore(
        leaderboardIdentifier, playerScore);
      pendingResult.setOnFinishListener(new PendingResult.OnFinishListener<Void>() {
        @Override
        public void onFinish(Void result, com.brasavo.smarty.sdk.Error error) {
          // A failed submission is only logged; it still unregisters its result in the same way as
          // a success.
          if (error != null) {
            logger.error("Failed to submit score. player: {}, leaderboardId: {}, score: {}",
              gamePlayer, leaderboardIdentifier, playerScore);
          }
          pendingResultParallelizator.unregisterPendingResult(pendingResult);
        }
      });
      pendingResultParallelizator.registerPendingResult(pendingResult);
    }
    if (!isPlayerQuitter) {
      logger.debug("Report match. player: {}, winner: {}, score: {}",
        gamePlayer, isPlayerWinner, playerScore);
      final PendingResult<Void> pendingResult = smarty.getMatchHistoryManager().reportMatch(
        isPlayerWinner, playerScore);
      pendingResult.setOnFinishListener(new PendingResult.OnFinishListener<Void>() {
        @Override
        public void onFinish(Void result, com.brasavo.smarty.sdk.Error error) {
          // As with the score, a failed match report is only logged and does not stop the
          // unregistering below.
          if (error != null) {
            logger.error("Failed to report match. player: {}, winner: {}, score: {}",
              gamePlayer, isPlayerWinner, playerScore);
          }
          pendingResultParallelizator.unregisterPendingResult(pendingResult);
        }
      });
      pendingResultParallelizator.registerPendingResult(pendingResult);
    }
    // When nothing was registered, because the player quit, no request will complete to trigger
    // the finish action, so the handler is run here directly.
    if (pendingResultParallelizator.getPendingResults().isEmpty()) {
      if (completionHandler != null) {
        completionHandler.run();
      }
    }
  }

}
