/*
 * Another user's info: the avatar, the display name and the status, and buttons that add or remove
 * the user as a buddy and block or unblock the user. The buttons act through the buddy manager and
 * work only while its list is READY; the rows follow the manager's state, its added and removed
 * buddies and this user's block state, online state and data. The user comes in the intent as the
 * object UserInfo is built from.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarWithStatusItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.Button2ItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;

/**
 * Activity for another user's info.
 */
public class UserInfoActivity extends AppCompatActivity {

    /**
     * The user as {name, online, state, profile}, in SFSObject's binary form.
     */
    private static final String EXTRA_USER_INFO = "userInfo";

    /**
     * onCreate can finish before anything else is set, and then smarty stays null; onDestroy
     * checks smarty for that reason.
     */
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    private Smarty smarty;
    private ResourcesProvider resourcesProvider;
    /**
     * Built once from the intent. Its online flag and state are the ones sent with the intent, and
     * they are shown only while the user is not in the buddy list.
     */
    private UserInfo userInfo;
    private PreferencesArrayAdapter listAdapter;

    /**
     * Held in fields so that onDestroy can remove the same objects it added. The two manager
     * listeners are added in onCreate; the three buddy listeners are added later, by update, once
     * a buddy object exists.
     */
    private BuddyManager.StateListener stateListener;
    private BuddyManager.BuddyListener buddyListener;
    private Buddy.BlockStateListener blockStateListener;
    private Buddy.OnlineStateListener onlineStateListener;
    private Buddy.DataUpdateListener dataUpdateListener;

