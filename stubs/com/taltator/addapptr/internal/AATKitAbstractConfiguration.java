/*
 * Stands in for the ad SDK's settings shared by init and reconfigure (the ad SDK is not rebuilt
 * here). A setting never set stays null.
 */
package com.taltator.addapptr.internal;

import com.taltator.addapptr.Consent;

public abstract class AATKitAbstractConfiguration {
    public Boolean useGeoLocation;
    public Boolean consentRequired;
    public Consent consent;

    public void setUseGeoLocation(boolean useGeoLocation) {
        this.useGeoLocation = useGeoLocation;
    }

    public void setConsentRequired(boolean consentRequired) {
        this.consentRequired = consentRequired;
    }

    public void setConsent(Consent consent) {
        this.consent = consent;
    }
}
