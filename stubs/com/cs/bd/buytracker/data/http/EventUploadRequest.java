// Stand-in for the maker's buy-tracker SDK: one upload of stored events to the host's
// "event/upload", reporting the outcome per event.
package com.cs.bd.buytracker.data.http;

import com.cs.bd.buytracker.data.db.entities.EventInfo;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;
import com.cs.bd.buytracker.util.DebugLog;
import com.cs.bd.buytracker.util.executor.UntilSuccessExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

public class EventUploadRequest implements UntilSuccessExecutor.Task<EventUpResponse> {
    private static final Gson GSON = new Gson();

    public interface ResultListener {
        void onResult(boolean success, EventInfo event);
    }

    private final List<EventInfo> events;
    private final HttpClient httpClient;
    private ResultListener resultListener;

    public EventUploadRequest(List<EventInfo> events, HttpClient httpClient) {
        this.events = events;
        this.httpClient = httpClient;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public EventUpResponse run() {
        EventUpResponse response = null;
        try {
            response = GSON.fromJson(httpClient.post("event/upload", GSON.toJson(events)), EventUpResponse.class);
        } catch (IOException | JsonParseException e) {
            DebugLog.error("EventUploadRequest failed: " + e.getMessage());
        }
        boolean success = isSuccess(response);
        if (resultListener != null) {
            for (EventInfo event : events) {
                resultListener.onResult(success, event);
            }
        }
        return response;
    }

    @Override
    public boolean isSuccess(EventUpResponse response) {
        return response != null && response.getErrorCode() == 0;
    }
}
