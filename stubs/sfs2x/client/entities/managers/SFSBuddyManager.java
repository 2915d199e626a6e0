/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): the client's buddy list state,
 * kept from what the server sent: whether the list is inited, the buddies, my variables and my
 * online state. My state is the value of my "$__BV_STATE__" variable.
 */
package sfs2x.client.entities.managers;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;

public class SFSBuddyManager {
    private volatile boolean inited;
    private volatile boolean myOnline;
    private final Map<String, Buddy> buddies = new ConcurrentHashMap<>();
    private final Map<String, SFSBuddyVariable> myVariables = new ConcurrentHashMap<>();

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    /** Takes the list the server sent on init; forgets it with inited false. */
    public void init(List<Buddy> buddyList, ISFSArray myVariableList, boolean myOnlineState, boolean isInited) {
        buddies.clear();
        myVariables.clear();
        for (Buddy buddy : buddyList) {
            addBuddy(buddy);
        }
        setMyVariables(myVariableList);
        myOnline = myOnlineState;
        inited = isInited;
    }

    public List<Buddy> getBuddyList() {
        return new ArrayList<>(buddies.values());
    }

    public Buddy getBuddyByName(String name) {
        return buddies.get(name);
    }

    public void addBuddy(Buddy buddy) {
        buddies.put(buddy.getName(), buddy);
    }

    public Buddy removeBuddyByName(String name) {
        return buddies.remove(name);
    }

    public BuddyVariable getMyVariable(String name) {
        return myVariables.get(name);
    }

    public List<BuddyVariable> getMyVariables() {
        return new ArrayList<>(myVariables.values());
    }

    /** Returns the names of the variables that changed. */
    public List<String> setMyVariables(ISFSArray data) {
        return BaseVariable.update(myVariables, data, SFSBuddyVariable::new);
    }

    public boolean getMyOnlineState() {
        return myOnline;
    }

    public void setMyOnlineState(boolean online) {
        myOnline = online;
    }

    public String getMyState() {
        BuddyVariable state = getMyVariable(Buddy.VARIABLE_STATE);
        return state != null ? (String) state.getValue() : null;
    }
}
