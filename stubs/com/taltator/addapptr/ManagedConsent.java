/*
 * Stands in for the ad SDK's consent managed by a CMP (the ad SDK is not rebuilt here). The CMP's
 * dialog is a plain two-button dialog; its answer is kept by this consent and reported to the
 * delegate, as are a CMP that cannot load and a dialog that cannot show.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class ManagedConsent extends Consent {
    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);

        void managedConsentCMPFinished(ManagedConsentState state);

        void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error);

        void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error);
    }

    public enum ManagedConsentState { UNKNOWN, WITHHELD, CUSTOM, OBTAINED }

    public enum ShowIfNeededSetting { ALWAYS, NEVER, SERVER_SIDE_CONTROL }

    /** A consent management platform: its name, and why it cannot load (null when it can). */
    public abstract static class CMP {
        final String name;
        final String error;

        protected CMP(String name, String error) {
            this.name = name;
            this.error = error;
        }
    }

    final CMP cmp;
    private final ManagedConsentDelegate delegate;
    private final ShowIfNeededSetting showIfNeededSetting;
    ManagedConsentState state = ManagedConsentState.UNKNOWN;
    private long answeredAt;

    public ManagedConsent(CMP cmp, Context context, ManagedConsentDelegate delegate, ShowIfNeededSetting showIfNeededSetting) {
        this.cmp = cmp;
        this.delegate = delegate;
        this.showIfNeededSetting = showIfNeededSetting;
    }

    @Override
    NonIABConsent consentFor(AdNetwork network) {
        return state == ManagedConsentState.OBTAINED ? NonIABConsent.OBTAINED
                : state == ManagedConsentState.UNKNOWN ? NonIABConsent.UNKNOWN : NonIABConsent.WITHHELD;
    }

    private boolean needed() {
        return state == ManagedConsentState.UNKNOWN && showIfNeededSetting != ShowIfNeededSetting.NEVER;
    }

    /** Loads the CMP: the SDK does so when it gets this consent, and on reload. */
    void load() {
        if (cmp.error != null) {
            delegate.managedConsentCMPFailedToLoad(this, cmp.error);
        } else if (needed()) {
            delegate.managedConsentNeedsUserInterface(this);
        }
    }

    public void reload(Activity activity) {
        load();
    }

    public void showIfNeeded(Activity activity) {
        if (needed()) {
            editConsent(activity);
        }
    }

    /** Also shows when the user rejected at least daysCount days ago. */
    public void showIfNeededOrRejected(int daysCount, Activity activity) {
        if (needed() || state == ManagedConsentState.WITHHELD
                && System.currentTimeMillis() - answeredAt >= daysCount * 86_400_000L) {
            editConsent(activity);
        }
    }

    public void editConsent(Activity activity) {
        if (cmp.error != null) {
            delegate.managedConsentCMPFailedToShow(this, cmp.error);
            return;
        }
        new AlertDialog.Builder(activity).setTitle(cmp.name).setMessage("May ads use your data?")
                .setPositiveButton("Accept", (dialog, which) -> answer(ManagedConsentState.OBTAINED))
                .setNegativeButton("Reject", (dialog, which) -> answer(ManagedConsentState.WITHHELD))
                .setCancelable(false).show();
    }

    private void answer(ManagedConsentState answer) {
        state = answer;
        answeredAt = System.currentTimeMillis();
        delegate.managedConsentCMPFinished(answer);
    }
}
