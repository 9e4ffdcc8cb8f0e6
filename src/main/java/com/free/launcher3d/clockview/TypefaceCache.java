/*
 * Process-wide lookup from a string key to a Typeface, reached through a lazily created singleton
 * and emptied on dispose.
 */
package com.free.launcher3d.clockview;

import android.graphics.Typeface;

import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache implements Disposable {

    public static TypefaceCache instance;
    final Map<String, Typeface> typefaces = new HashMap<>();

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    /**
     * Returns the stored Typeface for the key, or null when none is stored.
     */
    public Typeface getTypeface(String host) {
        if (typefaces.containsKey(host)) {
            return typefaces.get(host);
        }
        return null;
    }

    @Override
    public void dispose() {
        typefaces.clear();
    }
}
