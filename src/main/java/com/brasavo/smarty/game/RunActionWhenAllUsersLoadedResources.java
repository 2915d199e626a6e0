/*
 * Defers one Runnable until every user who hadn't loaded resources at the first run() call has
 * reported loading through the GameRoom listener. init must be called first so load events arrive,
 * and deinit removes the listener.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.User;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements logic to defer actions until all room users have loaded resources.
 */
class RunActionWhenAllUsersLoadedResources implements GameRoom.UserResourcesLoadedListener {

    private static final Logger logger = LoggerFactory.getLogger(RunActionWhenAllUsersLoadedResources.class);

    private GameRoom gameRoom;
    /**
     * Used only in toString, to identify this instance in logs.
     */
    private Object owner;

    /**
     * Built once, on the first run(), and never rebuilt. Users who join later aren't waited for,
     * and once the list is empty every later run() executes immediately.
     */
    private List<Integer> pendingUsersIds;
    private Runnable pendingAction;

    RunActionWhenAllUsersLoadedResources(GameRoom gameRoom, Object owner) {
        this.gameRoom = gameRoom;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return String.format("{%s owner: %s}", this.getClass().getName(), owner);
    }

    public void init() {
        logger.debug("Init.");
        gameRoom.addUserResourcesLoadedListener(this);
    }

    public void deinit() {
        logger.debug("Deinit.");
        gameRoom.removeUserResourcesLoadedListener(this);
    }

    public void run(Runnable action) {
        // Create list of not loaded users at the first time only. Then we'll remove loaded users
        // from this list.
        if (pendingUsersIds == null) {
            pendingUsersIds = new ArrayList<>();
            for (User user: gameRoom.getJoinedUsers()) {
                if (! gameRoom.isUserResourcesLoaded(user)) {
                    pendingUsersIds.add(user.getId());
                }
            }
        }
        // If all users already loaded some resources we can run action immediately.
        if (pendingUsersIds.isEmpty()) {
            action.run();
            return;
        }
        // Otherwise wait until remaining users will load some resources.
        logger.debug("Wait until everyone load resources. this: {}, gameRoom: {}", this, gameRoom);
        // Only one action is kept; calling run() again while waiting replaces the earlier action.
        pendingAction = action;
    }

    @Override
    public void onUserResourcesLoaded(GameRoom gameRoom, User user) {
        logger.debug("User loaded resources. this: {}, gameRoom: {}, user: {}", this, gameRoom, user);
        // If pendingAction is not null, then run(action) is in the waiting state, otherwise do nothing.
        if (pendingAction != null) {
            // Integer.valueOf selects remove(Object); remove(int) would treat the user id as a
            // list index.
            pendingUsersIds.remove(Integer.valueOf(user.getId()));
            if (pendingUsersIds.isEmpty()) {
                logger.debug("All users loaded resources. this: {}, gameRoom: {}", this, gameRoom);
                // Run pending action and reset.
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

}
