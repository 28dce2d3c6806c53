/*
 * Small view helpers: hiding the soft keyboard through Utility, and giving a view a filled
 * background with rounded corners.
 */
package com.app.playdate.utility;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class HelperMethod {

    public static void hideKeyboard(Activity activity) {
        Utility.hideKeyboard(activity);
    }

    public static void setCornerRadius(View view, int color) {
        GradientDrawable shape = new GradientDrawable();
        // The radius is 16 dp converted to pixels, so at density 2.0 it is 32 px.
        shape.setCornerRadius(16 * view.getResources().getDisplayMetrics().density);
        shape.setColor(color);
        view.setBackground(shape);
    }
}
