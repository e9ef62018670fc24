package vn.cytatro.infree.adsprocessor;

/**
 * Told when a shown interstitial has been closed.
 */
public interface Admob_Interstitial_OnClosed {
    void onInterstitialClosed();
}
