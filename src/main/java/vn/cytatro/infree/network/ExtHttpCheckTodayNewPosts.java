/*
 * Asks the server whether today has new posts, in check-only mode. The request is signed with an
 * MD5 checksum, posted asynchronously, and on an "OK" result the handler reads only the
 * today_total_newposts field.
 */
package vn.cytatro.infree.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import vn.cytatro.infree.config.ExtConstants;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;

public class ExtHttpCheckTodayNewPosts {

    /**
     * Check xem ngày hôm nay đã xuất hiện bài viết mới hay chưa.
     */
    public void execute(final Context context) {
        // Without a connection nothing is sent and no callback ever runs.
        if (!ExtMethods.hasInternet(context))
            return;

        final String device_id = ExtMethods.getDeviceID(context);
        final String request_id = ExtMethods.getRequestID(context);
        // The digest concatenates app id, request id, SECRET_KEY and device id in that order.
        // ExtHttpGetTodayNewPosts and ExtHttpLoginByDeviceID build the same digest, so a change to
        // the recipe has to be made in all three.
        final String checksum = ExtMethods.md5(ExtConstants.APP_ID + request_id + ExtConstants.SECRET_KEY + device_id);
        RequestParams params = new RequestParams();
        // only_check=1 is the one parameter that sets this request apart from
        // ExtHttpGetTodayNewPosts, which posts to the same URL.
        params.put("only_check", "1");
        params.put("user_id", ExtVariables.sUserID);
        params.put("device_id", device_id);
        params.put("app_id", ExtConstants.APP_ID);
        params.put("request_id", request_id);
        params.put("checksum", checksum);
        params.put("app_version", ExtMethods.getAppVersion(context));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ExtConstants.URL_API_GET_TODAY_POSTDATA, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsRoot = new JSONObject(response);
                    // getString throws JSONException when "result" is missing, so that case lands
                    // in a catch below. Values such as "ok" or " OK " pass once trimmed and
                    // upper-cased.
                    String result = jsRoot.getString("result").trim().toUpperCase();
                    if (result == null || !result.equals("OK"))
                        return;
                    // đọc số bài viết mới trong ngày (kết quả chưa được dùng)
                    ExtMethods.getJsonString(jsRoot, "today_total_newposts");
                } catch (JSONException ex) {
                    // A parse failure is only printed, and the callback then ends having done
                    // nothing else.
                    ex.printStackTrace();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // called when the request fails
                super.onFailure(error, content);
            }
        });
    }
}
