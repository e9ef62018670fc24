/* Stand-in for the User Messaging Platform consent SDK, which no registry here serves: the consent update succeeds, ads may be requested, privacy options are required and every form closes at once. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i("UserMessagingPlatform", "privacy options form shown");
        listener.onConsentFormDismissed(null);
    }
}
