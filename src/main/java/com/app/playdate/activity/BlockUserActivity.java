/*
 * Shows the signed-in user's blocked users in a vertical RecyclerView. onCreate wires the views
 * and binds the adapter to an empty list, then initGlobal sends one "getBlockUserList" POST.
 * onResponse closes the progress dialog and, when users come back, appends them to that same list
 * and notifies the adapter. Requests carry the class name as their tag so onDestroy can cancel
 * them.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.adapters.BlockUserAdapter;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Blocked_User;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class BlockUserActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    private static final String TAG = BlockUserActivity.class.getSimpleName();
    TextView tvToolbarTitleProfile,text_no_data;
    ImageView img_back_arr;
    private BlockUserAdapter blockUserAdapter;
    RecyclerView recycler_find_members;
    private AlertDialog customProgressDialog;
    private WebserviceWrapper webserviceWrapper;
    /**
     * The list is filled in place; setUpBlockUserList only appends to it and notifies the adapter
     * that setRecyclerView built over it.
     */
    private ArrayList<Blocked_User> blocked_userArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);

        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        recycler_find_members = findViewById(R.id.recycler_find_members);
        img_back_arr = findViewById(R.id.img_back_arr);
        text_no_data=findViewById(R.id.text_no_data);

        tvToolbarTitleProfile.setText(getResources().getString(R.string.block_users));
        img_back_arr.setVisibility(View.VISIBLE);

        img_back_arr.setOnClickListener(this);

        // The adapter is set up here, before initGlobal sends the request, so the response handler
        // has an adapter to notify.
        setRecyclerView();
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(this, this);
        customProgressDialog = new CustomProgressDialog.Builder()
                .setContext(this)
                .build();
        callApiGetBlockUserList();
    }

    private void callApiGetBlockUserList() {
        if (Utility.isConnected(this)) {

            // The stored "accessKey" goes to the request constructor, with "userId" and
            // "secretKey" set on it; the progress dialog is shown only when a request is actually
            // queued.
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(this,"accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this,"userId"));
            request.setSecret_key(PrefData.getStringPrefs(this,"secretKey"));

           customProgressDialog.show();

            webserviceWrapper.addOrCallRequest("getBlockUserList", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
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
        blockUserAdapter = new BlockUserAdapter(BlockUserActivity.this, blocked_userArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BlockUserActivity.this, LinearLayoutManager.VERTICAL, false);
        recycler_find_members.setLayoutManager(layoutManager);
        recycler_find_members.setAdapter(blockUserAdapter);
    }

    @Override
    public void onResponse(String request, Object response) {
        // The dialog is closed first on every response, whatever key it carries.
        customProgressDialog.cancel();
        switch (request) {
            case "getBlockUserList":
                if (response != null) {

                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // A successful status with no blocked users only hides the list;
                        // text_no_data stays visible because it is hidden only when users arrive.
                        if (responseHandler.getBlocked_users() != null && responseHandler.getBlocked_users().size() > 0) {
                            setUpBlockUserList(responseHandler);
                        }
                        else
                            recycler_find_members.setVisibility(View.GONE);
                    } else {
                        // Any other status also hides the list and shows the server's message.
                        recycler_find_members.setVisibility(View.GONE);
                        Toast.makeText(this, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private void setUpBlockUserList(ResponseHandler responseHandler) {
        text_no_data.setVisibility(View.GONE);
        // addAll appends to the existing entries, so rows from an earlier response would stay in
        // the list.
        blocked_userArrayList.addAll(responseHandler.getBlocked_users());
        blockUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorResponse(String request, Exception e, String error) {
        // Errors also close the progress dialog before the exception message is shown.
        customProgressDialog.cancel();

        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under this class's tag in callApiGetBlockUserList.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }
}
