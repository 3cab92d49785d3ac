/*
 * Loads fonts/<name>.otf assets as Typefaces, caching one per name for the whole process.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontUtils {
    private static final Hashtable<String, Typeface> sCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String name) {
        // Checking and inserting under one lock means concurrent callers create each typeface only
        // once.
        synchronized (sCache) {
            if (!sCache.containsKey(name)) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.otf", name));
                sCache.put(name, typeface);
            }
            return sCache.get(name);
        }
    }
}
