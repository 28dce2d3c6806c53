/*
 * A plain TextView with the same customFont handling as EditTextCustom: a non-empty value is
 * passed to TypeFaceProvider and the returned typeface is set. The constructor without an
 * AttributeSet skips the font lookup.
 */
package com.app.playdate.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.playdate.R;

public class TextViewCustom extends TextView {

    private static final String TAG = TextViewCustom.class.getSimpleName();

    public TextViewCustom(Context context) {
        super(context);
    }



    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    /**
     * Unlike the edit text version, nothing is caught here, so a failure while loading the font
     * propagates out of the constructor during inflation.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String customFont = a.getString(R.styleable.CustomFont_customFont);
        if (customFont != null) {
            if (customFont.length() > 0) {
                Typeface tf = TypeFaceProvider.getTypeFace(context, customFont);
                setTypeface(tf);
            }

        }
        a.recycle();
    }
}
