/*
 * Stands in for the ad SDK's consent types (the ad SDK is not rebuilt here): a consent answers
 * for each network, or for the SDK's own server when the network is null, and networks in its
 * no-consent stop set serve no ads without consent.
 */
package com.taltator.addapptr;

import java.util.HashSet;
import java.util.Set;

public abstract class Consent {
    Set<AdNetwork> noConsentNetworkStopSet = new HashSet<>();

    public void setNoConsentNetworkStopSet(Set<AdNetwork> networks) {
        noConsentNetworkStopSet = networks;
    }

    abstract NonIABConsent consentFor(AdNetwork network);

    boolean allows(AdNetwork network) {
        return consentFor(network) == NonIABConsent.OBTAINED || !noConsentNetworkStopSet.contains(network);
    }
}

enum NonIABConsent { OBTAINED, UNKNOWN, WITHHELD }

/** One answer for every network. */
class SimpleConsent extends Consent {
    final NonIABConsent consent;

    SimpleConsent(NonIABConsent consent) {
        this.consent = consent;
    }

    @Override
    NonIABConsent consentFor(AdNetwork network) {
        return consent;
    }
}

/** Asks its delegate for each answer. */
class VendorConsent extends Consent {
    public interface VendorConsentDelegate {
        NonIABConsent getConsentForNetwork(AdNetwork adNetwork);

        NonIABConsent getConsentForAddapptr();
    }

    private final VendorConsentDelegate delegate;

    VendorConsent(VendorConsentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    NonIABConsent consentFor(AdNetwork network) {
        return network == null ? delegate.getConsentForAddapptr() : delegate.getConsentForNetwork(network);
    }
}
