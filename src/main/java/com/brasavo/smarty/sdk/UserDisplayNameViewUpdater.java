/*
 * Keeps a text label in sync with the logged-in user's display name using a three-state machine.
 * NOT_CONNECTED and NOT_AUTHENTICATED clear the label. READY writes the profile's display name and
 * subscribes to profile updates. Connection, authentication and profile callbacks become typed
 * events handed to the state machine, whose handler returns commands that switch state, do nothing
 * or report an unexpected event. start derives the initial state from Smarty's current flags; stop
 * halts the machine and unregisters the Smarty listeners.
 */
package com.brasavo.smarty.sdk;

import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the view showing the logged user display name up to date.
 */
public class UserDisplayNameViewUpdater {

    //
    // Private static fields
    //

    private final static Logger logger = LoggerFactory.getLogger(UserDisplayNameViewUpdater.class);


    //
    // Private fields
    //

    private Smarty smarty;
    private TextView displayNameLabel;

    private StateMachine<State, EventType> stateMachine;
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener userProfileUpdateListener;


    //
    // Constructors
    //

    public UserDisplayNameViewUpdater(final Smarty smarty, final TextView displayNameLabel) {
        this.smarty = smarty;
        this.displayNameLabel = displayNameLabel;

        // The machine receives this updater and the handler that decides every transition.
        this.stateMachine = new StateMachine<>(this, createEventHandler());
        this.connectionListener = createConnectionListener();
        this.authenticationListener = createAuthenticationListener();
        this.userProfileUpdateListener = createUserProfileListener();
    }


    //
    // Public methods
    //

    public void start() {
        // For example, connected but not authenticated yields NOT_AUTHENTICATED; not connected
        // yields NOT_CONNECTED whatever the authentication flag says.
        State state = this.smarty.isConnected()
                        ? this.smarty.isAuthenticated() ? State.READY : State.NOT_AUTHENTICATED
                        : State.NOT_CONNECTED;

        // The machine is started before the listeners are added, so every callback reaches a
        // machine that already has a state.
        this.stateMachine.start(state);
        this.smarty.addConnectionListener(this.connectionListener);
        this.smarty.addAuthenticationListener(this.authenticationListener);
    }

    public void stop() {
        this.stateMachine.stop();
        this.smarty.removeConnectionListener(this.connectionListener);
        this.smarty.removeAuthenticationListener(this.authenticationListener);
    }


    //
    // Nested types
    //

    public enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY,
    }

    private enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        PROFILE_UPDATE,
    }


    //
    // Private methods
    //

    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(final State state, final Event<EventType> event) {
                //
                // Global transitions
                //

                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                }

                if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }


                //
                // State specific transitions
                //

                switch (state) {
                    case NOT_CONNECTED: {
                        if (event.isEnter()) {
                            // The Smarty service is not connected. Clear the current display name
                            UserDisplayNameViewUpdater.this.displayNameLabel.setText("");
                            return Command.noop();
                        }
                        else if (event.isExit()) {
                            // Leaving the state
                            return Command.noop();
                        }
                        else if (event.getType() == EventType.CONNECTION) {
                            // The Smarty service is now connected
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        else {
                            // Any other event here, such as LOGIN before a connection, is returned
                            // as an unexpected-event command instead of changing state.
                            return Command.unexpectedEvent(state, event);
                        }
                    }

                    case NOT_AUTHENTICATED: {
                        if (event.isEnter()) {
                            // Clears any name left over from a previous READY period.
                            UserDisplayNameViewUpdater.this.displayNameLabel.setText("");
                            return Command.noop();
                        }
                        else if (event.isExit()) {
                            return Command.noop();
                        }
                        else if (event.getType() == EventType.LOGIN) {
                            // LOGIN is the only way into READY, so the profile listener is
                            // attached only after authentication.
                            return Command.switchState(State.READY, null);
                        }
                        else {
                            return Command.unexpectedEvent(state, event);
                        }
                    }

                    case READY: {
                        if (event.isEnter()) {
                            // The label is set before subscribing, so it shows the current name
                            // even if no update ever arrives.
                            final User mySelf = UserDisplayNameViewUpdater.this.smarty.getMySelf();

                            final UserProfile profile = mySelf.getProfile();
                            UserDisplayNameViewUpdater.this.displayNameLabel.setText(profile.getDisplayName());

                            UserDisplayNameViewUpdater.this.smarty.getMySelf().getProfile().addUpdateListener(UserDisplayNameViewUpdater.this.userProfileUpdateListener);
                            return Command.noop();
                        }
                        else if (event.isExit()) {
                            // Removal uses the profile returned at exit time, so it must be the
                            // same profile the listener was added to on entry.
                            UserDisplayNameViewUpdater.this.smarty.getMySelf().getProfile().removeUpdateListener(UserDisplayNameViewUpdater.this.userProfileUpdateListener);
                            return Command.noop();
                        }
                        else if (event.getType() == EventType.PROFILE_UPDATE) {
                            final User mySelf = UserDisplayNameViewUpdater.this.smarty.getMySelf();

                            final UserProfile profile = mySelf.getProfile();
                            UserDisplayNameViewUpdater.this.displayNameLabel.setText(profile.getDisplayName());
                            return Command.noop();
                        }
                        else {
                            return Command.unexpectedEvent(state, event);
                        }
                    }

                    default: {
                        // Reached only by a State value not handled above.
                        return Command.unexpectedState(state);
                    }
                }
            }
        };
    }

    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(final Smarty smarty) {
                // Events carry the anonymous listener as their source and a null payload; the
                // handler looks only at the type.
                UserDisplayNameViewUpdater.this.stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            @Override
            public void onConnectionLost(final Smarty smarty) {
                UserDisplayNameViewUpdater.this.stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }

            // A failed connection sends no event, so the machine stays in NOT_CONNECTED.
            @Override
            public void onConnectionFailed(final Smarty smarty) {
                // Intentionally left empty
            }
        };
    }

    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(final Smarty smarty) {
                UserDisplayNameViewUpdater.this.stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLogout(final Smarty smarty) {
                UserDisplayNameViewUpdater.this.stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }

            // A login error sends no event, so the label stays cleared in NOT_AUTHENTICATED.
            @Override
            public void onLoginError(final Smarty smarty, final Error error) {
                // Intentionally left empty
            }
        };
    }

    private UserProfile.UpdateListener createUserProfileListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(final UserProfile userProfile) {
                // Handled only in READY, the one state during which this listener is registered.
                UserDisplayNameViewUpdater.this.stateMachine.handleEvent(Event.createEvent(EventType.PROFILE_UPDATE, this, null));
            }
        };
    }

}
