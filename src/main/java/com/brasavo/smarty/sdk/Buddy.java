/*
 * Wraps one SmartFoxServer buddy-list entry, or the current user when built with a null SFS buddy,
 * and exposes its name, id, online state, user state, block state and a profile parsed from the
 * "$profile" buddy variable. Reads for other users go to the SFS buddy and for the current user to
 * SmartFox's own buddy-manager values. Setters change nothing locally; they send requests to the
 * server, and the new values arrive later through the onSmartFox... methods, which refresh the
 * profile when needed and notify the matching listener set.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.GoOnlineRequest;
import sfs2x.client.requests.buddylist.SetBuddyVariablesRequest;

@SuppressWarnings("WeakerAccess")
public class Buddy {

    private static final String VARIABLE_NAME_PROFILE = "$profile";

    private static final Logger logger = LoggerFactory.getLogger(Buddy.class);

    private Smarty smarty;

    private sfs2x.client.entities.Buddy sfsBuddy;

    private UserProfile profile;

    private Listeners<OnlineStateListener> onlineStateListeners;
    private Listeners<BlockStateListener> blockStateListeners;
    private Listeners<DataUpdateListener> dataUpdateListeners;

    Buddy(sfs2x.client.entities.Buddy sfsBuddy, Smarty smarty) {

        this.sfsBuddy = sfsBuddy;
        this.smarty = smarty;

        onlineStateListeners = new Listeners<OnlineStateListener>(this);
        blockStateListeners = new Listeners<BlockStateListener>(this);
        dataUpdateListeners = new Listeners<DataUpdateListener>(this);

        // For the current user the profile comes from the user's own buddy variables, for others
        // from the SFS buddy's variables; it stays empty while the variable isn't set.
        BuddyVariable profileVar = isItMe() ? smarty.getSmartFox().getBuddyManager().getMyVariable(VARIABLE_NAME_PROFILE) :
                sfsBuddy.getVariable(VARIABLE_NAME_PROFILE);

        profile = new UserProfile(null, profileVar != null ? profileVar.getSFSArrayValue() : null, false, smarty);
    }

    /**
     * Two wrappers are equal when their names match, even if they are different objects;
     * BuddiesFragment relies on this to find a buddy's row. hashCode uses the same name so the two
     * stay consistent.
     */
    @Override
    public boolean equals(Object other) {

        if (other instanceof Buddy) {
            Buddy otherBuddy = (Buddy)other;
            return getName().equals(otherBuddy.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {

        // Collects buddy variables into a name-to-text map for the log output, using the same
        // self-or-other branch as the other getters.
        List<BuddyVariable> buddyVariables = isItMe() ? smarty.getSmartFox().getBuddyManager().getMyVariables() : sfsBuddy.getVariables();
        Map<String, String> buddyVariablesMap = new HashMap<>();
        for (BuddyVariable var : buddyVariables) {
            buddyVariablesMap.put(var.getName(), var.getValue().toString());
        }

        return String.format(Locale.US, "{%s id: %d, name: %s, online: %s, state: %s, isItMe: %s, vars: %s}",
                getClass().getSimpleName(), getId(), getName(), Boolean.toString(isOnline()), getState(), Boolean.toString(isItMe()),
                buddyVariablesMap);
    }

    public int getId() {
        return isItMe() ? smarty.getMySelf().getId() : sfsBuddy.getId();
    }

    public String getName() {
        return isItMe() ? smarty.getMySelf().getName() : sfsBuddy.getName();
    }

    public UserProfile getProfile() {
        return profile;
    }

    /**
     * A null SFS buddy marks the current user; every accessor branches on this.
     */
    public boolean isItMe() {
        return sfsBuddy == null;
    }

    public boolean isOnline() {

        return isItMe() ? smarty.getSmartFox().getBuddyManager().getMyOnlineState() : sfsBuddy.isOnline();
    }

    /**
     * Only the current user's online state can be changed; any other buddy throws. isOnline
     * reflects the change only after SmartFox applies it.
     */
    void setOnline(boolean isOnline) {

        if (!isItMe()) {

            throw new RuntimeException("Failed to set online state. Online state can only be set for current user.");
        }
        smarty.getSmartFox().send(new GoOnlineRequest(isOnline));
    }

    public UserState getState() {
        return UserState.fromSfsState(isItMe() ? smarty.getSmartFox().getBuddyManager().getMyState() : sfsBuddy.getState());
    }

    void setState(UserState state) {

        logger.debug("Set state. state: {}, buddy: {}", state, this);

        // A null state is logged and ignored, so no request is sent.
        if (state == null) {

            logger.error("Failed to set state. state: {}, buddy: {}", state, this);
            return;
        }
        List<BuddyVariable> vars = new ArrayList<>();
        // The state travels as a buddy variable holding the state's name.
        vars.add(new SFSBuddyVariable("$__BV_STATE__", state.getName()));

        smarty.getSmartFox().send(new SetBuddyVariablesRequest(vars));
    }

    public boolean isBlocked() {

        // The current user is never reported as blocked.
        return isItMe() ? false : sfsBuddy.isBlocked();
    }

    void setBlocked(boolean isBlocked) {

        // Blocking oneself is logged and ignored; other buddies are blocked or unblocked on the
        // server by name.
        if (isItMe()) {
            logger.warn("Can't block myself.");
            return;
        }
        smarty.getSmartFox().send(new BlockBuddyRequest(getName(), isBlocked));
    }

    sfs2x.client.entities.Buddy getSfsBuddy() {
        return sfsBuddy;
    }

    public boolean containsOnlineStateListener(OnlineStateListener listener) {
        return onlineStateListeners.containsListener(listener);
    }

    public void addOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.addListener(listener);
    }

    public void removeOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.removeListener(listener);
    }

    /**
     * Called from onSmartFoxBuddyOnlineStateChange; the notifier runs once per registered listener
     * and passes this buddy.
     */
    private void notifyOnlineStateChanged() {

        logger.debug("Notify buddy online state change. buddy: {}", this);

        onlineStateListeners.notifyListeners(new Listeners.Notifier<OnlineStateListener>() {

            @Override
            public void notify(OnlineStateListener listener) {
                listener.onBuddyOnlineStateChanged(Buddy.this);
            }
        });
    }

    public boolean containsBlockStateListener(BlockStateListener listener) {
        return blockStateListeners.containsListener(listener);
    }

    public void addBlockStateListener(BlockStateListener listener) {
        blockStateListeners.addListener(listener);
    }

    public void removeBlockStateListener(BlockStateListener listener) {
        blockStateListeners.removeListener(listener);
    }

    private void notifyBlockStateChanged() {

        logger.debug("Notify block state changed. buddy: {}", this);

        blockStateListeners.notifyListeners(new Listeners.Notifier<BlockStateListener>() {

            @Override
            public void notify(BlockStateListener listener) {
                listener.onBuddyBlockStateChanged(Buddy.this);
            }
        });
    }

    public void addDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.addListener(listener);
    }

    public void removeDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.removeListener(listener);
    }

    public boolean containsDataUpdateListener(DataUpdateListener listener) {
        return dataUpdateListeners.containsListener(listener);
    }

    private void notifyDataUpdate(List<String> changedVarsNames) {

        logger.debug("Buddy variables update. buddy: {}, changedVars: {}", this, changedVarsNames);

        dataUpdateListeners.notifyListeners(new Listeners.Notifier<DataUpdateListener>() {

            @Override
            public void notify(DataUpdateListener listener) {
                listener.onBuddyDataUpdate(Buddy.this);
            }
        });
    }

    // Internal.

    void onSmartFoxBuddyOnlineStateChange() {

        notifyOnlineStateChanged();
    }

    void onSmartFoxBuddyBlock() {

        notifyBlockStateChanged();
    }

    /**
     * The profile is refreshed before listeners are told, so a listener reading getProfile sees
     * the new data. Listeners are notified for any changed variable, not only the profile.
     */
    void onSmartFoxBuddyVariablesUpdate(List<String> changedVars) {

        if (changedVars.contains(VARIABLE_NAME_PROFILE)) {

            ISFSArray profileVar = isItMe() ? smarty.getSmartFox().getBuddyManager().getMyVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue() :
                    sfsBuddy.getVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue();

            profile.onProfileUpdate(profileVar);
        }
        notifyDataUpdate(changedVars);
    }

    // Types.

    public interface OnlineStateListener {

        void onBuddyOnlineStateChanged(Buddy buddy);
    }

    public interface BlockStateListener {

        void onBuddyBlockStateChanged(Buddy buddy);
    }

    public interface DataUpdateListener {

        void onBuddyDataUpdate(Buddy buddy);
    }
}
