/*
 * Maps a buddy's status flag and UserState to display strings and drawable resources. Drawable
 * names come from one format string and are resolved at runtime by name, within the drawable type
 * of the context's own package; each Drawable method resolves an id this way and then loads it
 * with the context's theme. A buddy counts as online only when the flag is true and the state is
 * AVAILABLE; every other combination falls back to offline.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BuddyResourcesProvider {
  private static final Logger logger = LoggerFactory.getLogger(BuddyResourcesProvider.class);

  /**
   * The first placeholder takes ResourceSize.getName(); the second takes a suffix: "online",
   * "offline", "mask" or "mask_alpha".
   */
  private static final String BUDDY_STATE_IMAGE_NAME_FORMAT = "smarty_status_%s_%s";

  private Context context;

  public BuddyResourcesProvider(Context context) {
    this.context = context;
  }

  /**
   * Example: (true, AVAILABLE) gives the online string, while (false, AVAILABLE) or (true, any
   * other state) gives the offline string.
   */
  public String getStateName(boolean isOnline, UserState status) {
    if (isOnline && status == UserState.AVAILABLE) return context.getString(R.string.smarty__buddies__text_status_online);

    return context.getString(R.string.smarty__buddies__text_status_offline);
  }

  public int getStateResId(boolean isOnline, UserState status, ResourceSize size) {
    String stateImageName;

    if (isOnline && status == UserState.AVAILABLE) {
      // For a size whose name is X this builds "smarty_status_X_online"; Locale.US keeps the
      // formatting independent of the device locale.
      stateImageName = String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "online");
    } else {
      stateImageName = String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "offline");
    }

    // getIdentifier returns 0 when no drawable of that name exists in the app package, so a
    // missing image shows up here as id 0, not as an exception.
    return context.getResources().getIdentifier(stateImageName, "drawable", context.getPackageName());
  }

  public Drawable getStateDrawable(boolean isOnline, UserState status, ResourceSize size) {
    int stateImageId = getStateResId(isOnline, status, size);

    // Loading is delegated to AndroidUtils using the context's theme; how id 0 is handled depends
    // on that helper.
    return AndroidUtils.getDrawable(context, stateImageId, context.getTheme());
  }

  public int getStateAvatarMaskResId(ResourceSize size) {
    // The mask image depends only on size, not on online state.
    String stateImageName = String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "mask");

    return context.getResources().getIdentifier(stateImageName, "drawable", context.getPackageName());
  }

  public Drawable getStateAvatarMaskDrawable(ResourceSize size) {
    int stateImageId = getStateAvatarMaskResId(size);

    return AndroidUtils.getDrawable(context, stateImageId, context.getTheme());
  }

  public int getStateAvatarAlphaMaskResId(ResourceSize size) {
    // Uses the "mask_alpha" suffix, so each size needs its own alpha-mask drawable for this lookup
    // to resolve.
    String stateImageName = String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "mask_alpha");

    return context.getResources().getIdentifier(stateImageName, "drawable", context.getPackageName());
  }

  public Drawable getStateAvatarAlphaMaskDrawable(ResourceSize size) {
    int stateImageId = getStateAvatarAlphaMaskResId(size);

    return AndroidUtils.getDrawable(context, stateImageId, context.getTheme());
  }
}
