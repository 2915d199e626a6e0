/*
 * The SDK's images and texts for users: the avatar a profile names, the avatar mask, and a
 * buddy's state (through BuddyResourcesProvider). A profile's avatar path such as
 * "avatars/default_01.png" maps to the drawable "smarty_avatar_<size>_01"; a path with no such
 * drawable (none set, or another source) gets "smarty_avatar_<size>_none". "fb://" stands for the
 * picture of the profile's Facebook account, which Facebook's Graph serves in the three sizes.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResourcesProvider {

    private static final String AVATAR_IMAGE_NAME_FORMAT = "smarty_avatar_%s_%s";
    private static final Pattern AVATAR_PATH = Pattern.compile("avatars/default_(\\w+)\\.png");
    private static final String FACEBOOK_AVATAR = "fb://";
    private static final String FACEBOOK_PICTURE_FORMAT = "https://graph.facebook.com/%s/%s/picture?type=%s";

    private Context context;
    private BuddyResourcesProvider buddyResourcesProvider;

    ResourcesProvider(Context context) {
        this.context = context;
        this.buddyResourcesProvider = new BuddyResourcesProvider(context);
    }

    public Resource getAvatarResource(UserProfile profile, ResourceSize size) {
        if (FACEBOOK_AVATAR.equals(profile.getAvatar()) && profile.getFacebookId() != null) {
            return new Resource(String.format(Locale.US, FACEBOOK_PICTURE_FORMAT, FacebookUtils.API_VERSION, profile.getFacebookId(), size.getName()));
        }
        return getAvatarResource(profile.getAvatar(), size);
    }

    public Resource getAvatarResource(String avatar, ResourceSize size) {
        Matcher matcher = AVATAR_PATH.matcher(avatar == null ? "" : avatar);
        int resId = matcher.matches() ? getAvatarImageId(size, matcher.group(1)) : 0;
        return new Resource(resId != 0 ? resId : getAvatarImageId(size, "none"));
    }

    public Drawable getAvatarMaskDrawable(ResourceSize size) {
        return AndroidUtils.getDrawable(context, getAvatarImageId(size, "mask"), context.getTheme());
    }

    public Drawable getBuddyStateAvatarMaskDrawable(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarMaskDrawable(size);
    }

    public Drawable getBuddyStateDrawable(boolean isOnline, UserState state, ResourceSize size) {
        return buddyResourcesProvider.getStateDrawable(isOnline, state, size);
    }

    public String getBuddyStateName(boolean isOnline, UserState state) {
        return buddyResourcesProvider.getStateName(isOnline, state);
    }

    private int getAvatarImageId(ResourceSize size, String suffix) {
        String name = String.format(Locale.US, AVATAR_IMAGE_NAME_FORMAT, size.getName(), suffix);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
