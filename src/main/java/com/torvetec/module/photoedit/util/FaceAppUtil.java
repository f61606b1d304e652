/*
 * Wraps the face SDK classes in a process-wide singleton whose constructor starts SDK
 * initialization, so detection calls can later wait briefly for the result instead of starting it
 * themselves. init(Context) must run before getInstance, which otherwise throws
 * IllegalStateException. An init attempt runs on the calling thread, or on a single-thread
 * executor when called from the main thread. Its outcome, whether from the listener callbacks or
 * from a thrown error, goes through setInitResult, which updates the shared flags under initLock
 * and wakes any thread blocked in waitForInit.
 */
package com.torvetec.module.photoedit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.facesdk.a.b;
import com.facesdk.a_2;
import com.facesdk.face.OptimizationRecognize;
import com.torvetec.module.framework.util.log.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceAppUtil {

    private static final String TAG = "FaceAppUtil";

    /**
     * Volatile so the unlocked first check in init sees either null or a fully constructed
     * instance.
     */
    private static volatile FaceAppUtil instance;
    private final Object initLock = new Object();
    /**
     * Stored as the application context, so the singleton keeps no reference to a shorter-lived
     * component context.
     */
    private final Context context;

    /**
     * Written only in setInitResult under initLock; volatile lets waitForInit's fast path read it
     * without taking the lock.
     */
    private volatile boolean initSuccess;
    /**
     * True while an attempt is in flight; cleared only by setInitResult, so an attempt that never
     * reports back blocks all later attempts.
     */
    private AtomicBoolean initRunning = new AtomicBoolean(false);
    /**
     * Set by the first attempt only; later attempts check a_2.a() before initializing again.
     */
    private AtomicBoolean initStarted = new AtomicBoolean(false);
    private volatile Executor executor;


    private FaceAppUtil(Context context) {
        this.context = context.getApplicationContext();
        tryInitFaceApp();
    }

    /**
     * Calls after the first are ignored, so the first context passed is the one kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (FaceAppUtil.class) {
                if (instance == null) {
                    instance = new FaceAppUtil(context);
                }
            }
        }
    }

    public static FaceAppUtil getInstance() {
        synchronized (FaceAppUtil.class) {
            if (instance == null) {
                throw new IllegalStateException("FaceAppUtil have not init!");
            }
        }
        return instance;
    }

    /**
     * 检测人脸数量
     *
     * @param bitmap 将要检测的bitmap对象
     * @return 返回检测到的人脸数量，初始化失败或检测出错则返回-1
     */
    public int detectFaces(Bitmap bitmap) {
        //等待SDK的初始化
        try {
            // waitForInit may block the caller for up to 2 seconds; both init failure and any
            // exception from detection end in the -1 below.
            if (waitForInit()) {
                Logger.debug(TAG, "detectFaces : start");
                int faceCount = a_2.b(bitmap);
                Logger.debug(TAG, "detectFaces : face count = " + faceCount);
                return faceCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "detectFaces : init failed");
        return -1;
    }

    /**
     * 检测第一张人脸的两个关键点
     *
     * @param bitmap 将要检测的bitmap对象
     */
    public PointF[] detectKeyPoints(Bitmap bitmap) {
        try {
            if (!waitForInit()) {
                return null;
            }
            b[] faces = a_2.a(bitmap);
            if (faces == null || faces.length == 0) {
                return null;
            }
            b faceInfo = faces[0];
            if (faceInfo != null) {
                float[] keyPoints = faceInfo.a();
                if (keyPoints != null) {
                    // Only faces[0] is used: array elements 0 and 1, then 64 and 65, become the x
                    // and y of the two points; an array shorter than 66 throws, which the catch
                    // turns into null.
                    return new PointF[]{new PointF(keyPoints[0], keyPoints[1]), new PointF(keyPoints[64], keyPoints[65])};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void tryInitFaceApp() {
        // A concurrent caller returns here and relies on waitForInit to wait for the running
        // attempt.
        if (!initRunning.compareAndSet(false, true)) {
            Logger.debug(TAG, "tryInitFaceApp : init process running");
            return;
        }

        // The first attempt always initializes; a retry records success directly when a_2.a()
        // returns true and initializes again otherwise.
        if (initStarted.compareAndSet(false, true)) {
            startInit();
        } else if (a_2.a()) {
            Logger.debug(TAG, "tryInitFaceApp : init isLoadSuccess!");
            setInitResult(true);
        } else {
            startInit();
        }
    }

    private void startInit() {
        runOnWorker(this::doInitSdk);
    }

    private void doInitSdk() {
        OptimizationRecognize.a_2 listener = new OptimizationRecognize.a_2() {

            @Override
            public void a(int i) {
                Logger.debug(TAG, "init success - " + i);
                setInitResult(true);
            }

            @Override
            public void b(int i) {
                Logger.debug(TAG, "init failed - " + i);
                setInitResult(false);
            }
        };

        Logger.debug(TAG, "tryInitFaceApp : start init");
        try {
            a_2.a(context, listener);
            a_2.a(202);
        } catch (Throwable th) {
            Logger.warn(TAG, "init error - " + th.getMessage());
            setInitResult(false);
        }
    }

    private boolean waitForInit() {
        if (initSuccess) {
            return true;
        }
        // Off the main thread the retry runs synchronously, so by the locked check below
        // initRunning may already be false and the result is returned without waiting.
        if (!initRunning.get()) {
            tryInitFaceApp();
        }
        synchronized (initLock) {
            // Rechecked under the same lock setInitResult takes, so a result recorded after the
            // check above is read here rather than waited for.
            if (!initRunning.get()) {
                return initSuccess;
            }

            try {
                int timeout = 2_000;
                Logger.warn(TAG, "wait for SDK init, timeout : " + (timeout / 1_000) + "s");
                // Returns on notifyAll or after 2000 ms; on timeout initSuccess is still false,
                // but the attempt keeps running and a later call can succeed.
                initLock.wait(2_000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return initSuccess;
        }
    }

    private void runOnWorker(Runnable runnable) {
        // The main thread hands init to the executor; any other thread runs it inline and is
        // blocked until the SDK call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            getExecutor().execute(runnable);
        }
    }

    private void setInitResult(boolean success) {
        // Updating both flags and notifying inside initLock keeps waitForInit from seeing
        // initRunning cleared without the matching initSuccess.
        synchronized (initLock) {
            initSuccess = success;
            initRunning.set(false);
            initLock.notifyAll();
        }
    }

    private Executor getExecutor() {
        // Double-checked creation on this instance's monitor; one worker thread runs queued init
        // attempts one after another.
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }
}
