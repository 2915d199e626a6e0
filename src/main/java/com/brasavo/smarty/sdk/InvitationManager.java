/*
 * Tracks game invitations between users through a SmartFox server, for both directions. A state
 * machine follows connection and login events from Smarty and only acts on invitation events once
 * the user is logged in. Outgoing requests from the public methods, incoming SmartFox events and a
 * periodic timer are all turned into events for that machine. Its single handler updates the lists
 * of sent and received invitations, sends SmartFox requests and notifies the registered listeners.
 * A received invitation that gets no answer within its time limit is expired on a later tick.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.game.InvitationReplyRequest;
import sfs2x.client.requests.game.InviteUsersRequest;

/**
 * InvitationManager allow sending/receiving invitations with smarty server. It also notifies client
 * about invitations' results.
 * <b>Invitations are received only when client is in READY state.</b>
 */
class InvitationManager {

    private static final Logger logger = LoggerFactory.getLogger(InvitationManager.class);

    /**
     * Every change to the invitation lists goes through this machine's handler, which chooses its
     * action from the current State and the EventType.
     */
    private StateMachine<State, EventType> stateMachine;

    private Smarty smarty;

    /** Helper object to expire received invitations. */
    private Retryer retryer;

    /**
     * Sent invitations still waiting for an answer; each one is removed once its reply, including
     * an EXPIRED one, has been matched to it.
     */
    private List<Invitation> sentInvitations;

    /**
     * Received invitations not yet answered or expired; this list is cleared whenever the machine
     * leaves READY.
     */
    private List<Invitation> receivedInvitations;

    /** Increasing invitation package id. Sent invitations have this property in invitation {@link Data}. */
    private int nextInvitationPackageId;

    /** Smarty connection listener. Used to listen for connection and connection lost events. */
    private ConnectionListener connectionListener;

    /** Smarty authentication listener. Used to listen for login and logout events. */
    private AuthenticationListener authenticationListener;

    private Listeners<StateListener> stateListeners;

    private Listeners<InvitationSendingListener> invitationSendingListeners;

    private Listeners<InvitationReceivingListener> invitationReceivingListeners;

    public InvitationManager(Smarty smarty) {
        this.smarty = smarty;
        // The machine gets the handler now but is only started at the end of init.
        stateMachine = new StateMachine<>(this, createEventHandler());
        sentInvitations = new ArrayList<>();
        receivedInvitations = new ArrayList<>();
        // The action posts a TICK event into the machine, so expiry checks run through the same
        // handler as every other event. The retryer is switched on when an invitation arrives and
        // off when no received invitation is left.
        retryer = new Retryer("InvitationManager", 1000, 0, smarty.getHandler(), new Retryer.Action() {
            @Override
            public void run(CompletionHandler handler) {
                // we expire invitations on each Tick event
                // Tick event runs each second
                stateMachine.handleEvent(Event.createEvent(EventType.TICK, InvitationManager.this, null));
                // Reports that this run of the action has finished.
                handler.onFinish();
            }
        });
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
        stateListeners = new Listeners<>(this);
        invitationSendingListeners = new Listeners<>(this);
        invitationReceivingListeners = new Listeners<>(this);
        // init runs last because it registers the listener objects created above and then starts
        // the machine, whose state callbacks use stateListeners.
        init(smarty);
    }

    @Override
    public String toString() {
        // Locale.US keeps the text the same whatever the device's locale is.
        return String.format(Locale.US, "{%s smarty: %s, state: %s}", getClass().getSimpleName(), smarty,
                stateMachine.getState());
    }

    /**
     * Initializes {@link InvitationManager} with {@link Smarty} connection and authentication
     * listeners. It also registers a smartFox event listener.
     * @param smarty {@link Smarty} to which {@link InvitationManager} will be bound.
     */
    private void init(Smarty smarty) {
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        // Only the "invitation" and "invitationReply" SmartFox events are forwarded; all others
        // are ignored by this listener.
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
        // Forwards the machine's enter and exit callbacks to this manager's own StateListeners, so
        // outside code never sees the internal machine.
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine machine, final State state) {
                notifyStateEnter(state);
            }

