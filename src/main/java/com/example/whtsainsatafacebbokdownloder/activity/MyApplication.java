/*
 * Application subclass that keeps a static handle to itself for getContext and a weak reference to
 * the activity last passed to setCurrentActivity. At startup it has TypefaceUtil replace four
 * system font families with one bundled font.
 */
package com.example.whtsainsatafacebbokdownloder.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.example.whtsainsatafacebbokdownloder.util.TypefaceUtil;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * Weak, so it doesn't keep a finished activity in memory; getCurrentActivity returns null once
     * it is collected or if none was set.
     */
    private static WeakReference<Activity> currentActivityRef;

    public static Context getContext() {
        // instance is set only in onCreate, so calling this earlier throws a NullPointerException.
        return instance.getApplicationContext();
    }

    public static void setCurrentActivity(Activity currentActivity) {
        currentActivityRef = new WeakReference<>(currentActivity);
    }

    public static Activity getCurrentActivity() {
        if (currentActivityRef != null && currentActivityRef.get() != null) {
            return currentActivityRef.get();
        }
        return null;
    }

    private void initFonts() {
        TypefaceUtil.replaceSystemFont(this, "DEFAULT", "fonts/Metropolis-Regular_0.otf");
        TypefaceUtil.replaceSystemFont(this, "MONOSPACE", "fonts/Metropolis-Regular_0.otf");
        TypefaceUtil.replaceSystemFont(this, "SERIF", "fonts/Metropolis-Regular_0.otf");
        TypefaceUtil.replaceSystemFont(this, "SANS_SERIF", "fonts/Metropolis-Regular_0.otf");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initFonts();
    }
}
