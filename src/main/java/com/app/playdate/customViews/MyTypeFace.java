/*
 * Holds a context and lazily creates a Roboto typeface from the asset path stored in the
 * roboto_font string resource, caching it so later calls reuse the same instance.
 */
package com.app.playdate.customViews;

import android.content.Context;
import android.graphics.Typeface;

import com.app.playdate.R;

public class MyTypeFace {
    Context context;

    public MyTypeFace(Context context) {
        this.context = context;
    }

    private Typeface fontLatoRegular;
    private Typeface fontMontserratRegular;
    private Typeface fontRobotoRegular;
    private Typeface fontLatoLight;
    private Typeface fontLatoBold;
    private Typeface fontPistilliRoman;
    private Typeface fontRobotoMedium;



    public Typeface getFontRoboto() {
        // The typeface is created on the first request only, and each MyTypeFace instance keeps
        // its own cache.
        if (fontRobotoRegular == null){
            fontRobotoRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.roboto_font));
        }
        return fontRobotoRegular;
    }
}
