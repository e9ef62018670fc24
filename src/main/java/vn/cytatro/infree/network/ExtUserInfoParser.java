package vn.cytatro.infree.network;

import android.content.Context;

import org.json.JSONObject;

import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;

/**
 * Reads the server's answer to a login.
 */
public class ExtUserInfoParser {

    public static void parseUserInfo(Context context, String jsonData, boolean isLogin) {
        try {
            JSONObject jsRoot = new JSONObject(jsonData);
            if (ExtMethods.getJsonString(jsRoot, "result").trim().equalsIgnoreCase("OK")) {
                ExtVariables.sUserID = ExtMethods.getJsonString(jsRoot, "user_id");
            }
        } catch (Exception e) {
            // co loi khi xu ly chuoi json.
        }
    }
}
