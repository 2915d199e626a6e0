/*
 * Stands in for the ad SDK's SourcePoint CMP (the ad SDK is not rebuilt here). It cannot load
 * without an account and a property id.
 */
package com.taltator.addapptr.consent;

import android.app.Activity;

import com.taltator.addapptr.ManagedConsent;

public class CMPSourcePoint extends ManagedConsent.CMP {
    public CMPSourcePoint(Activity activity, int accountId, int propertyId, String propertyName, String pmId) {
        super("SourcePoint " + propertyName, accountId < 0 || propertyId < 0 ? "no account or property id" : null);
    }
}
