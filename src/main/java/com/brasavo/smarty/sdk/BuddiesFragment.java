/*
 * Shows the current user's buddies, or only the blocked ones depending on the mode argument, in a
 * sorted list whose visible panel follows the buddy manager's state. Every input (state
 * enter/exit, buddy added or removed, a buddy's online, block or data change) is turned into an
 * Event and passed to onStateChange, which switches on the manager's current state. Only READY
 * handles buddy add, remove and update events. Entering READY attaches three listeners to every
 * buddy and fills the adapter, and leaving READY detaches them and clears it. onCreateView replays
 * an enter for the current state and onDestroyView replays an exit, so listeners and panels stay
 * balanced over the view's lifetime.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasavo.smarty.sdk.BuddyManager.BuddyListener;
import com.brasavo.smarty.sdk.BuddyManager.State;
import com.brasavo.smarty.sdk.BuddyManager.StateListener;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.BuddyItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment displays a list of current user's buddies.
 */
public class BuddiesFragment extends Fragment {

    /**
     * Bundle key for the Mode; onCreateView reads it from getArguments(), so the fragment needs
     * arguments holding this key, as newInstance sets up.
     */
    public static final String ARG_MODE = "mode";

    private static final Logger logger = LoggerFactory.getLogger(BuddiesFragment.class);

    private Smarty smarty;
    private ErrorPrinter errorPrinter;
    private ResourcesProvider resourcesProvider;

    /**
     * Each listener is created once per view so the exact same instance can later be removed from
     * the manager and from every buddy.
     */
    private StateListener stateListener;
    private BuddyListener buddyListener;
    private Buddy.OnlineStateListener buddyOnlineStateListener;
    private Buddy.BlockStateListener buddyBlockStateListener;
    private Buddy.DataUpdateListener buddyDataUpdateStateListener;

    private ViewGroup errorLayout;
    private TextView errorText;
    private ProgressBar progressBar;
    private View layoutBuddies;
    private TextView listBuddiesEmpty;
    private ListView listBuddies;
    private PreferencesArrayAdapter listAdapterBuddies;

    /**
     * Decides which buddies shouldShowBuddy accepts and which empty-list text is shown.
     */
    private Mode mode;

