package com.torvetec.module.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequest;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.retrofit.RetrofitRequest;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.base.view.activity.BaseActivity;
import com.torvetec.module.framework.base.view.widget.dialog.BaseDialog;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout2;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {
    static final List<String> calls = new ArrayList<>();

    public static class TestPresenter extends BasePresenter<TestActivity> {
        TestPresenter(TestActivity view) {
            super(view);
        }

        @Override
        public void onCreate() {
            calls.add("presenter.start");
        }
    }

    public static class TestActivity extends BaseActivity<TestPresenter> {
        MultiStateLayout2 stateLayout;

        @Override public int getLayoutId() { return 0; }
        @Override public void initBundle(Bundle b) { calls.add("initBundle"); }
        @Override public TestPresenter createPresenter() { calls.add("createPresenter"); return new TestPresenter(this); }
        @Override public void initData() { calls.add("initData"); }
        @Override public void initViews() {
            calls.add("initViews");
            stateLayout = new MultiStateLayout2(this);
            View loading = new View(this);
            loading.setTag("loading");
            stateLayout.addView(loading);
            stateLayout.addView(new View(this));
            setContentView(stateLayout);
            setMultiStateLayout(stateLayout);
        }
        @Override public void initListener() { calls.add("initListener"); }
        @Override public void showToast(String message) { }
    }

    @Test
    public void baseActivityCallsHooksInOrderAndSwitchesStates() {
        calls.clear();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(List.of("initBundle", "createPresenter", "initData", "initViews", "initListener",
                "presenter.start"), calls);
        activity.showLoading();
        assertEquals(1, activity.stateLayout.getState());
        assertEquals(View.VISIBLE, activity.stateLayout.getChildAt(0).getVisibility());
        assertEquals(View.GONE, activity.stateLayout.getChildAt(1).getVisibility());
        activity.showContent();
        assertEquals(4, activity.stateLayout.getState());
        assertEquals(View.GONE, activity.stateLayout.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, activity.stateLayout.getChildAt(1).getVisibility());
    }

    public static class QueuedDialog extends BaseDialog {
    }

    @Test
    public void dialogAskedForWhileStoppedShowsWhenTheActivityResumes() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        controller.pause().stop();
        BaseDialog dialog = new QueuedDialog();
        dialog.showRightNow2(controller.get());
        assertFalse(dialog.isShowing());
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void retrofitRequestGetsAndPostsJson() throws Exception {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = new JsonObject();
            json.addProperty("method", exchange.getRequestMethod());
            json.addProperty("query", exchange.getRequestURI().getQuery());
            json.addProperty("body", body);
            byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/fail", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            JsonObject get = request(host, BaseHttpRequestBuilder.METHOD.GET);
            assertEquals("GET", get.get("method").getAsString());
            assertEquals("page=2", get.get("query").getAsString());
            JsonObject post = request(host, BaseHttpRequestBuilder.METHOD.POST);
            assertEquals("POST", post.get("method").getAsString());
            assertEquals("{\"page\":2}", post.get("body").getAsString());
            TestObserver<Object> failed = builder(host, "fail", BaseHttpRequestBuilder.METHOD.GET).build().execute().test();
            failed.awaitTerminalEvent();
            failed.assertNoValues();
            assertEquals(1, failed.errorCount());
        } finally {
            server.stop(0);
            RxAndroidPlugins.reset();
        }
    }

    private static BaseHttpRequestBuilder builder(String host, String path, BaseHttpRequestBuilder.METHOD method) {
        BaseHttpRequestBuilder builder = new BaseHttpRequestBuilder() {
            @Override
            public BaseHttpRequest build() {
                return new RetrofitRequest<JsonObject>(this);
            }
        };
        return builder.setHost(host).setPath(path).setMethod(method)
                .addParam("page", 2).setResponseType(JsonObject.class);
    }

    private static JsonObject request(String host, BaseHttpRequestBuilder.METHOD method) {
        return (JsonObject) builder(host, "echo", method).build().execute().blockingFirst();
    }
}
