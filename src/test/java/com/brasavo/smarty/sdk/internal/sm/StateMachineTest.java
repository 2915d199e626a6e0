/*
 * Drives a string-keyed state machine through one scenario and logs every handler call and
 * listener callback in one list. The single assertion then pins the exact order of exits, enters
 * and an event queued while another was being handled.
 */
package com.brasavo.smarty.sdk.internal.sm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {
    private final List<String> log = new ArrayList<>();
    private StateMachine<String, String> sm;

    /**
     * Handler given to the machine. It logs each call as state:kind, then switches A to B with
     * data on go, B to C on enter, and reports later as unexpected.
     */
    private Command<String, String> handle(String state, Event<String> event) {
        log.add(state + ":" + (event.isEnter() ? "enter " + event.getData() : event.isExit() ? "exit" : event.getType()));
        if (state.equals("A") && "go".equals(event.getType())) {
            // Sent while go is still being handled; the expected log shows it delivered only after
            // the switches to B and C finish, so C receives it.
            sm.handleEvent(Event.createEvent("later", this, null));
            return Command.switchState("B", "data");
        } else if (state.equals("B") && event.isEnter()) {
            return Command.switchState("C", null);
        } else if ("later".equals(event.getType())) {
            return Command.unexpectedEvent(state, event);
        }
        return Command.noop();
    }

    @Test
    public void switchesThroughExitAndEnterAndQueuesEventsSentWhileHandling() {
        sm = new StateMachine<>(this, this::handle);
        sm.addStateListener(new StateMachine.StateListener<String>() {
            @Override
            public void onStateEnter(StateMachine machine, String state) {
                log.add("entered " + state);
            }

            @Override
            public void onStateExit(StateMachine machine, String state) {
                log.add("leaving " + state);
            }
        });
        sm.setUnexpectedEventHandler((state, event) -> log.add("unexpected " + event.getType() + " in " + state));

        sm.start("A");
        sm.handleEvent(Event.createEvent("go", this, null));
        sm.stop();

        assertEquals(asList("A:enter null", "A:go",
                "leaving A", "A:exit", "B:enter data", "entered B",
                "leaving B", "B:exit", "C:enter null", "entered C",
                "C:later", "unexpected later in C", "C:exit"), log);
        assertEquals(null, sm.getState());
    }
}
