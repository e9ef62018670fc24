/* Stand-in for the User Messaging Platform consent SDK, which no registry here serves: the consent update succeeds, ads may be requested, privacy options are required and every form closes at once. */
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
