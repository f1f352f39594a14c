/*
 * Keeps the running Application in a static field, set in onCreate, so static helpers can reach
 * resources and preferences without being handed a Context.
 */
package com.garvetor.realsubscribers;

import android.app.Application;

/**
 * The Application; gives the running instance to code that has no Context.
 */
public class SingletonWrapper extends Application {

    private static SingletonWrapper instance;

    public static SingletonWrapper getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
