/*
 * An AppCompat edit text that reads the customFont attribute of the CustomFont styleable from XML
 * and, when it holds a non-empty name, applies the typeface that TypeFaceProvider returns for that
 * name. Only the constructors that receive an AttributeSet look up a font, so a view built in code
 * with just a Context keeps the default typeface.
 */
package com.app.playdate.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;

import com.app.playdate.R;

public class EditTextCustom extends AppCompatEditText {
    private static final String TAG = EditTextCustom.class.getSimpleName();

    public EditTextCustom(Context context) {
        super(context);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    /**
     * Any exception while reading the attributes or loading the font is logged and swallowed, so
     * inflation still succeeds and the view keeps its default typeface.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
            String customFont = a.getString(R.styleable.CustomFont_customFont);
            // A missing attribute yields null and an empty value is skipped, so only a real name
            // ever reaches the provider.
            if (customFont != null) {
                if(customFont.length() > 0) {
                    Typeface tf = TypeFaceProvider.getTypeFace(context, customFont);
                    setTypeface(tf);
                }

            }
            a.recycle();
        } catch (Exception e) {
            Log.e(TAG, "setCustomFont Exception : "+e.toString());
        }

    }

}
