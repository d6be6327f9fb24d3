package com.prirovik.zenutilis;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its callback weakly, so pending messages do not keep a finished
 * screen or recorder alive. Messages that arrive after the callback is gone are dropped.
 */
public class WeakHandler<T extends WeakHandler.Callback> extends Handler {

    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> callback;

    public WeakHandler(T callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
