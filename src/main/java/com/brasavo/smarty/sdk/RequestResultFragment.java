/*
 * Shows the paged result of a request in a list, with the request and the rendering delegated to a
 * serializable Implementation taken from the fragment arguments. A StateMachine drives the screen:
 * onCreateView picks the first state from Smarty's connection and login status, READY moves on to
 * LOADING, and LOADING asks for page 0. The PendingResult's finish callback sends
 * REQUEST_SUCCESSFUL or REQUEST_ERROR back into the machine. In SHOWING, the Implementation fills
 * the shared listAdapter, and scrolling near the end sends LOAD_NEXT for further pages. The fields
 * page, result and totalNumberOfResults are shared between the states, and the machine must exist
 * before the Smarty listeners are registered.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.ActivityIndicatorItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestResultFragment<ResultType> extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(RequestResultFragment.class);
    /**
     * Argument keys written by newInstance and read back in onCreate, onCreateView and the request
     * calls.
     */
    public static final String ARG_IMPLEMENTATION = "Implementation";
    public static final String ARG_MSG_WHEN_EMPTY_RES_ID = "MsgWhenEmptyResId";
    public static final String ARG_PARAMS = "Params";
    /**
     * Items per request, used both as the page size and in the more-pages test (page + 1) *
     * pageSize < totalNumberOfResults; with 40 results, page 0 gives 15 < 40 and page 1 gives 30 <
     * 40, but page 2 gives 45 < 40, which is false, so loading stops after three pages.
     */
    private final int pageSize = 15;
    /**
     * onScroll sends LOAD_NEXT once the last visible row is within this many rows of the end; with
     * 20 rows, first visible 10 and 6 visible, 16 >= 15 fires it.
     */
    private final int visibleItemsLoadingThreshold = 5;

    private Smarty smarty;
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    /**
     * Built in onCreateView; the listeners made in onCreate call into it, so they are only
     * registered after it exists.
     */
    private StateMachine<State, EventType> stateMachine;
    private Implementation<ResultType> implementation;

    private ProgressBar progressBar;
    private TextView listViewEmpty;
    private View layoutResult;
    private ListView listView;
    private ViewGroup layoutError;
    private TextView textError;
    private ErrorPrinter errorPrinter;
    private PreferencesArrayAdapter listAdapter;

    /**
     * The request in flight, or null when none is pending; SHOWING starts a next page only while
     * this is null, which turns repeated scroll events into a single request.
     */
    private PendingResult<ResultType> result;
    /**
     * Index of the last page requested; reset to 0 on entering LOADING and raised only after a
     * next-page request has been issued.
     */
    private int page;
    /**
     * Taken from a PaginatedResult when the first page is shown, or 0 for any other result, and 0
     * makes the more-pages test always false.
     */
    private int totalNumberOfResults;

    /**
     * The Implementation is stored as a Serializable argument, which its interface guarantees, so
     * it can be read back when the fragment is recreated from its arguments.
     */
    public static <ResultType> RequestResultFragment newInstance(Bundle params,
                                                                 int msgWhenEmptyResId,
                                                                 Implementation<ResultType> implementation) {
        Bundle args = new Bundle();
        args.putBundle(ARG_PARAMS, params);
        args.putInt(ARG_MSG_WHEN_EMPTY_RES_ID, msgWhenEmptyResId);
        args.putSerializable(ARG_IMPLEMENTATION, implementation);
        RequestResultFragment fragment = new RequestResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RequestResultFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; the type parameter is not stored, so it is trusted to match what
        // newInstance was given.
        implementation = (Implementation<ResultType>) getArguments().getSerializable(ARG_IMPLEMENTATION);
        smarty = SmartyProvider.getInstance().getSmarty();
        // The listeners are only created here; they are registered in onCreateView and removed in
        // onDestroyView, so the two calls stay paired with the view's lifetime.
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smarty_fragment_request_result, container, false);

        progressBar = view.findViewById(R.id.smarty__fragment_leaderboard__progressbar);
        layoutResult = view.findViewById(R.id.smarty__fragment_leaderboard__layout_result);
        listView = view.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        layoutError = view.findViewById(R.id.smarty__fragment_leaderboard__layout_error);
        textError = view.findViewById(R.id.smarty__fragment_leaderboard__text_error);

        // All panels start hidden; each state's enter branch shows the one it needs, and its exit
        // branch hides it again.
        progressBar.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);

        // The adapter starts empty; only presentResult and the loading-indicator logic add rows,
        // and SHOWING's exit clears them.
        listAdapter = new PreferencesArrayAdapter(getActivity(), new ArrayList<PreferencesItem>());
        listView.setAdapter(listAdapter);
        listViewEmpty = view.findViewById(R.id.smarty__fragment_leaderboard__list_leaders_empty);

        // Falls back to the generic no-results text when the argument is absent.
        int msgWhenEmptyResId = getArguments().getInt(ARG_MSG_WHEN_EMPTY_RES_ID, R.string.smarty__common__text_no_results_short);
        listViewEmpty.setText(msgWhenEmptyResId);
        listView.setEmptyView(listViewEmpty);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //noinspection unchecked
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
                // Rows without a click listener ignore taps; the passed callback lets an item ask
                // the adapter to redraw after changing its own data.
                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                        @Override
                        public void notifyDataSetChanged() {
                            ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
                        }
                    });
                }
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //Do nothing when we have a case of scrolling.
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The visibleItemCount check keeps this quiet before any rows are laid out; the
                // event can fire on every scroll step, and SHOWING drops the extra ones while a
                // page is pending.
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - visibleItemsLoadingThreshold) {
                    stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                }
            }

        });

        errorPrinter = new ErrorPrinter(view.getContext());

        // Chooses the starting state from Smarty's current status so the screen matches whatever
        // happened before the view existed.
        State initialState;
        if (!smarty.isConnected()) {
            initialState = State.NOT_CONNECTED;
        } else if (!smarty.isAuthenticated()) {
            initialState = State.NOT_AUTHENTICATED;
        } else {
            initialState = State.READY;
        }
        stateMachine = new StateMachine<State, EventType>(this, createEventHandler());

        // Registered only after the state machine is built, because both listeners send their
        // events straight into it.
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        stateMachine.start(initialState);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The exit event runs the current state's exit branch first, cancelling any pending
        // request and clearing the list, before the listeners are detached.
        stateMachine.handleEvent(Event.<EventType>exitEvent());
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);
        super.onDestroyView();
    }

    /**
     * Only READY, SHOWING and ERROR accept RELOAD, and each of them restarts from page 0 by
     * entering LOADING.
     */
    public void reload() {
        stateMachine.handleEvent(Event.createEvent(EventType.RELOAD, this, null));
    }

    public Bundle getParams() {
        return getArguments().getBundle(ARG_PARAMS);
    }

    /**
     * Returns the handler that maps the current state and an event to a Command; the enter and
     * exit branches also change view visibility directly.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // Checked before the per-state switch, so a lost connection or a logout leaves
                // any state, including one that is mid-load.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                }
                if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }
                switch (state) {
                    // Shows the connection error text; once connected again it moves to
                    // NOT_AUTHENTICATED rather than READY, because a login still has to follow.
                    case NOT_CONNECTED:
                        if (event.isEnter()) {
                            Error error = Error.createConnectionError();
                            layoutError.setVisibility(View.VISIBLE);
                            textError.setText(errorPrinter.print(error));
                            return Command.noop();
                        } else if (event.isExit()) {
                            layoutError.setVisibility(View.GONE);
                            return Command.noop();
                        }
                        //noinspection EnumSwitchStatementWhichMissesCases
                        switch (event.getType()) {
                            case CONNECTION:
                                return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        return Command.unexpectedEvent(state, event);

                    // Shows the spinner while waiting for a login when there is no login error, or
                    // the error text when there is one; LOGIN leads to READY.
                    case NOT_AUTHENTICATED:
                        if (event.isEnter()) {
                            Error authenticationError = smarty.getAuthenticationError();
                            if (authenticationError == null) {
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                layoutError.setVisibility(View.VISIBLE);
                                textError.setText(errorPrinter.print(authenticationError));
                            }
                            return Command.noop();
                        } else if (event.isExit()) {
                            progressBar.setVisibility(View.GONE);
                            layoutError.setVisibility(View.GONE);
                            return Command.noop();
                        }
                        //noinspection EnumSwitchStatementWhichMissesCases
                        switch (event.getType()) {
                            case LOGIN:
                                return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);

                    // Only a pass-through: entering READY goes straight to LOADING, so RELOAD is
                    // handled here only if it arrives while READY is current.
                    case READY:
                        if (event.isEnter()) {
                            return Command.switchState(State.LOADING, null);
                        } else if (event.isExit()) {
                            return Command.noop();
                        }
                        switch (event.getType()) {
                            case RELOAD:
                                return Command.switchState(State.LOADING, null);
                        }
                        return Command.unexpectedEvent(state, event);

                    // Starts over from page 0; a null PendingResult means there is nothing to wait
                    // for, so SHOWING is entered with null data and no pagination.
                    case LOADING:
                        if (event.isEnter()) {
                            progressBar.setVisibility(View.VISIBLE);
                            page = 0;
                            result = implementation.performRequest(smarty, page, pageSize, getArguments().getBundle(ARG_PARAMS));
                            if (result != null) {
                                // Turns the asynchronous outcome into events; on failure, the
                                // event data is a two-line message made of the generic error text
                                // and the printed error, which ERROR then shows as it is.
                                result.setOnFinishListener(new PendingResult.OnFinishListener<ResultType>() {
                                    @Override
                                    public void onFinish(ResultType responseData, Error error) {
                                        if (error == null) {
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_SUCCESSFUL, RequestResultFragment.this, responseData));
                                        } else {
                                            String errorMessage = String.format(Locale.US, "%s\n%s", getString(R.string.smarty__common__dialog__text_error_occurred), errorPrinter.print(error));
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_ERROR, RequestResultFragment.this, errorMessage));
                                        }
                                    }
                                });
                                return Command.noop();
                            } else {
                                return Command.switchState(State.SHOWING, null);
                            }
                        } else if (event.isExit()) {
                            // Cancels an unfinished first-page request and clears result, so
                            // SHOWING starts with result null and can accept LOAD_NEXT.
                            progressBar.setVisibility(View.GONE);
                            if (result != null && !result.isDone()) {
                                result.cancel();
                            }
                            result = null;
                            return Command.noop();
                        }
                        //noinspection EnumSwitchStatementWhichMissesCases
                        switch (event.getType()) {
                            // The response data or error message travels as the switch data and
                            // reaches the next state's enter event.
                            case REQUEST_SUCCESSFUL:
                                return Command.switchState(State.SHOWING, event.getData());
                            case REQUEST_ERROR:
                                return Command.switchState(State.ERROR, event.getData());
                        }
                        return Command.unexpectedEvent(state, event);

                    case SHOWING:
                        // Renders page 0, then appends a loading row if more pages exist; if that
                        // row is already on screen because the list is short, the next page is
                        // requested at once, since no scroll will happen to trigger it.
                        if (event.isEnter()) {
                            ResultType data = (ResultType) event.getData();
                            implementation.presentResult(smarty, data, listAdapter, AndroidUtils.getFragmentParent(RequestResultFragment.this, Listener.class));
                            layoutResult.setVisibility(View.VISIBLE);

                            if (data != null && data instanceof PaginatedResult) {
                                PaginatedResult paginatedResult = (PaginatedResult) data;
                                totalNumberOfResults = paginatedResult.getTotalNumberOfResults();
                                // Worked case: page 0, 15 per page, total 16 gives 15 < 16, so a
                                // loading row is added.
                                if ((page + 1) * pageSize < totalNumberOfResults) {
                                    PreferencesItem loadingIndicatorItem = createLoadingIndicatorItem(listAdapter.getContext());
                                    listAdapter.add(loadingIndicatorItem);
                                    if (listView.getLastVisiblePosition() >= listAdapter.getPosition(loadingIndicatorItem)) {
                                        stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                                    }
                                }
                            } else {
                                totalNumberOfResults = 0;
                            }
                            return Command.noop();
                        } else if (event.isExit()) {
                            // Clearing the adapter here means every new LOADING run starts with an
                            // empty list, and a next-page request that is still pending is
                            // cancelled.
                            listAdapter.clear();
                            if (result != null) {
                                if (!result.isCancelled()) {
                                    result.cancel();
                                }
                                result = null;
                            }
                            layoutResult.setVisibility(View.GONE);
                            return Command.noop();
                        }
                        // Requests the next page only when none is pending and more remain; page
                        // is raised after a non-null result, while a null result throws instead of
                        // skipping a page.
                        if (event.getType() == EventType.LOAD_NEXT) {
                            if (result == null && (page + 1) * pageSize < totalNumberOfResults) {
                                result = implementation.performRequest(smarty, page + 1, pageSize, getArguments().getBundle(ARG_PARAMS));
                                if (result == null) {
                                    throw new RuntimeException("Failed to perform request. Result is null. " +
                                            "implementationClass: " + implementation.getClass().getName() + ", " +
                                            "page: " + page + ", " +
                                            "pageSize: " + pageSize + ", " +
                                            "args: " + getArguments().getBundle(ARG_PARAMS) + ", " +
                                            "smarty: " + smarty);
                                }
                                page += 1;
                                result.setOnFinishListener(new PendingResult.OnFinishListener<ResultType>() {
                                    @Override
                                    public void onFinish(ResultType responseData, Error error) {
                                        if (error == null) {
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_SUCCESSFUL, RequestResultFragment.this, responseData));
                                        } else {
                                            String errorMessage = String.format(Locale.US, "%s\n%s", getString(R.string.smarty__common__dialog__text_error_occurred), errorPrinter.print(error));
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_ERROR, RequestResultFragment.this, errorMessage));
                                        }
                                    }
                                });

                            }
                            return Command.noop();
                        }
                        // The last row is always the loading row: a next page is only requested
                        // under the same condition that appended the row after presentResult, so
                        // it is removed before the new items are appended.
                        if (event.getType() == EventType.REQUEST_SUCCESSFUL) {
                            result = null;
                            ResultType data = (ResultType) event.getData();
                            listAdapter.remove(listAdapter.getItem(listAdapter.getCount() - 1));
                            implementation.presentResult(smarty, data, listAdapter, AndroidUtils.getFragmentParent(RequestResultFragment.this, Listener.class));
                            if ((page + 1) * pageSize < totalNumberOfResults) {
                                PreferencesItem loadingIndicatorItem = createLoadingIndicatorItem(listAdapter.getContext());
                                listAdapter.add(loadingIndicatorItem);
                                if (listView.getLastVisiblePosition() >= listAdapter.getPosition(loadingIndicatorItem)) {
                                    stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                                }
                            }
                            return Command.noop();
                        }
                        // A failed next page leaves SHOWING, whose exit clears the already loaded
                        // rows, and the error view takes their place.
                        if (event.getType() == EventType.REQUEST_ERROR) {
                            result = null;
                            return Command.switchState(State.ERROR, event.getData());
                        }
                        if (event.getType() == EventType.RELOAD) {
                            return Command.switchState(State.LOADING, null);
                        }
                        return Command.unexpectedEvent(state, event);

                    // Displays the message carried as event data; only RELOAD, or the global
                    // connection and logout events, leave this state.
                    case ERROR:
                        if (event.isEnter()) {
                            layoutError.setVisibility(View.VISIBLE);
                            textError.setText((String) event.getData());
                            return Command.noop();
                        } else if (event.isExit()) {
                            layoutError.setVisibility(View.GONE);
                            return Command.noop();
                        }
                        if (event.getType() == EventType.RELOAD) {
                            return Command.switchState(State.LOADING, null);
                        }
                        return Command.unexpectedEvent(state, event);
                }
                // Reached only for a state that none of the cases above return from.
                return Command.unexpectedState(state);
            }
        };
    }

    /**
     * Builds a new indicator row with empty text each time; SHOWING later finds it by its position
     * at the end of the adapter, not by identity.
     */
    private PreferencesItem createLoadingIndicatorItem(Context context) {
        return new PreferencesItem(
                true,
                new ActivityIndicatorItemViewProvider(new ActivityIndicatorItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return "";
                    }
                }),
                null
        );
    }

    /**
     * Only connection and connection-lost produce events; a failed connection attempt leaves the
     * current state as it is.
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {

            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }
        };
    }

    /**
     * Login and logout drive the machine, while a login error sends no event.
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {

            }
        };
    }

    private enum State {
        NOT_CONNECTED, NOT_AUTHENTICATED, READY, LOADING, SHOWING, ERROR
    }

    private enum EventType {
        CONNECTION, CONNECTION_LOST, LOGIN, LOGOUT, LOAD_NEXT, RELOAD, REQUEST_SUCCESSFUL, REQUEST_ERROR
    }

    /**
     * Implementation contract: performRequest gets a zero-based page index, and returning null for
     * page 0 shows an empty result, while null for a later page throws; presentResult appends rows
     * to the given adapter.
     */
    public interface Implementation<ResultType> extends Serializable {

        PendingResult<ResultType> performRequest(Smarty smarty, int page, int pageSize, Bundle args);

        void presentResult(Smarty smarty,
                           ResultType result,
                           PreferencesArrayAdapter listAdapter,
                           RequestResultFragment.Listener listener);

    }

    /**
     * Found through AndroidUtils.getFragmentParent and passed to presentResult, so the
     * Implementation can report a final result to the hosting parent.
     */
    public interface Listener<ResultType> {
        void onRequestResultFragmentFinish(Object requestResult);
    }

}
