/*
 * Collects an email address in a titleless dialog and, on send, hands it to the hosting context
 * through OnSendForgotPasswordListener before dismissing. InputValidator checks the email first,
 * so an invalid entry keeps the dialog open. The close button just dismisses, and touches outside
 * are ignored.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.playdate.R;
import com.app.playdate.utility.InputValidator;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {

    private ProgressDialog pd;
    private static final String TAG = ForgotPasswordDialog.class.getSimpleName();
    private OnSendForgotPasswordListener mListener;
    LinearLayout linear_send;
    ImageView closebtn;
    EditText edit_email_forgot_pass;
    InputValidator inputValidator;

    /**
     * Must implement OnSendForgotPasswordListener. The cast happens on each valid send, not at
     * construction.
     */
    Context mcontext;

    public ForgotPasswordDialog(Context context) {
        super(context);
        this.mcontext = context;
        inputValidator=new InputValidator(mcontext);

    }


    @Override
    public void onClick(View view) {
        // A context that is not a listener throws ClassCastException inside this block; it is
        // logged and the dialog stays open.
        try {
            switch (view.getId()) {
                case R.id.linear_send: {
                    // On invalid input the dialog stays open and nothing is sent.
                    if(isInputValid()){
                        mListener = (OnSendForgotPasswordListener) mcontext;
                        mListener.OnSendForgotPassword(edit_email_forgot_pass.getText().toString());
                        dismiss();
                    }
                    break;
                }

                case R.id.closebtn: {

                    dismiss();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick Exception : ", e);
        }
    }

    private boolean isInputValid() {
        if (!inputValidator.validateEmail(edit_email_forgot_pass)) {

            return false;
        } else

            return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Outside touches are ignored, so an outside touch cannot discard a half-typed address.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_forgot_password);
        init();
    }

    private void init() {

        linear_send=findViewById(R.id.linear_send);
        edit_email_forgot_pass=findViewById(R.id.edit_email_forgot_pass);
        closebtn=findViewById(R.id.closebtn);
        linear_send.setOnClickListener(this);
        closebtn.setOnClickListener(this);
    }

    /**
     * Receives the raw text of the email field after it has passed validateEmail.
     */
    public  interface OnSendForgotPasswordListener {

        void OnSendForgotPassword(String text);

    }


}
