/*
 * Takes an email address and posts it to the "ForgotPassword" service. The send button runs the
 * validator on the field; callApiForgotPassword then sends the request, and onResponse shows the
 * server's message, closing the screen only when the status is "1". Requests still pending are
 * cancelled in onDestroy, and a touch outside a focused text field hides the keyboard.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.SignUpRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.app.playdate.utility.InputValidator;

// Forgot password
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    private TextView tvToolbarTitleProfile;
    private ImageView img_back_arr;
    private WebserviceWrapper webserviceWrapper;
    private AlertDialog customProgressDialog;
    private InputValidator inputValidator;
    private Context mContext;
    EditText email_forgot_email;
    TextView text_send_forgot_pass;
    private String TAG = ForgotPasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        mContext = this;
        // setUpControls must find the views before initGlobal sets the toolbar title and the
        // back-arrow listener on them.
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = findViewById(R.id.img_back_arr);
        text_send_forgot_pass = findViewById(R.id.text_send_forgot_pass);
        email_forgot_email = findViewById(R.id.email_forgot_email);

        text_send_forgot_pass.setOnClickListener(this);
    }

    private void initGlobal() {
        tvToolbarTitleProfile.setText(getResources().getString(R.string.forgot_pass_title));
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        inputValidator = new InputValidator(this);
        webserviceWrapper = new WebserviceWrapper(this, this);
        customProgressDialog = new CustomProgressDialog.Builder()
                .setContext(this)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_arr:
                finish();
                break;

            // A request is sent only when isInputValid passes; otherwise nothing is posted and no
            // dialog appears.
            case R.id.text_send_forgot_pass:
                if (isInputValid()) {
                    callApiForgotPassword(email_forgot_email.getText().toString());
                }
                break;
        }
    }

    private boolean isInputValid() {
        // Delegates the whole check to InputValidator.validateEmail on the email field.
        return inputValidator.validateEmail(email_forgot_email);
    }

    @Override
    public void onResponse(String serviceType, Object response) {
        customProgressDialog.cancel();

        switch (serviceType) {
            case "ForgotPassword":
                // A null response does nothing more, since the dialog was already cancelled.
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(mContext, responseHandler.getMessage(),
                                Toast.LENGTH_LONG).show();
                        // Closes the screen only on status "1"; any other status leaves the email
                        // in place so it can be sent again.
                        finish();
                    } else {
                        Toast.makeText(mContext, responseHandler.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String serviceType, Exception error, String errorMessage) {
        // Any failure only cancels the dialog and shows the exception message.
        customProgressDialog.cancel();
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void callApiForgotPassword(String emailId) {
        if (Utility.isConnected(this)) {
            // Uses the fixed access name and the "tempToken" preference rather than the accessKey,
            // userId and secretKey preferences that FindMembersActivity sends.
            SignUpRequest signUpRequest = new SignUpRequest(Global.ACCESS_USERNAME);
            signUpRequest.setSecretKey(PrefData.getStringPrefs(this, "tempToken"));
            signUpRequest.setEmail_id(emailId);
            // The dialog is shown only after the online check, so the offline path never leaves it
            // open.
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("ForgotPassword", Request.Method.POST,
                    signUpRequest, ResponseHandler.class, getClass().getName(),
                    null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    /**
     * Calls ancestor
     *
     * @see android.app.Activity#dispatchTouchEvent(MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            View v = getCurrentFocus();
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (v instanceof EditText) {
                    if (!v
                            .getClass()
                            .getName()
                            .startsWith("android.webkit.")) {
                        int scrcoords[] = new int[2];
                        v.getLocationOnScreen(scrcoords);
                        // Maps raw screen coordinates into the parent's space: a view at screen y
                        // 300 with top 40 turns a raw y of 320 into 60, which lies inside the
                        // bounds, so the keyboard stays open.
                        float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                        float y = ev.getRawY() + v.getTop() - scrcoords[1];

                        if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
                                || y > v.getBottom()) {
                            ((InputMethodManager) ForgotPasswordActivity.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            (ForgotPasswordActivity.this
                                                    .getWindow().getDecorView()
                                                    .getApplicationWindowToken()),
                                            0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }
}
