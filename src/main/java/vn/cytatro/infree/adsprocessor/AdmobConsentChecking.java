/*
 * Wraps the consent SDK so the rest of the app can ask one object whether ads may be requested.
 * check must run first: it stores the ConsentInformation, asks the SDK to update the consent
 * status and, once that succeeds, lets the SDK load and show its form only when the status calls
 * for one. Until check has run, canRequestAds and isPrivacyOptionsRequired answer false because
 * the field is still null, while showPrivacyOptionsForm needs no earlier call.
 */
package vn.cytatro.infree.adsprocessor;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks the consent SDK for the user's consent, showing its form when one is required.
 */
public class AdmobConsentChecking {
    /**
     * Set by check and read by both query methods; null means check has not run yet.
     */
    private ConsentInformation consentInformation;

    public void check(final Activity activity) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // The outcome arrives later through one of the two listeners below, not when this call
        // returns.
        consentInformation.requestConsentInfoUpdate(activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                            }
                        });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });
    }

    public boolean canRequestAds() {
        return consentInformation != null && consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
            }
        });
    }
}