    /**
     * Returns intent for the info activity of the given user.
     */
    public static Intent intentForDefaultAction(Context context, UserInfo userInfo) {
        // The keys and types here match what the UserInfo constructor reads back (name, online,
        // state, profile); state is left out when the user has none.
        ISFSObject data = new SFSObject();
        data.putUtfString("name", userInfo.getName());
        data.putBool("online", userInfo.isOnline());
        if (userInfo.getState() != null) {
            data.putUtfString("state", userInfo.getState().getName());
        }
        data.putSFSArray("profile", userInfo.getProfile().toSFSProfile());
        Intent intent = new Intent(context, UserInfoActivity.class);
        // The bytes go through the intent unchanged; onCreate rebuilds them with
        // SFSObject.newFromBinaryData, so the intent must come from this method.
        intent.putExtra(EXTRA_USER_INFO, data.toBinary());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When the restore handler refuses, super.onCreate gets null so no saved view state is
        // restored. The activity then finishes at once without a layout, listeners or Smarty.
        if (smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(null);
            finish();
            return;
        }

        setTitle(getString(R.string.smarty__user_info__title));
        setContentView(R.layout.smarty_activity_user_info);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first getSmarty call builds Smarty, and onCreate runs on the main thread as that
        // call requires.
        smarty = SmartyProvider.getInstance().getSmarty();
        resourcesProvider = new ResourcesProvider(this);
        userInfo = new UserInfo(SFSObject.newFromBinaryData(getIntent().getByteArrayExtra(EXTRA_USER_INFO)), smarty);

        // There are three rows in a fixed order: the user, the buddy button and the block button.
        // Each row asks its provider for text, state and images when it is drawn, so
        // notifyDataSetChanged in update is all a refresh needs.
        listAdapter = new PreferencesArrayAdapter(this, new ArrayList<PreferencesItem>());
        listAdapter.add(createUserItem());
        listAdapter.add(createBuddyItem());
        listAdapter.add(createBlockItem());
        ((ListView) findViewById(R.id.smarty__activity_user_info__list)).setAdapter(listAdapter);

        // Every listener below only calls update, which looks the buddy up again and redraws all
        // three rows.
        stateListener = new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(BuddyManager buddyManager, BuddyManager.State state) {
                update();
            }

            @Override
            public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {
                update();
            }
        };
        buddyListener = new BuddyManager.BuddyListener() {
            @Override
            public void onBuddyAdd(BuddyManager buddyManager, Buddy buddy) {
                update();
            }

            @Override
            public void onBuddyRemove(BuddyManager buddyManager, Buddy buddy) {
                update();
            }
        };
        blockStateListener = new Buddy.BlockStateListener() {
            @Override
            public void onBuddyBlockStateChanged(Buddy buddy) {
                update();
            }
        };
        onlineStateListener = new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                update();
            }
        };
        dataUpdateListener = new Buddy.DataUpdateListener() {
            @Override
            public void onBuddyDataUpdate(Buddy buddy) {
                update();
            }
        };
        // Only the manager listeners go on here. The update that follows adds the buddy listeners
        // if the user is already a buddy, and draws the first state of the rows.
        smarty.getBuddyManager().addStateListener(stateListener);
        smarty.getBuddyManager().addBuddyListener(buddyListener);
        update();
    }

    @Override
    protected void onDestroy() {
        if (smarty != null) {
            smarty.getBuddyManager().removeStateListener(stateListener);
            smarty.getBuddyManager().removeBuddyListener(buddyListener);
            // The buddy is looked up by name again here, and the listeners come off the object the
            // manager holds at this moment.
            if (getBuddy() != null) {
                getBuddy().removeBlockStateListener(blockStateListener);
                getBuddy().removeOnlineStateListener(onlineStateListener);
                getBuddy().removeDataUpdateListener(dataUpdateListener);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This user in my buddy list (blocked ones included), or null.
     */
    private Buddy getBuddy() {
        // UserInfo carries no id, so the lookup is by name. It runs on every call because the
        // manager can replace or drop the object.
        return smarty.getBuddyManager().getBuddyByName(userInfo.getName());
    }

    private boolean isReady() {
        // Both buttons are enabled only in this state, so no add, remove or block is sent while
        // the list is still loading.
        return smarty.getBuddyManager().getState() == BuddyManager.State.READY;
    }

    /**
     * A buddy object is new after each add and each sign-in, so the buddy's listeners go on the
     * current one.
     */
    private void update() {
        Buddy buddy = getBuddy();
        // The three buddy listeners are always added together, so checking one of them stands for
        // all three. For example, a data update calls update on the same buddy, the check finds
        // the listener already there, and only the redraw runs, with no duplicates.
        if (buddy != null && !buddy.containsBlockStateListener(blockStateListener)) {
            buddy.addBlockStateListener(blockStateListener);
            buddy.addOnlineStateListener(onlineStateListener);
            buddy.addDataUpdateListener(dataUpdateListener);
        }
        // Redraws every row; their providers read the buddy and manager state afresh.
        listAdapter.notifyDataSetChanged();
    }

    private PreferencesItem createUserItem() {
        return new PreferencesItem(false, new AvatarWithStatusItemViewProvider(new AvatarWithStatusItemViewProvider.DataProvider() {
            @Override
            public Resource getAvatarResource() {
                // The avatar and the display name come from the profile in the intent; only the
                // status drawable follows the live buddy.
                return resourcesProvider.getAvatarResource(userInfo.getProfile(), ResourceSize.LARGE);
            }

            @Override
            public Drawable getAvatarMaskDrawable() {
                return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.LARGE);
            }

            @Override
            public Drawable getStatusDrawable() {
                // A buddy's state is live; anyone else's is what the server told with the user.
                Buddy buddy = getBuddy();
                return buddy != null
                        ? resourcesProvider.getBuddyStateDrawable(buddy.isOnline(), buddy.getState(), ResourceSize.LARGE)
                        : resourcesProvider.getBuddyStateDrawable(userInfo.isOnline(), userInfo.getState(), ResourceSize.LARGE);
            }

            @Override
            public String getText() {
                return userInfo.getProfile().getDisplayName();
            }

            @Override
            public void onClick(Context context, Runnable onDataSetChanged) {
            }
        }), null);
    }

    /**
     * Adds or removes the user as a buddy; not while the user is blocked.
     */
    private PreferencesItem createBuddyItem() {
        return new PreferencesItem(false, new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
            @Override
            public boolean isEnabled() {
                // A user not in the list can be added, and an unblocked buddy can be removed. A
                // blocked buddy disables this button until it is unblocked through the block row.
                return isReady() && (getBuddy() == null || !getBuddy().isBlocked());
            }

            @Override
            public String getText() {
                // A blocked buddy is still in the list, so this row reads "remove" while it is
                // disabled.
                return getString(getBuddy() == null ? R.string.smarty__common__text_buddy_add : R.string.smarty__common__text_buddy_remove);
            }

            @Override
            public void onClick(Context context) {
                // The click does not wait for the server. The text flips when buddyListener hears
                // the add or remove and calls update.
                if (getBuddy() == null) {
                    smarty.getBuddyManager().addBuddy(userInfo.getName());
                } else {
                    smarty.getBuddyManager().removeBuddy(userInfo.getName());
                }
            }
        }), null);
    }

    /**
     * Blocks the user (one not in the list comes in as a blocked buddy) or unblocks the user.
     */
    private PreferencesItem createBlockItem() {
        return new PreferencesItem(false, new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
            @Override
            public boolean isEnabled() {
                // Unlike the buddy row, this row stays enabled for a blocked buddy, so unblocking
                // is always possible while the list is READY.
                return isReady();
            }

            @Override
            public String getText() {
                Buddy buddy = getBuddy();
                // Reads "unblock" only for a buddy that is blocked; a non-buddy and an unblocked
                // buddy both read "block".
                return getString(buddy != null && buddy.isBlocked() ? R.string.smarty__common__text_user_unblock : R.string.smarty__common__text_user_block);
            }

            @Override
            public void onClick(Context context) {
                // Looked up at click time, so the action matches the list's current content and
                // not the state when the row was drawn.
                Buddy buddy = getBuddy();
                if (buddy == null) {
                    smarty.getBuddyManager().addBlockedBuddy(userInfo.getName());
                } else {
                    // Flips the flag. blockStateListener then redraws both button rows, which
                    // re-enables or disables the buddy row.
                    buddy.setBlocked(!buddy.isBlocked());
                }
            }
        }), null);
    }
}
