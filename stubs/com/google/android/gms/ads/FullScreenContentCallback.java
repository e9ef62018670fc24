/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it lets the app's ad code run and shows no ads. */
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
