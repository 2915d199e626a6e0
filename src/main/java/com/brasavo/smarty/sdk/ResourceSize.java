/*
 * The sizes of the SDK's images; the name is the size part of a drawable's name, e.g.
 * "smarty_status_small_online".
 */
package com.brasavo.smarty.sdk;

public enum ResourceSize {
    SMALL("small"),
    NORMAL("normal"),
    LARGE("large");

    private final String name;

    ResourceSize(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
