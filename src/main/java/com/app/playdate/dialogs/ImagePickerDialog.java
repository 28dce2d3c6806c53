/*
 * Asks the user to pick an image source, reports the choice to the hosting context as the string
 * "camera" or "gallery" through OnImagePickerListener, then dismisses. It is titleless with a
 * transparent background and ignores touches outside, so the user must choose an option or close
 * it another way, such as the back key.
 */
package com.app.playdate.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.app.playdate.R;
import com.app.playdate.utility.InputValidator;

public class ImagePickerDialog extends Dialog implements View.OnClickListener {

    private ProgressDialog pd;
    private static final String TAG = ImagePickerDialog.class.getSimpleName();
    private OnImagePickerListener mListener;
    LinearLayout textCamera, textGallery;
    InputValidator inputValidator;

    /**
     * Must implement OnImagePickerListener. It is cast on each click, and a failed cast is logged
     * by the catch below while the dialog stays open.
     */
    Context mcontext;

    public ImagePickerDialog(Context context) {
        super(context);
        this.mcontext = context;
        inputValidator = new InputValidator(mcontext);

    }


    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.textCamera:
                    mListener = (OnImagePickerListener) mcontext;
                    mListener.OnImagePicker("camera");
                    dismiss();


                    break;
                case R.id.textGallery:
                    mListener = (OnImagePickerListener) mcontext;
                    mListener.OnImagePicker("gallery");
                    dismiss();
                    break;

            }
        } catch (Exception e) {
            Log.e(TAG, "onClick Exception : ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_image_picker);
        init();
    }

    private void init() {


        textCamera = findViewById(R.id.textCamera);
        textGallery = findViewById(R.id.textGallery);
        textCamera.setOnClickListener(this);
        textGallery.setOnClickListener(this);

    }

    /**
     * The source is one of the two literals passed in onClick, so implementers compare it against
     * "camera" and "gallery".
     */
    public interface OnImagePickerListener {

        void OnImagePicker(String source);

    }


}
