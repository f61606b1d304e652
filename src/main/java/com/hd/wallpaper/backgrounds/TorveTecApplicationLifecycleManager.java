/*
 * Keeps one process-wide observer of ProcessLifecycleOwner. onStop sets stopped and notifies
 * listeners. onStart reports an "app_start" event and queries the buy channel only after at least
 * one stop and once markSdkReady has been called, then passes the stopped flag to each listener.
 * stopped is never reset, so after the first stop every start counts as a return.
 */
package com.hd.wallpaper.backgrounds;

import android.app.Application;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder;

import java.util.ArrayList;

public class TorveTecApplicationLifecycleManager implements DefaultLifecycleObserver {

    private static volatile TorveTecApplicationLifecycleManager instance;

    public boolean stopped = false;

    private boolean sdkReady = false;

    private ArrayList<StateListener> listeners = new ArrayList<StateListener>();

    private TorveTecApplicationLifecycleManager(){}

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static TorveTecApplicationLifecycleManager getInstance() {
        if(instance == null) {
            synchronized(TorveTecApplicationLifecycleManager.class) {
                if(instance == null) {
                    instance = new TorveTecApplicationLifecycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * The application argument is not read; the observer is attached to the process-wide
     * lifecycle.
     */
    public void register(Application application) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * sdk已准备好
     */
    public void markSdkReady(){
        sdkReady=true;
    }
    @Override
    public void onStart(LifecycleOwner owner) {
      notifyStarted();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // stopped stays true from here on; nothing in this class clears it.
        stopped = true;
        notifyStopped();
    }

    private void notifyStarted() {
      // 从后台回到前台且sdk已准备好时上报启动
      if(stopped&&sdkReady){
          EventReporter.report(new EventBuilder(TorveTecApplication.getApplication(),"app_start")
                          .secondParam("2").build());
          BuyChannelProxy.queryOnlineBuyChannel(true);

      }

        for(StateListener listener : listeners) {
            // After any earlier stop, listeners receive true on every later start.
            listener.onStateChanged(stopped);
        }
    }


    private void notifyStopped() {
        for(StateListener listener : listeners) {
            listener.onStopped();
        }
    }
    public interface StateListener {
        void onStateChanged(boolean wasStopped);

        void onStopped();
    }
}
