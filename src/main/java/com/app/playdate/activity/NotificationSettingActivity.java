/*
 * Shows six notification on/off toggles and keeps them in step with the server. On creation it
 * fetches the user's current settings using the access key, user id and secret key stored in
 * PrefData. The response handler applies the first returned record to both the image views'
 * activated state and six "1"/"0" string fields. Each tap flips one toggle and its string, then
 * posts all six strings together in one update, so the strings are the state shared by loading,
 * taps and updates. Replies arrive through onResponse or onErrorResponse, keyed by task code.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.RequestObject.UpdateNotificationRequest;
import com.app.playdate.ws.ResponseObject.ManagedNotification;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

public class NotificationSettingActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    private static final String TAG = "NotificationSettingActivity";
    private Context mContext;
    private WebserviceWrapper webserviceWrapper;
    ImageView img_back_arr,img_new_req,img_poke,img_like,img_new_msg,img_new_match,img_frd_req;
    TextView tvToolbarTitleProfile;
    /**
     * Each string mirrors one toggle as "1" (activated) or "0". They stay null until setDataOnUI
     * or a tap sets them, and every update request sends all six.
     */
    String strNewReq,strPoke,strLike,strNewMsg,strNewMatch,strFrdReq;
    /**
     * Shown only before the initial fetch, but cancelled at the start of every response or error
     * callback, whichever task it belongs to.
     */
    private AlertDialog customProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        mContext = NotificationSettingActivity.this;
        // setUpControls has to run first, because the fetch started in initGlobal ends in
        // setDataOnUI, which writes to the views looked up there.
        setUpControls();
        initGlobal();

    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = findViewById(R.id.img_back_arr);
        tvToolbarTitleProfile.setText(getResources().getString(R.string.noti_setting));
        tvToolbarTitleProfile.setTextSize(15);
        img_new_req = findViewById(R.id.img_new_req);
        img_poke = findViewById(R.id.img_poke);
        img_like = findViewById(R.id.img_like);
        img_new_msg = findViewById(R.id.img_new_msg);
        img_new_match = findViewById(R.id.img_new_match);
        img_frd_req = findViewById(R.id.img_frd_req);

        // The shared toolbar's back arrow is made visible here; its taps reach onClick, which just
        // finishes the activity.
        img_back_arr.setVisibility(View.VISIBLE);

        img_back_arr.setOnClickListener(this);
        img_new_req.setOnClickListener(this);
        img_poke.setOnClickListener(this);
        img_like.setOnClickListener(this);
        img_new_msg.setOnClickListener(this);
        img_new_match.setOnClickListener(this);
        img_frd_req.setOnClickListener(this);

    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(this, this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(this).build();
        callApiGetManagedNotificationList();
    }



    private void callApiGetManagedNotificationList() {
        if (Utility.isConnected(this)) {
            // Credentials are read from preferences each time a request is built.
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            request.setSecret_key(PrefData.getStringPrefs(this,"secretKey"));
            customProgressDialog.show();
            // "getManagedNotification" is the task code onResponse switches on. The class-name tag
            // is the one onDestroy passes when cancelling the queue.
            webserviceWrapper.addOrCallRequest("getManagedNotification", Request.Method.POST, request, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            // When offline, no request is made and the progress dialog is never shown.
            Utility.alertOffline(this);
        }
    }

    @Override
    public void onClick(View view) {

        // The six toggle cases share one pattern. The activated state is the current setting; a
        // tap inverts it, records "1" for on or "0" for off, and then sends the full set. For
        // example, tapping an active poke icon sets strPoke to "0" and posts it with the other
        // five values unchanged.
        switch (view.getId()) {

            case R.id.img_back_arr:
                finish();
                break;

            case R.id.img_new_req:
                if (img_new_req.isActivated()) {
                    img_new_req.setActivated(false);
                    strNewReq = "0";
                } else {
                    img_new_req.setActivated(true);
                    strNewReq = "1";
                }

                // The view is flipped before the server replies. A failed update leaves the new
                // state on screen, and only a toast reports it.
                callApiUpdateNotificationSetting();

                break;

            case R.id.img_poke:
                if (img_poke.isActivated()) {
                    img_poke.setActivated(false);
                    strPoke = "0";
                } else {
                    img_poke.setActivated(true);
                    strPoke = "1";
                }

                callApiUpdateNotificationSetting();
                break;

            case R.id.img_like:
                if (img_like.isActivated()) {
                    img_like.setActivated(false);
                    strLike = "0";
                } else {
                    img_like.setActivated(true);
                    strLike = "1";
                }
                callApiUpdateNotificationSetting();
                break;

            case R.id.img_new_msg:
                if (img_new_msg.isActivated()) {
                    img_new_msg.setActivated(false);
                    strNewMsg = "0";
                } else {
                    img_new_msg.setActivated(true);
                    strNewMsg = "1";
                }

                callApiUpdateNotificationSetting();
                break;

            case R.id.img_new_match:
                if (img_new_match.isActivated()) {
                    img_new_match.setActivated(false);
                    strNewMatch = "0";
                } else {
                    img_new_match.setActivated(true);
                    strNewMatch = "1";
                }
                callApiUpdateNotificationSetting();
                break;

            case R.id.img_frd_req:
                if (img_frd_req.isActivated()) {
                    img_frd_req.setActivated(false);
                    strFrdReq = "0";
                } else {
                    img_frd_req.setActivated(true);
                    strFrdReq = "1";
                }
                callApiUpdateNotificationSetting();
                break;

            default:
                break;

        }

    }


    /**
     * The body is built from the six string fields, not from the views, so each value is the last
     * one written by a tap or by setDataOnUI. No progress dialog is shown for this call.
     */
    private void callApiUpdateNotificationSetting() {
        if (Utility.isConnected(this)) {
            UpdateNotificationRequest request = new UpdateNotificationRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            request.setNew_request(strNewReq);
            request.setPoke(strPoke);
            request.setLike_request(strLike);
            request.setNew_message(strNewMsg);
            request.setNew_matches(strNewMatch);
            request.setFriend_request(strFrdReq);
            request.setSecret_key(PrefData.getStringPrefs(this,"secretKey"));
            webserviceWrapper.addOrCallRequest("UpdateNotificationSetting", Request.Method.POST, request, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }


    @Override
    public void onResponse(String taskCode, Object response) {
        // Cancelled for every task code, including the update, which never showed the dialog.
        customProgressDialog.cancel();
        switch (taskCode) {
            case "getManagedNotification":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    // The status is compared as text against "1". Any other status shows the
                    // server's message as a long toast.
                    if (responseHandler.getStatus().equalsIgnoreCase("" + 1)) {

                        // Only the first record is applied. A null or empty list leaves the
                        // toggles and strings as they were.
                        if (responseHandler.getManagedNotification() != null && responseHandler.getManagedNotification().size() > 0) {
                            setDataOnUI(responseHandler.getManagedNotification().get(0));
                        }

                    } else {
                        Toast.makeText(this, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;


            // On success nothing on screen changes, because onClick already flipped the toggle.
            case "UpdateNotificationSetting":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("" + 1)) {

                        if (responseHandler.getManagedNotification() != null) {
                            int size = responseHandler.getManagedNotification().size();


                        }

                    } else {
                        Toast.makeText(this, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Maps each integer flag to one toggle. Exactly 1 activates the view and stores "1"; any other
     * value, such as 0 or 2, deactivates it and stores "0".
     */
    private void setDataOnUI(ManagedNotification managedNotification) {

        if (managedNotification.getNew_request()==1){
            img_new_req.setActivated(true);
            strNewReq = "1";
        }else {
            img_new_req.setActivated(false);
            strNewReq = "0";
        }

        if (managedNotification.getNew_matches()==1){
            img_new_match.setActivated(true);
            strNewMatch = "1";
        }else {
            img_new_match.setActivated(false);
            strNewMatch = "0";
        }

        if (managedNotification.getNew_message()==1){
            img_new_msg.setActivated(true);
            strNewMsg = "1";
        }else {
            img_new_msg.setActivated(false);
            strNewMsg = "0";
        }

        if (managedNotification.getFriend_request()==1){
            img_frd_req.setActivated(true);
            strFrdReq = "1";
        }else {
            img_frd_req.setActivated(false);
            strFrdReq = "0";
        }

        if (managedNotification.getPoke()==1){
            img_poke.setActivated(true);
            strPoke = "1";
        }else {
            img_poke.setActivated(false);
            strPoke = "0";
        }

        if (managedNotification.getLike_request()==1){
            img_like.setActivated(true);
            strLike = "1";
        }else {
            img_like.setActivated(false);
            strLike = "0";
        }


    }

    @Override
    public void onErrorResponse(String taskCode, Exception error, String tag) {
        customProgressDialog.cancel();
        // Shows the exception's message briefly; the toggles keep whatever state they had.
        Toast.makeText(this,error.getMessage(),Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the same class-name tag used when queueing both requests, so only this screen's
        // pending requests are targeted.
        webserviceWrapper.cancelRequestQueue(this.getClass().getName());
    }
}
