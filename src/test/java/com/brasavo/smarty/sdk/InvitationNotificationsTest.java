/*
 * Checks how an invitation bob sends becomes a notification on the game's Smarty, and how that
 * notification is answered, expires or is removed. setUp builds Players: a server, Unity's
 * activity, and the game and bob signed in. It also records each side's listener calls through
 * Players.Calls and reads posted notifications through Robolectric's shadow of the notification
 * manager. invite sends one invitation and pumps the main looper until its notification is posted.
 * The tests then check the title, icon, countdown sub text and actions, and which reply reaches
 * bob. tearDown kills both players and resets the app, so each test starts from a fresh game
 * Smarty.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Bob invites the game's player to his lobby; the invitation shows as a notification whose
 * actions answer it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationNotificationsTest {
    /**
     * Notifications are looked up by this tag plus the received invitation's id. If the tag
     * differs, invite's wait never succeeds and fails after Players.await's 30 s limit.
     */
    private static final String TAG = "SmartySDK.Notification.GameInvitation";

    private Players players;
    private Smarty game;
    private Smarty bob;
    private Players.Calls bobCalls;
    private Players.Calls gameCalls;
    /**
     * Shadow of the Unity activity's NotificationManager: it holds what was posted, readable by
     * tag and id or counted with size.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        players = new Players();
        game = players.game();
        bob = players.other("bob");
        bobCalls = new Players.Calls(bob);
        gameCalls = new Players.Calls(game);
        notifications = shadowOf((NotificationManager) players.unity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    /** Bob invites the game's player to a lobby; answers the notification that shows. */
    private Notification invite(int secondsForAnswer) {
        Data lobby = Players.lobbyInvitation(7, "secret");
        // The call count is taken before sending, so the wait needs a new listener call. In the
        // second test invite runs three times, and gameCalls.received still points at the previous
        // invitation until the new one arrives.
        int count = gameCalls.list.size();
        bob.getInvitationManager().sendInvitation(Collections.singletonList(game.getMySelf().getId()),
                secondsForAnswer, lobby);
        // Both parts are awaited because the listener call and the posted notification can land on
        // different turns of the looper.
        Players.await(() -> gameCalls.list.size() > count && notifications.getNotification(TAG, gameCalls.received.getId()) != null);
        return notifications.getNotification(TAG, gameCalls.received.getId());
    }

    @Test
    public void notificationShowsTheInviterCountsDownAndGoesWhenTheInvitationExpires() {
        // With 11 seconds to answer, the first notification carries the inviter's display name and
        // a large icon but no sub text yet.
        Notification notification = invite(11);
        assertEquals(bob.getMySelf().getProfile().getDisplayName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));

        int id = gameCalls.received.getId();
        // Each await step advances the looper clock by 100 ms, so the countdown runs on. The first
        // sub text the loop sees is expected to read "0s".
        Players.await(() -> notifications.getNotification(TAG, id).extras.getCharSequence(Notification.EXTRA_SUB_TEXT) != null);
        assertEquals("0s", notifications.getNotification(TAG, id).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // Expiry is heard by the receiver as "answered EXPIRED" and by bob as "reply EXPIRED".
        // After it, the notification and both sides' invitation lists are empty.
        gameCalls.await("answered EXPIRED");
        assertNull(notifications.getNotification(TAG, id));
        assertTrue(game.getInvitationManager().getReceivedInvitations().isEmpty());
        bobCalls.await("reply EXPIRED");
        assertTrue(bob.getInvitationManager().getSentInvitations().isEmpty());
    }

    @Test
    public void blockSwipeAndAReplyFromElsewhereAnswerAndCancelTheNotification() {
        // bob is the player's buddy, not blocked: his invitation can be blocked
        Players.await(() -> game.getBuddyManager().getState() == BuddyManager.State.READY);
        // The buddy is only added once the buddy manager reports READY, and invite waits until bob
        // is listed as a buddy.
        game.getBuddyManager().addBuddy(bob.getMySelf().getName());
        Players.await(() -> game.getBuddyManager().getBuddyByName(bob.getMySelf().getName()) != null);
        Notification notification = invite(30);
        // For a buddy the notification has two actions. Sending actions[1] must refuse the
        // invitation, clear every notification and mark bob blocked.
        assertEquals(2, notification.actions.length);
        Players.send(notification.actions[1].actionIntent);
        bobCalls.await("reply REFUSE");
        assertEquals(0, notifications.size());
        Players.await(() -> game.getBuddyManager().getBuddyByName(bob.getMySelf().getName()).isBlocked());

        // Now that bob is blocked, only one action is offered. Swiping the notification away,
        // through its deleteIntent, also refuses.
        Notification blocked = invite(30);
        assertEquals(1, blocked.actions.length);
        Players.send(blocked.deleteIntent);
        // frequency is used because "reply REFUSE" is already in the list from the first refusal,
        // so contains would pass at once.
        Players.await(() -> Collections.frequency(bobCalls.list, "reply REFUSE") == 2);
        assertEquals(0, notifications.size());

        invite(30);
        // Replying through the invitation manager, not the notification, must still remove the
        // notification once bob hears ACCEPT.
        game.getInvitationManager().sendInvitationReply(gameCalls.received,
                new InvitationReply(InvitationReply.Type.ACCEPT, new Data()));
        bobCalls.await("reply ACCEPT");
        assertEquals(0, notifications.size());
    }
}
