/*
 * Bundles what one preference row needs: an enabled state, the ItemViewProvider that renders it, a
 * click listener and a free user-data slot. The enabled state is always read through an
 * EnabledSupplier, so callers use isEnabled() the same way whether the state was fixed at
 * construction or is computed on each call.
 */
package com.brasavo.smarty.sdk.internal.prefs;

import android.content.Context;

import com.brasavo.smarty.sdk.internal.prefs.items.ItemViewProvider;

public class PreferencesItem {
    private Object userData;

    public interface OnItemClickListener {

        /**
         * Passed into onItemClick so the click handler can signal that the displayed data changed
         * after it acted.
         */
        public interface OnDataSetChangeListener {
            public void notifyDataSetChanged();
        }

        public void onItemClick(Context context, OnDataSetChangeListener dataSetChangeListener);
    }

    public static interface EnabledSupplier {
        public boolean isEnabled();
    }

    private EnabledSupplier enabledSupplier;

    public PreferencesItem(boolean enabled, ItemViewProvider viewProvider, OnItemClickListener onItemClickListener) {
        // Wraps the fixed flag in a supplier, so isEnabled() never changes for items built with
        // this constructor.
        enabledSupplier = new EnabledSupplier() {
            @Override
            public boolean isEnabled() {
                return enabled;
            }
        };
        this.viewProvider = viewProvider;
        this.onItemClickListener = onItemClickListener;
    }

    public PreferencesItem(EnabledSupplier enabledSupplier, ItemViewProvider viewProvider, PreferencesItem.OnItemClickListener onItemClickListener) {
        // The supplier is asked on every isEnabled() call, so the result can change over the
        // item's life; it must not be null or isEnabled() fails.
        this.enabledSupplier = enabledSupplier;
        this.viewProvider = viewProvider;
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isEnabled() {
        return enabledSupplier.isEnabled();
    }

    private ItemViewProvider viewProvider;
    public ItemViewProvider getViewProvider() {
        return viewProvider;
    }

    private OnItemClickListener onItemClickListener;
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Opaque value kept for the caller; this class only stores and returns it.
     */
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

}
