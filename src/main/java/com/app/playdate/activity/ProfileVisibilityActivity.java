/*
 * Lets the user switch profile visibility with a single toggle. The starting state comes from the
 * User object cached in preferences under "user": an account_setting of 0 shows the toggle as
 * active. A tap flips the toggle, stores "0" (now active) or "4" (now inactive) in
 * visibilityStatus, and posts it. When the reply has status "1", the cached User takes that number
 * and is written back to preferences, so the next launch starts from the saved value.
 */
package com.app.playdate.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class ProfileVisibilityActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    private static final String TAG = "ProfileVisibilityActivity";
    private Context mContext;
    private WebserviceWrapper webserviceWrapper;
    ImageView img_back_arr;

    TextView tvToolbarTitleProfile;
    LinearLayout  img_frd_to_frd, img_mmbr_at_same_venue, img_mmbr_at_same_venue_and_frd, img_hide_my_prof;
    private User user;
    /**
     * Holds the single cached user; onResponse edits and saves element 0.
     */
    ArrayList<User> userArray = new ArrayList<>();
    /**
     * The last status sent. onResponse and onErrorResponse both read it, so each tap sets it
     * before the request goes out.
     */
    String visibilityStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_visibility_setting);

        mContext = ProfileVisibilityActivity.this;
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = findViewById(R.id.img_back_arr);
        tvToolbarTitleProfile.setText(getResources().getString(R.string.prof_visi_sett));
        tvToolbarTitleProfile.setTextSize(15);

        img_hide_my_prof = findViewById(R.id.img_hide_my_prof);

        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        img_hide_my_prof.setOnClickListener(this);
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(this, this);
        user = (User) PrefData.getObjectPreference(this, "user", User.class);
        userArray.add(user);

        // Any non-zero account_setting leaves the toggle inactive and visibilityStatus null until
        // the first tap.
        if (user.getAccount_setting() == 0) {
            img_hide_my_prof.setActivated(true);
            visibilityStatus = "0";
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_back_arr:
                finish();
                break;

            case R.id.img_hide_my_prof:
                // Both branches set visibilityStatus before sending; only the point at which the
                // view is flipped differs.
                if (img_hide_my_prof.isActivated()) {
                    visibilityStatus = "4";
                    callApiUpdateVisibilitySetting(visibilityStatus);
                    img_hide_my_prof.setActivated(false);
                } else {
                    visibilityStatus = "0";
                    img_hide_my_prof.setActivated(true);
                    callApiUpdateVisibilitySetting(visibilityStatus);
                }
                break;

        }

    }

    /**
     * The parameter shadows the field of the same name, and no progress dialog is shown for this
     * call.
     */
    private void callApiUpdateVisibilitySetting(String visibilityStatus) {
        if (Utility.isConnected(this)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            request.setStatus(visibilityStatus);
            request.setSecret_key(PrefData.getStringPrefs(this,"secretKey"));
            webserviceWrapper.addOrCallRequest("setAccountSettingPrivacy", Request.Method.POST, request, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }


    @Override
    public void onResponse(String taskCode, Object response) {
        switch (taskCode) {
            case "setAccountSettingPrivacy":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("" + 1)) {
                        // Parses the value that was sent. For example, after a tap on an active
                        // toggle, "4" becomes account_setting 4, which initGlobal later reads as
                        // inactive.
                        userArray.get(0).setAccount_setting(Integer.parseInt(visibilityStatus));
                        PrefData.setObjectPreference(this, "user", userArray.get(0));
                    } else {
                        Toast.makeText(this, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String taskCode, Exception error, String tag) {
        // Nothing was saved, so the toggle goes back to the state the sent status replaced.
        img_hide_my_prof.setActivated("4".equals(visibilityStatus));
        // The toast shows the tag passed to the callback, not the exception's message.
        Toast.makeText(this, tag, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under this class-name tag, the same tag used by
        // callApiUpdateVisibilitySetting.
        webserviceWrapper.cancelRequestQueue(this.getClass().getName());
    }
}
