package vn.cytatro.infree.config;

/**
 * The app's id and key on its server, and the server's addresses. The server is named by the
 * system property "ext.server" (host:port), this machine by default.
 */
public class ExtConstants {
    public static final String APP_ID = "bikipchemgio";
    public static final String SECRET_KEY = "chemgio-secret-2.4";

    public static final String SERVER = "http://" + System.getProperty("ext.server", "127.0.0.1:8765");
    public static final String URL_CHECK_IP = SERVER + "/ip";
    public static final String URL_API_GET_APP_INFO = SERVER + "/api/get_app_info";
    public static final String URL_API_LOGIN_BY_DEVICE_ID = SERVER + "/api/login_by_device_id";
    public static final String URL_API_GET_TODAY_POSTDATA = SERVER + "/api/get_today_postdata";
}
