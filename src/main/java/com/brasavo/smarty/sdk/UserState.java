/*
 * What a user is doing, as buddies see it; the state's name travels in the buddy variable
 * "$__BV_STATE__".
 */
package com.brasavo.smarty.sdk;

public enum UserState {
    AVAILABLE("Available");

    private final String name;

    UserState(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /**
     * Null for a state name that is none of these, e.g. a buddy that never set one.
     */
    static UserState fromSfsState(String sfsState) {
        for (UserState state : values()) {
            if (state.name.equals(sfsState)) {
                return state;
            }
        }
        return null;
    }
}
