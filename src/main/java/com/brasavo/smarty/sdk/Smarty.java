/*
 * Connects a SmartFox client to the set of managers and tracks this client's connection and login
 * state. Selected SmartFox events are routed through a dispatcher built on the event loop handler;
 * its own listener updates the authenticated user and tells the connection, authentication and
 * admin-message listeners. Three Retryer loops handle reconnecting, logging in and sending
 * keep-alive pongs. Each loop is switched on and off by a UnanimousVoting whose listener forwards
 * the winning flag to Retryer.setEnabled. Every handler that changes connection or login state
 * asks the votings to recount, so the loops follow the state without polling it.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.TaskManager;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Entry point for the API
 */
public class Smarty {

    /**
     * Besides logging, the debug level of this logger decides whether the SmartFox client is built
     * in debug mode.
     */
    private static final Logger logger = LoggerFactory.getLogger(Smarty.class);

    static final int PROTOCOL_VERSION = 3;

    /**
     * Only events named here are registered with the dispatcher; any other SmartFox event never
     * reaches createSmartFoxListener or any listener added through getSmartFoxEventDispatcher. The
     * local listener handles six of these names; the rest are only forwarded.
     */
    private static final String[] SMART_FOX_EVENT_DISPATCHER_EVENTS = new String[] {
            "connection",
            "connectionLost",
            "login",
            "loginError",
            "logout",
            "adminMessage",
            "roomCreationError",
            "roomJoin",
            "roomJoinError",
            "roomVariablesUpdate",
            "userEnterRoom",
            "userExitRoom",
            "extensionResponse",
            "buddyListInit",
            "buddyAdd",
            "buddyRemove",
            "buddyOnlineStateChange",
            "buddyBlock",
            "buddyVariablesUpdate",
            "buddyError",
            "invitation",
            "invitationReply"
    };

    /**
     * 5 * 60 * 1000 = 300000 ms between keep-alive runs; the deviation of zero is passed to the
     * Retryer alongside it.
     */
    private static final int KEEP_ALIVE_DELAY_MS = 5 * 60 * 1000; // 5 minutes
    private static final int KEEP_ALIVE_DELAY_DEVIATION_MS = 0; // no deviation
    /**
     * 10000 ms base delay with a 2500 ms deviation, both passed to the autoreconnect Retryer;
     * autologin uses the same pair.
     */
    private static final int AUTORECONNECT_DELAY_MS = 10 * 1000; // 10 seconds
    private static final int AUTORECONNECT_DELAY_DEVIATION_MS = 2500; // 2,5 seconds
    private static final int AUTOLOGIN_DELAY_MS = 10 * 1000; // 10 seconds
    private static final int AUTOLOGIN_DELAY_DEVIATION_MS = 2500; // 2,5 seconds

    private String zoneName;
    private int gameProtocolVersion;
    private SmartFox smartFox;
    private SmartFoxSyncedEventDispatcher smartFoxEventDispatcher;
    private EventLoop.Handler handler;
    private Listeners<ConnectionListener> connectionListeners;
    private Listeners<AuthenticationListener> authenticationListeners;
    /**
     * Only ever assigned in onLoginError; a later successful login leaves the previous value in
     * place.
     */
    private Error authenticationError;
    private Listeners<AdminMessageListener> adminMessageListenerListeners;
    private ErrorHandler errorHandler;

    private TaskManager taskManager;
    private RequestSender requestSender;

    private ConnectionManager connectionManager;
    private UserAccountManager userAccountManager;
    private UserManager userManager;
    private RoomManager roomManager;
    private GameManager gameManager;
    private LeaderboardManager leaderboardManager;
    private MatchHistoryManager matchHistoryManager;
    private StatisticsManager statisticsManager;
    private BuddyManager buddyManager;
    private InvitationManager invitationManager;
    private KeepBuddyOnline keepBuddyOnline;

    /**
     * Non-null from the login event until the next logout or connection-lost event;
     * isAuthenticated, toString and the keep-alive vote all read this field rather than SmartFox's
     * own user.
     */
    private User mySelf;
    private Retryer keepAlive;
    private UnanimousVoting keepAliveVoting;
    private Retryer autoreconnect;
    /**
     * The caller-controlled vote, changed through setAutoreconnectEnabled; it is constructed with
     * false, the same as the autologin user voter.
     */
    private UnanimousVoting.ImpatientVoter autoreconnectUserVoter;
    private UnanimousVoting autoreconnectVoting;
    private Retryer autologin;
    private UnanimousVoting.ImpatientVoter autologinUserVoter;
    private UnanimousVoting autologinVoting;

