/*
 * Looks up the device's country with a plain GET to a fixed URL and stores it in
 * ExtVariables.sCountry. The request carries no parameters or checksum, and a successful body is
 * handed to parseIpInfo.
 */
package vn.cytatro.infree.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import vn.cytatro.infree.config.ExtConstants;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;

public class ExtHttpIPAddress {

    public void execute(final Context objContext) {
        if (!ExtMethods.hasInternet(objContext))
            return;

        AsyncHttpClient client = new AsyncHttpClient();
        // Passing null params sends the GET without any request parameters.
        client.get(ExtConstants.URL_CHECK_IP, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                parseIpInfo(objContext, response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // called when the request fails
                super.onFailure(error, content);
            }
        });
    }

    private void parseIpInfo(Context context, String jsonData) {
        try {
            JSONObject jsRoot = new JSONObject(jsonData);

            // getString throws when "country" is absent; the catch absorbs this and sCountry keeps
            // its earlier value.
            String country = jsRoot.getString("country");
            // An empty country also leaves the earlier value in place.
            if (country != null && country.length() > 0) {
                ExtVariables.sCountry = country;
            }

        } catch (Exception e) {
            // co loi xay ra khi parse ra data.
        }
    }
}
