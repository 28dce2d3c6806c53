/*
 * Loads the cached profile into five text fields, sends them as an updateUserProfile POST when
 * Save is tapped, and closes once the server reports success. setUpControls must run before
 * initGlobal, because initGlobal writes into the fields that setUpControls finds. The request
 * takes its credentials from the stored accessKey, secretKey and userId. The reply goes to
 * onResponse or onErrorResponse, and both close the progress dialog that callApiUpdateProfile
 * opened. A successful reply also replaces the cached "user" pref, so later screens that read it
 * see the edits.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.UpdateProfileRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

/**
 * Edits the fields the profile screens show and closes when the server has saved them.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {
    private TextView tvToolbarTitleProfile, text_save_profile;
    private ImageView img_back_arr;
    private EditText edit_first_name, edit_last_name, edit_user_name, edit_bio, edit_location;
    private Context mContext;
    /**
     * Opened just before the request is sent; each response callback cancels it.
     */
    private AlertDialog customProgressDialog;
    /**
     * Tags its requests with this class name so that onDestroy can drop the pending ones.
     */
    private WebserviceWrapper webserviceWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        mContext = this;
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = findViewById(R.id.img_back_arr);
        edit_first_name = findViewById(R.id.edit_first_name);
        edit_last_name = findViewById(R.id.edit_last_name);
        edit_user_name = findViewById(R.id.edit_user_name);
        edit_bio = findViewById(R.id.edit_bio);
        edit_location = findViewById(R.id.edit_location);
        text_save_profile = findViewById(R.id.text_save_profile);
        tvToolbarTitleProfile.setText(getResources().getString(R.string.edit_profile));
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        text_save_profile.setOnClickListener(this);
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(this, this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(this).build();
        // Starts from the user that getOwnUserInfo last stored.
        User user = (User) PrefData.getObjectPreference(this, "user", User.class);
        // With no cached user, the fields keep whatever the layout gives them.
        if (user != null) {
            edit_first_name.setText(InputValidator.validateString(user.getFirst_name()));
            edit_last_name.setText(InputValidator.validateString(user.getLast_name()));
            edit_user_name.setText(InputValidator.validateString(user.getUser_name()));
            edit_bio.setText(InputValidator.validateString(user.getBio()));
            edit_location.setText(InputValidator.validateString(user.getLocation()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arr:
                // The back arrow discards unsaved edits and sends nothing.
                finish();
                break;
            case R.id.text_save_profile:
                callApiUpdateProfile();
                break;
        }
    }

    private void callApiUpdateProfile() {
        // When offline, no request is built and the user sees only the offline alert.
        if (Utility.isConnected(this)) {
            UpdateProfileRequest request = new UpdateProfileRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            // Text is sent as typed, with no trimming.
            request.setFirst_name(edit_first_name.getText().toString());
            request.setLast_name(edit_last_name.getText().toString());
            request.setUser_name(edit_user_name.getText().toString());
            request.setBio(edit_bio.getText().toString());
            request.setLocation(edit_location.getText().toString());
            customProgressDialog.show();
            // Queued with the class-name tag, the same tag that onDestroy cancels by.
            webserviceWrapper.addOrCallRequest("updateUserProfile", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    @Override
    public void onResponse(String request, Object response) {
        customProgressDialog.cancel();
        switch (request) {
            case "updateUserProfile":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    // The server's message is shown whether the status means success or not.
                    Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // Only the first returned user is cached. A missing or empty list keeps
                        // the old cached user, but the screen still closes.
                        if (responseHandler.getObjuser() != null && responseHandler.getObjuser().size() > 0)
                            PrefData.setObjectPreference(this, "user", responseHandler.getObjuser().get(0));
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String request, Exception e, String error) {
        customProgressDialog.cancel();
        // Shows the exception text and keeps the screen open with the edits in place.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending request tagged with this class once the screen is gone.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }
}