    /**
     * Creates an instance of {@link Smarty}.
     *
     * @param serverAddress        address of Smarty server
     * @param serverPort           port of Smarty server
     * @param zoneName             name of {@link SmartFox} zone
     * @param gameProtocolVersion  protocol version of the client application
     * @param userAccountType      type of users account
     * @param handler              event loop for running code in sync
     * @param store                storage used by the user account manager
     */
    Smarty(final String serverAddress,
                  final int serverPort,
                  final String zoneName,
                  final int gameProtocolVersion,
                  final UserAccountType userAccountType,
                  EventLoop.Handler handler,
                  DataStore store) {
        this.zoneName = zoneName;
        this.gameProtocolVersion = gameProtocolVersion;
        this.handler = handler;

        logger.info("Smarty API version: {}", getVersion());
        logger.info("Server address: {}, port: {}, zoneName: {}, gameProtocolVersion: {}",
                serverAddress, serverPort, zoneName, gameProtocolVersion);

        // Checked once here, so changing the log level later does not toggle SmartFox debug mode.
        boolean debug = logger.isDebugEnabled();
        smartFox = new SmartFox(debug);
        logger.debug("SmartFox API version: {}", smartFox.getVersion());

        // Turns off SmartFox's BlueBox HTTP tunnelling, so only a direct socket connection is
        // attempted.
        smartFox.setUseBlueBox(false);
        // The dispatcher gets the event loop handler, so SmartFox events reach listeners through
        // the same loop the Retryers use.
        smartFoxEventDispatcher = new SmartFoxSyncedEventDispatcher(this.handler);

        for (String eventName : SMART_FOX_EVENT_DISPATCHER_EVENTS) {
            smartFox.addEventListener(eventName, smartFoxEventDispatcher);
        }

        connectionListeners = new Listeners<>(this);
        authenticationListeners = new Listeners<>(this);
        adminMessageListenerListeners = new Listeners<>(this);
        errorHandler = new ErrorHandler();
        taskManager = new TaskManager();
        requestSender = new RequestSender(this);
        // Each manager receives this instance. Fields assigned further down the constructor are
        // still null while an earlier manager's constructor runs, so reordering these lines
        // changes what each constructor can reach through the getters.
        connectionManager = new ConnectionManager(this);
        userAccountManager = new UserAccountManager(this, store);
        userManager = new UserManager(this);
        roomManager = new RoomManager(this);
        gameManager = new GameManager(this);
        leaderboardManager = new LeaderboardManager(this);
        matchHistoryManager = new MatchHistoryManager(this);
        statisticsManager = new StatisticsManager(this);
        buddyManager = new BuddyManager(this);
        invitationManager = new InvitationManager(this);
        keepBuddyOnline = new KeepBuddyOnline(this);

        // The event handlers below call into the three votings, which are only created by the
        // setup calls that follow.
        smartFoxEventDispatcher.addListener(createSmartFoxListener());
        setupAutoreconnect(serverAddress, serverPort);
        setupAutologin(userAccountType);
        setupKeepAlive();
    }

    /**
     * Log messages across the class format this object, so it reports one of three states: for
     * example "{Smarty not_connected}" before connecting, "{Smarty not_authenticated}" after
     * connecting, and the user after login.
     */
    @Override
    public String toString() {
        if (isConnected()) {
            if (isAuthenticated()) {
                return String.format(Locale.US, "{%s myself: %s}", getClass().getSimpleName(), getMySelf());
            } else {
                return String.format(Locale.US, "{%s not_authenticated}", getClass().getSimpleName());
            }
        } else {
            return String.format(Locale.US, "{%s not_connected}", getClass().getSimpleName());
        }
    }

    /**
     * Logged by the constructor; a hard-coded value, not read from build metadata.
     */
    public static String getVersion() {
        return "1.5.0";
    }

    /**
     * Returns protocol version of the client application.
     */
    public int getGameProtocolVersion() {
        return gameProtocolVersion;
    }

    /**
     * Check whether connection with the server established or not.
     *
     * @return true if connected to server, false otherwise
     */
    public boolean isConnected() {
        return smartFox.isConnected();
    }

    /**
     * Checks whether the user authenticated or not.
     *
     * @return true if authenticated, false otherwise
     */
    public boolean isAuthenticated() {
        // True only after onLogin has built a User; SmartFox having a user of its own is not
        // enough.
        return mySelf != null;
    }

    Error getAuthenticationError() {
        return authenticationError;
    }

