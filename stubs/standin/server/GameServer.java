/*
 * Stands in for the game's server (SmartFoxServer with the Smarty server extension), which is not
 * rebuilt: a plain server in the same JVM as its clients, started on an address of this machine.
 * The SmartFox client stand-in reaches it through connect(host, port) and gets a Session; client
 * and server exchange only bytes (SFSObject.toBinary), so each keeps its own state. All state
 * (sessions, accounts) is touched on the server's one thread, in the order requests arrive.
 * Requests are dispatched by name (an extension request by its cmd) to the Handler registered for
 * it; a feature brings its handlers, its state (keyed by Account or Session) and its steps on
 * sign-out in a class of its own that the constructor builds (Accounts: sign-in, account and
 * profile). Requests with no handler are logged and ignored.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameServer {
    private static final Logger logger = LoggerFactory.getLogger(GameServer.class);
    private static final Map<String, GameServer> SERVERS = new ConcurrentHashMap<>();

    /** The client's end of a connection; called on the server's thread. */
    public interface Peer {
        void receive(String event, byte[] data);

        void lost(String reason);
    }

    interface Handler {
        void handle(Request request);
    }

    private final String address;
    private final ExecutorService thread;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Consumer<Session>> signOutSteps = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    /** Accounts by user name. */
    final Map<String, Account> accounts = new HashMap<>();
    volatile int pongs;
    final Rooms rooms = new Rooms(this);
    public final GameRooms gameRooms = new GameRooms(this);
    final Buddies buddies = new Buddies(this);
    public final Results results = new Results(this);

    private GameServer(String address) {
        this.address = address;
        thread = Executors.newSingleThreadExecutor(runnable -> {
            Thread serverThread = new Thread(runnable, "GameServer " + address);
            serverThread.setDaemon(true);
            return serverThread;
        });
        // One line per feature: it registers its handlers and sign-out steps.
        new Accounts(this);
        new Invitations(this);
    }

    /** Starts a server at host:port, an address of this machine. */
    public static GameServer start(String host, int port) {
        String address = address(host, port);
        if (address == null) {
            throw new IllegalArgumentException("Not an address of this machine: " + host);
        }
        GameServer server = new GameServer(address);
        if (SERVERS.putIfAbsent(address, server) != null) {
            throw new IllegalStateException("A server already runs at " + address);
        }
        logger.info("Game server started at {}", address);
        return server;
    }

    /** Connects a client to the server at host:port; null when none runs there. */
    public static Session connect(String host, int port, Peer peer) {
        String address = address(host, port);
        GameServer server = address != null ? SERVERS.get(address) : null;
        if (server == null) {
            return null;
        }
        Session session = new Session(server, peer);
        server.execute(() -> server.sessions.add(session));
        return session;
    }

    private static String address(String host, int port) {
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            boolean local = inetAddress.isLoopbackAddress() || NetworkInterface.getByInetAddress(inetAddress) != null;
            return local ? inetAddress.getHostAddress() + ":" + port : null;
        } catch (UnknownHostException | SocketException e) {
            return null;
        }
    }

    /** Sends an adminMessage event to every connected client. */
    public void sendAdminMessage(String message) {
        execute(() -> {
            ISFSObject data = new SFSObject();
            data.putUtfString("message", message);
            for (Session session : sessions) {
                session.send("adminMessage", data);
            }
        });
    }

    /** Stops the server; its clients lose their connection. */
    public void stop() {
        SERVERS.remove(address, this);
        execute(() -> {
            for (Session session : new ArrayList<>(sessions)) {
                close(session);
                session.lost("unknown");
            }
            thread.shutdown();
        });
    }

    /** The keep-alive pongs received so far. */
    public int pongCount() {
        return pongs;
    }

    void handle(String requestName, Handler handler) {
        handlers.put(requestName, handler);
    }

    /** The sessions signed in as the account. */
    List<Session> sessionsOf(Account account) {
        List<Session> list = new ArrayList<>();
        for (Session session : sessions) {
            if (session.account == account) {
                list.add(session);
            }
        }
        return list;
    }

    /** Adds a feature's step for a user signing out, run while the session still has its account. */
    void onSignOut(Consumer<Session> step) {
        signOutSteps.add(step);
    }

    /** Signs the session's user out (logout, deleted account, closed connection). */
    void signOut(Session session) {
        if (session.account != null) {
            for (Consumer<Session> step : signOutSteps) {
                step.accept(session);
            }
        }
        session.account = null;
    }

    void close(Session session) {
        signOut(session);
        sessions.remove(session);
    }

    void execute(Runnable task) {
        try {
            thread.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    logger.error("Game server task failed.", e);
                }
            });
        } catch (RejectedExecutionException e) {
            logger.warn("Game server at {} is stopped.", address);
        }
    }

    /** Runs a request a session sent: its name (message id) and its data. */
    void dispatch(Session session, String id, ISFSObject content) {
        if (!sessions.contains(session)) {
            return;
        }
        Request request = id.equals("extension")
                ? new Request(session, content.getUtfString("cmd"), content.getSFSObject("params"))
                : new Request(session, id, content);
        Handler handler = handlers.get(request.name);
        if (handler == null) {
            logger.warn("Request not handled. name: {}", request.name);
        } else if (session.account == null && !id.equals("login")) {
            logger.warn("Request before login ignored. name: {}", request.name);
        } else {
            handler.handle(request);
        }
    }
}
