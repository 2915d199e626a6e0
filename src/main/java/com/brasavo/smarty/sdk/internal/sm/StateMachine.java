/*
 * Runs a generic state machine whose transitions are decided by a single EventHandler that maps a
 * state and an event to a Command. Events are queued, and a re-entrant handleEvent call made
 * during processing only enqueues its event. The outer call then drains the queue in order. A
 * SWITCH_STATE command leads to exit listeners, the old state's EXIT event, the state change, the
 * new state's ENTER event and then enter listeners. The command returned by ENTER is processed in
 * turn, so transitions can chain. Listeners and optional handlers for unexpected events and states
 * are notified along the way.
 */
package com.brasavo.smarty.sdk.internal.sm;

import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateMachine<State, EventType> {
    public interface StateListener<State> {
        void onStateEnter(StateMachine sm, State state);
        void onStateExit(StateMachine sm, State state);
    }

    public interface EventHandler<State, EventType> {
        Command<State, EventType> processEvent(State state, Event<EventType> event);
    }

    public interface UnexpectedEventHandler<State, EventType> {
        void handleUnexpectedEvent(State state, Event<EventType> event);
    }

    public interface UnexpectedStateHandler<State> {
        void handleUnexpectedState(State state);
    }

    private static final Logger logger = LoggerFactory.getLogger(StateMachine.class);
    /**
     * Used only in log messages to identify which object's machine is reporting.
     */
    private Object owner;

    //States and events
    private State state;
    /**
     * Holds events sent while another event is being processed, so handlers never run
     * re-entrantly.
     */
    private Queue<Event<EventType>> eventQueue;
    /**
     * Set while the outer handleEvent call drains the queue; nested calls see it and only enqueue.
     */
    private boolean processingEventQueue;

    //State listeners
    private Listeners<StateListener<State>> stateListeners;

    //Event handler
    private EventHandler<State, EventType> eventHandler;
    private UnexpectedEventHandler<State, EventType> unexpectedEventHandler;
    private UnexpectedStateHandler<State> unexpectedStateHandler;

    /**
     * The event handler is required and is called for every event; the unexpected-event and
     * unexpected-state handlers start out null.
     */
    public StateMachine(Object owner, EventHandler<State, EventType> eventHandler) {
        this.owner = owner;
        this.eventQueue = new LinkedList<>();
        this.stateListeners = new Listeners<StateListener<State>>(this);
        this.eventHandler = eventHandler;
    }

    /**
     * The state is set before the ENTER event so the handler sees the initial state; ENTER carries
     * null data, and no enter listeners are notified for this first state.
     */
    public void start(State initialState) {
        state = initialState;
        handleEvent(Event.<EventType>enterEvent(null));
    }

    /*
    NOTE:
    To exit machine, send IN __ANY_STATE__ aka EXIT event. If state machine receives EXIT event in
    any state, replace state with null and stop machine.
     */
    public void stop() {
        // The EXIT event goes through the normal queue, so the handler can react to it before the
        // state is cleared to null.
        handleEvent(Event.<EventType>exitEvent());
        state = null;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s state: %s}", getClass().getSimpleName(), getState());
    }

    /**
     * Processes events in order they received one by one. New events sent during processing are
     * queued and processed after current event is processed.
     * @param event processed event
     */
    public void handleEvent(Event<EventType> event) {
        logger.trace("Event. owner: {}, event: {}", owner, event);
        eventQueue.add(event);
        // Only the outermost call drains the queue; events added by handlers are picked up by the
        // same while loop in FIFO order.
        if (!processingEventQueue) {
            processingEventQueue = true;
            while (!eventQueue.isEmpty()) {
                processEvent(eventQueue.poll());
            }
            processingEventQueue = false;
        }
    }

    /**
     * Runs event through handler that returns a state-transition command. Event is processed by
     * handler until no further state-transitions are necessary. For instance, state-transition
     * involves exiting current state and running ENTER event that can trigger another state-transition.
     *
     * @param event processes event
     */
    private void processEvent(Event<EventType> event) {
        // The first command comes from the current state handling the incoming event; later
        // iterations handle commands returned by ENTER events.
        Command<State, EventType> cmd = processStateEvent(state, event);

        loop:
        for (;;) {
            switch (cmd.getType()) {
                case SWITCH_STATE:
                    State nextState = cmd.getState();
                    Object enterData = cmd.getData();
                    // The current state must be non-null here. Switching to the state already held
                    // ends processing without running EXIT or ENTER. Example: in A, a command to B
                    // notifies exit listeners for A, runs A's EXIT, sets state to B, runs B's
                    // ENTER with the command's data, then notifies enter listeners for B.
                    if (!state.equals(nextState)) {
                        // state-transition
                        notifyStateExit(state);
                        //Run state's exit event action, expect no state-transition
                        processStateEvent(state, Event.<EventType>exitEvent());
                        //Switch state
                        state = nextState;
                        // The command returned by the EXIT event is ignored, but the one from
                        // ENTER drives the next loop pass, so ENTER can chain straight into
                        // another transition.
                        cmd = processStateEvent(state, Event.<EventType>enterEvent(enterData));
                        // Enter listeners run only after the ENTER handler has finished, so they
                        // observe the state after its entry work is done.
                        notifyStateEnter(state);
                        //Process command returned by the enter event
                        continue loop;
                    }
                    //Absence of state-transition means event is processed, break
                    break loop;
                case NOOP:
                    // nothing to do, break
                    break loop;
                case UNEXPECTED_EVENT:
                    // The log shows the state and event stored in the command, while the handler
                    // below receives the machine's current state and the original incoming event.
                    logger.error("Unexpected event. owner: {}, state: {}, event: {}", owner, cmd.getState(), cmd.getEvent());
                    if (unexpectedEventHandler != null) {
                        unexpectedEventHandler.handleUnexpectedEvent(state, event);
                    }
                    break loop;
                case UNEXPECTED_STATE:
                    logger.error("Unknown state. owner: {}, state: {}", owner, cmd.getState());
                    if (unexpectedStateHandler != null) {
                        unexpectedStateHandler.handleUnexpectedState(state);
                    }
                    break loop;
            }
        }
    }

    /**
     * The single call into the user handler, so every state/event pair processed is logged at
     * debug level.
     */
    private Command<State, EventType> processStateEvent(State state, Event<EventType> event) {
        logger.debug("Process event. owner: {}, state: {}, event: {}", owner, state, event);
        return eventHandler.processEvent(state, event);
    }

    public boolean containsStateListener(StateListener<State> listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener<State> listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener<State> listener) {
        stateListeners.removeListener(listener);
    }

    /**
     * The state is captured in a final parameter so the anonymous notifier reports the state being
     * entered.
     */
    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. owner: {}, state: {}", owner, state);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> listener) {
                listener.onStateEnter(StateMachine.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. owner: {}, state: {}", owner, state);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> listener) {
                listener.onStateExit(StateMachine.this, state);
            }
        });
    }

    /**
     * Returns the raw type, so callers lose the generic parameters.
     */
    public UnexpectedEventHandler getUnexpectedEventHandler() {
        return unexpectedEventHandler;
    }

    public void setUnexpectedEventHandler(UnexpectedEventHandler<State, EventType> unexpectedEventHandler) {
        this.unexpectedEventHandler = unexpectedEventHandler;
    }

    public UnexpectedStateHandler getUnexpectedStateHandler() {
        return unexpectedStateHandler;
    }

    public void setUnexpectedStateHandler(UnexpectedStateHandler<State> unexpectedStateHandler) {
        this.unexpectedStateHandler = unexpectedStateHandler;
    }
}
