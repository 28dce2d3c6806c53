/*
 * Validates six fields, then builds a UserSignUp request with the stored "tempToken" as secret key
 * and the stored latitude and longitude, and queues it under this class's tag. On success,
 * onResponse stores the returned token, user, user id and an encrypted access key, then shows a
 * terms dialog that cannot be cancelled. Only that dialog's Continue button sets "isLoggedIn" and
 * opens HostActivity. A failed status shows the server's message and keeps the form. The date of
 * birth comes only from the date picker, which limits it to between a fixed earliest date and
 * eighteen years before today.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.socket.AES_Helper;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.HelperMethod;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.SignUpRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Email sign-up: sends UserSignUp with the stored position, saves the user as UserLogin does, then
 * opens HostActivity through the terms dialog.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    /**
     * Tagged with this class name so that onDestroy can cancel its pending requests.
     */
    private WebserviceWrapper webserviceWrapper;
    private InputValidator inputValidator;
    /**
     * Shown just before the request is sent and closed by either response callback.
     */
    private AlertDialog customProgressDialog;
    private DatePickerDialog datePickerDialog;
    private Context mContext;

    EditText edit_fname, edit_lname, edit_uname, edit_email, edit_password, edit_dob_signup;
    RadioButton radio_female;
    TextView text_signup;
    ImageView img_back_arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mContext = this;
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        edit_fname = findViewById(R.id.edit_fname_signup);
        edit_lname = findViewById(R.id.edit_lname_signup);
        edit_uname = findViewById(R.id.edit_uname_signup);
        edit_email = findViewById(R.id.edit_email_signup);
        edit_password = findViewById(R.id.edit_password_signup);
        edit_dob_signup = findViewById(R.id.edit_dob_signup);
        radio_female = findViewById(R.id.radio_female_signup);
        text_signup = findViewById(R.id.text_signup);
        img_back_arr = findViewById(R.id.img_back_arr);

        text_signup.setOnClickListener(this);
        // Tapping the date field opens the picker through onClick.
        edit_dob_signup.setOnClickListener(this);
        img_back_arr.setOnClickListener(this);
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(this, this);
        inputValidator = new InputValidator(this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(this).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    private boolean isInputValid() {
        // & so every field shows its error at once.
        return inputValidator.validateStringPresence(edit_fname) & inputValidator.validateStringPresence(edit_lname)
                & inputValidator.validateUsername(edit_uname) & inputValidator.validateEmail(edit_email)
                & inputValidator.validatePasswordLength(edit_password) & inputValidator.validateStringPresence(edit_dob_signup);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_signup:
                if (isInputValid()) {
                    // The wrapper is passed in as an argument, and the method uses only that
                    // argument.
                    callApiSignUp(webserviceWrapper);
                }
                break;
            case R.id.edit_dob_signup:
                // Hides the soft keyboard before the picker opens.
                HelperMethod.hideKeyboard(this);
                showDatePicker();
                break;
            case R.id.img_back_arr:
                // LoginActivity finished when it opened this screen.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so day 5 of the third month in year Y is written
                // "5-3-Y", with no zero padding.
                edit_dob_signup.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Earliest selectable birth date.
        Calendar min = new GregorianCalendar(1940, Calendar.JANUARY, 1);
        datePickerDialog.getDatePicker().setMinDate(min.getTimeInMillis());
        // Users must be at least 18 years old
        Calendar max = new GregorianCalendar();
        // Counted back from now: a picker opened on a given day of year Y allows, at the latest,
        // the same day of year Y minus 18.
        max.add(Calendar.YEAR, -18);
        datePickerDialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        datePickerDialog.show();
    }

    private void callApiSignUp(WebserviceWrapper webserviceWrapper) {
        if (Utility.isConnected(this)) {
            SignUpRequest signUpRequest = new SignUpRequest(Global.ACCESS_USERNAME);
            // Before login the secret key is the stored "tempToken"; after a successful sign-up it
            // is replaced by the server's user token.
            signUpRequest.setSecretKey(PrefData.getStringPrefs(this, "tempToken"));
            signUpRequest.setFirstName(edit_fname.getText().toString().trim());
            signUpRequest.setLastName(edit_lname.getText().toString().trim());
            signUpRequest.setUserName(edit_uname.getText().toString().trim());
            signUpRequest.setEmail_id(edit_email.getText().toString().trim());
            signUpRequest.setPassword(edit_password.getText().toString());
            // Gender is "1" only when the female button is checked; otherwise "0" is sent.
            signUpRequest.setGender(radio_female.isChecked() ? "1" : "0");  //male=0, female=1
            signUpRequest.setDob(edit_dob_signup.getText().toString());
            signUpRequest.setLatitude(PrefData.getStringPrefs(this, "latitude"));
            signUpRequest.setLongitude(PrefData.getStringPrefs(this, "longitude"));
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // Falls back to "1" when no FCM token is available yet, so the field is never null.
            signUpRequest.setDevice_token(fcmToken != null ? fcmToken : "1");
            signUpRequest.setDevice_type(Global.DEVICE_TYPE);
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("UserSignUp", Request.Method.POST, signUpRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    @Override
    public void onResponse(String request, Object response) {
        customProgressDialog.cancel();
        switch (request) {
            case "UserSignUp":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // A success status with no returned user leaves the screen open and shows
                        // no message.
                        if (responseHandler.getObjuser() != null && responseHandler.getObjuser().size() > 0) {
                            // These prefs are the credentials that other screens read to build
                            // their requests.
                            PrefData.setStringPrefs(this, "secretKey", responseHandler.getUserToken());
                            PrefData.setObjectPreference(this, "user", responseHandler.getObjuser().get(0));
                            PrefData.setStringPrefs(this, "userId", String.valueOf(responseHandler.getObjuser().get(0).getId()));
                            // The access key is the user's guid encrypted by AES_Helper with the
                            // stored "globalPassword".
                            PrefData.setStringPrefs(this, "accessKey", AES_Helper.encrypt(responseHandler.getObjuser().get(0).getGuid(), PrefData.getStringPrefs(this, "globalPassword")));
                            // isLoggedIn is set on Continue.
                            showTermsDialog();
                        }
                    } else {
                        // On a failed status the server's message is shown and the form keeps its
                        // input.
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String request, Exception e, String error) {
        customProgressDialog.cancel();
        // Shows the exception text and keeps the form as it was.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showTermsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_dialog_terms_policy);
        // Not cancelable, so Continue is the only way to close it; a back press does nothing.
        dialog.setCancelable(false);
        TextView txt_terms = dialog.findViewById(R.id.txt_terms);
        TextView txt_continue = dialog.findViewById(R.id.txt_continue);
        SpannableString ss = new SpannableString(txt_terms.getText().toString());

        // Each span covers the first occurrence of its phrase in the dialog's layout text, so the
        // layout must contain these exact strings.
        int term_start = ss.toString().indexOf("terms of services");
        // The terms link passes flag 2 and the privacy link passes flag 1.
        ss.setSpan(new myClickableSpan(2), term_start, term_start + "terms of services".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacy_start = ss.toString().indexOf("privacy policy");
        ss.setSpan(new myClickableSpan(1), privacy_start, privacy_start + "privacy policy".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt_terms.setText(ss);
        // Without LinkMovementMethod the spans are drawn, but taps do not reach them.
        txt_terms.setMovementMethod(LinkMovementMethod.getInstance());

        txt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The user is marked logged in only now, after the terms are accepted.
                PrefData.setBooleanPrefs(SignUpActivity.this, "isLoggedIn", true);
                Intent i = new Intent(SignUpActivity.this, HostActivity.class);
                // This flag is the string "2", unlike the int flags sent to
                // WebViewPrivacyActivity.
                i.putExtra("flag", "2");
                startActivity(i);
                // finish removes the sign-up screen, so Back from HostActivity does not return
                // here.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Opens WebViewPrivacyActivity with its own flag: 1 privacy policy, 2 terms.
     */
    class myClickableSpan extends ClickableSpan {
        /**
         * Passed unchanged as the "flag" extra.
         */
        int flag;

        myClickableSpan(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(SignUpActivity.this, WebViewPrivacyActivity.class);
            intent.putExtra("flag", flag);
            startActivity(intent);
        }
    }
}
