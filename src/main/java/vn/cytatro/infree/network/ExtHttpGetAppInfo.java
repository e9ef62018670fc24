/*
 * Fetches app settings from the server and copies them into static fields of ExtVariables for
 * other code to read. The request carries the app id, a request id and an MD5 checksum. The
 * callback hands the body to parseAppInfo, which keeps a field's previous value when the server
 * sends it empty; ip_address and admin_ids are the exceptions and are always overwritten.
 * isMustUpdate and isEnabledHiddenCats are only ever set to true here, never cleared.
 */
package vn.cytatro.infree.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import vn.cytatro.infree.config.ExtConstants;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;

/**
 * Class dùng để kiểm tra và lấy thông tin app.
 */
public class ExtHttpGetAppInfo {

    public void execute(final Context pContext) {
        if (!ExtMethods.hasInternet(pContext))
            return;

        final String request_id = ExtMethods.getRequestID(pContext);
        // Unlike the device-bound requests, this digest is built from app id, request id and
        // SECRET_KEY only, with no device id.
        final String checksum = ExtMethods.md5(ExtConstants.APP_ID + request_id + ExtConstants.SECRET_KEY);
        RequestParams params = new RequestParams();
        params.put("app_id", ExtConstants.APP_ID);
        params.put("request_id", request_id);
        params.put("checksum", checksum);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ExtConstants.URL_API_GET_APP_INFO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A failed request goes to onFailure instead, which leaves every ExtVariables
                // field as it was.
                parseAppInfo(pContext, response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // called when the request fails
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Parse ra các thông tin của app
     */
    private void parseAppInfo(Context context, String jsonData) {
        // Fields are written one at a time, so an exception part way through keeps the fields
        // already set and skips all later ones.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String result = ExtMethods.getJsonString(jsonObject, "result");
            // The check ignores case and surrounding spaces. Any other result, or none at all,
            // returns before a single field is written.
            if (result == null || !result.trim().toUpperCase().equals("OK"))
                return;

            // lay ra thong tin yeu cau update
            String askToUpdate = ExtMethods.getJsonString(jsonObject, "update_ask");
            // An empty string counts as "not sent", so an earlier value of sAskToUpdate survives.
            if (!askToUpdate.equals("")) {
                ExtVariables.sAskToUpdate = askToUpdate;
            }
            // lay ra package name của bản server đang phát hành.
            String serverPackage = ExtMethods.getJsonString(jsonObject, "server_pack");
            if (!serverPackage.equals("")) {
                ExtVariables.sServerPackage = serverPackage;
            }
            // lay ra url để update
            String updateUrl = ExtMethods.getJsonString(jsonObject, "update_url");
            if (!updateUrl.equals("")) {
                ExtVariables.sUpdateUrl = updateUrl;
            }
            // lay ra push notify message
            String pushMsg = ExtMethods.getJsonString(jsonObject, "push_message");
            if (!pushMsg.equals("")) {
                ExtVariables.sPushMessage = pushMsg;
            }
            // lay ve version.
            String versionOnServer = ExtMethods.getJsonString(jsonObject, "version");
            if (!versionOnServer.equals("")) {
                ExtVariables.sVersionOnServer = versionOnServer;
            }
            // lay ra trang thai Must Update
            String isMustUp = ExtMethods.getJsonString(jsonObject, "must_update");
            // Only the exact string "1" switches must-update on. A later "0" or any other value
            // does not switch it back off.
            if (isMustUp != null && isMustUp.trim().length() > 0 && isMustUp.equals("1")) {
                ExtVariables.isMustUpdate = true;
            }
            // These two fields are assigned without an empty check, so a response that lacks them
            // overwrites earlier values. ExtHttpLoginByDeviceID reads sIPAddress and sends it only
            // when it is longer than five characters.
            ExtVariables.sIPAddress = ExtMethods.getJsonString(jsonObject, "ip_address");
            ExtVariables.sAdminIDs = ExtMethods.getJsonString(jsonObject, "admin_ids");
            String is_enable_hid = ExtMethods.getJsonString(jsonObject, "enable_hid");
            // As with must_update, only "1" enables hidden categories, and nothing here disables
            // them again.
            if (is_enable_hid.equals("1")) {
                ExtVariables.isEnabledHiddenCats = true;
            }

        } catch (Exception e) {
            // co loi khi xu ly chuoi json.
        }
    }
}
