/*
 * Persists tracking events and uploads them to the server through an in-app broadcast. recordEvent
 * only broadcasts. The EventInfoUploader created by the constructor receives the broadcast, stores
 * the event in the database on its single worker thread, and then starts an upload. Each upload
 * runs in an UntilSuccessExecutor with a one-minute retry interval. A row is deleted once its
 * upload reports success, so unsent rows stay and are uploaded again the next time an uploader is
 * constructed. Without a DAO session, events are still uploaded but never stored.
 */
package com.cs.bd.buytracker.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cs.bd.buytracker.BuyTrackerSdk;
import com.cs.bd.buytracker.data.db.DatabaseHelper;
import com.cs.bd.buytracker.data.db.dao.DaoSession;
import com.cs.bd.buytracker.data.db.dao.EventInfoDao;
import com.cs.bd.buytracker.data.db.entities.EventInfo;
import com.cs.bd.buytracker.data.http.EventUploadRequest;
import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;
import com.cs.bd.buytracker.util.DebugLog;
import com.cs.bd.buytracker.util.executor.UntilSuccessExecutor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Record Event data to DB and upload Events
 */

public class EventStatistics {

    private final EventInfoUploader mUploader;

    /**
     * 构造函数
     */
    public EventStatistics(HttpClient httpClient) {
        // Each instance registers its own receiver and queues its own cached-event upload, so
        // every instance receives every broadcast event.
        mUploader = new EventInfoUploader(httpClient);
    }

    /**
     * 记录事件，插入到数据库中，并尝试上报。
     */
    public static void recordEvent(Context context, Event event, boolean isDelayed) {
        // Delivery is asynchronous, and the event reaches the database only through a registered
        // EventInfoUploader.
        EventInfoUploader.broadcastEvent(context, event, isDelayed);
    }

    private static UntilSuccessExecutor<EventUpResponse> createUploadExecutor(Context context) {
        UntilSuccessExecutor<EventUpResponse> executor = new UntilSuccessExecutor<>(
                context
        );
        executor.setRetryInterval(TimeUnit.MINUTES.toMillis(1));
        return executor;
    }

    static class EventInfoUploader extends BroadcastReceiver {
        private static final String ACTION_INSERT_EVENT = "com.cs.bd.buytracker.statistics.event.insert";

        /**
         * Field initializers run before the constructor body, so this is already set when the DAO
         * session lookup and receiver registration use it.
         */
        private final Context context = BuyTrackerSdk.getInstance().getContext();

        private final HttpClient httpClient;

        /**
         * Stays null when there is no DAO session. Every database step either checks it or runs
         * only when it is set.
         */
        private EventInfoDao eventInfoDao;
        /**
         * Single thread, so the cached-event upload queued in the constructor runs before any
         * received insert, and inserts run one at a time in arrival order.
         */
        private ExecutorService executor;

        static void broadcastEvent(Context context, Event event, boolean isDelayed) {
            Intent intent = new Intent(ACTION_INSERT_EVENT);
            // Restricting the intent to this app's package keeps the event from going to other
            // apps.
            intent.setPackage(context.getPackageName());
            intent.putExtra("event", event);
            intent.putExtra("delayed", isDelayed);
            context.sendBroadcast(intent);
        }

        EventInfoUploader(HttpClient httpClient) {
            this.httpClient = httpClient;
            DaoSession daoSession = DatabaseHelper.getInstance(context).getDaoSession();
            executor = Executors.newSingleThreadExecutor();
            // Without a DAO session there is no database, and cached events are not replayed.
            if (daoSession != null) {
                eventInfoDao = daoSession.getEventInfoDao();
                executor.execute(this::uploadCachedEvents);
            }
            IntentFilter filter = new IntentFilter(ACTION_INSERT_EVENT);
            // From Android 13 on, a receiver registered at runtime must state whether it is
            // exported. Not exported means other apps cannot send this action to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }

        private void uploadCachedEvents() {
            List<EventInfo> cachedEvents = eventInfoDao.loadAll();
            if (cachedEvents == null || cachedEvents.isEmpty()) {
                DebugLog.debug("EventStatistics-EventInfoUploader no cache data to upload");
                return;
            }
            DebugLog.debug("EventStatistics-EventInfoUploader upload cache data");
            uploadEvents(cachedEvents);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(ACTION_INSERT_EVENT.equals(intent.getAction()))) return;
            DebugLog.debug("EventStatistics-EventInfoUploader receive insert event action");
            Event event = intent.getParcelableExtra("event");
            // A broadcast without a parcelable event is dropped.
            if (event == null) return;
            boolean isDelayed = intent.getBooleanExtra("delayed", false);
            // Database work is moved off the thread that calls onReceive.
            executor.execute(() -> insertEvent(event, isDelayed));
        }

        private void insertEvent(Event event, boolean isDelayed) {
            EventInfo eventInfo = new EventInfo(event);
            eventInfo.setIsDelayed(isDelayed);
            if (eventInfoDao != null) {
                long returned = eventInfoDao.insert(eventInfo);
                // A -1 return counts as a failed insert, and the event is then neither stored nor
                // uploaded.
                if (-1 == returned) {
                    DebugLog.error("EventStatistics-EventInfoUploader event insert fail");
                    return;
                }
                DebugLog.debug("EventStatistics-EventInfoUploader event inserted");
            }
            // Without a DAO, the event is uploaded without being stored first.
            uploadEvents(Collections.singletonList(eventInfo));
        }

        private void uploadEvents(List<EventInfo> eventInfos) {
            EventUploadRequest eventUploadRequest = new EventUploadRequest(eventInfos, httpClient);
            eventUploadRequest.setResultListener(this::onUploadResult);
            // A new executor is created for each call, so each batch retries on its own. The
            // request reports results through onUploadResult, one EventInfo at a time.
            UntilSuccessExecutor<EventUpResponse> executor = createUploadExecutor(context);
            executor.setCallback(new UntilSuccessExecutor.Callback<EventUpResponse>() {
                @Override
                public void onDone(EventUpResponse result) {
                    DebugLog.debug("EventStatistics-EventInfoUploader UntilSuccessExecutor Done");
                }

                @Override
                public void onFailure(EventUpResponse result) {
                    if (result != null) {
                        DebugLog.debug("EventStatistics-EventInfoUploader event uploaded fail; ErrorCode: " +
                                result.getErrorCode() + ", errorMsg: " + result.getErrorMessage());
                    } else {
                        DebugLog.debug("EventStatistics-EventInfoUploader event uploaded fail without response;");
                    }
                }
            }).execute(eventUploadRequest);
        }

        private void onUploadResult(boolean success, EventInfo event) {
            if (success) {
                if (eventInfoDao != null) {
                    DebugLog.debug("EventStatistics-EventInfoUploader event " + event.getType() + " uploaded; delete from DB");
                    // Only successful uploads are deleted. Failed rows stay in the database for
                    // the next uploadCachedEvents pass.
                    eventInfoDao.deleteByKey(event.getId());
                }
            } else {
                DebugLog.debug("EventStatistics-EventInfoUploader event " + event.getType() + " uploaded fail;");
            }
        }

    }
}
