/*
 * A lazily created singleton that owns one background worker thread and a handler on the main
 * thread. add queues a request, and the worker runs the queued requests one at a time in the order
 * they were submitted. Each outcome, a reply body or an exception, is posted back, so callback
 * methods always run on the main thread.
 */
package com.dropbox.mfsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.a.a.f.e;
import com.a.a.m;
import com.dropbox.mfsdk.callback.TextResponseCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests one after another off the main thread and delivers each reply to its callback on
 * the main thread.
 */
public class HttpDispatcher {
    private static HttpDispatcher instance;
    /**
     * Because there is a single thread, one slow request delays every request queued after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpDispatcher getInstance() {
        if (instance == null) {
            instance = new HttpDispatcher();
        }
        return instance;
    }

    public void add(int what, final e<String> request, final TextResponseCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = m.a(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (final Exception ex) {
                    // Any exception from the call, including a failed connection, is passed to
                    // onError rather than stopping the worker.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex);
                        }
                    });
                }
            }
        });
    }
}
