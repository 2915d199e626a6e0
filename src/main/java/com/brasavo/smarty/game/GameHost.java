/*
 * Runs a game between its players: GameLocalHost on the device of the room's starting player,
 * SmartyGameRemoteHost on the others. start begins it; the finish listener hears when it is over.
 */
package com.brasavo.smarty.game;

public interface GameHost {

    GameState getGameState();

    void start();

    OnFinishListener getOnFinishListener();

    void setOnFinishListener(OnFinishListener onFinishListener);

    interface OnFinishListener {
        void onFinish(GameHost gameHost);
    }
}
