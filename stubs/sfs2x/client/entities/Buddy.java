/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): an entry of my buddy list, kept
 * from what the server sent: {id, name, online, blocked, vars}, then its changes. Its state is the
 * value of its "$__BV_STATE__" variable.
 */
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;

public class Buddy {
    public static final String VARIABLE_STATE = "$__BV_STATE__";

    private final int id;
    private final String name;
    private volatile boolean online;
    private volatile boolean blocked;
    private final Map<String, SFSBuddyVariable> variables = new ConcurrentHashMap<>();

    public Buddy(ISFSObject buddy) {
        id = buddy.getInt("id");
        name = buddy.getUtfString("name");
        online = buddy.getBool("online");
        blocked = buddy.getBool("blocked");
        setVariables(buddy.getSFSArray("vars"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getState() {
        BuddyVariable state = variables.get(VARIABLE_STATE);
        return state != null ? (String) state.getValue() : null;
    }

    public BuddyVariable getVariable(String name) {
        return variables.get(name);
    }

    public List<BuddyVariable> getVariables() {
        return new ArrayList<>(variables.values());
    }

    /** Returns the names of the variables that changed. */
    public List<String> setVariables(ISFSArray data) {
        return BaseVariable.update(variables, data, SFSBuddyVariable::new);
    }

    @Override
    public String toString() {
        return "{Buddy id: " + id + ", name: " + name + ", online: " + online + "}";
    }
}
