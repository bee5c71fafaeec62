/*
 * Thin wrapper over one SharedPreferences file for reading and writing strings. getInstance lazily
 * creates a shared instance on the private "photo_frame_pref" file from the first context it
 * receives, and later calls ignore their context. putString commits synchronously and always
 * returns 0.
 */
package com.example.whtsainsatafacebbokdownloder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    static PrefsHelper instance;
    private SharedPreferences preferences;

    public PrefsHelper(Context context, String preferenceFileName, int mode){
        preferences = context.getSharedPreferences(preferenceFileName, mode);
    }

    public static  PrefsHelper getInstance(Context context){
        if(instance == null){
            instance = new PrefsHelper(context,"photo_frame_pref", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public String getString(String key, String defaultValue){
        return preferences.getString(key, defaultValue);
    }


    public int putString(String key, String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
        return 0;
    }
}
