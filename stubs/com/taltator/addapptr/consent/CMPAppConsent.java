/*
 * Stands in for the ad SDK's AppConsent CMP (the ad SDK is not rebuilt here). It cannot load
 * without an app key.
 */
package com.taltator.addapptr.consent;

import android.app.Activity;

import com.taltator.addapptr.ManagedConsent;

public class CMPAppConsent extends ManagedConsent.CMP {
    public CMPAppConsent(Activity activity, String appKey) {
        super("AppConsent", appKey.isEmpty() ? "no app key" : null);
    }
}
