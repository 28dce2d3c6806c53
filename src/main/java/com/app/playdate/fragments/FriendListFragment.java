/*
 * Shows a paged friend list, either for the signed-in user or for the user in attendeeId, filtered
 * by the status code in statusGender, and lets the row adapter unfriend or block entries.
 * onCreateView restores the arguments and builds the views and adapter, then initGlobal queues the
 * first page request. Scrolling near the end requests the next page, and typing in the search box
 * sends a search request instead. Every request goes through one WebserviceWrapper and comes back
 * to onResponse or onErrorResponse keyed by its request type string. There, list results are
 * appended to or replace friend_lists, the adapter is notified, and isLoading, isLastPage and
 * limit carry the paging state from one call to the next.
 */
package com.app.playdate.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.adapters.FriendListAdapter;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Friend_List;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class FriendListFragment extends Fragment implements View.OnClickListener, WebserviceResponse, FriendListAdapter.onStatusClickLisener {
    private static final String TAG = FriendListFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; null or empty means the list belongs to the
     * signed-in user, read from the "userId" preference.
     */
    public static String attendeeId;
    TextView tvToolbarTitleProfile;
    RecyclerView recycler_frd_list;
    ImageView img_back_arr;
    private WebserviceWrapper webserviceWrapper;
    private FriendListAdapter friendListAdapter;
    private Context mContext;
    private AlertDialog customProgressDialog;
    /**
     * Handed to FriendListAdapter in setRecyclerView; the code changes it in place and then calls
     * notifyDataSetChanged, so the adapter and this list must stay the same object.
     */
    private ArrayList<Friend_List> friend_lists = new ArrayList<>();
    private ArrayList<Friend_List> tempFriendList = new ArrayList<Friend_List>();
    TextView text_no_data;
    //pagination
    private boolean isLoading;
    /**
     * Becomes true once a page returns fewer than PAGE_SIZE items or a non-"1" status; nothing in
     * this class sets it back to false.
     */
    private boolean isLastPage = false;
    /**
     * Page length; it must agree with the "30" sent as limit1 in callApiGetFriendList, or the
     * short-page test in onResponse would end paging at the wrong point.
     */
    private int PAGE_SIZE = 30;
    /**
     * Offset of the next page, raised by PAGE_SIZE after each non-empty page: 0 for the first
     * request, then 30, then 60.
     */
    private int limit = 0;
    /**
     * Status code sent with each list and search request; "0", "1" and "2" also pick the toolbar
     * title in initGlobal.
     */
    public static String statusGender;
    private SharedPreferences sharedpreferences;
    private onCheckedInClickListener onCheckedInClickListener;
    private onUpdateProfileListener onUpdateProfileListener;
    EditText editSearchFriend;

    /**
     * Both values go into static fields, so every instance reads whatever the latest newInstance
     * call stored. They are kept in the arguments too, which onCreateView reads back into the
     * fields, so a fragment the system recreates after process death still has them.
     */
    public static FriendListFragment newInstance(String gender, String id) {
        FriendListFragment myFragment = new FriendListFragment();
        statusGender = gender;
        attendeeId = id;
        Bundle args = new Bundle();
        args.putString("gender", gender);
        args.putString("id", id);
        myFragment.setArguments(args);
        return myFragment;
    }

    public interface onCheckedInClickListener {
        void onCheckedInFav(String place_id, String status, int male_count, int female_count);
    }

    public interface onUpdateProfileListener {
        void onUpdateProfile(String statusGender);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_frd_list, container, false);
        // The statics are restored from the arguments before initGlobal reads them, so a recreated
        // fragment requests the same list.
        statusGender = getArguments().getString("gender");
        attendeeId = getArguments().getString("id");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(getActivity()).build();
        // mContext must be set before setUpControls and initGlobal, which build the adapter and
        // the WebserviceWrapper from it.
        mContext = getActivity();
        setUpControls(view);
        initGlobal();
        // Opened after the first request has been queued; only the block branch of onResponse
        // writes to it.
        sharedpreferences = mContext.getSharedPreferences("user_status", Context.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onStatusAction(int status, int position) {
        // Status 8 takes the unfriend path and 3 the block path; any other code does nothing. The
        // API call reads friend_lists.get(position) for the id, so it must run before the row is
        // removed. When offline the call returns early, but the row is still removed locally. The
        // host activity must implement onUpdateProfileListener or the cast throws
        // ClassCastException.
        if (status == 8) {
            callApiUnFriend(position);
            friend_lists.remove(position);
            friendListAdapter.notifyDataSetChanged();
            onUpdateProfileListener = (onUpdateProfileListener) mContext;
            onUpdateProfileListener.onUpdateProfile(statusGender);
        } else if (status == 3) {
            callApiBlock(position);
            friend_lists.remove(position);
            friendListAdapter.notifyDataSetChanged();
            onUpdateProfileListener = (onUpdateProfileListener) mContext;
            onUpdateProfileListener.onUpdateProfile(statusGender);
        }

    }

    // set up the widget Controls
    private void setUpControls(View view) {
        tvToolbarTitleProfile = view.findViewById(R.id.tvToolbarTitleProfile);
        recycler_frd_list = view.findViewById(R.id.recycler_frd_list);
        img_back_arr = view.findViewById(R.id.img_back_arr);
        text_no_data = view.findViewById(R.id.text_no_data);
        editSearchFriend = view.findViewById(R.id.editSearchFriend);
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        setRecyclerView();

    }

    // initialize global data and implement listeners.
    private void initGlobal() {
        // Any value other than "0", "1" or "2" leaves the title as the layout set it.
        if (statusGender.equalsIgnoreCase("0")) {
            tvToolbarTitleProfile.setText(getResources().getString(R.string.male_frds));
        } else if (statusGender.equalsIgnoreCase("1")) {
            tvToolbarTitleProfile.setText(getResources().getString(R.string.female_frds));
        } else if (statusGender.equalsIgnoreCase("2")) {
            tvToolbarTitleProfile.setText(getResources().getString(R.string.mutual_frds));
        }
        webserviceWrapper = new WebserviceWrapper(mContext, this);
        // The first page is requested with limit still 0.
        callApiGetFriendList(statusGender);

        recycler_frd_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recycler_frd_list.getLayoutManager().getChildCount();
                int totalItemCount = recycler_frd_list.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler_frd_list.getLayoutManager()).findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    // Fires when the last item is on screen; for example, with 30 items loaded, 10
                    // visible and the first visible at 20, 10 + 20 >= 30 and the next page is
                    // requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= PAGE_SIZE) {
                        callApiGetFriendList(statusGender);
                    }
                }
            }
        });


        editSearchFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editSearchFriend.getText() != null) {
                    // The search results arrive later in onResponse, which replaces friend_lists.
                    // Clearing the list here empties the view while the request runs. limit and
                    // isLastPage are not touched by searching.
                    tempFriendList.addAll(friend_lists);
                    friend_lists.clear();
                    callApiGetFriendListBySearching(editSearchFriend.getText().toString());
                    tempFriendList.clear();
                    friendListAdapter.notifyDataSetChanged();
                } else {
                    friend_lists.clear();
                    tempFriendList.clear();
                    friendListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides HostActivity's frame_container before delegating to its back handling, so the host
        // must be a HostActivity.
        if (v.getId() == R.id.img_back_arr) {
            ((HostActivity) mContext).frame_container.setVisibility(View.GONE);
            ((HostActivity) getActivity()).onBackPressed();
        }
    }

    // call Api for get  friend list by searching
    private void callApiGetFriendListBySearching(String search_text) {
        if (!Utility.isConnected(mContext)) {
            Utility.alertOffline(mContext);
            return;
        }
        customProgressDialog.show();
        isLoading = true;
        CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(mContext, "accessKey"));
        // When attendeeId is set, the request is for that user's list; for status "2" the
        // signed-in user's id is also sent as friend_id.
        if (attendeeId != null && attendeeId.length() > 0) {
            commonRequest.setUser_id(attendeeId);
            if (statusGender.equalsIgnoreCase("2")) {
                commonRequest.setFriend_id(PrefData.getStringPrefs(mContext, "userId"));
            }
        } else {
            commonRequest.setUser_id(PrefData.getStringPrefs(mContext, "userId"));
        }

        commonRequest.setStatus(statusGender);
        // No limit fields are set, so search results come back as one unpaged list.
        commonRequest.setSearch_text(search_text);
        commonRequest.setSecret_key(PrefData.getStringPrefs(mContext, "secretKey"));
        webserviceWrapper.addOrCallRequest("getFriendBySearching", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

    }

    // call Api for get friend list
    private void callApiGetFriendList(String gender) {
        if (!Utility.isConnected(mContext)) {
            Utility.alertOffline(mContext);
            return;
        }
        customProgressDialog.show();
        isLoading = true;
        CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(mContext, "accessKey"));
        if (attendeeId != null && attendeeId.length() > 0) {
            commonRequest.setUser_id(attendeeId);
            if (gender.equalsIgnoreCase("2")) {
                commonRequest.setFriend_id(PrefData.getStringPrefs(mContext, "userId"));
            }
        } else {
            commonRequest.setUser_id(PrefData.getStringPrefs(mContext, "userId"));
        }

        // limit is the offset into the list and limit1 is the page length.
        commonRequest.setLimit(String.valueOf(limit));
        commonRequest.setLimit1("30");
        commonRequest.setStatus(gender);
        commonRequest.setSecret_key(PrefData.getStringPrefs(mContext, "secretKey"));
        webserviceWrapper.addOrCallRequest("getMaleFriendList", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

    }

    // call Api for un friend
    private void callApiUnFriend(int position) {
        if (!Utility.isConnected(mContext)) {
            Utility.alertOffline(mContext);
            return;
        }
        CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(mContext, "accessKey"));
        // Unfriend sends the friend's id as user_id and the signed-in id as to_userid;
        // callApiBlock sends them the other way round.
        commonRequest.setUser_id(String.valueOf(friend_lists.get(position).getId()));
        commonRequest.setTo_userid(PrefData.getStringPrefs(mContext, "userId"));
        commonRequest.setStatus("8"); // Status = 8 for UnBlock Friend
        commonRequest.setSecret_key(PrefData.getStringPrefs(mContext, "secretKey"));
        webserviceWrapper.addOrCallRequest("UnBlockUser", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

    }

    // call Api for block
    private void callApiBlock(int position) {
        if (!Utility.isConnected(mContext)) {
            Utility.alertOffline(mContext);
            return;
        }
        // The stored User object supplies the first and last name joined with a space as
        // user_name.
        final User user = (User) PrefData.getObjectPreference(mContext, "user", User.class);
        CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(mContext, "accessKey"));
        commonRequest.setUser_id(PrefData.getStringPrefs(mContext, "userId"));
        commonRequest.setTo_userid(String.valueOf(friend_lists.get(position).getId()));
        commonRequest.setStatus("3"); // Status = 3 for block
        commonRequest.setSecret_key(PrefData.getStringPrefs(mContext, "secretKey"));
        commonRequest.setUser_name(user.getFirst_name() + " " + user.getLast_name());
        // Blocking is sent to the "SendFriendRequest" endpoint with status 3, so its reply is
        // handled under that request type in onResponse.
        webserviceWrapper.addOrCallRequest("SendFriendRequest", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
    }

    // set recycler view with friend list
    private void setRecyclerView() {
        // The adapter receives the same friend_lists object and the attendeeId value current at
        // this point.
        friendListAdapter = new FriendListAdapter(mContext, friend_lists, attendeeId);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycler_frd_list.setLayoutManager(layoutManager);
        recycler_frd_list.setAdapter(friendListAdapter);
    }

    @Override
    public void onResponse(String requestType, Object response) {
        // The dialog is cancelled for every request type, including unfriend and block, which
        // never showed it.
        customProgressDialog.cancel();
        switch (requestType) {
            case "getFriendBySearching":
                if (response != null) {
                    isLoading = false;
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        if (responseHandler.getFriend_List() != null && responseHandler.getFriend_List().size() > 0) {
                            recycler_frd_list.setVisibility(View.VISIBLE);
                            text_no_data.setVisibility(View.GONE);
                            // Search results replace the current list rather than being appended
                            // to it.
                            friend_lists.clear();
                            friend_lists.addAll(responseHandler.getFriend_List());
                            friendListAdapter.notifyDataSetChanged();
                        } else {
                            recycler_frd_list.setVisibility(View.GONE);
                            text_no_data.setVisibility(View.VISIBLE);
                            text_no_data.setText(responseHandler.getMessage());
                        }
                    } else {
                        recycler_frd_list.setVisibility(View.GONE);
                        text_no_data.setVisibility(View.VISIBLE);
                        text_no_data.setText(responseHandler.getMessage());
                    }
                }
                break;
            case "getMaleFriendList":
                if (response != null) {
                    isLoading = false;
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        if (responseHandler.getFriend_List() != null && responseHandler.getFriend_List().size() > 0) {
                            recycler_frd_list.setVisibility(View.VISIBLE);
                            text_no_data.setVisibility(View.GONE);
                            Log.e("size of list-> ", "" + responseHandler.getFriend_List().size());
                            // The offset advances before the items are appended; a page of 12
                            // after the first 30 leaves limit at 60 and sets isLastPage.
                            limit = limit + PAGE_SIZE;
                            friend_lists.addAll(responseHandler.getFriend_List());
                            friendListAdapter.notifyDataSetChanged();
                            if (responseHandler.getFriend_List().size() < PAGE_SIZE) {
                                isLastPage = true;
                            }
                        } else {
                            // An empty page after earlier pages leaves the items already shown in
                            // place; only an empty first page shows the no-data message.
                            if (limit == 0) {
                                recycler_frd_list.setVisibility(View.GONE);
                                text_no_data.setVisibility(View.VISIBLE);
                                text_no_data.setText(responseHandler.getMessage());
                            }

                        }
                    } else {
                        // A non-"1" status ends paging and replaces the list with the server's
                        // message.
                        isLastPage = true;
                        recycler_frd_list.setVisibility(View.GONE);
                        text_no_data.setVisibility(View.VISIBLE);
                        text_no_data.setText(responseHandler.getMessage());
                    }
                }
                break;
            case "SendFriendRequest":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // block_status is written to the "user_status" preferences only when
                        // request_status is "3".
                        if (responseHandler.getRequest_status().equalsIgnoreCase(String.valueOf(3))) {
                            Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("block_status", responseHandler.getRequest_status());
                            editor.apply();
                        }
                    }
                }
                break;
            case "UnBlockUser":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    @Override
    public void onErrorResponse(String requestType, Exception e, String message) {
        customProgressDialog.cancel();
        // Only list and search requests set isLoading, so only they clear it here.
        if (requestType.equals("getMaleFriendList") || requestType.equals("getFriendBySearching")) {
            isLoading = false;
        }
        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tag matches the getClass().getName() passed with each request, so requests this
        // fragment queued are cancelled.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

}