            @Override
            public void onStateExit(StateMachine machine, final State state) {
                notifyStateExit(state);
            }
        });
        // The machine always starts in NOT_CONNECTED and leaves it only on a CONNECTION event.
        stateMachine.start(State.NOT_CONNECTED);
    }

    /**
     * Send invitation from current user to users of {@code inviteeIds}.
     * @param inviteeIds List of users' ids which are invited by current user.
     * @param secondsForAnswer How much time users have to answer to the invitation.
     * @param params Extension data.
     */
    public void sendInvitation(List<Integer> inviteeIds, int secondsForAnswer, Data params) {
        // The three arguments are packed into a list in the order that the SEND_INVITATION branch
        // reads them back by index, so both places must change together. The int is autoboxed to
        // Integer.
        stateMachine.handleEvent(Event.createEvent(EventType.SEND_INVITATION, this, Arrays.asList(inviteeIds,
                secondsForAnswer, params)));
    }

    /**
     * Sends reply to a received invitation.
     * @param invitation Received invitation which is to be replied.
     * @param reply Invitation reply.
     */
    public void sendInvitationReply(Invitation invitation, InvitationReply reply) {
        // Packed as [invitation, reply], which is the order the SEND_INVITATION_REPLY branch reads
        // them back.
        stateMachine.handleEvent(Event.createEvent(EventType.SEND_INVITATION_REPLY, this, Arrays.asList(invitation,
                reply)));
    }

    public List<Invitation> getSentInvitations() {
        // Returns the live internal list and not a copy, so callers see later additions and
        // removals, and any change they make alters the manager's state.
        return sentInvitations;
    }

    public Invitation getReceivedInvitation(int invitationId) {
        // Linear search by id; returns null when no pending received invitation has that id,
        // including ones already answered or expired, because those are removed from the list.
        for (Invitation invitation : receivedInvitations) {
            if (invitation.getId() == invitationId) {
                return invitation;
            }
        }
        return null;
    }

    public List<Invitation> getReceivedInvitations() {
        return receivedInvitations;
    }

    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. state: {}, gm: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            public void notify(StateListener listener) {
                listener.onStateEnter(InvitationManager.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. state: {}, gm: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            public void notify(StateListener listener) {
                listener.onStateExit(InvitationManager.this, state);
            }
        });
    }

    public boolean containsInvitationSendingListener(InvitationSendingListener listener) {
        return invitationSendingListeners.containsListener(listener);
    }

    public void addInvitationSendingListener(InvitationSendingListener listener) {
        invitationSendingListeners.addListener(listener);
    }

    public void removeInvitationSendingListener(InvitationSendingListener listener) {
        invitationSendingListeners.removeListener(listener);
    }

    private void notifyInvitationSend(final Invitation invitation) {
        logger.debug("Notify invitation send. invitation: {}", invitation);
        invitationSendingListeners.notifyListeners(new Listeners.Notifier<InvitationSendingListener>() {
            public void notify(InvitationSendingListener listener) {
                listener.onInvitationSend(InvitationManager.this, invitation);
            }
        });
    }

    private void notifyInvitationReceivedReply(final Invitation invitation) {
        logger.debug("Notify invitation received reply. invitation: {}", invitation);
        invitationSendingListeners.notifyListeners(new Listeners.Notifier<InvitationSendingListener>() {
            public void notify(InvitationSendingListener listener) {
                listener.onInvitationReceivedReply(InvitationManager.this, invitation);
            }
        });
    }

    public boolean containsInvitationReceivingListener(InvitationReceivingListener listener) {
        return invitationReceivingListeners.containsListener(listener);
    }

    public void addInvitationReceivingListener(InvitationReceivingListener listener) {
        invitationReceivingListeners.addListener(listener);
    }

    public void removeInvitationReceivingListener(InvitationReceivingListener listener) {
        invitationReceivingListeners.removeListener(listener);
    }

    private void notifyReceiveInvitation(final Invitation invitation) {
        logger.debug("Notify receive invitation. invitation: {}", invitation);
        invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
            public void notify(InvitationReceivingListener listener) {
                listener.onReceiveInvitation(InvitationManager.this, invitation);
            }
        });
    }

    private void notifyReceivedInvitationExpirationTick(final Invitation invitation) {
        logger.debug("Notify received invitation expiration tick. invitation: {}", invitation);
        invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
            public void notify(InvitationReceivingListener listener) {
                listener.onReceivedInvitationExpirationTick(InvitationManager.this, invitation);
            }
        });
    }

    private void notifyReceivedInvitationReply(final Invitation invitation) {
        logger.debug("Notify received invitation reply. invitation: {}", invitation);
        invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
            public void notify(InvitationReceivingListener listener) {
                listener.onReceivedInvitationReply(InvitationManager.this, invitation);
            }
        });
    }

    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(final State state, Event<EventType> event) {
                // CONNECTION_LOST and LOGOUT are checked before the per-state switch, so they
                // apply in every state. Leaving READY this way runs its exit step, which clears
                // the received invitations.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                }
                if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }

                switch (state) {
                    case NOT_CONNECTED: if (event.isEnter()) {
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        } else if (event.getType() == EventType.CONNECTION) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    case NOT_AUTHENTICATED: if (event.isEnter())
                        {
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        } else if (event.getType() == EventType.LOGIN) {
                            return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    // READY has no transitions of its own; it continues to the invitation handling
                    // below the switch.
                    case READY: break;
                    default:
                        return Command.unexpectedState(state);
                }

                if (event.isEnter()) {
                    return Command.noop();
                } else if (event.isExit()) {
                    // Received invitations can no longer be answered once the user is disconnected
                    // or logged out, so they are dropped here, and with them the expiry ticks.
                    // sentInvitations is kept.
                    receivedInvitations.clear();
                    retryer.setEnabled(false);
                    return Command.noop();
                }

                if (event.getType() == EventType.SEND_INVITATION) {
                    List params = event.getData();
                    //noinspection unchecked
                    List<Integer> inviteeIds = (List) params.get(0);
                    int secondsForAnswer = (Integer) params.get(1);
                    Data invitationData = (Data) params.get(2);
                    logger.debug("Send invitation. inviteesIds: {}, secondsForAnswer: {}, params: {}", inviteeIds,
                            secondsForAnswer, invitationData);
                    // Drops the id -1 and repeated ids while keeping the first-seen order. For
                    // example, [5, -1, 5, 7] becomes [5, 7]; HashSet.add returns false on the
                    // second 5.
                    Set<Integer> processedInviteesIds = new HashSet<>();
                    List<Integer> filteredInviteesIds = new ArrayList<>(inviteeIds.size());
                    for (Integer inviteeId : inviteeIds) {
                        if (inviteeId == -1) {
                            logger.error("Invitee has invalid id. He might be offline. Ignoring. inviteeId: {}",
                                    inviteeId);
                        } else if (!processedInviteesIds.add(inviteeId)) {
                            logger.error("Duplicated inviteeId. Ignoring. inviteeId: {}", inviteeId);
                        } else {
                            filteredInviteesIds.add(inviteeId);
                        }
                    }
                    inviteeIds = filteredInviteesIds;
                    // Each call takes a new package id, for example 0 for the first send and 1 for
                    // the next. Every invitation in one call shares that id, and repliers echo it
                    // back so the reply can be matched.
                    int invitationPackageId = nextInvitationPackageId++;
                    // The same Data object is written to and then shared by every SentInvitation
                    // created below and by the request, so these keys are visible in all of them.
                    invitationData.putInt("$invPackageId", invitationPackageId);
                    invitationData.putDataArray("$inviterProfile", smarty.getMySelf().getProfile().toDataArray());
                    Date date = new Date();
                    List<Invitation> newInvitations = new ArrayList<>(inviteeIds.size());
                    // One SentInvitation is created per remaining invitee, all with the same
                    // package id, timestamp and data.
                    for (Integer inviteeId : inviteeIds) {
                        newInvitations.add(new SentInvitation(invitationPackageId, date, smarty.getMySelf(), inviteeId,
                                secondsForAnswer, invitationData));
                    }

                    // send request
                    InviteUsersRequest request = new InviteUsersRequest(toSFSInvitees(inviteeIds), secondsForAnswer,
                            invitationData.getSfsObject());
                    // The invitations are recorded before the request goes out, and listeners are
                    // notified only after it has been handed to SmartFox.
                    sentInvitations.addAll(newInvitations);
                    smarty.getSmartFox().send(request);

                    // notify
                    for (Invitation invitation : newInvitations) {
                        notifyInvitationSend(invitation);
                    }
                    return Command.noop();
                }
                else if (event.getType() == EventType.RECEIVED_INVITATION_REPLY) {
                    // The list is built by onSmartFoxInvitationReply as [invitee user id,
                    // InvitationReply].
                    List data = event.getData();
                    int invitationReplyInviteeId = (Integer) data.get(0);
                    InvitationReply invitationReply = (InvitationReply) data.get(1);
                    Invitation repliedInvitation = null;

                    switch (invitationReply.getType()) {
                        case ACCEPT:
                        case REFUSE:
                            // Accept and refuse replies carry the "$invPackageId" that the
                            // replying side copied in. A sent invitation matches only when both
                            // that id and the invitee id agree. A match that already has a reply
                            // is logged and leaves repliedInvitation null.
                            Integer packageId = invitationReply.getData().getInt("$invPackageId");
                            for (Invitation invitation : sentInvitations) {
                                if (packageId == invitation.getId() &&
                                        invitation.getInviteeId() == invitationReplyInviteeId) {
                                    if (!invitation.hasReply()) {
                                        repliedInvitation = invitation;
                                    } else {
                                        logger.error("Invitation was already replied. invitation: {}", invitation);
                                    }
                                    break;
                                }
                            }
                            break;

                        case EXPIRED:
                            // An EXPIRED reply is matched by invitee id alone, to the first
                            // unanswered sent invitation in list order. With two open invitations
                            // to the same user, the older one is taken.
                            for (Invitation invitation : sentInvitations) {
                                if (invitation.hasReply()) {
                                    continue;
                                }
                                int inviteeId = invitation.getInviteeId();
                                if (inviteeId == invitationReplyInviteeId) {
                                    repliedInvitation = invitation;
                                    break;
                                }
                            }
                            break;

                        default:
                            logger.error("Unsupported invitation reply. invitationReply: {}", invitationReply);
                            break;
                    }

                    if (repliedInvitation != null) {
                        // Marks the reply before notifying so that listeners see it, then stops
                        // tracking the invitation, so a second reply for it will not find a match.
                        repliedInvitation.setReply(invitationReply);
                        notifyInvitationReceivedReply(repliedInvitation);
                        sentInvitations.remove(repliedInvitation);
                    } else {
                        logger.error("Failed to find invitation matching invitation reply. reply: {}", invitationReply);
                    }
                    return Command.noop();
                }
                else if (event.getType() == EventType.RECEIVED_INVITATION) {
                    // The invitation was timestamped with the local time on arrival in
                    // onSmartFoxInvitation, and expiry in TICK is measured from that moment.
                    ReceivedInvitation invitation = event.getData();
                    receivedInvitations.add(invitation);
                    notifyReceiveInvitation(invitation);
                    // Starts the one-second ticks that check received invitations for expiry.
                    retryer.setEnabled(true);
                    return Command.noop();
                }
                else if (event.getType() == EventType.SEND_INVITATION_REPLY) {
                    List params = event.getData();
                    Invitation invitation = (Invitation) params.get(0);
                    InvitationReply invitationReply = (InvitationReply) params.get(1);

                    logger.debug("Send invitation reply. invitation: {}, reply: {}", invitation, invitationReply);

                    // Only an invitation that is still pending in receivedInvitations can be
                    // answered. Anything else, such as a sent invitation or one already expired,
                    // is logged and ignored.
                    if (invitation instanceof ReceivedInvitation &&
                            receivedInvitations.contains(invitation)) {
                        if (!invitation.hasReply()) {
                            ReceivedInvitation invit = (ReceivedInvitation) invitation;
                            // Copies the inviter's package id into the reply data so the inviter
                            // can match this reply to its sent invitation.
                            invitationReply.getData().putInt("$invPackageId", invitation.getData().getInt(
                                    "$invPackageId"));
                            invit.setReply(invitationReply);
                            // The invitation is removed before the request is sent and before
                            // listeners are notified, so it no longer shows in
                            // getReceivedInvitations during their callbacks.
                            receivedInvitations.remove(invit);
                            InvitationReplyRequest request = new InvitationReplyRequest(invit.getSfsInvitation(),
                                    invitationReply.getType().getCode(), invitationReply.getData().getSfsObject());
                            smarty.getSmartFox().send(request);
                            notifyReceivedInvitationReply(invitation);
                            // Stops the ticks when nothing is left to expire.
                            if (receivedInvitations.isEmpty()) {
                                retryer.setEnabled(false);
                            }
                        } else {
                            logger.error("Invitation has been already replied. invitation: {}", invitation);
                        }
                    } else {
                        logger.error("Unknown invitation. invitation: {}", invitation);
                    }
                    return Command.noop();
                }
                else if (event.getType() == EventType.TICK) {
                    Date date = new Date();
                    // Expired invitations are collected first and removed after the loop, because
                    // removing from receivedInvitations while iterating over it would throw
                    // ConcurrentModificationException.
                    List<Invitation> expiredInvitations = new ArrayList<>();
                    for (Invitation invitation : receivedInvitations) {
                        if (invitation.hasReply()) {
                            continue;
                        }
                        // Whole seconds since arrival, with integer division rounding down. With
                        // 30 seconds to answer, 29.9 s elapsed gives 29 and a tick notification,
                        // while 30.2 s gives 30 and the invitation expires.
                        long timeElapsed = date.getTime() - invitation.getDate().getTime();
                        timeElapsed /= 1000;
                        if (timeElapsed >= invitation.getSecondsForAnswer()) {
                            expiredInvitations.add(invitation);
                        } else {
                            notifyReceivedInvitationExpirationTick(invitation);
                        }
                    }
                    for (Invitation expiredInvitation : expiredInvitations) {
                        // An expiry made locally has no data. It is reported through the same
                        // received-reply callback as a reply the user sent.
                        expiredInvitation.setReply(new InvitationReply(InvitationReply.Type.EXPIRED, null));
                        notifyReceivedInvitationReply(expiredInvitation);
                        receivedInvitations.remove(expiredInvitation);
                        // The check runs after each removal, so the retryer is switched off as
                        // soon as the last received invitation expires.
                        if (receivedInvitations.isEmpty()) {
                            retryer.setEnabled(false);
                        }
                    }
                    return Command.noop();
                }
                // Reached for events with no branch in READY, for example a second CONNECTION or
                // LOGIN.
                return Command.unexpectedEvent(state, event);
            }
        };
    }

    /**
     * Creates {@link ConnectionListener} which routes connection and connection lost events to
     * {@link #stateMachine}.
     * @return {@link ConnectionListener}
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            public void onConnection(Smarty smarty) {
                // The listener is passed as the event source, and no data is attached.
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }

            // A failed connection attempt does not change the state.
            public void onConnectionFailed(Smarty smarty) {}
        };
    }

    /**
     * Creates {@link AuthenticationListener} which routes login and logout events to
     * {@link #stateMachine}.
     * @return {@link AuthenticationListener}
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }

            // A login error does not change the state; the manager stays where it was until a
            // LOGIN event arrives.
            public void onLoginError(Smarty smarty, Error error) {}
        };
    }

    /**
     * Creates smartFox event listener. Routes received events from smartFox to {@link #stateMachine}.
     * @return {@link IEventListener}
     */
    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            public void dispatch(BaseEvent event) throws SFSException {
                String eventType = event.getType();
                if (eventType.equals("invitation")) {
                    onSmartFoxInvitation(event);
                } else if (eventType.equals("invitationReply")) {
                    onSmartFoxInvitationReply(event);
                }
            }
        };
    }

    /**
     * Handles smartFox received invitation event. Routes it to {@link #stateMachine}.
     * @param event received invitation event
     */
    private void onSmartFoxInvitation(BaseEvent event) {
        // Wraps the SmartFox invitation together with its arrival time and the Smarty instance,
        // then routes it through the machine so it is handled in the same order as other events.
        sfs2x.client.entities.invitation.Invitation invitation =
                (sfs2x.client.entities.invitation.Invitation) event.getArguments().get("invitation");
        stateMachine.handleEvent(Event.createEvent(EventType.RECEIVED_INVITATION, this, new ReceivedInvitation(
                invitation, new Date(), smarty)));
    }

    /**
     * Handles smartFox received invitation reply event. Routes it to {@link #stateMachine}.
     * @param event received invitation reply event
     */
    private void onSmartFoxInvitationReply(BaseEvent event) {
        sfs2x.client.entities.User invitee = (sfs2x.client.entities.User) event.getArguments().get("invitee");
        // The reply code is turned into InvitationReply.Type through fromCode, and the raw
        // SmartFox object is wrapped in Data, so the handler only works with SDK types.
        int replyType = (Integer) event.getArguments().get("reply");
        ISFSObject data = (ISFSObject) event.getArguments().get("data");
        List params = Arrays.asList(invitee.getId(), new InvitationReply(InvitationReply.Type.fromCode(replyType),
                new Data(data)));
        stateMachine.handleEvent(Event.createEvent(EventType.RECEIVED_INVITATION_REPLY, this, params));
    }

    /**
     * Creates list of smartFox invitees with given ids.
     * @param ids list of ids for which invitees will be created
     * @return list of smartFox invitees
     */
    private List<Object> toSFSInvitees(List<Integer> ids) {
        // Each invitee is an SFSUser built from the id alone, with an empty name, because only the
        // ids are needed for the invite request.
        List<Object> invitees = new ArrayList<>(ids.size());
        for (Integer id : ids) {
            invitees.add(new SFSUser(id, "", false));
        }
        return invitees;
    }

    /**
     * Told about each state the manager enters and leaves, for example READY after login.
     */
    public interface StateListener {
        void onStateEnter(InvitationManager manager, State state);

        void onStateExit(InvitationManager manager, State state);
    }

    /**
     * Callbacks for invitations this user sent: once per invitee when sent, and once when that
     * invitee's reply or expiry is matched.
     */
    public interface InvitationSendingListener {
        void onInvitationSend(InvitationManager manager, Invitation invitation);

        void onInvitationReceivedReply(InvitationManager manager, Invitation invitation);
    }

    /**
     * Callbacks for invitations this user received: on arrival, on every tick while still
     * unanswered, and once when answered or expired.
     */
    public interface InvitationReceivingListener {
        void onReceiveInvitation(InvitationManager manager, Invitation invitation);

        void onReceivedInvitationExpirationTick(InvitationManager manager, Invitation invitation);

        void onReceivedInvitationReply(InvitationManager manager, Invitation invitation);
    }

    public enum State {
        /** No connection to smarty server */
        NOT_CONNECTED,
        /** Connected to smarty server, no authenticated */
        NOT_AUTHENTICATED,
        /** Authenticated to smarty server */
        READY
    }

    /**
     * CONNECTION, CONNECTION_LOST, LOGIN and LOGOUT come from Smarty's listeners, the SEND events
     * from the public methods, and the RECEIVED events from SmartFox. TICK comes from the retryer.
     */
    public enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,

        LOGOUT,
        SEND_INVITATION,
        RECEIVED_INVITATION,
        SEND_INVITATION_REPLY,
        RECEIVED_INVITATION_REPLY,
        TICK
    }
}
