/*
 * Downloads today's post data and merges it into the local SQLite database, at most once per
 * server day. On an OK result the handler compares the server's "today" value with the one saved
 * under data_today_ok and stops if they match. Otherwise it inserts new posts and raises their
 * category counters, applies partial updates to existing posts and categories, and finally saves
 * the day string. Each of the three payloads is a JSON text embedded in the response, with
 * backticks in place of double quotes.
 */
package vn.cytatro.infree.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.peltatec.bikipchemgio.utils.VariableUtils;
import vn.cytatro.infree.config.ExtConstants;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;

public class ExtHttpGetTodayNewPosts {

    /**
     * Tải về và cập nhật vào db các bài viết mới của ngày hôm nay.
     */
    public void execute(final Context objContext) {
        // With no connection, no request is made, and the database and the saved day stay
        // untouched.
        if (!ExtMethods.hasInternet(objContext))
            return;

        final String device_id = ExtMethods.getDeviceID(objContext);
        final String request_id = ExtMethods.getRequestID(objContext);
        final String checksum = ExtMethods.md5(ExtConstants.APP_ID + request_id + ExtConstants.SECRET_KEY + device_id);
        RequestParams params = new RequestParams();
        params.put("user_id", ExtVariables.sUserID);
        params.put("device_id", device_id);
        params.put("app_id", ExtConstants.APP_ID);
        params.put("request_id", request_id);
        params.put("checksum", checksum);
        params.put("app_version", ExtMethods.getAppVersion(objContext));

        AsyncHttpClient client = new AsyncHttpClient();
        // This is the same endpoint as ExtHttpCheckTodayNewPosts; leaving out only_check is what
        // asks for the full data.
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
                    // A missing "result" throws and is caught below. Processing continues only
                    // when the value equals "OK" after trimming and upper-casing.
                    String result = jsRoot.getString("result").trim().toUpperCase();
                    if (result == null || !result.equals("OK"))
                        return;
                    // lấy ngày today về
                    String data_today = ExtMethods.getJsonString(jsRoot, "today");
                    String saved_data_today = ExtMethods.getStringProperty(objContext, "data_today_ok");
                    // A matching day means that day was already applied in full. Running again
                    // would repeat the inserts and the counter increments.
                    if (data_today.equals(saved_data_today)) {
                        // đã có thông tin của ngày hôm nay rồi: không làm gì cả.
                        return;
                    }
                    // cập nhật data mới của ngày hôm nay.
                    SQLiteDatabase db = VariableUtils.dbHelper.openDatabase();
                    // One ContentValues variable is shared by both update loops. Each iteration
                    // assigns a fresh object, so fields from one row never carry over into the
                    // next update.
                    ContentValues values;
                    // thêm các post mới
                    String daily_postdata = ExtMethods.getJsonString(jsRoot, "daily_postdata");
                    // A payload of 25 characters or fewer is treated as holding no posts and is
                    // skipped whole.
                    if (daily_postdata != null && daily_postdata.length() > 25) {
                        // data hợp lệ.
                        daily_postdata = daily_postdata.replace('`', '"');
                        JSONObject jsObject = new JSONObject(daily_postdata);
                        JSONArray jsNewPosts = jsObject.getJSONArray("newposts");
                        for (int i = 0; i < jsNewPosts.length(); i++) {
                            JSONObject jsPost = jsNewPosts.getJSONObject(i);
                            String id = ExtMethods.getJsonString(jsPost, "id");
                            String cat_id = ExtMethods.getJsonString(jsPost, "cat_id");
                            String content = ExtMethods.getJsonString(jsPost, "content");
                            String author = ExtMethods.getJsonString(jsPost, "author");
                            String created_at = ExtMethods.getJsonString(jsPost, "created_at");
                            try {
                                // insert lên bảng post
                                String queryStr = "INSERT INTO post" +
                                        " (id, cat_id, content, author, created_at) ";
                                queryStr += " VALUES (?, ?, ";
                                queryStr += " ?, ?, ?)";
                                // The insert and the category update share one try block. If the
                                // insert fails, for example because the row already exists, the
                                // counters are not raised and the loop moves on to the next post.
                                db.execSQL(queryStr, new Object[]{id, cat_id, content, author, created_at});
                                // update thông tin về category
                                queryStr = "UPDATE category";
                                // Each new post adds one to both total and total_new of its
                                // category. The category's created_at takes the post's value, so
                                // the last post in the array for that category decides it.
                                queryStr += " SET total = total + 1, total_new = total_new + 1, ";
                                queryStr += " created_at = ? ";
                                queryStr += " WHERE id=?";
                                db.execSQL(queryStr, new Object[]{created_at, cat_id});
                            } catch (Exception e) {
                                // co loi xay ra. Can kiem tra ok hay chua
                                e.printStackTrace();
                            }
                        }
                    } // end if
                    // update các bài cũ.
                    String post_to_update = ExtMethods.getJsonString(jsRoot, "post_to_update");
                    // The threshold here is more than 30 characters, not 25 as for new posts.
                    if (post_to_update != null && post_to_update.length() > 30) {
                        post_to_update = post_to_update.replace('`', '"');
                        JSONObject jsObject = new JSONObject(post_to_update);
                        JSONArray jsUpdatePosts = jsObject.getJSONArray("updatepost");
                        for (int i = 0; i < jsUpdatePosts.length(); i++) {
                            JSONObject jsPost = jsUpdatePosts.getJSONObject(i);
                            String id = ExtMethods.getJsonString(jsPost, "id");
                            String cat_id = ExtMethods.getJsonString(jsPost, "cat_id");
                            String content = ExtMethods.getJsonString(jsPost, "content");
                            String author = ExtMethods.getJsonString(jsPost, "author");
                            String created_at = ExtMethods.getJsonString(jsPost, "created_at");
                            String is_disable = ExtMethods.getJsonString(jsPost, "is_disable");
                            values = new ContentValues();
                            // Rows with an empty id are skipped. Only fields sent non-empty are
                            // written, so empty ones keep their stored values.
                            if (id.length() > 0) {
                                if (cat_id.length() > 0)
                                    values.put("cat_id", cat_id);
                                if (content.length() > 0)
                                    values.put("content", content);
                                if (author.length() > 0)
                                    values.put("author", author);
                                if (created_at.length() > 0)
                                    values.put("created_at", created_at);
                                // If the id was the only non-empty field, values stays empty and
                                // SQLiteDatabase.update throws IllegalArgumentException. That ends
                                // the handler before the day is saved.
                                if (is_disable.length() > 0)
                                    values.put("is_disable", is_disable);
                                // tiến hành update vào db.
                                db.update("post", values, "id = ?", new String[]{id});
                            }
                        }
                    }
                    // update các category cũ
                    String cat_to_update = ExtMethods.getJsonString(jsRoot, "cat_to_update");
                    if (cat_to_update != null && cat_to_update.length() > 30) {
                        cat_to_update = cat_to_update.replace('`', '"');
                        JSONObject jsObject = new JSONObject(cat_to_update);
                        JSONArray jsUpdateCats = jsObject.getJSONArray("updatecat");
                        for (int i = 0; i < jsUpdateCats.length(); i++) {
                            JSONObject jsCat = jsUpdateCats.getJSONObject(i);
                            // Categories are matched by the payload's cat_id key against the
                            // table's id column.
                            String id = ExtMethods.getJsonString(jsCat, "cat_id");
                            String title = ExtMethods.getJsonString(jsCat, "title");
                            String desc = ExtMethods.getJsonString(jsCat, "desc");
                            String created_at = ExtMethods.getJsonString(jsCat, "created_at");
                            String is_disable = ExtMethods.getJsonString(jsCat, "is_disable");
                            values = new ContentValues();
                            if (id.length() > 0) {
                                if (title.length() > 0)
                                    values.put("title", title);
                                if (desc.length() > 0)
                                    values.put("desc", desc);
                                if (created_at.length() > 0)
                                    values.put("created_at", created_at);
                                if (is_disable.length() > 0)
                                    values.put("is_disable", is_disable);
                                // tiến hành update vào db.
                                db.update("category", values, "id = ?", new String[]{id});
                            }
                        }
                    }
                    // chỉ đánh dấu xong ngày hôm nay khi mọi bước trên đã thành công.
                    ExtMethods.saveStringProperty(objContext, "data_today_ok", data_today);
                } catch (JSONException ex) {
                    // Any exception outside the per-post try skips saving the day, so the next run
                    // reapplies the whole day, new-post inserts included.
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
