package com.minotro.messenger2;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the singletons that have no other context at hand.
 */
public class MessengerApp extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
