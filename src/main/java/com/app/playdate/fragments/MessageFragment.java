/*
 * Shows the signed-in user's recent chats in a list backed by a Realm cache. When the page is
 * selected, it sends a messaging-details request and registers the "eventChange" receiver. It then
 * shows the cached rows and, if the device is online, emits "Get_Chat_list" on the socket. The
 * acknowledgement replaces the whole Realm table, reloads both lists from it and drops rows whose
 * user_id matches the stored user id. A "New_Message_Received" broadcast and every resume repeat
 * the socket request. One Realm instance, opened in setUpControls and closed in onDestroyView, is
 * shared by the adapter and every read and write here.
 */
package com.app.playdate.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.adapters.UserRecentChatListAdapter;
import com.app.playdate.socket.SocketConstants;
import com.app.playdate.socket.model.SocketRecentChatListModel;
import com.app.playdate.socket.model.SocketResponseHandler;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.socket.client.Ack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab page listing recent chats. Rows are cached in Realm and refreshed over the socket, and live
 * events arrive through a local broadcast registered when the page is selected, and again on
 * resume while it is the page shown.
 */
public class MessageFragment extends BaseFragment implements WebserviceResponse {

    private static final String TAG = MessageFragment.class.getSimpleName();
    TextView tvToolbarTitle;
    RecyclerView recyclerView_socket_messages;
    private TextView textNoUserFound;
    private Realm realm;
    /**
     * The adapter is given this exact list, so it must be changed in place and then notified;
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<SocketRecentChatListModel> arrayRecentChatList = new ArrayList<>();
    /**
     * Kept in step with arrayRecentChatList: it is cleared, filled and pruned at the same points.
     */
    ArrayList<SocketRecentChatListModel> arrayConversationTemp = new ArrayList<>();
    private UserRecentChatListAdapter userRecentChatListAdapter;
    private WebserviceWrapper webserviceWrapper;
    /**
     * Starts at "0" and is overwritten by "CheckBlock" replies in onResponse.
     */
    private String blockStatus = "0";
    /**
     * Each local "eventChange" broadcast carries an event name under "event" and a JSON string
     * under "object", which is parsed and passed to parseResponse.
     */
    private BroadcastReceiver eventUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("event");
            JSONObject data = null;
            try {
                // A malformed "object" extra throws JSONException here; the exception is printed
                // and the event is dropped.
                data = new JSONObject(intent.getStringExtra("object"));
                parseResponse(event,data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The orientation lock is set on the hosting activity, so it affects the whole activity,
        // not just this page.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setUpControls(view);
        initGlobal();
    }

    private void callApiGetMessageSubscriptionDetails() {
        try {
            if (Utility.isConnected(getBaseActivity())) {
                // The request carries accessKey, userId and secretKey from preferences, and the
                // reply reaches onResponse under the key "getMessagingServiceDetails".
                CommonRequest request = new CommonRequest(PrefData.getStringPrefs(getBaseActivity(), "accessKey"));
                request.setUser_id(PrefData.getStringPrefs(getBaseActivity(), "userId"));
                request.setSecret_key(PrefData.getStringPrefs(getBaseActivity(), "secretKey"));
                webserviceWrapper.addOrCallRequest("getMessagingServiceDetails", 1, request, ResponseHandler.class, getBaseActivity().getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
            } else {
                Utility.alertOffline(getBaseActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void setUpControls(View view) {

        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle);
        recyclerView_socket_messages = view.findViewById(R.id.recyclerView_socket_messages);
        tvToolbarTitle.setText(getResources().getString(R.string.messages));
        textNoUserFound = view.findViewById(R.id.textNoUserFound);


        webserviceWrapper = new WebserviceWrapper(getBaseActivity(), this);
        // Realm has to be opened before initializeRV, which hands this instance to the adapter.
        realm = Realm.getDefaultInstance();

        initializeRV();
    }



    private void initializeRV() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView_socket_messages.setLayoutManager(linearLayoutManager);
        userRecentChatListAdapter = new UserRecentChatListAdapter(getBaseActivity(), arrayRecentChatList, realm);
        recyclerView_socket_messages.setAdapter(userRecentChatListAdapter);
        // Both lists are still empty at this point, so the empty-state text shows until cached or
        // socket data arrives.
        setUpConversationArray();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is unregistered on every pause, and it is registered again by onResume or
        // onPageSelected.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(eventUpdate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens only while this page is the visible one, but the socket refresh
        // below runs either way.
        if (getUserVisibleHint())
            LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(eventUpdate, new IntentFilter("eventChange"));
        getRecentChats();
    }

    private void getRecentChatsFromLocal() {
        arrayRecentChatList.clear();
        arrayConversationTemp.clear();
        // This read-only query is wrapped in a transaction.
        realm.beginTransaction();
        RealmQuery<SocketRecentChatListModel> query = realm.where(SocketRecentChatListModel.class);
        RealmResults<SocketRecentChatListModel> results = query.findAll();
        realm.commitTransaction();

        // The lists hold managed Realm objects, so they become invalid if their rows are deleted
        // or the instance is closed.
        arrayRecentChatList.addAll(results);
        arrayConversationTemp.addAll(results);
        setUpConversationArray();
    }

    /**
     * Only "New_Message_Received" triggers a refresh, and any other event name is ignored; a null
     * name throws NullPointerException in the string switch.
     */
    public void parseResponse(String eventName, JSONObject data){
        switch (eventName) {

            case "New_Message_Received":
                getRecentChats();

                break;
        }
    }
    private void getRecentChats() {

        JSONObject jsonObject = new JSONObject();

        try {
            // The payload is {"userID": <stored user id>}.
            jsonObject.put("userID", InputValidator.validateString(PrefData.getStringPrefs(getBaseActivity(), "userId")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If no socket is connected, nothing is sent and the page keeps whatever the cache
        // supplied.
        if (SocketConstants.socketIOClient!=null&&SocketConstants.socketIOClient.connected()) {

            SocketConstants.socketIOClient.emit("Get_Chat_list", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {

                    JSONObject data = (JSONObject) args[0];

                    try {
                        // Parsing runs on the socket's callback thread. The Realm work below is
                        // posted to the UI thread because the realm instance was opened there, and
                        // Realm instances are confined to their thread.
                        SocketResponseHandler responseMsg = Utility.getMapper().readValue(data.toString(), SocketResponseHandler.class);
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Replace the locally cached chat list with the server's list
                                realm.beginTransaction();
                                realm.where(SocketRecentChatListModel.class).findAll().deleteAllFromRealm();
                                realm.commitTransaction();

                                // After the delete above, an empty server list leaves the cache
                                // empty, so the page ends up showing the empty-state text.
                                if (responseMsg.getArrayRecentChatList().size() > 0) {
                                    realm.beginTransaction();
                                    realm.copyToRealmOrUpdate(responseMsg.getArrayRecentChatList());
                                    realm.commitTransaction();
                                }

                                arrayRecentChatList.clear();
                                arrayConversationTemp.clear();
                                realm.beginTransaction();
                                RealmQuery<SocketRecentChatListModel> query = realm.where(SocketRecentChatListModel.class);
                                RealmResults<SocketRecentChatListModel> results = query.findAll();
                                realm.commitTransaction();

                                arrayRecentChatList.addAll(results);
                                arrayConversationTemp.addAll(results);

                                // The loop walks results rather than the lists, so removing from
                                // the lists does not disturb it. For example, with rows for users
                                // "7" and "12" and a stored userId of "7", only the "12" row
                                // stays.
                                for (SocketRecentChatListModel model : results) {
                                    if (model.getUser_id().equals(PrefData.getStringPrefs(getBaseActivity(), "userId"))) {
                                        arrayConversationTemp.remove(model);
                                        arrayRecentChatList.remove(model);
                                    }
                                }


                                setUpConversationArray();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Notifies the adapter of the rows, or of the emptied list, in which case the empty-state text
     * is made visible too.
     */
    private void setUpConversationArray() {

        // Both branches notify the adapter; only the visibility of the empty-state text differs.
        if(arrayRecentChatList.size()>0){
            textNoUserFound.setVisibility(View.GONE);
            userRecentChatListAdapter.notifyDataSetChanged();
        }else{
            textNoUserFound.setVisibility(View.VISIBLE);
            userRecentChatListAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResponse(String key, Object response) {
        switch (key) {

            case "getMessagingServiceDetails":

                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    // A status of "1" stores true under "is_messaging_add_free", and any other
                    // status stores false; a null response leaves the preference unchanged.
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        PrefData.setBooleanPrefs(getBaseActivity(), "is_messaging_add_free",true);

                    }else{
                        PrefData.setBooleanPrefs(getBaseActivity(), "is_messaging_add_free",false);

                    }
                }
                break;

            case "CheckBlock":

                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {

                        // Each entry overwrites blockStatus, so after the loop it holds the last
                        // entry's status; an empty list leaves the earlier value in place.
                        for (int i = 0; i < responseHandler.getGetBlockUsers().size(); i++) {

                            blockStatus = String.valueOf(responseHandler.getGetBlockUsers().get(i).getBlock_status());
                        }
                    }
                }
                break;

        }

    }

    @Override
    public void onErrorResponse(String key, Exception error, String errorMessage) {

    }

    /**
     * The position argument is not read.
     */
    public void onPageSelected(int position) {
        callApiGetMessageSubscriptionDetails();
        // The receiver is registered here on selection, and onResume registers it again while the
        // page is visible.
        LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(eventUpdate, new IntentFilter("eventChange"));

        try {

            if (Utility.isConnected(getBaseActivity())) {

                // Online, the cached rows are shown at once and then replaced when the socket
                // acknowledgement arrives; offline, only the cache is shown.
                arrayRecentChatList.clear();
                userRecentChatListAdapter.notifyDataSetChanged();
                getRecentChatsFromLocal();
                getRecentChats();
            } else {
                getRecentChatsFromLocal();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Utility.hideKeyboard(getBaseActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened when the view was created.
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued web service requests tagged with this fragment's class name.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }
    private void initGlobal() {
    }


}
