/*
 * Collects a username and date of birth after a Facebook sign-in, sends them to the server and
 * moves the user on to HostActivity. A tap on the submit text validates both fields and queues an
 * "updateUserName" POST through WebserviceWrapper. The reply comes back through onResponse, which
 * stores the returned user, the user id and an encrypted access key in PrefData. The "is_new_user"
 * extra read in onCreate decides whether a non-cancelable terms dialog must be accepted before the
 * logged-in flag is set and HostActivity opens. Requests carry the class name as their tag so
 * onDestroy can cancel them.
 */
package com.app.playdate.activity;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.dialogs.UserNameInfoDialog;
import com.app.playdate.socket.AES_Helper;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.HelperMethod;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.SignUpRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.app.playdate.utility.InputValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AfterFacebookLoginActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    private static final String TAG = AfterFacebookLoginActivity.class.getSimpleName();
    private TextView text_login_signup;
    private InputValidator inputValidator;
    private DatePickerDialog datePickerDialog;
    private WebserviceWrapper webserviceWrapper;
    private Context mContext;
    private String date_time;

    EditText edit_uname,edit_dob_signup;
    ImageView img_info_username;
    /**
     * Stays "0" unless the launching intent carries an "is_new_user" extra; only "1", compared
     * ignoring case, sends the user through the terms dialog.
     */
    String is_new_user = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_fb);

        mContext = this;

        if(getIntent().hasExtra("is_new_user"))
        is_new_user = getIntent().getStringExtra("is_new_user");
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        text_login_signup = findViewById(R.id.text_login_signup_a);
        edit_dob_signup = findViewById(R.id.edit_dob_signup_a);
        edit_uname = findViewById(R.id.edit_uname_a);
        img_info_username = findViewById(R.id.img_info_username);

        text_login_signup.setOnClickListener(this);
        edit_dob_signup.setOnClickListener(this);
        img_info_username.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(this, this);
        inputValidator = new InputValidator(this);
    }

    private boolean isInputValid() {
        // The single & runs both validators even when the username fails, so the date field is
        // checked on every submit as well.
        return (inputValidator.validateUsername(edit_uname)
                & inputValidator.validateStringPresence(edit_dob_signup));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_login_signup_a:
                if (isInputValid()) {
                    callApiSaveUserName(webserviceWrapper);
                }
                break;
            case R.id.edit_dob_signup_a:
                HelperMethod.hideKeyboard(this);
                setUpDatePicker();
                break;
            case R.id.img_info_username:
                new UserNameInfoDialog(this).show();
                break;
        }
    }

    private void setUpDatePicker() {
        // The lower bound is parsed from fixed text; if parsing failed, myDate stays null and
        // showDatePicker sets no minimum date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date myDate = null;
        try {
            myDate = sdf.parse("01-01-1940");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        showDatePicker(AfterFacebookLoginActivity.this, myDate);
    }

    private void showDatePicker(Context context, Date date) {
        Calendar cal = Calendar.getInstance();
        // The dialog opens on today's year, month and day, but the max date set below limits the
        // selectable range to dates at least 18 years back.
        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1, and nothing is zero-padded: dayOfMonth
                // 5 with monthOfYear 2 gives "5-3-" followed by the year, and this text is what
                // gets sent as the dob.
                date_time = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                edit_dob_signup.setText(date_time);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        if (date != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date);
            datePickerDialog.getDatePicker().setMinDate(cal1.getTimeInMillis());
        }
        // Users must be at least 18 years old
        Calendar calendar = new GregorianCalendar();
        // Subtracting 18 from the year of today's calendar makes the newest selectable birth date
        // the same day 18 years earlier, so in year Y the latest pick falls in year Y-18.
        calendar.add(Calendar.YEAR, -18);
        long maxDate = calendar.getTimeInMillis();
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.show();
    }

    private void callApiSaveUserName(WebserviceWrapper webserviceWrapper) {
        if (Utility.isConnected(this)) {

            // The secret key comes from the "tempToken" preference rather than "secretKey", and
            // the key "updateUserName" must match the case handled in onResponse.
            SignUpRequest request = new SignUpRequest(Global.ACCESS_USERNAME);
            request.setSecretKey(PrefData.getStringPrefs(this, "tempToken"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            request.setUserName(edit_uname.getText().toString());
            request.setDob(edit_dob_signup.getText().toString());

            // Tagging with the class name lets onDestroy cancel this request if the screen closes
            // first.
            webserviceWrapper.addOrCallRequest("updateUserName", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    @Override
    public void onResponse(String request, Object response) {
        switch (request) {
            case "updateUserName":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    // A status of "1", ignoring case, means success; success with a null or empty
                    // user list does nothing and leaves the user on this screen.
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        if (responseHandler.getObjuser() != null && responseHandler.getObjuser().size() > 0) {
                            setUpUserData(responseHandler);
                        }
                    } else {
                        // Any other status shows the server's message and keeps the form open for
                        // another attempt.
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private void setUpUserData(ResponseHandler responseHandler) {
        // Only the first user in the list is stored; its guid is encrypted with the stored
        // "globalPassword" to form the "accessKey" preference that other screens read back.
        PrefData.setObjectPreference(this, "user", responseHandler.getObjuser().get(0));
        PrefData.setStringPrefs(this, "userId",String.valueOf(responseHandler.getObjuser().get(0).getId()));
        PrefData.setStringPrefs(this, "accessKey", AES_Helper.encrypt(responseHandler.getObjuser().get(0).getGuid(), PrefData.getStringPrefs(this,"globalPassword")));

        // New users are not marked logged in here; that happens only when they press continue in
        // the terms dialog.
        if(is_new_user.equalsIgnoreCase("1"))
            showTermsDialog();
        else{
            PrefData.setBooleanPrefs(this, "isLoggedIn", true);
            Intent i = new Intent(this, HostActivity.class);
            i.putExtra("flag","2");
            startActivity(i);
            // Finishing removes this screen from the back stack, so Back from HostActivity does
            // not return to the form.
            this.finish();
        }
    }

    @Override
    public void onErrorResponse(String request, Exception e, String error) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showTermsDialog(){
      final Dialog dialog=new Dialog(this);
      dialog.setContentView(R.layout.layout_dialog_terms_policy);
        // Because the dialog is non-cancelable, the continue text is the only way out of it.
        dialog.setCancelable(false);
        TextView txt_terms=dialog.findViewById(R.id.txt_terms);
        TextView txt_continue=dialog.findViewById(R.id.txt_continue);
        SpannableString ss = new SpannableString(txt_terms.getText().toString());

         // indexOf is case-sensitive, so the dialog text must contain these exact lowercase
         // phrases; each span runs from the phrase's first character to just past its last.
         int term_start = ss.toString().indexOf("terms of services");
        int term_end = term_start + "terms of services".length();
        ss.setSpan(new myClickableSpan(1), term_start, term_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacy_start = ss.toString().indexOf("privacy policy");
        int privacy_end = privacy_start + "privacy policy".length();
        ss.setSpan(new myClickableSpan(2), privacy_start, privacy_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt_terms.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        txt_terms.setMovementMethod(LinkMovementMethod.getInstance());

       txt_continue.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               dialog.dismiss();
               PrefData.setBooleanPrefs(AfterFacebookLoginActivity.this, "isLoggedIn", true);
               Intent i = new Intent(AfterFacebookLoginActivity.this, HostActivity.class);
               i.putExtra("flag","2");
               startActivity(i);
               finish();
           }
       });
       dialog.show();
    }

    /**
     * Routes a tap on one of the two phrase spans: pos 1 opens TermsCondition and pos 2 opens
     * PrivacyPolicy, but only when the tapped view is the txt_terms TextView.
     */
    class myClickableSpan extends ClickableSpan {

        int pos;

        myClickableSpan(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(@NonNull View view) {
            if (view.getId()== R.id.txt_terms) {
                if(pos==1){
                TermsCondition();
                }
                else if(pos==2){
                    PrivacyPolicy();
                }
            }
        }
    }
    public void PrivacyPolicy() {
        Intent intent = new Intent(AfterFacebookLoginActivity.this, WebViewPrivacyActivity.class);
        // The privacy page is opened with int flag 1 and the terms page with flag 2, the reverse
        // of the span positions that call them.
        intent.putExtra("flag", 1);
        startActivity(intent);
    }
    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            View view = getCurrentFocus();
            // Only up and move events are tested; every event, these included, is still handed to
            // super below.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (view instanceof EditText
                        && !view.getClass().getName().startsWith("android.webkit.")) {
                    int scrcoords[] = new int[2];
                    view.getLocationOnScreen(scrcoords);
                    // Converts the raw screen point into the focused view's parent coordinates so
                    // it can be compared with getLeft and getRight: for a view at screen x 100
                    // with left 20, a raw x of 50 gives 50 + 20 - 100 = -30, which lies left of 20
                    // and so counts as outside.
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
            // Any failure while testing the touch is only logged, so the event is still
            // dispatched.
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }
    public void TermsCondition() {
        Intent intent = new Intent(AfterFacebookLoginActivity.this, WebViewPrivacyActivity.class);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }
}
