/*
 * Builds one shared Retrofit instance on first use, with the base URL read from resources through
 * the Application, and hands that same instance to every caller.
 */
package com.garvetor.realsubscribers.apicalls;

import android.os.Handler;
import android.os.Looper;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.SingletonWrapper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

public class ApiClient {

    private static Retrofit retrofit = null;

    // Callbacks run on the main thread, where the callers show toasts and touch views
    public static Retrofit getClient() {
        // Lazy creation needs SingletonWrapper.onCreate to have run already, because the base URL
        // comes from the Application's resources.
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(SingletonWrapper.getInstance().getString(R.string.base_url))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
