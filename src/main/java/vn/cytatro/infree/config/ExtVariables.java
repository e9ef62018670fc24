package vn.cytatro.infree.config;

/**
 * What the server told this run: the user, the country, the app's update notice and flags.
 */
public class ExtVariables {
    public static String sUserID = "";
    public static String sAppVersion = "";
    public static String sCountry = "";
    public static String sIPAddress = "";
    public static String sAdminIDs = "";
    public static String sAskToUpdate = "";
    public static String sServerPackage = "";
    public static String sUpdateUrl = "";
    public static String sPushMessage = "";
    public static String sVersionOnServer = "";
    public static boolean isMustUpdate = false;
    public static boolean isEnabledHiddenCats = false;
    public static int iScrWidth;
    public static int iScrHeight;
}