    /**
     * Because of short-circuit evaluation, the buddy manager's own user is only checked when its
     * state is READY.
     */
    boolean isOnline() {
        return getBuddyManager().getState().equals(BuddyManager.State.READY) &&
                getBuddyManager().getMySelf().isOnline();
    }

    /**
     * Disconnects from server.
     */
    void disconnect() {
        // Asks SmartFox for an orderly close; the resulting connectionLost event then clears
        // mySelf and recounts the votes.
        logger.debug("Disconnect. smarty: {}", this);
        smartFox.disconnect();
    }

    void killConnection() {
        // Unlike disconnect, this drops the connection abruptly through SmartFox rather than
        // closing it in an orderly way.
        logger.debug("Kill connection. smarty: {}", this);
        smartFox.killConnection();
    }

    /**
     * Returns an instance of {@link User} of the application.
     */
    public User getMySelf() {
        return mySelf;
    }

    /**
     * Returns the error handler.
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    UserManager getUserManager() {
        return userManager;
    }

    RoomManager getRoomManager() {
        return roomManager;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public MatchHistoryManager getMatchHistoryManager() {
        return matchHistoryManager;
    }

    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    BuddyManager getBuddyManager() {
        return buddyManager;
    }

    InvitationManager getInvitationManager() {
        return invitationManager;
    }

    /**
     * Adds {@link ConnectionListener} to track current connection state.
     *
     * @param listener listener to add
     */
    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.addListener(listener);
    }

    /**
     * Removes {@link ConnectionListener} from the list of already added listeners.
     *
     * @param listener listener to remove
     */
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.removeListener(listener);
    }

    /**
     * Checks whether {@link ConnectionListener} already added to the list of active listeners or not.
     *
     * @param listener listener to check
     * @return true if already listening, false otherwise
     */
    public boolean containsConnectionListener(ConnectionListener listener) {
        return connectionListeners.containsListener(listener);
    }

    /**
     * Each notify helper wraps a single callback in a Notifier so the Listeners object can apply
     * it to every registered listener.
     */
    private void notifyConnection() {
        connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnection(Smarty.this);
            }
        });
    }

    private void notifyConnectionFailed() {
        connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnectionFailed(Smarty.this);
            }
        });
    }

    private void notifyConnectionLost() {
        // Teardown is delivered with notifyListenersInReverse, while setup events use
        // notifyListeners.
        connectionListeners.notifyListenersInReverse(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnectionLost(Smarty.this);
            }
        });
    }

    private void notifyLogin() {
        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogin(Smarty.this);
            }
        });
    }

    private void notifyLoginError(final Error error) {
        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLoginError(Smarty.this, error);
            }
        });
    }

    private void notifyLogout() {
        // Uses the reverse form to match connection loss.
        authenticationListeners.notifyListenersInReverse(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogout(Smarty.this);
            }
        });
    }

    /**
     * Adds {@link AuthenticationListener} to track current authentication state, such as logout, login and login error.
     *
     * @param listener listener to add
     */
    public void addAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.addListener(listener);
    }

    /**
     * Removes {@link AuthenticationListener} from the list of already added listeners.
     *
     * @param listener listener to remove
     */
    public void removeAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.removeListener(listener);
    }

    /**
     * Checks whether {@link AuthenticationListener} already added to the list of active listeners or not.
     *
     * @param listener listener to check
     * @return true if already listening, false otherwise
     */
    public boolean containsAuthenticationListener(AuthenticationListener listener) {
        return authenticationListeners.containsListener(listener);
    }

    private void notifyAdminMessage(final String message) {
        adminMessageListenerListeners.notifyListeners(new Listeners.Notifier<AdminMessageListener>() {
            @Override
            public void notify(AdminMessageListener listener) {
                listener.onAdminMessage(Smarty.this, message);
            }
        });
    }

    void addAdminMessageListener(AdminMessageListener listener) {
        adminMessageListenerListeners.addListener(listener);
    }

    void removeAdminMessageListener(AdminMessageListener listener) {
        adminMessageListenerListeners.removeListener(listener);
    }

    boolean containsAdminMessageListener(AdminMessageListener listener) {
        return adminMessageListenerListeners.containsListener(listener);
    }

    SmartFox getSmartFox() {
        return smartFox;
    }

    SmartFoxSyncedEventDispatcher getSmartFoxEventDispatcher() {
        return smartFoxEventDispatcher;
    }

    EventLoop.Handler getHandler() {
        return handler;
    }

    String getZoneName() {
        return zoneName;
    }

    boolean isAutoreconnectEnabled() {
        return autoreconnect.isEnabled();
    }

    /**
     * Sets only the user's vote. The Retryer also needs the client to be disconnected, so
     * isAutoreconnectEnabled can still return false after this is called with true.
     */
    void setAutoreconnectEnabled(boolean enabled) {
        autoreconnectUserVoter.setVote(enabled);
    }

    UnanimousVoting getAutoreconnectVoting() {
        return autoreconnectVoting;
    }

    boolean isAutologinEnabled() {
        return autologin.isEnabled();
    }

    /**
     * Autologin additionally needs a connection and no SmartFox user, so this vote alone does not
     * start it.
     */
    void setAutologinEnabled(boolean enabled) {
        autologinUserVoter.setVote(enabled);
    }

    UnanimousVoting getAutologinVoting() {
        return autologinVoting;
    }

    boolean isKeepAliveEnabled() {
        return keepAlive.isEnabled();
    }

    /**
     * Holds only the authentication voter; there is no caller-facing setter for keep-alive.
     */
    UnanimousVoting getKeepAliveVoting() {
        return keepAliveVoting;
    }

    UserAccountManager getUserAccountManager() {
        return userAccountManager;
    }

    TaskManager getTaskManager() {
        return taskManager;
    }

    RequestSender getRequestSender() {
        return requestSender;
    }

    /**
     * Both connect callbacks call onFinish, so a Retryer cycle ends whether or not the attempt
     * worked. Failures reach listeners only through the connection event.
     */
    private void setupAutoreconnect(final String serverAddress, final int serverPort) {
        autoreconnect = new Retryer(
                "Autoreconnect",
                AUTORECONNECT_DELAY_MS,
                AUTORECONNECT_DELAY_DEVIATION_MS,
                handler,
                new Retryer.Action() {
                    @Override
                    public void run(final CompletionHandler completionHandler) {
                        connectionManager.connect(serverAddress, serverPort,
                                new ConnectRequest.OnConnectListener() {
                            @Override
                            public void onConnectSuccess() {
                                completionHandler.onFinish();
                            }

                            @Override
                            public void onConnectFailed(Error error) {
                                completionHandler.onFinish();
                            }
                        });
                    }
                });
        autoreconnectVoting = new UnanimousVoting();
        // Created as an inner instance of this voting and added as a voter, so setVote on it feeds
        // this voting's result.
        autoreconnectUserVoter = autoreconnectVoting.new ImpatientVoter(false);
        autoreconnectVoting.addVoter(autoreconnectUserVoter);
        // This voter votes true while disconnected. Example: user vote true and connection lost
        // gives unanimous true, so the Retryer is enabled; once connected the vote flips and the
        // Retryer is disabled.
        UnanimousVoting.Voter disconnected = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return !smartFox.isConnected();
            }
        };
        autoreconnectVoting.addVoter(disconnected);
        autoreconnectVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean winning) {
                autoreconnect.setEnabled(winning);
            }
        });
    }

    /**
     * The action registers the account if needed and then logs in. Both outcomes finish the cycle,
     * and the outcome itself reaches listeners through the login or loginError events.
     */
    private void setupAutologin(final UserAccountType userAccountType) {
        autologin = new Retryer(
                "Autologin",
                AUTOLOGIN_DELAY_MS,
                AUTOLOGIN_DELAY_DEVIATION_MS,
                handler,
                new Retryer.Action() {
                    @Override
                    public void run(final CompletionHandler completionHandler) {
                        userAccountManager.registerIfNeededAndLogin(zoneName, userAccountType,
                                new LoginRequest.OnLoginListener() {
                            @Override
                            public void onLoginSuccess(String userName) {
                                completionHandler.onFinish();
                            }

                            @Override
                            public void onLoginFailed(Error error) {
                                completionHandler.onFinish();
                            }
                        });
                    }
                });
        autologinVoting = new UnanimousVoting();
        autologinUserVoter = autologinVoting.new ImpatientVoter(false);
        autologinVoting.addVoter(autologinUserVoter);
        UnanimousVoting.Voter connected = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return smartFox.isConnected();
            }
        };
        autologinVoting.addVoter(connected);
        // Reads SmartFox's own user, not the mySelf field. Example: user vote true, connected, no
        // SmartFox user gives all three votes true, so autologin is enabled until a login happens.
        UnanimousVoting.Voter noMySelf = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return smartFox.getMySelf() == null;
            }
        };
        autologinVoting.addVoter(noMySelf);
        autologinVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean winning) {
                autologin.setEnabled(winning);
            }
        });
    }

    /**
     * Each run sends a "pong" extension request with an empty object and finishes at once without
     * waiting for any reply.
     */
    private void setupKeepAlive() {
        keepAlive = new Retryer(
                "KeepAlive",
                KEEP_ALIVE_DELAY_MS,
                KEEP_ALIVE_DELAY_DEVIATION_MS,
                handler,
                new Retryer.Action() {
                    @Override
                    public void run(CompletionHandler handler) {
                        logger.debug("Send pong");
                        smartFox.send(new ExtensionRequest("pong", new SFSObject()));
                        handler.onFinish();
                    }
                });
        keepAliveVoting = new UnanimousVoting();
        // The only voter, so keep-alive runs exactly while isAuthenticated is true.
        UnanimousVoting.Voter voter = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return isAuthenticated();
            }
        };
        keepAliveVoting.addVoter(voter);
        keepAliveVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean winning) {
                keepAlive.setEnabled(winning);
            }
        });
    }

    /**
     * Matches on event type strings; types outside these six are ignored here even though they are
     * registered.
     */
    private IEventListener createSmartFoxListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                String type = event.getType();
                if (type.equals("connection")) {
                    onConnection(event);
                } else if (type.equals("connectionLost")) {
                    onConnectionLost(event);
                } else if (type.equals("login")) {
                    onLogin(event);
                } else if (type.equals("loginError")) {
                    onLoginError(event);
                } else if (type.equals("logout")) {
                    onLogout(event);
                } else if (type.equals("adminMessage")) {
                    onAdminMessage(event);
                }
            }
        };
    }

    /**
     * Votes are recounted before listeners hear of the connection, so the Retryers are already
     * updated when callbacks run. If the success argument is missing, the votes are still
     * recounted but no listener is called.
     */
    private void onConnection(BaseEvent event) {
        Boolean success = (Boolean) event.getArguments().get("success");
        logger.trace("On connect. success: {}, smarty: {}", success, this);
        // Example after a successful connect: the disconnected voter turns false and stops
        // autoreconnect, while autologin can start if its user vote is true.
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();
        if (success != null) {
            if (success) {
                notifyConnection();
            } else {
                notifyConnectionFailed();
            }
        }
    }

    /**
     * Listeners are told before mySelf is cleared, so they can still read getMySelf during
     * onConnectionLost.
     */
    private void onConnectionLost(BaseEvent event) {
        logger.trace("On connection lost. smarty: {}, reason: {}",
                this, event.getArguments().get("reason"));
        notifyConnectionLost();
        mySelf = null;
        // After the loss, autoreconnect may be enabled again, autologin loses its connected vote,
        // and keep-alive loses authentication.
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();
    }

    /**
     * The login data is expected to carry a "profile" array, which is passed with SmartFox's user
     * into the new User.
     */
    private void onLogin(BaseEvent event) {
        logger.trace("On login. smarty: {}", this);
        ISFSObject data = (ISFSObject) event.getArguments().get("data");
        ISFSArray profile = data.getSFSArray("profile");
        // mySelf must be set before the recount, or the keep-alive voter would still see an
        // unauthenticated client.
        mySelf = new User(this, smartFox.getMySelf(), profile);
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();
        // Listeners are notified last, so they see isAuthenticated true and the votings already
        // recounted.
        notifyLogin();
    }

    private void onLoginError(BaseEvent event) {
        // The arguments map holds the code as a Short, which is unboxed here.
        short errorCode = (Short) event.getArguments().get("errorCode");
        String errorMessage = (String) event.getArguments().get("errorMessage");
        logger.trace(
                "On login error. errorCode: {}, errorMessage: {}, smarty: {}",
                errorCode, errorMessage, this);
        // Votes are not recounted on a login error: the client is still connected with no SmartFox
        // user, so autologin keeps its current enabled state.
        authenticationError = Error.createAuthenticationError(errorCode);
        notifyLoginError(authenticationError);
    }

    private void onLogout(BaseEvent event) {
        logger.trace("On logout. smarty: {}", this);
        // Listeners hear about the logout while getMySelf still returns the departing user; it is
        // cleared afterwards.
        notifyLogout();
        mySelf = null;
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();
    }

    /**
     * Admin messages are logged at info level and then passed to the admin message listeners.
     */
    private void onAdminMessage(BaseEvent event) {
        String message = (String) event.getArguments().get("message");
        logger.info("Admin message: {}, smarty: {}", message, this);
        notifyAdminMessage(message);
    }
}
