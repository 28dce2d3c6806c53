/*
 * Caches typefaces loaded from app assets by asset path, so each font file is read once per
 * process and later calls for that path share the same Typeface object.
 */
package com.app.playdate.customViews;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypeFaceProvider {
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeFace(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
