/*
 * Static helpers for the network and activity code: connectivity and device id lookups, an MD5 hex
 * digest, string values kept in one private SharedPreferences file, text files in the app's cache
 * directory, screen size, today's date string and opening links. Several of them return an empty
 * string instead of throwing when a lookup or read fails, so callers test for empty text rather
 * than catching.
 */
package vn.cytatro.infree.config;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Helpers for the device, the network, stored values and links.
 */
public class ExtMethods {
    /**
     * getStringProperty and saveStringProperty both open this one file, so every stored key shares
     * one namespace.
     */
    private static final String PREFS_NAME = "ext_properties";

    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getRequestID(Context context) {
        // A new random UUID on each call, so nothing about the device or earlier calls goes into
        // it.
        return UUID.randomUUID().toString();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads with leading zeros so
            // the hex text always has 32 characters; a digest whose first byte is 0x0f still
            // begins with 0f instead of losing that digit.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getJsonString(JSONObject json, String name) {
        return json.optString(name, "");
    }

    public static String getStringProperty(Context context, String name) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(name, "");
    }

    public static void saveStringProperty(Context context, String name, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(name, value).apply();
    }

    public static String getCacheDirectory(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void saveTextToSD(Context context, String name, String text) {
        try {
            // Writes into the cache directory, not external storage, and replaces any file of that
            // name; an I/O failure is only printed.
            Files.write(new File(getCacheDirectory(context), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String loadTextFromSD(Context context, String name) {
        try {
            return new String(Files.readAllBytes(new File(getCacheDirectory(context), name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file reads as empty text, which callers cannot tell apart
            // from an empty file.
            return "";
        }
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Today as the server writes its "today" field.
     */
    public static String getTodayString() {
        // Formatted in the device's default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAppOnPlayStore(Context context, String packageName) {
        openLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
    }
}
