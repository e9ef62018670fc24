/*
 * Keeps at most one interstitial in a static field and shows it once. A new load starts only when
 * no ad is held and none is in flight. Showing takes the ad out of the field before display. On
 * dismissal the registered listener is told and the next load begins, so a shown ad is followed by
 * a fresh one. All state is static and shared by every screen that calls these methods.
 */
package vn.cytatro.infree.adsprocessor;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps one interstitial loaded, shows it on request and tells the listener when it is closed.
 */
public class Admob_Interstitial {
    private static InterstitialAd mInterstitialAd;
    private static boolean isLoading = false;
    private static Admob_Interstitial_OnClosed onClosedListener;

    public static void initInterstitialAdmob(Activity activity) {
        MobileAds.initialize(activity);
    }

    public static void checkToCacheAdmobRequest(Context context) {
        // The isLoading flag stops a second caller from starting a parallel load while one is
        // pending.
        if (mInterstitialAd != null || isLoading) {
            return;
        }
        isLoading = true;
        InterstitialAd.load(context, ADMOB_IDs.getAdmobInterstitialId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                isLoading = false;
                mInterstitialAd = interstitialAd;
            }
        });
    }

    public static boolean hasLoaded() {
        return mInterstitialAd != null;
    }

    public static void checkToShowAdmobInterstitial(final Activity activity) {
        if (mInterstitialAd == null) {
            return;
        }
        InterstitialAd ad = mInterstitialAd;
        // Cleared before show so a second call cannot show the same ad, and hasLoaded reports
        // false while it is on screen.
        mInterstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (onClosedListener != null) {
                    onClosedListener.onInterstitialClosed();
                }
                checkToCacheAdmobRequest(activity);
            }
        });
        ad.show(activity);
    }

    public static void setOnClosedListener(Admob_Interstitial_OnClosed listener) {
        onClosedListener = listener;
    }
}
