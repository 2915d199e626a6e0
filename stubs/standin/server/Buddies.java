/*
 * Part of the stand-in for the game's server: buddy lists and the user search. Each user's list
 * holds other accounts, each blocked or not; a user is online as a buddy once signed in and gone
 * online, until signing out. A user's buddy variables are the ones it set, its state
 * "$__BV_STATE__" ("Available" until it sets another) and "$profile", its public profile. Changes
 * of a user's online state and variables go to the user (isItMe on the client) and to every user
 * whose list holds it. The search answers {users, total}: a page of the users whose name or
 * display name holds the pattern (ignoring case), in name order, each {name, online, state,
 * profile}.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Buddies {
    static final String VARIABLE_STATE = "$__BV_STATE__";
    static final String VARIABLE_PROFILE = "$profile";

    private final GameServer server;
    /** Each user's list: the buddy and whether the user blocked it. */
    private final Map<Account, Map<Account, Boolean>> lists = new HashMap<>();
    private final Set<Account> online = new HashSet<>();
    /** Each user's variables by name, {name, value}, but $profile. */
    private final Map<Account, Map<String, ISFSObject>> variables = new HashMap<>();

    Buddies(GameServer server) {
        this.server = server;
        server.handle("initBuddyList", this::init);
        server.handle("addBuddy", request -> add(request, request.params.getUtfString("name"), false));
        server.handle("buddies.addBlockedBuddy", request -> add(request, request.params.getUtfString("userName"), true));
        server.handle("removeBuddy", this::remove);
        server.handle("blockBuddy", this::block);
        server.handle("goOnline", request -> setOnline(request.account(), request.params.getBool("online"), true));
        server.handle("setBuddyVariables", this::setVariables);
        server.handle("user.search", this::search);
        server.onSignOut(session -> setOnline(session.account, false, false));
    }

    /** The user as a found user: {name, online, state, profile}. */
    ISFSObject userInfo(Account account) {
        ISFSObject info = new SFSObject();
        info.putUtfString("name", account.name);
        info.putBool("online", online.contains(account));
        info.putUtfString("state", variablesOf(account).get(VARIABLE_STATE).getUtfString("value"));
        info.putSFSArray("profile", account.publicProfile());
        return info;
    }

    /** Tells the user and its watchers the new $profile. */
    void profileChanged(Account account) {
        ISFSArray changed = new SFSArray();
        changed.addSFSObject(profileVariable(account));
        ISFSObject data = new SFSObject();
        data.putSFSArray("vars", changed);
        tell(account, "buddyVariablesUpdate", data, true);
    }

    private void init(Request request) {
        Account me = request.account();
        ISFSArray buddies = new SFSArray();
        for (Map.Entry<Account, Boolean> entry : listOf(me).entrySet()) {
            buddies.addSFSObject(buddy(entry.getKey(), entry.getValue()));
        }
        ISFSObject data = new SFSObject();
        data.putSFSArray("buddies", buddies);
        data.putSFSArray("myVars", variablesArray(me));
        data.putBool("myOnline", online.contains(me));
        request.session.send("buddyListInit", data);
    }

    /** Adds a buddy, or for addBlockedBuddy a blocked one; an extension request gets a reply. */
    private void add(Request request, String name, boolean blocked) {
        Account buddy = name != null ? server.accounts.get(name) : null;
        boolean extension = request.name.startsWith("buddies.");
        if (buddy == null || buddy == request.account() || listOf(request.account()).containsKey(buddy)) {
            if (extension) {
                request.fail("request.invalid_params", null, "userName");
            } else {
                request.session.error("buddyError", 0, "Can't add buddy: " + name);
            }
            return;
        }
        listOf(request.account()).put(buddy, blocked);
        ISFSObject data = new SFSObject();
        data.putSFSObject("buddy", buddy(buddy, blocked));
        request.session.send("buddyAdd", data);
        if (extension) {
            request.reply(new SFSObject());
        }
    }

    private void remove(Request request) {
        Account buddy = server.accounts.get(request.params.getUtfString("name"));
        if (listOf(request.account()).remove(buddy) == null) {
            request.session.error("buddyError", 0, "Not a buddy: " + request.params.getUtfString("name"));
            return;
        }
        ISFSObject data = new SFSObject();
        data.putUtfString("name", buddy.name);
        request.session.send("buddyRemove", data);
    }

    private void block(Request request) {
        Account buddy = server.accounts.get(request.params.getUtfString("name"));
        boolean blocked = request.params.getBool("blocked");
        if (!listOf(request.account()).containsKey(buddy)) {
            request.session.error("buddyError", 0, "Not a buddy: " + request.params.getUtfString("name"));
            return;
        }
        listOf(request.account()).put(buddy, blocked);
        ISFSObject data = new SFSObject();
        data.putUtfString("name", buddy.name);
        data.putBool("blocked", blocked);
        request.session.send("buddyBlock", data);
    }

    private void setOnline(Account account, boolean isOnline, boolean toMe) {
        if (isOnline ? online.add(account) : online.remove(account)) {
            ISFSObject data = new SFSObject();
            data.putBool("online", isOnline);
            tell(account, "buddyOnlineStateChange", data, toMe);
        }
    }

    /** Stores the variables sent (a null value deletes one) and tells the changed ones. */
    private void setVariables(Request request) {
        ISFSArray vars = request.params.getSFSArray("vars");
        ISFSObject data = new SFSObject();
        ISFSArray changed = new SFSArray();
        data.putSFSArray("vars", changed);
        for (int i = 0; i < vars.size(); i++) {
            ISFSObject variable = vars.getSFSObject(i);
            String name = variable.getUtfString("name");
            if (name.equals(VARIABLE_PROFILE)) {
                continue;
            }
            if (variable.isNull("value")) {
                variablesOf(request.account()).remove(name);
            } else {
                variablesOf(request.account()).put(name, variable);
            }
            changed.addSFSObject(variable);
        }
        tell(request.account(), "buddyVariablesUpdate", data, true);
    }

    private void search(Request request) {
        String pattern = request.params.getUtfString("pattern").toLowerCase(Locale.ROOT);
        int page = request.params.getInt("page");
        int limit = request.params.getInt("limit");
        List<Account> found = new ArrayList<>();
        for (Account account : new TreeMap<>(server.accounts).values()) {
            if (account.name.toLowerCase(Locale.ROOT).contains(pattern)
                    || String.valueOf(account.value("DisplayName")).toLowerCase(Locale.ROOT).contains(pattern)) {
                found.add(account);
            }
        }
        ISFSArray users = new SFSArray();
        for (int i = page * limit; i < Math.min(found.size(), (page + 1) * limit); i++) {
            users.addSFSObject(userInfo(found.get(i)));
        }
        ISFSObject result = new SFSObject();
        result.putSFSArray("users", users);
        result.putInt("total", found.size());
        request.reply(result);
    }

    /** Sends the event about the user, {id, name} and the data, to every user whose list holds it. */
    private void tell(Account account, String event, ISFSObject data, boolean toMe) {
        data.putInt("id", account.id);
        data.putUtfString("name", account.name);
        List<Session> receivers = toMe ? server.sessionsOf(account) : new ArrayList<>();
        for (Map.Entry<Account, Map<Account, Boolean>> list : lists.entrySet()) {
            if (list.getValue().containsKey(account)) {
                receivers.addAll(server.sessionsOf(list.getKey()));
            }
        }
        for (Session session : receivers) {
            session.send(event, data);
        }
    }

    /** A buddy as its owner's client reads it: {id, name, online, blocked, vars}. */
    private ISFSObject buddy(Account account, boolean blocked) {
        ISFSObject buddy = account.user();
        buddy.putBool("online", online.contains(account));
        buddy.putBool("blocked", blocked);
        buddy.putSFSArray("vars", variablesArray(account));
        return buddy;
    }

    private Map<Account, Boolean> listOf(Account account) {
        return lists.computeIfAbsent(account, owner -> new LinkedHashMap<>());
    }

    private Map<String, ISFSObject> variablesOf(Account account) {
        return variables.computeIfAbsent(account, owner -> {
            Map<String, ISFSObject> vars = new LinkedHashMap<>();
            ISFSObject state = new SFSObject();
            state.putUtfString("name", VARIABLE_STATE);
            state.putUtfString("value", "Available");
            vars.put(VARIABLE_STATE, state);
            return vars;
        });
    }

    private ISFSArray variablesArray(Account account) {
        ISFSArray array = new SFSArray();
        for (ISFSObject variable : variablesOf(account).values()) {
            array.addSFSObject(variable);
        }
        array.addSFSObject(profileVariable(account));
        return array;
    }

    private ISFSObject profileVariable(Account account) {
        ISFSObject variable = new SFSObject();
        variable.putUtfString("name", VARIABLE_PROFILE);
        variable.putSFSArray("value", account.publicProfile());
        return variable;
    }
}
