/*
 * Stands in for the ad SDK's Google CMP (the ad SDK is not rebuilt here).
 */
package com.taltator.addapptr.consent;

import android.app.Activity;

import com.taltator.addapptr.ManagedConsent;

public class CMPGoogle extends ManagedConsent.CMP {
    public CMPGoogle(Activity activity) {
        super("Google", null);
    }
}
