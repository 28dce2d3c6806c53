/*
 * Shows a paged list of friends filtered by the "status" extra, whose values "0", "1" and "2" pick
 * the male, female or mutual title, and fetches it by POST under the "getMaleFriendList" tag.
 * onCreate builds the progress dialog and wires the views and adapter, then initGlobal reads the
 * extras, sets the title, sends the first request and adds a scroll listener that asks for the
 * next page. Each request carries an offset (limit) and a page size of 30, and onResponse appends
 * results to the list the adapter shares, then advances the offset. The isLoading and isLastPage
 * flags gate the listener so it waits while a page loads and stops after a short or failed page.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.adapters.FriendListAdapter;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Friend_List;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class FriendListActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    private static final String TAG = FriendListActivity.class.getSimpleName();

    private Context mContext;
    private AlertDialog customProgressDialog;
    private WebserviceWrapper webserviceWrapper;
    RecyclerView recycler_frd_list;
    ImageView img_back_arr;
    /**
     * True from sending a request until onResponse or onErrorResponse runs; stays false offline
     * because no request is sent.
     */
    private boolean isLoading;
    private FriendListAdapter friendListAdapter;

    TextView tvToolbarTitleProfile;
    private ArrayList<Friend_List> friend_lists = new ArrayList<>();
    String statusGender;
    String attendeeId = null;
    /**
     * Set when a page returns fewer than PAGE_SIZE items or a status other than "1"; never reset,
     * so this screen requests no more pages after that.
     */
    private boolean isLastPage = false;
    /**
     * Must match the "30" sent as limit1; it is also the step added to limit after each page.
     */
    private int PAGE_SIZE = 30;
    /**
     * Offset sent as limit; it grows by PAGE_SIZE after each non-empty page, so pages start at 0,
     * 30, 60 and so on.
     */
    private int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frd_list);
        mContext = this;
        customProgressDialog = new CustomProgressDialog.Builder().setContext(mContext).build();
        customProgressDialog.setCanceledOnTouchOutside(true);
        customProgressDialog.setCancelable(true);
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        recycler_frd_list = findViewById(R.id.recycler_frd_list);
        img_back_arr = findViewById(R.id.img_back_arr);
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        setRecyclerView();
    }

    private void initGlobal() {
        Intent intent = getIntent();
        statusGender = intent.getStringExtra("status");
        attendeeId = intent.getStringExtra("user_id");
        // The "status" extra must be present; a value other than "0", "1" or "2" leaves the title
        // unchanged but is still sent as the request status.
        if (statusGender.equalsIgnoreCase("0"))
            tvToolbarTitleProfile.setText(getResources().getString(R.string.male_frds));
        else if (statusGender.equalsIgnoreCase("1"))
            tvToolbarTitleProfile.setText(getResources().getString(R.string.female_frds));
        else if (statusGender.equalsIgnoreCase("2"))
            tvToolbarTitleProfile.setText(getResources().getString(R.string.mutual_frds));
        // The wrapper must exist before the first call below, which queues its request through it.
        webserviceWrapper = new WebserviceWrapper(this, this);
        callApiGetFriendList(statusGender);

        recycler_frd_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recycler_frd_list.getLayoutManager().getChildCount();
                int totalItemCount = recycler_frd_list.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler_frd_list.getLayoutManager())
                        .findFirstVisibleItemPosition();

                if (!isLoading) {
                    if (!isLastPage) {
                        // Fires when the last item is on screen and at least one full page is
                        // loaded, e.g. 30 items with 22 first and 8 visible gives 22 + 8 = 30 >=
                        // 30, so offset 30 is requested; a list under 30 items never pages.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0
                                && totalItemCount >= PAGE_SIZE) {
                            callApiGetFriendList(statusGender);
                        }
                    }
                }
            }
        });

    }

    private void callApiGetFriendList(String statusGender) {
        if (Utility.isConnected(this)) {
            // Set before queuing so scroll events during the call do not queue a second page.
            isLoading = true;
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            // With another user's id, that user's list is loaded, and for mutual ("2") the
            // signed-in user's id also goes as friend_id; with no id the signed-in user's own list
            // is loaded.
            if (attendeeId != null && attendeeId.length() > 0) {
                commonRequest.setUser_id(attendeeId);
                if (statusGender.equalsIgnoreCase("2")){
                    commonRequest.setFriend_id(PrefData.getStringPrefs(this, "userId"));
                }
            } else {
                commonRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
            }
            commonRequest.setLimit(String.valueOf(limit));
            // Kept equal to PAGE_SIZE so the short-page check in onResponse detects the end.
            commonRequest.setLimit1("30");
            commonRequest.setStatus(statusGender);
            commonRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            customProgressDialog.show();
            // The class name is the queue tag that onDestroy cancels by; the same request tag is
            // used for every status and is the case onResponse handles.
            webserviceWrapper.addOrCallRequest("getMaleFriendList", Request.Method.POST,
                    commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_arr:
                finish();
                break;
        }
    }

    private void setRecyclerView() {
        // Runs before initGlobal sets attendeeId, so the owner is read from the intent here.
        friendListAdapter = new FriendListAdapter(this, friend_lists, getIntent().getStringExtra("user_id"));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_frd_list.setLayoutManager(mLayoutManager);
        recycler_frd_list.setAdapter(friendListAdapter);
    }

    @Override
    public void onResponse(String requestTag, Object response) {
        customProgressDialog.cancel();
        switch (requestTag) {
            case "getMaleFriendList":
                // Cleared before the null check so a null response still lets scrolling request
                // again.
                isLoading = false;
                if (response == null)
                    return;
                ResponseHandler commonResponseModel = (ResponseHandler) response;
                if (commonResponseModel.getStatus().equalsIgnoreCase("1")) {
                    if (commonResponseModel.getFriend_List() != null && commonResponseModel.getFriend_List().size() > 0) {
                        Log.e("size of list-> ", commonResponseModel.getFriend_List().size() + "");
                        // Advances a full page even for a short page; that case also sets
                        // isLastPage, so the larger offset is not sent again.
                        limit += PAGE_SIZE;
                        friend_lists.addAll(commonResponseModel.getFriend_List());
                        friendListAdapter.notifyDataSetChanged();
                        // E.g. a second page of 12 items: the list grows from 30 to 42, limit
                        // becomes 60 and paging stops.
                        if (commonResponseModel.getFriend_List().size() < PAGE_SIZE) {
                            isLastPage = true;
                        }
                    } else if (limit == 0) {
                        recycler_frd_list.setVisibility(View.GONE);
                    }
                } else {
                    // Any status but "1" ends paging, hides the list including pages already
                    // shown, and toasts the server message.
                    isLastPage = true;
                    recycler_frd_list.setVisibility(View.GONE);
                    Toast.makeText(this, commonResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String requestTag, Exception exception, String message) {
        customProgressDialog.cancel();
        isLoading = false;
        // isLastPage is untouched here, so scrolling to the end again retries the same offset.
        Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            View v = getCurrentFocus();
            if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                    (v instanceof EditText) && !v.getClass().getName().startsWith("android.webkit.")) {
                int[] scrcoords = new int[2];
                v.getLocationOnScreen(scrcoords);
                // Moves raw screen coordinates into the parent's space by removing the view's
                // screen origin and adding its left/top, so they compare directly with its bounds.
                float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                float y = ev.getRawY() + v.getTop() - scrcoords[1];
                if ((x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()))
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed so the event still reaches super below.
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }
}