    /**
     * Creates new buddies fragment instance.
     * @param mode buddies fragment mode.
     */
    public static BuddiesFragment newInstance(Mode mode) {

        Bundle args = new Bundle();
        // Enums are Serializable, so the mode can be stored in the bundle and survives fragment
        // recreation.
        args.putSerializable(ARG_MODE, mode);

        BuddiesFragment fragment = new BuddiesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = inflater.getContext();

        smarty = SmartyProvider.getInstance().getSmarty();
        errorPrinter = new ErrorPrinter(context);
        resourcesProvider = new ResourcesProvider(context);

        // Must be read before the initial onStateChange call below, since shouldShowBuddy depends
        // on it when READY is entered.
        mode = (Mode)getArguments().getSerializable(ARG_MODE);

        // Listeners must exist before the replayed enter event, because entering READY attaches
        // them to the buddies and the manager.
        stateListener = createStateListener();
        buddyListener = createBuddyListener();
        buddyOnlineStateListener = createBuddyOnlineStateListener();
        buddyBlockStateListener = createBuddyBlockStateListener();
        buddyDataUpdateStateListener = createBuddyDataUpdateListener();

        View view = inflater.inflate(R.layout.smarty_fragment_buddies, container, false);

        layoutBuddies = view.findViewById(R.id.smarty__fragment_buddies__layout_buddies);
        listBuddiesEmpty = view.findViewById(R.id.smarty__fragment_buddies__list_buddies_empty);
        listBuddies = view.findViewById(R.id.smarty__fragment_buddies__list_buddies);

        progressBar = view.findViewById(R.id.smarty__fragment_buddies__progress_bar);
        errorLayout = view.findViewById(R.id.smarty__fragment_buddies__layout_error);
        errorText = view.findViewById(R.id.smarty__fragment_buddies__text_error);

        // Any mode other than NORMAL gets the blocked-users empty text.
        if (mode == Mode.NORMAL) {
            listBuddiesEmpty.setText(R.string.smarty__buddies__text_no_buddies);
        } else {
            listBuddiesEmpty.setText(R.string.smarty__buddies__text_no_blocked_users);
        }

        // Starts empty and is filled only when READY is entered.
        listAdapterBuddies = new PreferencesArrayAdapter(context, new ArrayList<PreferencesItem>());

        listBuddies.setAdapter(listAdapterBuddies);
        listBuddies.setEmptyView(listBuddiesEmpty);
        listBuddies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row comes from createBuddyItem, whose click listener reports the buddy to
                // the host activity; the passed callback lets an item ask the adapter to refresh.
                final PreferencesItem prefItem = (PreferencesItem)parent.getItemAtPosition(position);
                if (prefItem.getOnItemClickListener() != null) {

                    prefItem.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                        @Override
                        public void notifyDataSetChanged() {
                            ((ArrayAdapter)parent.getAdapter()).notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // All panels start hidden so that only the panel picked by the replayed enter event
        // becomes visible.
        layoutBuddies.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // The state listener only reports later transitions, so the current state is replayed by
        // hand as an enter event right after registering.
        smarty.getBuddyManager().addStateListener(stateListener);
        onStateChange(smarty.getBuddyManager().getState(), Event.<EventType>enterEvent(null));

        return view;
    }

    @Override
    public void onDestroyView() {

        // Replaying an exit for the current state undoes what its enter did; in READY this
        // detaches the per-buddy listeners and the buddy listener, so buddies keep no reference to
        // this fragment after its views are gone.
        onStateChange(smarty.getBuddyManager().getState(), Event.<EventType>exitEvent());
        smarty.getBuddyManager().removeStateListener(stateListener);
        super.onDestroyView();
    }

    private void notifyBuddySelected(Buddy buddy) {

        logger.debug("Notify buddy selected. buddy: {}", buddy);
        // The selection reaches the host only if the activity implements Listener; otherwise it is
        // dropped.
        if (getActivity() != null && getActivity() instanceof Listener) {
            ((Listener)getActivity()).onBuddiesFragmentBuddySelected(this, buddy);
        }
    }

    private StateListener createStateListener() {

        // Enter and exit callbacks carry the state being entered or left, which is the state
        // onStateChange switches on.
        return new StateListener() {
            @Override
            public void onStateEnter(BuddyManager buddyManager, State state) {
                onStateChange(state, Event.<EventType>enterEvent(null));
            }

            @Override
            public void onStateExit(BuddyManager buddyManager, State state) {
                onStateChange(state, Event.<EventType>exitEvent());
            }
        };
    }

    /**
     * The state picks the panel; the event tells whether the state is being entered, left, or, in
     * READY only, reports a buddy add, remove or update. Typed buddy events in any other state
     * fall through their case without effect.
     */
    private void onStateChange(State state, Event<EventType> event) {

        switch (state) {

            case NOT_CONNECTED:

                if (event.isEnter()) {
                    // NOT_CONNECTED always shows the generic connection error, not a stored one.
                    Error error = Error.createConnectionError();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(errorPrinter.print(error));
                } else if (event.isExit()) {
                    errorLayout.setVisibility(View.GONE);
                }
                break;

            case NOT_AUTHENTICATED:

                if (event.isEnter()) {

                    // With no authentication error the login is taken to be still in progress, so
                    // a spinner is shown; otherwise the error text is shown. Exit hides both
                    // because either may be visible.
                    Error error = smarty.getAuthenticationError();
                    if (error == null) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(errorPrinter.print(error));
                    }
                } else if (event.isExit()) {
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                }
                break;

            case INITIALIZING:

                if (event.isEnter()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (event.isExit()) {
                    progressBar.setVisibility(View.GONE);
                }
                break;

            case READY:

                if (event.isEnter()) {

                    Collection<Buddy> allBuddies = smarty.getBuddyManager().getMyBuddies();

                    layoutBuddies.setVisibility(View.VISIBLE);

                    // Listeners go on every buddy, shown or not, because a block change can move a
                    // hidden buddy into this mode's list through BUDDY_UPDATE.
                    for (Buddy buddy : allBuddies) {

                        buddy.addOnlineStateListener(buddyOnlineStateListener);
                        buddy.addBlockStateListener(buddyBlockStateListener);
                        buddy.addDataUpdateListener(buddyDataUpdateStateListener);

                        if (shouldShowBuddy(buddy)){
                            listAdapterBuddies.add(createBuddyItem(buddy));
                        }
                    }
                    // Sorting once after the loop avoids re-sorting after each add.
                    sortAndNotifyDatasetChanged();
                    // The add/remove listener is attached only after the list is filled, so events
                    // before READY are not handled.
                    smarty.getBuddyManager().addBuddyListener(buddyListener);

                } else if (event.isExit()) {

                    Collection<Buddy> allBuddies = smarty.getBuddyManager().getMyBuddies();

                    layoutBuddies.setVisibility(View.GONE);

                    // Detaches from the buddies the manager holds at exit time.
                    for (Buddy buddy : allBuddies) {
                        buddy.removeOnlineStateListener(buddyOnlineStateListener);
                        buddy.removeBlockStateListener(buddyBlockStateListener);
                        buddy.removeDataUpdateListener(buddyDataUpdateStateListener);
                    }
                    listAdapterBuddies.clear();
                    smarty.getBuddyManager().removeBuddyListener(buddyListener);

                } else if (event.getType().equals(EventType.BUDDY_ADD)) {

                    Buddy addedBuddy = event.getData();

                    // A new buddy gets the same three listeners even when hidden, so a later block
                    // change can bring it into the list.
                    addedBuddy.addOnlineStateListener(buddyOnlineStateListener);
                    addedBuddy.addBlockStateListener(buddyBlockStateListener);
                    addedBuddy.addDataUpdateListener(buddyDataUpdateStateListener);

                    if (shouldShowBuddy(addedBuddy)) {
                        listAdapterBuddies.add(createBuddyItem(addedBuddy));
                        sortAndNotifyDatasetChanged();
                    }

                } else if (event.getType().equals(EventType.BUDDY_REMOVE)) {

                    Buddy removedBuddy = event.getData();

                    removedBuddy.removeOnlineStateListener(buddyOnlineStateListener);
                    removedBuddy.removeBlockStateListener(buddyBlockStateListener);
                    removedBuddy.removeDataUpdateListener(buddyDataUpdateStateListener);

                    // A hidden buddy has no row, so the lookup and removal run only for buddies
                    // this mode shows.
                    if (shouldShowBuddy(removedBuddy)) {
                        PreferencesItem buddyItem = findBuddyItem(removedBuddy);
                        listAdapterBuddies.remove(buddyItem);
                        sortAndNotifyDatasetChanged();
                    }

                } else if (event.getType().equals(EventType.BUDDY_UPDATE)) {

                    // Three outcomes: the buddy should show but has no row, so it is added; it has
                    // a row but no longer qualifies, so it is removed; or it has a row and still
                    // qualifies, so only the order is refreshed. Example: in NORMAL mode a buddy
                    // becomes blocked and its row is removed, while in BLOCKED mode the same
                    // change adds a row.
                    Buddy eventBuddy = event.getData();
                    PreferencesItem buddyItem = findBuddyItem(eventBuddy);

                    if (shouldShowBuddy(eventBuddy) && buddyItem == null) {

                        listAdapterBuddies.add(createBuddyItem(eventBuddy));
                        sortAndNotifyDatasetChanged();

                    } else if (!shouldShowBuddy(eventBuddy) && buddyItem != null) {

                        listAdapterBuddies.remove(buddyItem);
                        sortAndNotifyDatasetChanged();

                    } else if (buddyItem != null) {

                        sortAndNotifyDatasetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Linear scan matching rows by Buddy.equals, which compares names; returns null when the buddy
     * has no row.
     */
    private PreferencesItem findBuddyItem(Buddy buddy) {

        for (int i = 0; i < listAdapterBuddies.getCount(); i++) {
            PreferencesItem prefItem = listAdapterBuddies.getItem(i);
            if (prefItem.getUserData().equals(buddy)) {
                return prefItem;
            }
        }
        return null;
    }

    private boolean shouldShowBuddy(Buddy buddy) {

        // The two modes split buddies in two: unblocked ones show in NORMAL, blocked ones in
        // BLOCKED.
        return (mode == Mode.NORMAL && !buddy.isBlocked()) || (mode == Mode.BLOCKED && buddy.isBlocked());
    }

    private void sortAndNotifyDatasetChanged() {

        // Orders rows first by whether the buddy is both online and AVAILABLE, with the
        // Utils.booleanCompare result negated to reverse its order; ties fall back to display name
        // via String.compareTo, which is case-sensitive.
        listAdapterBuddies.sort(new Comparator<PreferencesItem>() {

            @Override
            public int compare(PreferencesItem prefItem1, PreferencesItem prefItem2) {

                Buddy buddy1 = (Buddy)prefItem1.getUserData();
                Buddy buddy2 = (Buddy)prefItem2.getUserData();

                int onlineAndAvailableComp = Utils.booleanCompare(buddy1.isOnline() && buddy1.getState() == UserState.AVAILABLE,
                        buddy2.isOnline() && buddy2.getState() == UserState.AVAILABLE) * -1;

                if (onlineAndAvailableComp == 0) {
                    return buddy1.getProfile().getDisplayName().compareTo(buddy2.getProfile().getDisplayName());
                } else {
                    return onlineAndAvailableComp;
                }
            }
        });
        // Tells the list to redraw the re-ordered rows.
        listAdapterBuddies.notifyDataSetChanged();
    }

    /**
     * The data provider reads the buddy each time it is asked, so after notifyDataSetChanged a row
     * shows the buddy's current name, avatar and status without being rebuilt.
     */
    @SuppressWarnings("ConstantConditions")
    private PreferencesItem createBuddyItem(final Buddy buddy) {

        // Create view provider.

        BuddyItemViewProvider.DataProvider viewProviderDataProvider = new BuddyItemViewProvider.DataProvider() {

            @Override
            public Resource getAvatarResource() {
                return resourcesProvider.getAvatarResource(buddy.getProfile(), ResourceSize.SMALL);
            }

            @Override
            public Drawable getAvatarMaskDrawable() {
                return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.SMALL);
            }

            @Override
            public String getName() {
                return buddy.getProfile().getDisplayName();
            }

            @Override
            public Drawable getStatusDrawable() {
                return resourcesProvider.getBuddyStateDrawable(buddy.isOnline(), buddy.getState(), ResourceSize.SMALL);
            }

            @Override
            public String getStatusText() {
                return resourcesProvider.getBuddyStateName(buddy.isOnline(), buddy.getState());
            }
        };
        BuddyItemViewProvider viewProvider = new BuddyItemViewProvider(viewProviderDataProvider);

        // Create listener.

        PreferencesItem.OnItemClickListener listener = new PreferencesItem.OnItemClickListener() {

            @Override
            public void onItemClick(Context context, PreferencesItem.OnItemClickListener.OnDataSetChangeListener listener) {
                // The listener ignores both its context and its refresh callback and only reports
                // the buddy.
                notifyBuddySelected(buddy);
            }
        };

        // Create preference item.

        PreferencesItem prefItem = new PreferencesItem(true, viewProvider, listener);
        // The buddy stored here is what findBuddyItem matches and what the comparator reads.
        prefItem.setUserData(buddy);
        return prefItem;
    }

    // Buddy listeners.

    private BuddyListener createBuddyListener() {

        // Add and remove events are routed with the manager's current state, so they take effect
        // only while it is READY.
        return new BuddyListener() {

            @Override
            public void onBuddyAdd(BuddyManager buddyManager, Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(), Event.createEvent(EventType.BUDDY_ADD, BuddiesFragment.this, buddy));
            }

            @Override
            public void onBuddyRemove(BuddyManager buddyManager, Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(), Event.createEvent(EventType.BUDDY_REMOVE, BuddiesFragment.this, buddy));
            }

        };
    }

    /**
     * Online, block and data changes all map to BUDDY_UPDATE, which re-checks visibility and
     * re-sorts.
     */
    private Buddy.OnlineStateListener createBuddyOnlineStateListener() {

        return new Buddy.OnlineStateListener() {

            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(), Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    private Buddy.BlockStateListener createBuddyBlockStateListener() {

        return new Buddy.BlockStateListener() {

            @Override
            public void onBuddyBlockStateChanged(Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(), Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    private Buddy.DataUpdateListener createBuddyDataUpdateListener() {

        return new Buddy.DataUpdateListener() {

            @Override
            public void onBuddyDataUpdate(Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(), Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    // Types.

    /**
     * Interface to receive selected buddy events.
     */
    public interface Listener {

        /**
         * Called when a buddy is selected from the buddies list.
         */
        void onBuddiesFragmentBuddySelected(BuddiesFragment fragment, Buddy buddy);
    }

    /**
     * Selects which buddies the fragment lists: unblocked ones for NORMAL, blocked ones for
     * BLOCKED.
     */
    public enum Mode {

        NORMAL,
        BLOCKED
    }

    /**
     * Typed events that onStateChange handles in READY, besides enter and exit.
     */
    private enum EventType {

        BUDDY_ADD,
        BUDDY_REMOVE,
        BUDDY_UPDATE
    }
}
