/*
 * The match making screen: it brings this user together with other players in a game room and
 * returns that room's id (RESULT_OK with the int extra "gameRoomId") once the game there plays.
 * ACTION_CREATE creates and joins a lobby with the game settings and invites the invitees to it;
 * with no invitee the lobby has no password and the server pairs it with a random waiting player.
 * ACTION_JOIN joins the lobby an invitation named. When the lobby has its players, the server
 * moves them into a game room; Play sends ready there, and the game plays after the countdown.
 * The list shows the room's players (a random player while one is sought) and a status row.
 * Cancel or Back leaves the room; an error shows with Try again, which starts over.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.ActivityIndicatorItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.RandomString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every handler below changes room, error, ready or playing and then calls update(). update()
 * rebuilds the views and the whole player list from those fields alone, so a new state needs both
 * its field change and a branch in update().
 */
public class MatchMakingActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(MatchMakingActivity.class);

    public static final String ACTION_CREATE = "com.brasavo.smarty.sdk.MatchMakingActivity.ACTION_CREATE";
    public static final String ACTION_JOIN = "com.brasavo.smarty.sdk.MatchMakingActivity.ACTION_JOIN";

    /** Seconds an invitee has to answer. */
    static final int INVITATION_SECONDS_FOR_ANSWER = 30;

    /**
     * With null inviteeIds the extra is left out, and onCreate reads that as an empty list. The
     * lobby then gets an empty password and the screen searches for a random player. The list is
     * copied because the extra must be an ArrayList.
     */
    public static Intent intentForCreateAndJoinLobbyAction(Context context, GameSettings gameSettings,
            List<Integer> inviteeIds) {
        Intent intent = new Intent(context, MatchMakingActivity.class);
        intent.setAction(ACTION_CREATE);
        intent.putExtra("GameSettings", gameSettings);
        if (inviteeIds != null) {
            intent.putIntegerArrayListExtra("InviteesIds", new ArrayList<>(inviteeIds));
        }
        return intent;
    }

    /**
     * The password reaches joinLobbyRoom through onCreate's lobbyPassword. If this user invites
     * more buddies from the menu, it is also sent on to them.
     */
    public static Intent intentForJoinLobbyAction(Context context, int lobbyRoomId, String password) {
        Intent intent = new Intent(context, MatchMakingActivity.class);
        intent.setAction(ACTION_JOIN);
        intent.putExtra("LobbyRoomId", lobbyRoomId);
        intent.putExtra("LobbyRoomPassword", password);
        return intent;
    }

    private Smarty smarty;
    private ResourcesProvider resourcesProvider;
    private ErrorPrinter errorPrinter;
    /**
     * One instance is registered with every source, so onDestroy can remove exactly what onCreate
     * added.
     */
    private final Listener listener = new Listener();
    private List<Integer> inviteeIds;
    private String lobbyPassword;
    /** The lobby, then the game room this screen is in; null before, and after a failure. */
    private Room room;
    /**
     * Set once Play has sent ready, which keeps Play disabled; start() clears it again.
     */
    private boolean ready;
    /**
     * Set when the game room starts playing, so onDestroy keeps that room for the game.
     */
    private boolean playing;
    /**
     * When not null, update() shows the error layout and turns Play into Try again.
     */
    private Error error;

    private ProgressBar progressBar;
    private PreferencesArrayAdapter listAdapter;
    private ViewGroup layoutError;
    private TextView textError;
    private Button buttonPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarty_fragment_match_making);
        setTitle(R.string.smarty__match_making__text_title);

        progressBar = findViewById(R.id.smarty__fragment_match_making__progress_bar);
        layoutError = findViewById(R.id.smarty__fragment_match_making__layout_error);
        textError = findViewById(R.id.smarty__fragment_match_making__text_error);
        listAdapter = new PreferencesArrayAdapter(this, new ArrayList<PreferencesItem>());
        ((ListView) findViewById(R.id.smarty__fragment_match_making__list_players)).setAdapter(listAdapter);
        buttonPlay = findViewById(R.id.smarty__fragment_match_making__button_play);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play doubles as Try again. Without an error, update() enables it only while room
                // is a GameRoom and ready is false, which is what the cast below relies on.
                if (error != null) {
                    start();
                } else {
                    ready = true;
                    ((GameRoom) room).sendReady();
                    update();
                }
            }
        });
        findViewById(R.id.smarty__fragment_match_making__button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() leads to onDestroy, which leaves the room unless the game is playing.
                finish();
            }
        });

        resourcesProvider = new ResourcesProvider(this);
        errorPrinter = new ErrorPrinter(this);
        List<Integer> invitees = getIntent().getIntegerArrayListExtra("InviteesIds");
        // ACTION_JOIN intents, and create intents without invitees, carry no list. The empty list
        // keeps the later isEmpty() checks working on both.
        inviteeIds = invitees != null ? invitees : Collections.<Integer>emptyList();
        lobbyPassword = getIntent().getStringExtra("LobbyRoomPassword");

        smarty = SmartyProvider.getInstance().getSmarty();
        // The listeners are registered before start(), so a sign-in or room join that start()
        // triggers is heard.
        smarty.addConnectionListener(listener);
        smarty.addAuthenticationListener(listener);
        smarty.getRoomManager().addRoomListener(listener);
        start();
    }

    @Override
    protected void onDestroy() {
        smarty.removeConnectionListener(listener);
        smarty.removeAuthenticationListener(listener);
        smarty.getRoomManager().removeRoomListener(listener);
        // A game that plays keeps its room; anything else leaves it.
        if (room != null && !playing) {
            smarty.getRoomManager().leaveRoom(room);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smarty__match_making__menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The invite entry shows only while in a lobby; update() calls invalidateOptionsMenu() so
        // this runs again after each room change.
        menu.findItem(R.id.smarty__match_making_menu__action_invite_buddy).setVisible(room instanceof LobbyRoom);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.smarty__match_making_menu__action_invite_buddy) {
            showInviteBuddyDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Offers the online buddies who are not in the lobby yet; the one picked is invited. */
    private void showInviteBuddyDialog() {
        final List<Buddy> buddies = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Buddy buddy : smarty.getBuddyManager().getMyBuddies()) {
            // Buddies who are offline, blocked or already joined to the lobby are left out.
            if (buddy.isOnline() && !buddy.isBlocked() && room.getUserById(buddy.getId()) == null) {
                buddies.add(buddy);
                names.add(buddy.getProfile().getDisplayName());
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.smarty__match_making__menu_invite_buddy)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invite(Collections.singletonList(buddies.get(which).getId()));
                    }
                })
                .show();
    }

    /** Starts over: joins or creates the lobby as soon as the user is signed in. */
    private void start() {
        error = null;
        ready = false;
        // When the user is not signed in yet, enterLobby() waits for onLogin instead.
        if (smarty.isAuthenticated()) {
            enterLobby();
        }
        update();
    }

    private void enterLobby() {
        if (ACTION_CREATE.equals(getIntent().getAction())) {
            // With invitees the lobby gets a random 8-character password, which invite() sends to
            // them. Without invitees it is empty, so the server can pair the lobby with any
            // waiting player. The room name is a random 16-character string.
            lobbyPassword = inviteeIds.isEmpty() ? "" : new RandomString(8).nextString();
            smarty.getRoomManager().createAndJoinLobbyRoom(new RandomString(16).nextString(), lobbyPassword,
                    (GameSettings) getIntent().getSerializableExtra("GameSettings"));
        } else {
            // A missing room id extra becomes -1.
            smarty.getRoomManager().joinLobbyRoom(getIntent().getIntExtra("LobbyRoomId", -1), lobbyPassword);
        }
    }

    private void invite(List<Integer> ids) {
        Data data = new Data();
        data.putString("$type", InvitationType.LOBBY.toString());
        // This needs room to be set, which holds because invite() runs from onRoom after the
        // assignment, or from the menu, which shows only in a lobby.
        data.putInt("lobbyRoomId", room.getId());
        data.putString("lobbyRoomPassword", lobbyPassword);
        smarty.getInvitationManager().sendInvitation(ids, INVITATION_SECONDS_FOR_ANSWER, data);
    }

    private void onRoom(Room joined) {
        room = joined;
        // Exits redraw the list through this listener; entries register for profile updates in
        // onUserEnterRoom.
        room.addUserListener(listener);
        if (room instanceof GameRoom) {
            ((GameRoom) room).addStateListener(listener);
            ((GameRoom) room).addCountdownListener(listener);
        } else if (ACTION_CREATE.equals(getIntent().getAction()) && !inviteeIds.isEmpty()) {
            invite(inviteeIds);
        }
        update();
    }

    private void fail(Error error) {
        logger.debug("Match making failed. error: {}", error);
        this.error = error;
        // Clearing room makes onLogin and onRoomJoin treat the screen as roomless again, and
        // onDestroy then leaves nothing.
        room = null;
        update();
    }

    private void update() {
        layoutError.setVisibility(error != null ? View.VISIBLE : View.GONE);
        textError.setText(error != null ? errorPrinter.print(error) : null);
        // The spinner shows only while no room is held and no error has occurred.
        progressBar.setVisibility(error == null && room == null ? View.VISIBLE : View.GONE);
        buttonPlay.setText(error != null ? R.string.smarty__common__dialog__button_try_again
                : R.string.smarty__common__dialog__button_play);
        // Example: in a lobby without error the button is disabled; in the game room before Play
        // it is enabled; after Play it is disabled again.
        buttonPlay.setEnabled(error != null || room instanceof GameRoom && !ready);
        invalidateOptionsMenu();

        // The list is rebuilt on every call; with an error it stays empty.
        listAdapter.clear();
        if (error != null) {
            return;
        }
        if (room != null) {
            for (User user : room.getJoinedUsers()) {
                // A user who has just entered shows once the server has sent the profile.
                if (user.getProfile().getSize() == 0) {
                    continue;
                }
                listAdapter.add(playerItem(resourcesProvider.getAvatarResource(user.getProfile(), ResourceSize.NORMAL),
                        user.getProfile().getDisplayName()));
            }
        }
        // Searching means a create without invitees that has not yet reached the game room. A
        // placeholder row then stands for the awaited random player.
        boolean searching = ACTION_CREATE.equals(getIntent().getAction()) && inviteeIds.isEmpty()
                && !(room instanceof GameRoom);
        if (room != null && searching) {
            listAdapter.add(playerItem(new Resource(R.drawable.smarty_avatar_normal_none),
                    getString(R.string.smarty__match_making__text_random_player)));
        }
        final String status;
        // countdown is null outside a game room, so the countdown branches apply only there.
        // Example: a countdown of 3 shows the countdown text with 3; a countdown of 0 shows that
        // the game is starting.
        Integer countdown = room instanceof GameRoom ? ((GameRoom) room).getCountdownValue() : null;
        if (room == null) {
            status = getString(R.string.smarty__match_making__text_status_connecting);
        } else if (countdown != null && countdown > 0) {
            status = getString(R.string.smarty__match_making__text_status_game_starting_countdown, countdown);
        } else if (countdown != null) {
            status = getString(R.string.smarty__match_making__text_status_game_starting);
        } else if (searching) {
            status = getString(R.string.smarty__match_making__text_status_searching_players);
        } else {
            status = getString(R.string.smarty__match_making__text_status_awaiting_other_players);
        }
        // The status row always comes last, below the players.
        listAdapter.add(new PreferencesItem(false, new ActivityIndicatorItemViewProvider(
                new ActivityIndicatorItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return status;
                    }
                }), null));
    }

    /**
     * Player rows react to no click.
     */
    private PreferencesItem playerItem(final Resource avatar, final String name) {
        return new PreferencesItem(false, new AvatarItemViewProvider(new AvatarItemViewProvider.DataProvider() {
            @Override
            public Resource getAvatarResource() {
                return avatar;
            }

            @Override
            public Drawable getAvatarMaskDrawable() {
                return resourcesProvider.getAvatarMaskDrawable(ResourceSize.NORMAL);
            }

            @Override
            public String getText() {
                return name;
            }

            @Override
            public void onClick(Context context, Runnable onDataSetChanged) {
            }
        }), null);
    }

    /** Hears the connection, the sign-in, the rooms and the game room this screen follows. */
    private class Listener implements ConnectionListener, AuthenticationListener, RoomManager.RoomListener,
            Room.UserListener, UserProfile.UpdateListener, GameRoom.StateListener, GameRoom.CountdownListener {
        @Override
        public void onConnection(Smarty smarty) {
        }

        @Override
        public void onConnectionFailed(Smarty smarty) {
        }

        @Override
        public void onConnectionLost(Smarty smarty) {
            // A lost connection ends match making with an error the user can retry.
            fail(Error.createConnectionError());
        }

        @Override
        public void onLogin(Smarty smarty) {
            // This enters the lobby only when no room is held and no error is shown; after an
            // error, Try again calls start(), which enters it if the user is signed in.
            if (room == null && error == null) {
                enterLobby();
            }
        }

        @Override
        public void onLoginError(Smarty smarty, Error error) {
            fail(error);
        }

        @Override
        public void onLogout(Smarty smarty) {
            // Signing out during match making counts as a failure.
            fail(Error.createAuthenticationError());
        }

        @Override
        public void onRoomJoin(RoomManager manager, Room joined) {
            // The lobby comes first; the game room the server then moves the lobby's players to
            // takes its place.
            if (joined instanceof GameRoom ? room instanceof LobbyRoom : room == null && joined instanceof LobbyRoom) {
                onRoom(joined);
            }
        }

        @Override
        public void onRoomJoinError(RoomManager manager, Error error) {
            // Join errors count only while no room is held; once in the lobby, a failing join
            // elsewhere does not end the screen.
            if (room == null) {
                fail(error);
            }
        }

        @Override
        public void onRoomLeave(RoomManager manager, Room left) {
        }

        @Override
        public void onUserEnterRoom(Room room, User user) {
            // The new user's row is skipped in update() until the profile arrives; this listener
            // redraws the list when it does.
            user.getProfile().addUpdateListener(this);
        }

        @Override
        public void onUserExitRoom(Room room, User user) {
            update();
        }

        @Override
        public void onUpdate(UserProfile profile) {
            update();
        }

        @Override
        public void onStateChange(GameRoom gameRoom) {
            // Only the room this screen holds counts. playing is set before finish() so onDestroy
            // keeps the room, and the caller gets its id as "gameRoomId".
            if (gameRoom == room && gameRoom.getState() == GameRoom.State.PLAYING) {
                playing = true;
                setResult(RESULT_OK, new Intent().putExtra("gameRoomId", gameRoom.getId()));
                finish();
            }
        }

        @Override
        public void onTick(GameRoom gameRoom) {
            // Each tick redraws the status row with the new countdown value.
            update();
        }
    }
}
