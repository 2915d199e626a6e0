/*
 * Tracks the signed-in user and their buddy list by driving a four-state machine from SmartFox
 * client events. A successful connection moves NOT_CONNECTED to NOT_AUTHENTICATED, and login moves
 * it to INITIALIZING. Buddy-list init then reaches READY, where the local collections are filled
 * from the SmartFox buddy list. Logout and connection loss fall back to the earlier states, and
 * leaving READY empties everything. Public add and remove requests go through the state machine
 * and act only in READY. Add, remove, online, block and variable events from SmartFox bypass the
 * machine and update the collections or the affected Buddy directly.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

class BuddyManager {
  private static final Logger logger = LoggerFactory.getLogger(BuddyManager.class);
  private static final int INIT_RETRY_DELAY_MS = 10 * 1000; // 10 seconds

  public enum State {
    NOT_CONNECTED,
    NOT_AUTHENTICATED,
    INITIALIZING,
    READY;
  }

  public enum EventType {
    CONNECTION,
    CONNECTION_LOST,
    LOGIN,
    LOGOUT,
    BUDDY_LIST_INIT,
    BUDDY_LIST_ERROR,
    ADD_BUDDY,
    ADD_BLOCKED_BUDDY,
    REMOVE_BUDDY
  }

  public interface StateListener {
    void onStateEnter(BuddyManager bm, State state);

    void onStateExit(BuddyManager bm, State state);
  }

  public interface BuddyListener {
    void onBuddyAdd(BuddyManager bm, Buddy buddy);

    void onBuddyRemove(BuddyManager bm, Buddy buddy);
  }

  private Smarty smarty;
  /**
   * Wrapper for the current user, built with a null SmartFox buddy; it is non-null only while
   * READY.
   */
  private Buddy mySelf;
  /**
   * buddies and buddiesByName are kept in step: every add or remove touches both, and the map is
   * keyed by the SmartFox buddy name.
   */
  private Collection<Buddy> buddies;
  private Map<String, Buddy> buddiesByName;
  private StateMachine<State, EventType> stateMachine;
  private Listeners<StateListener> stateListeners;
  private Listeners<BuddyListener> buddyListeners;
  /**
   * Sends the buddy list init again after an error; posted with a delay, and dropped on leaving
   * INITIALIZING.
   */
  private final Runnable initRetry = new Runnable() {
    @Override
    public void run() {
      smarty.getSmartFox().send(new InitBuddyListRequest());
    }
  };

  public BuddyManager(Smarty smarty) {
    this.smarty = smarty;
    buddies = new HashSet<Buddy>();
    buddiesByName = new HashMap<String, Buddy>();
    // Each state-machine enter and exit is relayed to this class's own StateListeners.
    stateMachine = new StateMachine<State, EventType>(this, createEventHandler());
    stateMachine.addStateListener(new StateMachine.StateListener<State>() {
      @Override
      public void onStateEnter(StateMachine machine, State state) {
        notifyStateEnter(state);
      }

      @Override
      public void onStateExit(StateMachine machine, State state) {
        notifyStateExit(state);
      }
    });
    stateListeners = new Listeners<StateListener>(this);
    buddyListeners = new Listeners<BuddyListener>(this);
    // init comes last so that both listener collections already exist if starting the machine
    // reports entering NOT_CONNECTED.
    init();
  }

  private void init() {
    // The SmartFox listener is registered before the machine starts, so events arriving right
    // after construction find a running machine.
    smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    stateMachine.start(State.NOT_CONNECTED);
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "{%s smarty: %s, state: %s}", getClass().getSimpleName(), smarty, getState());
  }

  public void addBuddy(String buddyName) {
    // The name travels as event data; only the READY branch turns it into an AddBuddyRequest, and
    // other states pass it to Command.unexpectedEvent.
    stateMachine.handleEvent(Event.createEvent(EventType.ADD_BUDDY, this, buddyName));
  }

  public void addBlockedBuddy(String userName) {
    stateMachine.handleEvent(Event.createEvent(EventType.ADD_BLOCKED_BUDDY, this, userName));
  }

  public void removeBuddy(String buddyName) {
    stateMachine.handleEvent(Event.createEvent(EventType.REMOVE_BUDDY, this, buddyName));
  }

  public State getState() {
    return stateMachine.getState();
  }

  public Buddy getMySelf() {
    return mySelf;
  }

  public Buddy getBuddyById(int id) {
    // Negative ids never match. Otherwise this is a linear scan of buddies, and mySelf is checked
    // last, so a buddy with the same id wins.
    if (id > -1) {
      for (Buddy buddy : buddies) {
        if (buddy.getId() == id) {
          return buddy;
        }
      }
      if (mySelf != null && mySelf.getId() == id) {
        return mySelf;
      }
    }
    return null;
  }

  public Buddy getBuddyByName(String name) {
    // Map lookup first, then mySelf by name; null when neither matches, including when not READY
    // and the map is empty.
    Buddy result = buddiesByName.get(name);
    if (result != null) {
      return result;
    }
    if (mySelf != null && mySelf.getName().equals(name)) {
      return mySelf;
    }
    return null;
  }

  public Collection<Buddy> getMyBuddies() {
    // A read-only live view: later adds and removes through this class show up in it.
    return Collections.unmodifiableCollection(buddies);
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
    logger.debug("Notify state enter. state: {}, bm: {}", state, this);
    stateListeners.notifyListeners(
      new Listeners.Notifier<StateListener>() {
        @Override
        public void notify(StateListener listener) {
          listener.onStateEnter(BuddyManager.this, state);
        }
      }
    );
  }

  private void notifyStateExit(final State state) {
    logger.debug("Notify state exit. state: {}, bm: {}", state, this);
    stateListeners.notifyListeners(
      new Listeners.Notifier<StateListener>() {
        @Override
        public void notify(StateListener listener) {
          listener.onStateExit(BuddyManager.this, state);
        }
      }
    );
  }

  public void addBuddyListener(BuddyListener listener) {
    buddyListeners.addListener(listener);
  }

  public void removeBuddyListener(BuddyListener listener) {
    buddyListeners.removeListener(listener);
  }

  public boolean containsBuddyListener(BuddyListener listener) {
    return buddyListeners.containsListener(listener);
  }

  private void notifyBuddyAdd(final Buddy buddy) {
    logger.debug("Notify buddy add. buddy: {}", buddy);
    buddyListeners.notifyListeners(
      new Listeners.Notifier<BuddyListener>() {
        @Override
        public void notify(BuddyListener listener) {
          listener.onBuddyAdd(BuddyManager.this, buddy);
        }
      }
    );
  }

  private void notifyBuddyRemove(final Buddy buddy) {
    logger.debug("Notify buddy remove. buddy: {}", buddy);
    buddyListeners.notifyListeners(
      new Listeners.Notifier<BuddyListener>() {
        @Override
        public void notify(BuddyListener listener) {
          listener.onBuddyRemove(BuddyManager.this, buddy);
        }
      }
    );
  }

  private StateMachine.EventHandler<State, EventType> createEventHandler() {
    return new StateMachine.EventHandler<State, EventType>() {
      @Override
      public Command<State, EventType> processEvent(final State state, Event<EventType> event) {
        // Each state answers its own enter and exit events first, then matches the event type;
        // anything unmatched becomes Command.unexpectedEvent.
        switch (state) {
          case NOT_CONNECTED: {
            if (event.isEnter()) {
              return Command.noop();
            }
            if (event.isExit()) {
              return Command.noop();
            }
            if (event.getType().equals(EventType.CONNECTION)) {
              // Only a successful connection reaches here, because onSmartFoxConnection filters
              // out failures.
              return Command.switchState(State.NOT_AUTHENTICATED, null);
            }
            return Command.unexpectedEvent(state, event);
          }
          case NOT_AUTHENTICATED: {
            if (event.isEnter()) {
              return Command.noop();
            }
            if (event.isExit()) {
              return Command.noop();
            }
            if (event.getType().equals(EventType.LOGIN)) {
              return Command.switchState(State.INITIALIZING, null);
            }
            if (event.getType().equals(EventType.CONNECTION_LOST)) {
              return Command.switchState(State.NOT_CONNECTED, null);
            }
            return Command.unexpectedEvent(state, event);
          }
          case INITIALIZING: {
            if (event.isEnter()) {
              // If the SmartFox buddy manager is already inited, READY is entered at once.
              // Otherwise an InitBuddyListRequest is sent, and the buddyListInit event completes
              // the switch later.
              if (smarty.getSmartFox().getBuddyManager().isInited()) {
                return Command.switchState(State.READY, null);
              }
              smarty.getSmartFox().send(new InitBuddyListRequest());
              return Command.noop();
            }
            if (event.isExit()) {
              smarty.getHandler().removeEvent(initRetry);
              return Command.noop();
            }
            if (event.getType().equals(EventType.BUDDY_LIST_INIT)) {
              return Command.switchState(State.READY, null);
            }
            if (event.getType().equals(EventType.BUDDY_LIST_ERROR)) {
              // Error data arrives as a Pair of code and message built in onSmartFoxBuddyError.
              // The request is resent INIT_RETRY_DELAY_MS after every error, with no limit, until
              // init succeeds or logout or connection loss leaves this state.
              Pair<Short, String> data = event.getData();
              Short errorCode = data.first;
              String errorMessage = data.second;
              logger.error("Buddy list init error. errorCode: {}, errorMessage: {}", errorCode, errorMessage);
              smarty.getHandler().postEvent(initRetry, INIT_RETRY_DELAY_MS);
              return Command.noop();
            }
            if (event.getType().equals(EventType.LOGOUT)) {
              return Command.switchState(State.NOT_AUTHENTICATED, null);
            }
            if (event.getType().equals(EventType.CONNECTION_LOST)) {
              return Command.switchState(State.NOT_CONNECTED, null);
            }
            return Command.unexpectedEvent(state, event);
          }
          case READY: {
            if (event.isEnter()) {
              // Fresh wrappers are built from the SmartFox buddy list each time READY is entered;
              // the collections were emptied on the previous exit.
              mySelf = new Buddy(null, smarty);
              for (sfs2x.client.entities.Buddy sfsBuddy : smarty.getSmartFox().getBuddyManager().getBuddyList()) {
                Buddy buddy = new Buddy(sfsBuddy, smarty);
                buddies.add(buddy);
                buddiesByName.put(sfsBuddy.getName(), buddy);
              }
              logger.debug("Start. mySelf: {}, buddies: {}", mySelf, buddies);
              return Command.noop();
            }
            if (event.isExit()) {
              // Cleanup mirrors the READY enter step, so re-entering READY after a reconnect
              // rebuilds from scratch.
              logger.debug("Cleanup");
              mySelf = null;
              buddies.clear();
              buddiesByName.clear();
              // Clearing the inited flag makes the next INITIALIZING enter send a new
              // InitBuddyListRequest instead of jumping straight to READY.
              smarty.getSmartFox().getBuddyManager().setInited(false);
              return Command.noop();
            }
            if (event.getType().equals(EventType.ADD_BUDDY)) {
              String buddyName = event.getData();
              smarty.getSmartFox().send(new AddBuddyRequest(buddyName));
              return Command.noop();
            }
            if (event.getType().equals(EventType.ADD_BLOCKED_BUDDY)) {
              String userName = event.getData();
              // The PendingResult from addBlockedBuddyInternal is not kept, so its outcome never
              // reaches the addBlockedBuddy caller.
              addBlockedBuddyInternal(userName);
              return Command.noop();
            }
            if (event.getType().equals(EventType.REMOVE_BUDDY)) {
              String buddyName = event.getData();
              smarty.getSmartFox().send(new RemoveBuddyRequest(buddyName));
              return Command.noop();
            }
            if (event.getType().equals(EventType.LOGOUT)) {
              return Command.switchState(State.NOT_AUTHENTICATED, null);
            }
            if (event.getType().equals(EventType.CONNECTION_LOST)) {
              return Command.switchState(State.NOT_CONNECTED, null);
            }
            return Command.unexpectedEvent(state, event);
          }
          default: {
            return Command.unexpectedState(state);
          }
        }
      }
    };
  }

  private IEventListener createSmartFoxEventListener() {
    return new IEventListener() {
      @Override
      public void dispatch(BaseEvent event) throws SFSException {
        // Event type strings are compared exactly; unlisted types are ignored.
        String type = event.getType();
        if (type.equals("connection")) {
          onSmartFoxConnection(event);
        } else if (type.equals("login")) {
          onSmartFoxLogin(event);
        } else if (type.equals("logout")) {
          onSmartFoxLogout();
        } else if (type.equals("connectionLost")) {
          onSmartFoxConnectionLost();
        } else if (type.equals("buddyListInit")) {
          onSmartFoxBuddyListInit(event);
        } else if (type.equals("buddyAdd")) {
          onSmartFoxBuddyAdd(event);
        } else if (type.equals("buddyRemove")) {
          onSmartFoxBuddyRemove(event);
        } else if (type.equals("buddyOnlineStateChange")) {
          onSmartFoxBuddyOnlineStateUpdate(event);
        } else if (type.equals("buddyBlock")) {
          onSmartFoxBuddyBlock(event);
        } else if (type.equals("buddyVariablesUpdate")) {
          onSmartFoxBuddyVariablesUpdate(event);
        } else if (type.equals("buddyError")) {
          onSmartFoxBuddyError(event);
        }
      }
    };
  }

  private void onSmartFoxConnection(BaseEvent event) {
    // Failed connections produce no CONNECTION event, so the machine stays in its current state.
    if ((Boolean) event.getArguments().get("success")) {
      stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
    }
  }

  private void onSmartFoxLogin(BaseEvent event) {
    stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
  }

  private void onSmartFoxLogout() {
    stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
  }

  private void onSmartFoxConnectionLost() {
    stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
  }

  private void onSmartFoxBuddyListInit(BaseEvent event) {
    stateMachine.handleEvent(Event.createEvent(EventType.BUDDY_LIST_INIT, this, null));
  }

  private void onSmartFoxBuddyAdd(BaseEvent event) {
    // The new Buddy wrapper is stored under the SmartFox name, replacing any earlier map entry
    // with that name, and listeners are told after both collections are updated.
    sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
    Buddy buddy = new Buddy(sfsBuddy, smarty);
    logger.debug("Buddy list add. buddy: {}", buddy);
    buddies.add(buddy);
    buddiesByName.put(sfsBuddy.getName(), buddy);
    notifyBuddyAdd(buddy);
  }

  private void onSmartFoxBuddyRemove(BaseEvent event) {
    sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
    // Listeners are notified before removal, so they can still look the buddy up by name or find
    // it in getMyBuddies during the callback.
    Buddy buddy = buddiesByName.get(sfsBuddy.getName());
    logger.debug("Buddy list remove. buddy: {}", buddy);
    notifyBuddyRemove(buddy);
    buddies.remove(buddy);
    buddiesByName.remove(sfsBuddy.getName());
  }

  private void onSmartFoxBuddyOnlineStateUpdate(BaseEvent event) {
    sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
    Buddy buddy;
    // isItMe sends the update to mySelf, since the current user is never in buddiesByName.
    boolean isItMe = (Boolean) event.getArguments().get("isItMe");
    if (isItMe) {
      buddy = mySelf;
    } else {
      buddy = buddiesByName.get(sfsBuddy.getName());
    }
    if (buddy != null) {
      buddy.onSmartFoxBuddyOnlineStateChange();
    } else {
      logger.error("Buddy not found. buddyId: {}, buddyName: {}",
        sfsBuddy != null ? sfsBuddy.getId() : null,
        sfsBuddy != null ? sfsBuddy.getName() : null);
    }
  }

  private void onSmartFoxBuddyBlock(BaseEvent event) {
    sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
    // Unlike the online-state and variables handlers, there is no isItMe check here; only names in
    // buddiesByName are handled.
    Buddy buddy = buddiesByName.get(sfsBuddy.getName());
    if (buddy != null) {
      buddy.onSmartFoxBuddyBlock();
    } else {
      logger.error("Buddy not found. buddyId: {}, buddyName: {}",
        sfsBuddy != null ? sfsBuddy.getId() : null,
        sfsBuddy != null ? sfsBuddy.getName() : null);
    }
  }

  private void onSmartFoxBuddyVariablesUpdate(BaseEvent event) {
    sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
    boolean isItMe = (Boolean) event.getArguments().get("isItMe");
    // changedVars is passed through unchanged to the Buddy, which decides what to refresh.
    List<String> changedVars = (List<String>) event.getArguments().get("changedVars");
    Buddy buddy;
    if (isItMe) {
      buddy = mySelf;
    } else {
      buddy = buddiesByName.get(sfsBuddy.getName());
    }
    if (buddy != null) {
      buddy.onSmartFoxBuddyVariablesUpdate(changedVars);
    } else {
      logger.error("Buddy not found. buddyId: {}, buddyName: {}",
        sfsBuddy != null ? sfsBuddy.getId() : null,
        sfsBuddy != null ? sfsBuddy.getName() : null);
    }
  }

  private void onSmartFoxBuddyError(BaseEvent event) {
    // Every buddyError becomes BUDDY_LIST_ERROR, whatever request caused it; only INITIALIZING has
    // a branch for it, and other states pass it to Command.unexpectedEvent.
    Short errorCode = (Short) event.getArguments().get("errorCode");
    String errorMessage = (String) event.getArguments().get("errorMessage");
    stateMachine.handleEvent(
      Event.createEvent(EventType.BUDDY_LIST_ERROR, this, new Pair<Short, String>(errorCode, errorMessage))
    );
  }

  private PendingResult<Void> addBlockedBuddyInternal(String userName) {
    // The block goes out as a custom "buddies.addBlockedBuddy" request carrying the user name, run
    // as a RequestTask through the task manager. Any response data is discarded, and the result
    // resolves to null.
    ISFSObject params = new SFSObject();
    params.putUtfString("userName", userName);
    Request request = new Request("buddies.addBlockedBuddy", params);
    RequestTask<Void> task = new RequestTask<Void>(
      request,
      smarty.getRequestSender(),
      new RequestTask.ResultConverter<Void>() {
        @Override
        public Void convert(ISFSObject data) {
          return null;
        }
      });
    return smarty.getTaskManager().runTask(task);
  }

}
