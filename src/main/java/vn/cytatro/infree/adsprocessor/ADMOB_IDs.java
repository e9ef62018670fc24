package vn.cytatro.infree.adsprocessor;

/**
 * The app's ad units, and the consent state that decides whether ads may be requested.
 */
public class ADMOB_IDs {
    public static AdmobConsentChecking admobConsentChecking = new AdmobConsentChecking();

    public static String getAdmobBannerId() {
        return "ca-app-pub-0000000000000000/0000000001";
    }

    public static String getAdmobInterstitialId() {
        return "ca-app-pub-0000000000000000/0000000002";
    }
}
