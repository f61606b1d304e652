// Stand-in for the maker's buy-tracker SDK core: keeps the app context, registers the event
// uploader, fetches the user's attribution from the buy-tracker host (see HttpClient) and keeps
// the activation flag in SharedPreferences.
package com.cs.bd.buytracker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.statistics.EventStatistics;
import com.cs.bd.buytracker.util.DebugLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BuyTrackerSdk {
    private static final BuyTrackerSdk INSTANCE = new BuyTrackerSdk();
    private static final Gson GSON = new Gson();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private f_2 params;
    private HttpClient httpClient;
    private a_2 updateListener;

    public static BuyTrackerSdk getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Once per application (a test environment may bring a new one per test).
     */
    public synchronized void init(Application application, f_2 params) {
        if (context == application) {
            return;
        }
        this.context = application;
        this.params = params;
        this.httpClient = new HttpClient();
        new EventStatistics(httpClient);
        if (params.onInit != null) {
            mainHandler.post(params.onInit);
        }
    }

    void setUpdateListener(a_2 listener) {
        this.updateListener = listener;
    }

    /**
     * Fetches the user info once and hands it to the update listener.
     */
    void start() {
        fetchLastUserInfo(new LastUserInfoListener() {
            @Override
            public void onLastUserInfoFetched(UserInfo userInfo) {
                if (userInfo != null && updateListener != null) {
                    updateListener.a(userInfo);
                }
            }

            @Override
            public void onLastUserInfoFetchFailed(int status, String message) {
                DebugLog.error("BuyTrackerSdk user info fetch failed: " + status + " " + message);
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("buy_tracker_sdk", Context.MODE_PRIVATE);
    }

    boolean isUserActivated() {
        return context != null && prefs().getBoolean("activated", false);
    }

    void setUserActivated(boolean activated) {
        if (context != null) {
            prefs().edit().putBoolean("activated", activated).apply();
        }
    }

    /**
     * The user info of the last successful fetch, or null.
     */
    public UserInfo getLastUserInfo() {
        String json = context != null ? prefs().getString("user_info", null) : null;
        return json != null ? GSON.fromJson(json, UserInfo.class) : null;
    }

    public static void uploadEvent(Event event) {
        Context context = INSTANCE.context;
        if (context == null) {
            DebugLog.error("BuyTrackerSdk not initialised; event " + event.getName() + " dropped");
            return;
        }
        EventStatistics.recordEvent(context, event, false);
    }

    /**
     * Posts the product, package and channel to the host's "user/info" and calls the listener on
     * the main thread.
     */
    public static void fetchLastUserInfo(LastUserInfoListener listener) {
        BuyTrackerSdk sdk = INSTANCE;
        if (sdk.httpClient == null) {
            sdk.mainHandler.post(() -> listener.onLastUserInfoFetchFailed(-1, "not initialised"));
            return;
        }
        sdk.worker.execute(() -> {
            JsonObject request = new JsonObject();
            request.addProperty("product_id", sdk.params.productId);
            request.addProperty("package", sdk.params.packageName);
            request.addProperty("channel", sdk.params.channel);
            try {
                String body = sdk.httpClient.post("user/info", request.toString());
                UserInfo userInfo = GSON.fromJson(body, UserInfo.class);
                if (userInfo != null) {
                    sdk.prefs().edit().putString("user_info", GSON.toJson(userInfo)).apply();
                }
                sdk.mainHandler.post(() -> listener.onLastUserInfoFetched(userInfo));
            } catch (Exception e) {
                sdk.mainHandler.post(() -> listener.onLastUserInfoFetchFailed(-1, e.getMessage()));
            }
        });
    }
}
