/*
 * Turns the app's game states into Data and back, so that they travel through the game room (as
 * whole states or as DataDiff diffs of them).
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;

public interface GameStateSerializer {

    Data gameStateToData(GameState gameState);

    GameState gameStateFromData(Data data);
}
