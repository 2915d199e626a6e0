/*
 * What a StateMachine's event handler answers for an event: switch to a state (handing data to its
 * ENTER event), do nothing, or report an unexpected event or state.
 */
package com.brasavo.smarty.sdk.internal.sm;

/**
 * An immutable value whose constructor is private, so one of the four static factories must build
 * it. Each factory fills only the fields its Type uses and leaves the others null, so getState,
 * getData and getEvent return null unless that Type set them.
 */
public class Command<State, EventType> {
    public enum Type {
        SWITCH_STATE,
        NOOP,
        UNEXPECTED_EVENT,
        UNEXPECTED_STATE
    }

    private final Type type;
    private final State state;
    private final Object data;
    private final Event<EventType> event;

    private Command(Type type, State state, Object data, Event<EventType> event) {
        this.type = type;
        this.state = state;
        this.data = data;
        this.event = event;
    }

    public static <State, EventType> Command<State, EventType> noop() {
        // All three fields are null, so a NOOP command names no state.
        return new Command<>(Type.NOOP, null, null, null);
    }

    public static <State, EventType> Command<State, EventType> switchState(State state, Object data) {
        return new Command<>(Type.SWITCH_STATE, state, data, null);
    }

    public static <State, EventType> Command<State, EventType> unexpectedEvent(State state, Event<EventType> event) {
        // Keeps both the state and the event that did not fit it, so both can be reported; data
        // stays null.
        return new Command<>(Type.UNEXPECTED_EVENT, state, null, event);
    }

    public static <State, EventType> Command<State, EventType> unexpectedState(State state) {
        // Only the state is set; event and data are null.
        return new Command<>(Type.UNEXPECTED_STATE, state, null, null);
    }

    public Type getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    public Object getData() {
        return data;
    }

    public Event<EventType> getEvent() {
        return event;
    }
}
