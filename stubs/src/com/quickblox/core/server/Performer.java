// Stand-in for the QuickBlox Android SDK 3.x Performer: a request that runs on a worker thread (performAsync,
// callback on the main thread) or on the calling thread (perform).
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Performer<T> {
    public interface Call<T> {
        T run() throws QBResponseException;
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "quickblox-request");
        t.setDaemon(true);
        return t;
    });

    private final Call<T> call;

    public Performer(Call<T> call) {
        this.call = call;
    }

    public T perform() throws QBResponseException {
        return call.run();
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        EXECUTOR.execute(() -> {
            T result = null;
            QBResponseException error = null;
            try {
                result = call.run();
            } catch (QBResponseException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new QBResponseException(0, String.valueOf(e));
            }
            if (callback == null) return;
            final T r = result;
            final QBResponseException err = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (err != null) callback.onError(err);
                else callback.onSuccess(r, new Bundle());
            });
        });
    }
}
