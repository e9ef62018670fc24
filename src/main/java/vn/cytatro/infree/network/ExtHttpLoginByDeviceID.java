/*
 * Posts the device id, app id, request id, MD5 checksum and app version to the device-id login
 * URL, adding the IP address obtained earlier when one is known. A successful body goes to
 * ExtUserInfoParser. The checksum uses the same recipe as the today-posts requests: app id,
 * request id, SECRET_KEY and device id.
 */
package vn.cytatro.infree.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import vn.cytatro.infree.config.ExtConstants;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;

public class ExtHttpLoginByDeviceID {

    public void execute(final Context objContext) {
        if (!ExtMethods.hasInternet(objContext))
            return;

        final String device_id = ExtMethods.getDeviceID(objContext);
        final String request_id = ExtMethods.getRequestID(objContext);
        final String checksum = ExtMethods.md5(ExtConstants.APP_ID + request_id + ExtConstants.SECRET_KEY + device_id);
        RequestParams params = new RequestParams();
        params.put("device_id", device_id);
        params.put("app_id", ExtConstants.APP_ID);
        params.put("request_id", request_id);
        params.put("checksum", checksum);
        params.put("app_version", ExtMethods.getAppVersion(objContext));
        String ipAddress = ExtVariables.sIPAddress;
        // sIPAddress is filled by ExtHttpGetAppInfo. If that has not finished yet, or its value
        // has five characters or fewer, the ip field is left out rather than sent.
        if (ipAddress != null && ipAddress.length() > 5) {
            params.put("ip", ipAddress);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ExtConstants.URL_API_LOGIN_BY_DEVICE_ID, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // All handling of the response, and any state it sets, happens inside
                // ExtUserInfoParser.parseUserInfo, called with this context and true.
                ExtUserInfoParser.parseUserInfo(objContext, response, true);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // called when the request fails
                super.onFailure(error, content);
            }
        });
    }
}
