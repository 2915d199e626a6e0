/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): an event of the client, its type
 * (for example "login") and its named arguments.
 */
package sfs2x.client.core;

import java.util.Map;

public class BaseEvent {
    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "{" + type + " " + arguments + "}";
    }
}
