/*
 * An event for a StateMachine: either one of the caller's event types sent by a sender with some
 * data, or the ENTER or EXIT event of a state, which carry no type (ENTER carries the data of the
 * switch that led into the state).
 */
package com.brasavo.smarty.sdk.internal.sm;

import java.util.Locale;

public class Event<EventType> {
    private final boolean enter;
    private final boolean exit;
    private final EventType type;
    private final Object sender;
    private final Object data;

    private Event(boolean enter, boolean exit, EventType type, Object sender, Object data) {
        this.enter = enter;
        this.exit = exit;
        this.type = type;
        this.sender = sender;
        this.data = data;
    }

    public static <EventType> Event<EventType> createEvent(EventType type, Object sender, Object data) {
        return new Event<>(false, false, type, sender, data);
    }

    public static <EventType> Event<EventType> enterEvent(Object data) {
        return new Event<>(true, false, null, null, data);
    }

    public static <EventType> Event<EventType> exitEvent() {
        return new Event<>(false, true, null, null, null);
    }

    public boolean isEnter() {
        return enter;
    }

    public boolean isExit() {
        return exit;
    }

    /**
     * Null for ENTER and EXIT events.
     */
    public EventType getType() {
        return type;
    }

    /**
     * The data as the type the receiver expects it to be.
     */
    @SuppressWarnings("unchecked")
    public <DataType> DataType getData() {
        return (DataType) data;
    }

    @Override
    public String toString() {
        String name = enter ? "ENTER" : exit ? "EXIT" : String.valueOf(type);
        return String.format(Locale.US, "{%s %s sender: %s, data: %s}", getClass().getSimpleName(), name, sender, data);
    }
}
