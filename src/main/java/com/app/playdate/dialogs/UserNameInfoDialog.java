/*
 * Displays an informational dialog about the user name with close and Yes controls, and both
 * simply dismiss it. onClick sends no callback to the host; it handles the two ids by calling
 * dismiss. onCreate sets a title-less, transparent window and the dialog_user_name layout before
 * init binds the views.
 */
package com.app.playdate.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.utility.InputValidator;

public class UserNameInfoDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = ForgotPasswordDialog.class.getSimpleName();
    Context mcontext;
    InputValidator inputValidator;
    TextView textYes, textNo;
    ImageView closebtn;
    private ProgressDialog pd;
    private OnSignOutListener mListener;
    LinearLayout linear_send;

    public UserNameInfoDialog(Context context) {
        super(context);
        this.mcontext = context;
        inputValidator = new InputValidator(mcontext);
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.closebtn:
                    dismiss();
                    break;
                case R.id.textYes:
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
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside the dialog also dismisses it, which gives a third way to close it
        // besides the two buttons.
        setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_user_name);

        init();
    }

    /**
     * Each looked-up view must exist in dialog_user_name, because a null from findViewById makes
     * setOnClickListener throw out of onCreate.
     */
    private void init() {
        linear_send = findViewById(R.id.linear_send);
        textYes = findViewById(R.id.textYes);
        closebtn = findViewById(R.id.closebtn);

        linear_send.setOnClickListener(this);
        closebtn.setOnClickListener(this);
        textYes.setOnClickListener(this);

    }

    public interface OnSignOutListener {

        void OnSignOut();
    }



}
