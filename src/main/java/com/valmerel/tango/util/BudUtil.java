/*
 * Helpers for one private SharedPreferences file, plus push-token registration. GcmCall sends the
 * token, device brand and model, SDK level, app version and package name to the API endpoint
 * through Retrofit. If the response carries two different versions and the first parses lower than
 * the app's, the CallVerCheck callback gets the update URL. The static preference helpers are used
 * across the app, for example to read USER_ID when matching push events.
 */
package com.valmerel.tango.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valmerel.tango.Imp_API;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String PREF_NAME = "com.valmerel.tango";

    /**
     * Volatile together with the double-checked lock in getInstance ensures that only one instance
     * is created and published across threads.
     */
    private static volatile BudUtil INSTANCE;

    public static final String USER_ID = "USER_ID";
    public static final String USER_COLOR = "USER_COLOR";
    public static final String USER_ROOM = "USER_ROOM";
    public static final String USER_GCM = "USER_GCM";

    public static final String EVENT_CODE = "dong2018";
    public static final String BASE_URL = "http://cf2-front.example/#/event/";

    public static final String fileUrl = "http://cf2-api.example:8000";

    public static String BtnRoomcolor = "#c91310";

    public static BudUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (BudUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BudUtil();
                }
            }
        }
        return INSTANCE;
    }

    public String getDeviceData() {
        return getBrandAndModel();
    }

    private String getBrandAndModel() {
        // Result has the form "BRAND,MODEL," and keeps the trailing comma.
        return Build.BRAND + "," + Build.MODEL + "," ;
    }

    /**
     * Returns null when the package lookup fails.
     */
    private String getVer(Context mContext) {
        String version = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getPackageName(Context mContext) {
        String packageName = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }


    private void postData(Context mContext, String vId, String regID, CallVerCheck mCheck) {

        RestAdapter mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(BudUtil.fileUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        Imp_API mImp_API = mRestAdapter.create(Imp_API.class);

        mImp_API.postGCM(
                vId,
                "Android",
                regID,
                getDeviceData(),
                String.valueOf(Build.VERSION.SDK_INT),
                getVer(mContext),
                getPackageName(mContext),
                new Callback<GcmCall_DAO>() {
            @Override
            public void success(GcmCall_DAO mCallDao, Response response) {
                Log.e("xxx", String.valueOf(response.getStatus()));
                if (mCallDao != null) {
                    try {
                        // Example: version "1.0" and apps.version "1.5" differ, and 1.0 < 1.5, so
                        // callVerCheck gets apps.url. A null apps or a non-numeric version throws,
                        // and the catch swallows it.
                        if (mCallDao.version != null && mCallDao.apps.version != null) {
                            if (!mCallDao.version.equals(mCallDao.apps.version)) {
                                if (Float.parseFloat(mCallDao.version) < Float.parseFloat(mCallDao.apps.version))
                                    mCheck.callVerCheck(mCallDao.apps.url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network or server failures are ignored, so no version check happens.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The two checks are mutually exclusive: a non-empty token is posted on the caller's thread,
     * and an empty or null one goes through registerInBackground.
     */
    public void GcmCall(Context mContext, String gcm, Activity mActivity, String vId, CallVerCheck mCheck) {
        if (!TextUtils.isEmpty(gcm)) {
            postData(mContext, vId, gcm, mCheck);
        }
        if (TextUtils.isEmpty(gcm)) {
            registerInBackground(gcm, vId, mContext, mCheck);
        }
    }

    private void registerInBackground(String gcm, String vId, Context mContext, CallVerCheck mCheck) {
        // Runs postData on the AsyncTask background thread and then logs the token on the UI
        // thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                postData(mContext, vId, gcm, mCheck);
                return gcm;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(" onPostExecute", "|" + msg + "|");
                Log.e("e", msg);
            }
        }.execute(null, null, null);
    }

    public static String getShareValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An absent key reads as an empty string, never null.
        return sp.getString(key, "");
    }
    public static void setShareValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory value at once and writes to disk asynchronously, so a read
        // right after this sees the new value.
        editor.apply();
    }
}
