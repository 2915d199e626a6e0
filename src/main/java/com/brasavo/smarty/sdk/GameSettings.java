/*
 * The settings of a game to be played, chosen before a lobby is made for it; they travel in
 * intents and in the lobby room's variables.
 */
package com.brasavo.smarty.sdk;

import java.io.Serializable;

public class GameSettings implements Serializable {
    private Data data;

    public GameSettings(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
