/*
 * Stores and reads a few values in one private SharedPreferences file: token details for two login
 * services and the saved x/y position of a floating view. Every getter and setter goes through
 * getSharedPreferences, which opens the file once and caches it in a static field. Later calls
 * reuse that instance whatever Context they pass. Each setter writes one key and commits it.
 * Getters fall back to null for strings, 0 for longs and the x position, and a screen-derived
 * value for y.
 */
package com.galdeno;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class TalsaRenSharedPreferencesUtil {

    private static final String TAG = "TalsaRenSharedPreferencesUtil";

    /**
     * Cached on first use and then shared by every caller, so only the Context of the first call
     * decides how the file is opened.
     */
    private static SharedPreferences spInstance = null;

    private final static String READER_PREFERENCE = "accesstoken_preference";
    private final static String KEY_SINA_ACCESS_TOKEN = "key_sina_access_token";

    private final static String KEY_TECENT_ACCESS_TOKEN = "key_tecent_access_token";
    private final static String KEY_TECENT_EXPIRES_IN = "key_tecent_expires_in";
    private final static String KEY_TECENT_OPEN_ID = "key_tecent_open_id";
    private final static String KEY_TECENT_REFRESH_TOKEN = "key_tecent_refresh_token";
    private final static String KEY_TECENT_CREATE_TIME = "key_tecent_create_time";

    private final static String KEY_FLOAT_VIEW_POSITION_X = "key_float_view_position_x";
    private final static String KEY_FLOAT_VIEW_POSITION_Y = "key_float_view_position_y";

    public static SharedPreferences getSharedPreferences(Context context) {
        if (spInstance == null) {
            // The file name never changes, so all keys below live in this one file and any key
            // name clash would overwrite another value.
            spInstance = context.getSharedPreferences(READER_PREFERENCE, context.MODE_PRIVATE);
        }
        return spInstance;
    }

    public static String getTecentAccessToken(Context context) {
        // Null rather than an empty string when nothing was stored, so callers can tell a
        // never-set token apart from a stored one.
        String accessToken = getSharedPreferences(context).getString(KEY_TECENT_ACCESS_TOKEN, null);
        return accessToken;
    }

    public static void setTecentAccessToken(Context context, String token) {
        Log.i(TAG, "SharedPreferences setTecentAccessToken");
        Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_TECENT_ACCESS_TOKEN, token);
        // commit() writes synchronously on the calling thread, and its boolean success result is
        // ignored here.
        editor.commit();
    }

    public static long getTecentExpiresIn(Context context) {
        // Returns 0 when never stored, and the value comes back exactly as passed to
        // setTecentExpiresIn, with no unit conversion.
        long indate = getSharedPreferences(context).getLong(KEY_TECENT_EXPIRES_IN, 0);
        return indate;
    }

    public static void setTecentExpiresIn(Context context, long indate) {
        Log.i(TAG, "SharedPreferences setTecentExpiresIn:" + indate);
        Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_TECENT_EXPIRES_IN, indate);
        editor.commit();
    }

    public static long getTecentCreateTime(Context context) {
        long createTime = getSharedPreferences(context).getLong(KEY_TECENT_CREATE_TIME, 0);
        return createTime;
    }

    /**
     * Stored unchanged despite the parameter name, so readers of getTecentCreateTime must assume
     * the same unit the caller used.
     */
    public static void setTecentCreateTime(Context context, long seconds) {
        Log.i(TAG, "SharedPreferences setTecentCreateTime:" + seconds);
        Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_TECENT_CREATE_TIME, seconds);
        editor.commit();
    }

    public static String getTecentOpenId(Context context) {
        String openId = getSharedPreferences(context).getString(KEY_TECENT_OPEN_ID, null);
        return openId;
    }

    public static void setTecentOpenId(Context context, String openId) {
        // The token setters log only the method name, while this one also logs the value itself.
        Log.i(TAG, "SharedPreferences setTecentOpenId:" + openId);
        Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_TECENT_OPEN_ID, openId);
        editor.commit();
    }

    public static String getTecentRefreshToken(Context context) {
        String refreshToken = getSharedPreferences(context).getString(KEY_TECENT_REFRESH_TOKEN, null);
        return refreshToken;
    }

    public static void setTecentRefreshToken(Context context, String refreshToken) {
        Log.i(TAG, "SharedPreferences setTecentRefreshToken");
        Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_TECENT_REFRESH_TOKEN, refreshToken);
        editor.commit();
    }

    public static String getSinaAccessToken(Context context) {
        String accessToken = getSharedPreferences(context).getString(KEY_SINA_ACCESS_TOKEN, null);
        return accessToken;
    }

    public static void setSinaAccessToken(Context context, String token) {
        Log.i(TAG, "SharedPreferences setSinaAccessToken");
        Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_SINA_ACCESS_TOKEN, token);
        editor.commit();
    }


    public static int getFloatPoisitionX(Context context) {
        // Defaults to 0 when no x position has been saved.
        int positionX = getSharedPreferences(context).getInt(KEY_FLOAT_VIEW_POSITION_X, 0);
        Log.i(TAG, "SharedPreferences getFloatPoisitionX:" + positionX);
        return positionX;
    }

    /**
     * 获取Y坐标
     * @return 默认Y坐标是手机屏幕高度的一半
     */
    public static int getFloatPoisitionY(Context context) {
        // Computed on every call, even when a saved value exists; a 1920-pixel-high screen gives
        // 960, and integer division turns 1081 into 540.
        int defaultY = context.getResources().getDisplayMetrics().heightPixels / 2;
        int positionY = getSharedPreferences(context).getInt(KEY_FLOAT_VIEW_POSITION_Y, defaultY);
        Log.i(TAG, "SharedPreferences getFloatPoisitionY:" + positionY);
        return positionY;
    }

    /**
     * x and y are saved by separate calls with separate commits, so persisting a full position
     * takes two writes.
     */
    public static void setFloatPositonX(Context context, int x) {
        Log.i(TAG, "SharedPreferences setFloatPositonX:" + x);
        Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_FLOAT_VIEW_POSITION_X, x);
        editor.commit();
    }

    public static void setFloatPositonY(Context context, int y) {
        Log.i(TAG, "SharedPreferences setFloatPositonY:" + y);
        Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_FLOAT_VIEW_POSITION_Y, y);
        editor.commit();
    }
}
