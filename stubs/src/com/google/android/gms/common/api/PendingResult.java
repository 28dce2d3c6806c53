// Stand-in for a Play services pending result: a ready result, or work run on a background thread; the callback gets
// the result on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R extends Result> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    public PendingResult(R result) {
        this.result = result;
    }

    public PendingResult(final Callable<R> work) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final R r = work.call();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            result = r;
                            deliver();
                        }
                    });
                } catch (Exception e) {
                    // Failing work only prints its trace here, so the callback never runs.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        if (result != null && callback != null) {
            ResultCallback<? super R> c = callback;
            callback = null;
            c.onResult(result);
        }
    }
}
