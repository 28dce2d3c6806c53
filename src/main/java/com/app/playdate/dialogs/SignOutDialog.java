/*
 * Asks the user to confirm signing out. The close and No controls only dismiss the dialog. Yes
 * casts the constructor's Context to OnSignOutListener, calls OnSignOut and then dismisses.
 * onCreate must set the layout before init looks up the views and registers this dialog as their
 * click listener.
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

public class SignOutDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = ForgotPasswordDialog.class.getSimpleName();
    Context mcontext;
    InputValidator inputValidator;
    TextView textYes, textNo;
    ImageView closebtn;
    private ProgressDialog pd;
    private OnSignOutListener mListener;
    LinearLayout linear_send;

    public SignOutDialog(Context context) {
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
                    // The listener is resolved from the Context on each tap, so the host must
                    // implement OnSignOutListener; otherwise the ClassCastException is caught and
                    // logged, and the dialog stays open.
                    mListener = (OnSignOutListener) mcontext;
                    // The sign-out work itself belongs to the host, and this dialog only signals
                    // the confirmation.
                    mListener.OnSignOut();
                    dismiss();
                    break;
                case R.id.textNo:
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
        setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_sign_out);

        init();
    }

    /**
     * All four views must exist in dialog_sign_out; a missing id yields null, and
     * setOnClickListener on it throws out of onCreate because init runs outside any try.
     */
    private void init() {
        linear_send = findViewById(R.id.linear_send);
        textYes = findViewById(R.id.textYes);
        textNo = findViewById(R.id.textNo);
        closebtn = findViewById(R.id.closebtn);

        linear_send.setOnClickListener(this);
        closebtn.setOnClickListener(this);
        textYes.setOnClickListener(this);
        textNo.setOnClickListener(this);

    }

    /**
     * The hosting Context implements this interface to perform the sign-out once the user confirms
     * with Yes.
     */
    public interface OnSignOutListener {

        void OnSignOut();
    }



}
