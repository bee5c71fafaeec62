package com.example.whtsainsatafacebbokdownloder.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Using reflection to override default typeface
     * @param context to work with assets
     * @param defaultFontNameToOverride for example "monospace"
     * @param customFontFileNameInAssets file name of the font from assets
     */
    public static void replaceSystemFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        // The asset name must name a font file present in the app's assets.
        Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

        setTypefaceField(defaultFontNameToOverride, customFontTypeface);
    }

    private static void setTypefaceField(String fieldName, Typeface typeface) {
        try {
            // The name must match a static field declared on Typeface itself. If no such field
            // exists, the error is only logged and the default stays unchanged.
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The target is null because the field is static. This swaps the typeface for the
            // whole process, not for one view.
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
