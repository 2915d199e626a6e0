/*
 * Small helpers over the Android API shared by the SDK's screens.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

public class AndroidUtils {

    public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId, theme);
    }

    /**
     * The nearest parent fragment, else the activity, that implements the given interface, or
     * null when none does.
     */
    public static <T> T getFragmentParent(Fragment fragment, Class<T> parentClass) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parentClass.isInstance(parent)) {
                return parentClass.cast(parent);
            }
        }
        return parentClass.isInstance(fragment.getActivity()) ? parentClass.cast(fragment.getActivity()) : null;
    }
}
