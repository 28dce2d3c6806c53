/*
 * Lets a signed-in user change their password. The update button runs local checks on the old, new
 * and confirm fields. When they pass, it posts the old and new passwords as a "ChangePassword"
 * request with the stored access key, secret key and user id. onResponse closes the progress
 * dialog, shows the server message and closes the screen only on success. A touch outside the
 * focused field hides the keyboard.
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
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.ChangePasswordRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.app.playdate.utility.InputValidator;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {
    private TextView tvToolbarTitleProfile;
    private ImageView img_back_arr;
    private InputValidator inputValidator;
    private String TAG = ChangePasswordActivity.class.getSimpleName();
    private Context mContext;
    private AlertDialog customProgressDialog;
    private WebserviceWrapper webserviceWrapper;
    EditText old_pass,new_pass,confirm_pass;
    private  TextView text_update_change_pass;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mContext = this;
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr =  findViewById(R.id.img_back_arr);

        old_pass =  findViewById(R.id.old_pass);
        new_pass =  findViewById(R.id.new_pass);
        confirm_pass =  findViewById(R.id.confirm_pass);
        text_update_change_pass = findViewById(R.id.text_update_change_pass);
        // The three fields get click listeners, but onClick handles only the back arrow and the
        // update button, so taps on the fields do nothing extra.
        old_pass.setOnClickListener(this);
        new_pass.setOnClickListener(this);
        confirm_pass.setOnClickListener(this);
        text_update_change_pass.setOnClickListener(this);
    }
    private void initGlobal() {
        tvToolbarTitleProfile.setText(getResources().getString(R.string.change_pass));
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
        // The cancelled request never answers, so the dialog is closed here.
        customProgressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arr:
                finish();
                break;
            case R.id.text_update_change_pass:
             if(isPasswordChangeValid())
                callApiChangePassword();
                break;
        }
    }

    private void callApiChangePassword() {
        if (Utility.isConnected(this)) {

            // The access key, secret key and user id come from stored preferences; the confirm
            // field is only checked locally and is never sent.
            ChangePasswordRequest request = new ChangePasswordRequest(PrefData.getStringPrefs(this,"accessKey"));
            request.setSecret_key(PrefData.getStringPrefs(this,"secretKey"));
            request.setUser_id(PrefData.getStringPrefs(this,"userId"));
            request.setNew_password(new_pass.getText().toString());
            request.setOld_password(old_pass.getText().toString());

            // The dialog is shown only when a request is queued, and is closed in onResponse,
            // onErrorResponse or onDestroy.
            customProgressDialog.show();

            webserviceWrapper.addOrCallRequest("ChangePassword", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    private boolean isPasswordChangeValid() {
        // Operator precedence groups this as isInputValid() && (old present & confirm matches &
        // validateNewPassword) && length check. If any field is empty, the rest is skipped;
        // otherwise all three middle checks run, and the length check runs only if they all pass.
        // For example, filled fields with a mismatched confirm make the middle group false and
        // skip the length check.
        return (isInputValid() && inputValidator.validateStringPresence(old_pass)
                & inputValidator.validateConfirmPasswordMatch(new_pass, confirm_pass) &
                inputValidator.validateNewPassword(old_pass,new_pass)
                && isInputValidPasswordLength());
    }

    private boolean isInputValid() {
        // The single & runs the presence check on all three fields even after one is found empty.
        return (inputValidator.validateStringPresence(old_pass)
                & inputValidator.validateStringPresence(new_pass)
                & inputValidator.validateStringPresence(confirm_pass));
    }

    private boolean  isInputValidPasswordLength() {
        // Only the new password's length is checked; the confirm field has already been required
        // to match it.
        return inputValidator.validatePasswordLength(new_pass);
    }

    @Override
    public void onResponse(String request, Object response) {
        customProgressDialog.cancel();
        switch (request) {
            case "ChangePassword":
                if (response != null) {

                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // On success the message is shown and the screen closes; on failure the
                        // message is shown but the fields stay filled for another try.
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else{
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String request, Exception e, String error) {
        // Errors also close the dialog before the exception's message is shown.
        customProgressDialog.cancel();

        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            View view = getCurrentFocus();
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (view instanceof EditText
                        && !view.getClass().getName().startsWith("android.webkit.")) {
                    int scrcoords[] = new int[2];
                    view.getLocationOnScreen(scrcoords);
                    // Maps the raw screen point into the field's parent coordinates by removing
                    // the field's screen offset and adding its left and top, so it can be compared
                    // with the field's bounds.
                    float x = event.getRawX() + view.getLeft() - scrcoords[0];
                    float y = event.getRawY() + view.getTop() - scrcoords[1];

                    if (x < view.getLeft() || x > view.getRight() || y < view.getTop()
                            || y > view.getBottom())
                        ((InputMethodManager) this
                                .getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                (this.getWindow().getDecorView().getApplicationWindowToken()),
                                0);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged, and the touch is still dispatched below.
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }
}
