/*
 * Runs a one-to-one chat screen between the signed-in user and one matched user, keeping the
 * conversation in Realm and syncing it over a Socket.IO connection. onCreate reads the match user
 * from the intent, binds views, then initGlobal starts the block check, loads stored messages,
 * asks the server for older or newer ones, checks the messaging subscription and attaches a
 * live-list adapter. Every socket reply and incoming message is written to Realm, and a Realm
 * change listener refreshes the adapter, so the screen never edits the list directly. Socket
 * events relayed as local "eventChange" broadcasts reach parseResponse only between onResume and
 * onPause. Sending is gated first by the block status and then by two subscription preferences,
 * which the Play Billing flow and the transaction API can switch on.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.adapters.UserOneToOneChatAdapter;
import com.app.playdate.dialogs.MessagingSubscriptionDialog;
import com.app.playdate.dialogs.PurchaseMessagingDialog;
import com.app.playdate.socket.AES_Helper;
import com.app.playdate.socket.SocketBaseActivity;
import com.app.playdate.socket.SocketConstants;
import com.app.playdate.socket.SocketListener;
import com.app.playdate.socket.model.SocketChatModel;
import com.app.playdate.socket.model.SocketRecentChatListModel;
import com.app.playdate.socket.model.SocketResponseHandler;
import com.app.playdate.utility.DateConstants;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.GetBlockUser;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.DownloadWrapper;
import com.app.playdate.ws.helper.WebserviceProgressListener;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;
import io.socket.client.Ack;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*This Activity Perform one - one chat between two users*/
public class UserOneToOneChatActivity extends SocketBaseActivity implements View.OnClickListener, SocketListener,
        SwipeRefreshLayout.OnRefreshListener, WebserviceResponse, WebserviceProgressListener, DownloadWrapper.DownloadResponse, PurchaseMessagingDialog.onCloseClickListener, PurchaseMessagingDialog.onPurchaseClickListener, PurchasesUpdatedListener {

    int Matchstatus;
    /**
     * Server's isMoreDataExist flag from the last Get_Old_Messages reply; while it is false,
     * pull-to-refresh just stops the spinner without asking for more history. It starts true so
     * the first pull is allowed.
     */
    boolean isMoreData = true;
    /**
     * Other participant's id from the "UserId" extra; it is sent as friendId and receiver_id and,
     * turned into a String, used in the Realm queries because sender and receiver ids are stored
     * as strings there.
     */
    int matchUserId;
    String matchUserName = "";
    /**
     * Live Realm result holding each message between the two users, sorted by id; assigned in
     * getLocalMessages before the adapter is built, so the adapter, the id arithmetic in the send
     * paths and the download callbacks all read this same list.
     */
    RealmResults<SocketChatModel> arraylistChat;
    /**
     * Main-looper handler so socket callbacks, which run off the UI thread, can post work to it.
     */
    Handler uiHandlerConnect = new Handler(Looper.getMainLooper());
    private UserOneToOneChatAdapter oneToOneChatListAdapter;
    private RecyclerView recyclerViewOneToOneChat;
    private EditText edit_message_to_send;
    private ImageView img_back_arr;
    private TextView tvToolbarTitleProfile;
    private TextView txtBlock;
    private TextView txtTime;
    private Context context;
    private WebserviceWrapper webserviceWrapper;
    /**
     * Kept as a field so onDestroy removes the very listener instance getLocalMessages added.
     */
    private RealmChangeListener realmListenerForChat;
    /**
     * Stays null when no recent-chat row exists for the match user; each removal first checks it
     * for null, so matchedByUserIdInfo is only touched when a listener was attached.
     */
    private RealmChangeListener realmLastSeenChange;
    /**
     * Shown by loadBlockStatus and cancelled at the start of every web response or error, whatever
     * its tag.
     */
    private AlertDialog customProgressDialog;
    /**
     * Set from the CheckBlock reply; when true the deactivated-profile dialog is shown instead of
     * the blocked dialog.
     */
    private boolean isUserDeactivated = false;
    SwipeRefreshLayout swipeContainer;
    String matchUserProfilePicture;
    /**
     * Block state as text; "0" until CheckBlock answers. The send button treats "3" as blocked,
     * and the CheckBlock, UnBlockUser and SendFriendRequest replies overwrite it.
     */
    private String blockStatus = "0";
    DownloadWrapper downloadWrapper;
    private int position;
    /**
     * Recent-chat row of the match user, used for the last-seen label; null when no such row is
     * stored.
     */
    SocketRecentChatListModel matchedByUserIdInfo;
    private BillingClient mBillingClient;
    /**
     * Stored by onPurchaseClick and read again when onPurchasesUpdated reports success, because
     * the billing callback carries only the purchases, not these values.
     */
    private String purchaseDuration, price;
    /**
     * True while the different-account dialog is open, so a second ITEM_ALREADY_OWNED result does
     * not stack another dialog; the dialog's OK button clears it.
     */
    private boolean isCallOneTime;

    /*Receives socket events broadcasted locally and passes them on for UI update*/
    private BroadcastReceiver eventUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts the event name in "event" and the payload as a JSON string in
            // "object"; a payload that fails to parse is only logged and dropped.
            String event = intent.getStringExtra("event");
            try {
                JSONObject data = new JSONObject(intent.getStringExtra("object"));
                parseResponse(event, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_to_one_chat);
        // Built before initGlobal runs, because loadBlockStatus shows this dialog during startup.
        customProgressDialog = new CustomProgressDialog.Builder()
                .setContext(this)
                .build();
        context = this;
        // Bundle.getInt returns 0 for a missing key, so without extras matchUserId stays 0 and
        // matchUserName stays "".
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            matchUserProfilePicture = extra.getString("ProfilePicture");
            matchUserId = extra.getInt("UserId");
            matchUserName = extra.getString("UserName");
            Matchstatus = extra.getInt("status");
            position = extra.getInt("position");
        }
        // Views must be bound first: initGlobal writes the title and last-seen text and attaches
        // the adapter to the RecyclerView.
        setUpControls();
        initGlobal();
    }

    /**
     * Binds the views and routes the back arrow, send area, toolbar right text and block label to
     * onClick, and the swipe-to-refresh gesture to onRefresh.
     */
    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = findViewById(R.id.img_back_arr);
        TextView tvToolbarRight = findViewById(R.id.tvToolbarRight);
        edit_message_to_send = findViewById(R.id.edit_message_to_send);
        LinearLayout linear_send_message = findViewById(R.id.linear_send_message);
        txtTime = findViewById(R.id.txtTime);
        txtBlock = findViewById(R.id.txtBlock);
        txtBlock.setVisibility(View.VISIBLE);
        recyclerViewOneToOneChat = findViewById(R.id.recyclerViewOneToOneChat);
        swipeContainer = findViewById(R.id.swipeContainer);
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        linear_send_message.setOnClickListener(this);
        swipeContainer.setOnRefreshListener(this);
        tvToolbarRight.setOnClickListener(this);
        txtBlock.setOnClickListener(this);
    }

    private DownloadWrapper initDownLoadWrapper() {
        // This activity fills both constructor arguments; as a DownloadResponse it receives the
        // results in onDownloadSuccess and onDownloadError.
        return new DownloadWrapper(this, this);
    }

    /*Initialized Global Variables */
    private void initGlobal() {
        // Purchase results arrive in onPurchasesUpdated because this activity is the listener; the
        // connection itself is only started in doSubscribe and ended in onDestroy.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this).build();
        webserviceWrapper = new WebserviceWrapper(this, this);
        downloadWrapper = initDownLoadWrapper();
        tvToolbarTitleProfile.setText(matchUserName);
        // user_id is stored as text, so the numeric id is converted before matching.
        matchedByUserIdInfo = realm.where(SocketRecentChatListModel.class).equalTo("user_id", String.valueOf(matchUserId)).findFirst();
        if (matchedByUserIdInfo != null) {
            if (matchedByUserIdInfo.getLast_seen() != null) {
                // The UTC timestamp is first turned into local "yyyy-MM-dd HH:mm:ss" text;
                // getTimeDiffInDay then supplies a format pattern, and String.format places the
                // 12-hour time into it, for example "09:05 PM".
                String strLastSeenTime = DateConstants.getDateFromUTC(matchedByUserIdInfo.getLast_seen(), "yyyy-MM-dd HH:mm:ss");
                txtTime.setText(String.format(DateConstants.getInstance(UserOneToOneChatActivity.this).getTimeDiffInDay(strLastSeenTime, "yyyy-MM-dd HH:mm:ss"),
                        DateConstants.convertDateBetweenTwoFormat(strLastSeenTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a")));
            }

            // The last-seen listener is attached only when the row exists, since
            // setViewInfoChangedListner dereferences matchedByUserIdInfo.
            setViewInfoChangedListner();
        }
        // The block check is asynchronous; its reply in onResponse may later show a blocking
        // dialog over the chat that is already loading.
        loadBlockStatus();
        // Must run before the adapter is created below, because it is what assigns arraylistChat.
        getLocalMessages();

        /*Checks whether current user subscribed for messaging feature or not !*/
        callApiGetMessageSubscriptionDetails();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerViewOneToOneChat.setLayoutManager(layoutManager);
        /*Creates adapter for the conversation*/
        oneToOneChatListAdapter = new UserOneToOneChatAdapter(context, arraylistChat, realm, matchUserProfilePicture, downloadWrapper);
        recyclerViewOneToOneChat.setAdapter(oneToOneChatListAdapter);
        // Tells the server the conversation has been opened so it can mark unread messages as
        // read.
        readMessages();
    }

    /**
     * Asks the server whether either user has blocked the other and whether the match user's
     * profile is deactivated; the answer is handled under the "CheckBlock" tag in onResponse. When
     * offline only an alert is shown and the progress dialog is never opened.
     */
    private void loadBlockStatus() {
        try {
            if (Utility.isConnected(getApplicationContext())) {
                CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(getApplicationContext(), "accessKey"));
                commonRequest.setBy_user_id(PrefData.getStringPrefs(getApplicationContext(), "userId"));
                commonRequest.setTo_user_id(matchUserId);
                customProgressDialog.show();
                // PARALLEL lets this run alongside the subscription check started in the same
                // initGlobal pass.
                webserviceWrapper.addOrCallRequest("CheckBlock", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
            } else {
                Utility.alertOffline(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isSocketConnected(final boolean connected) {
        super.isSocketConnected(connected);
        uiHandlerConnect.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /*Sets Listener to get broadcasted flag to detect last seen of match user*/
    private void setViewInfoChangedListner() {
        // Realm passes the changed recent-chat row to onChange; the label is rebuilt the same way
        // initGlobal builds it.
        realmLastSeenChange = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                SocketRecentChatListModel model = (SocketRecentChatListModel) element;
                // isValid guards against the row having been deleted, since reading fields of an
                // invalid Realm object throws.
                if (model.isValid()) {
                    if (model.getLast_seen() != null) {
                        String strLastSeenTime = DateConstants.getDateFromUTC(model.getLast_seen(), "yyyy-MM-dd HH:mm:ss");
                        txtTime.setText(String.format(DateConstants.getInstance(UserOneToOneChatActivity.this).getTimeDiffInDay(strLastSeenTime, "yyyy-MM-dd HH:mm:ss"),
                                DateConstants.convertDateBetweenTwoFormat(strLastSeenTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a")));
                    }
                }
            }
        };
        matchedByUserIdInfo.addChangeListener(realmLastSeenChange);
    }

    /*Registers Broadcast to receive real time info of match user status -- Users are connected S-tate or not*/
    @Override
    protected void onResume() {
        super.onResume();
        // Only the "eventChange" action is matched; onPause unregisters the receiver, so
        // parseResponse runs only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(context).registerReceiver(eventUpdate, new IntentFilter("eventChange"));
    }

    /*Releases listeners, billing connection and pending requests*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // arraylistChat is always assigned during onCreate, so this removal needs no null check,
        // unlike the last-seen listener below.
        arraylistChat.removeChangeListener(realmListenerForChat);
        if (realmLastSeenChange != null) {
            matchedByUserIdInfo.removeChangeListener(realmLastSeenChange);
        }
        // Closes the Play Billing connection that doSubscribe may have opened.
        mBillingClient.endConnection();
        // Cancels pending requests under the class-name tag that every addOrCallRequest call in
        // this class uses.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    /*Unregisters Broadcast*/
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventUpdate);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Detaches the last-seen listener before leaving, the same as the back-arrow handler does.
        if (realmLastSeenChange != null) {
            matchedByUserIdInfo.removeChangeListener(realmLastSeenChange);
        }
    }

    /*Gets Locally Stored messages First and then calls rest apis If required
     * Need to done to overcome duplicacy of listing*/
    private void getLocalMessages() {
        /*Gets conversation between two users*/
        arraylistChat = realm.where(SocketChatModel.class).beginGroup().equalTo("sender_id", String.valueOf(matchUserId)).equalTo("receiver_id", PrefData.getStringPrefs(context, "userId")).endGroup().or().beginGroup().equalTo("sender_id", PrefData.getStringPrefs(context, "userId")).equalTo("receiver_id", String.valueOf(matchUserId)).endGroup().findAllSorted("id");
        // The query above matches messages in either direction, two AND groups joined by OR,
        // sorted by id ascending so the last element holds the highest id; this listener refreshes
        // the adapter after any change to that result.
        realmListenerForChat = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                // The adapter null check keeps a change delivered before setAdapter from failing.
                if (recyclerViewOneToOneChat.getAdapter() != null)
                    ((UserOneToOneChatAdapter) recyclerViewOneToOneChat.getAdapter()).updateArray();
            }
        };

        // With nothing stored, the first page is fetched from offset 0; otherwise only messages
        // newer than the newest stored one are requested, which avoids listing the same messages
        // twice.
        arraylistChat.addChangeListener(realmListenerForChat);
        /*Chat list will get newly arriving messages from server*/
        if (arraylistChat.size() == 0)
            getChatList(0);
        else
            getNewMessages();
    }


    /*Gets Older messages when user scrolls on top*/
    private void getChatList(int startOffset) {
        // startOffset is how many messages are already stored, so each call asks the server for
        // the next older page.
        JSONObject jsonObject = new JSONObject();

        try {
            // Without a stored user id the method returns before emitting anything.
            if (InputValidator.validateString(PrefData.getStringPrefs(this, "userId")).length() > 0) {
                jsonObject.put("userID", InputValidator.validateString(PrefData.getStringPrefs(this, "userId")));
                jsonObject.put("startOffset", startOffset);
                jsonObject.put("friendId", matchUserId);
            } else
                return;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v(UserOneToOneChatActivity.class.getSimpleName(), "Getchatlist : " + jsonObject.toString());

        // The request goes out only while the shared socket is connected.
        if (SocketConstants.socketIOClient != null && SocketConstants.socketIOClient.connected()) {
            SocketConstants.socketIOClient.emit("Get_Old_Messages", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    // The Ack runs on the socket thread; the reply is parsed there, and the Realm
                    // writes are moved to the UI thread because this activity's Realm instance
                    // belongs to that thread.
                    final JSONObject jsonObject = (JSONObject) args[0];
                    try {
                        final SocketResponseHandler responseMsg = Utility.getMapper().readValue(jsonObject.toString(), SocketResponseHandler.class);
                        // Updated before the UI work so the next onRefresh sees whether more
                        // history exists.
                        isMoreData = InputValidator.validateBooelan(responseMsg.getIsMoreDataExist());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (responseMsg.getArrayPreviousMessages().size() > 0) {
                                    realm.beginTransaction();
                                    // copyToRealmOrUpdate matches rows by primary key, so a
                                    // message already stored is overwritten rather than
                                    // duplicated.
                                    realm.copyToRealmOrUpdate(responseMsg.getArrayPreviousMessages());
                                    realm.commitTransaction();
                                    Log.e("old message ", "" + responseMsg.getArrayPreviousMessages());

                                }
                                // A pull-to-refresh page only stops the spinner and leaves the
                                // scroll position alone; the initial load instead scrolls to the
                                // newest message.
                                if (swipeContainer.isRefreshing()) {
                                    swipeContainer.setRefreshing(false);
                                } else if (recyclerViewOneToOneChat.getAdapter().getItemCount() > 0) {
                                    recyclerViewOneToOneChat.scrollToPosition(recyclerViewOneToOneChat.getAdapter().getItemCount() - 1);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            });
        }
    }

    /*Gets new messages from server*/
    private void getNewMessages() {
        // Called only when arraylistChat is non-empty, so the size-1 lookup below always finds an
        // element.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", InputValidator.validateString(PrefData.getStringPrefs(this, "userId")));
            // The created date of the highest-id message marks where the server should start
            // sending newer messages.
            jsonObject.put("last_message_date", (arraylistChat.get(arraylistChat.size() - 1)).getCreated_date());
            jsonObject.put("friendId", matchUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (SocketConstants.socketIOClient != null && SocketConstants.socketIOClient.connected()) {
            SocketConstants.socketIOClient.emit("Get_New_Messages", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject responseJsonObject = (JSONObject) args[0];
                    try {
                        final SocketResponseHandler responseMsg = Utility.getMapper().readValue(responseJsonObject.toString(), SocketResponseHandler.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The null check and size check skip the Realm transaction when
                                // nothing new arrived; the list is scrolled to the bottom either
                                // way.
                                if (responseMsg != null && responseMsg.getArrayNewMessages().size() > 0) {
                                    realm.beginTransaction();
                                    realm.copyToRealmOrUpdate(responseMsg.getArrayNewMessages());
                                    realm.commitTransaction();
                                }
                                if (recyclerViewOneToOneChat.getAdapter().getItemCount() > 0) {
                                    recyclerViewOneToOneChat.scrollToPosition(recyclerViewOneToOneChat.getAdapter().getItemCount() - 1);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*This method will be called on Receiving new Messages or sent messages
     * To update UI accordingly*/
    public void parseResponse(String event, JSONObject data) {
        // Events other than the two cases below are ignored.
        switch (event) {
            /*Called when user got message*/
            case "New_Message_Received":
                try {
                    SocketResponseHandler responseMsg = Utility.getMapper().readValue(data.toString(), SocketResponseHandler.class);
                    // The message is stored only when the sender of the first message matches the
                    // open conversation, compared as text ignoring case; messages from other users
                    // do not touch this screen's Realm data.
                    if (responseMsg != null && responseMsg.getChatMsg() != null && responseMsg.getChatMsg().size() > 0 && responseMsg.getChatMsg().get(0).getSender_id().equalsIgnoreCase("" + matchUserId)) {
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(responseMsg.getChatMsg());
                        realm.commitTransaction();
                        arraylistChat.sort("id", Sort.ASCENDING);
                        if (recyclerViewOneToOneChat.getAdapter().getItemCount() > 0) {
                            recyclerViewOneToOneChat.scrollToPosition(recyclerViewOneToOneChat.getAdapter().getItemCount() - 1);
                        }
                        /*Post a delay to mark message read to server*/
                        new Handler().postDelayed(new Runnable() {
                            // A delay of 500 ms before telling the server the message was read;
                            // this Handler binds to the thread running parseResponse, which is the
                            // main thread for local broadcasts.
                            @Override
                            public void run() {
                                readMessages();
                            }
                        }, 500);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            /*Called when user sent message*/
            case "Message_Sent":
                try {
                    // Nothing is written to Realm here; sendNewMessage or the media upload reply
                    // has already stored the local copy, so this branch only moves the list to the
                    // bottom.
                    SocketResponseHandler responseMsg = Utility.getMapper().readValue(data.toString(), SocketResponseHandler.class);
                    if (responseMsg != null && responseMsg.getChatMsg() != null && responseMsg.getChatMsg().size() > 0) {
                        arraylistChat.sort("id", Sort.ASCENDING);
                        if (recyclerViewOneToOneChat.getAdapter().getItemCount() > 0) {
                            recyclerViewOneToOneChat.scrollToPosition(recyclerViewOneToOneChat.getAdapter().getItemCount() - 1);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*Call older messages when current user scrolls to top*/
    @Override
    public void onRefresh() {
        // Example: with 40 messages stored the next page is requested from offset 40. When offline
        // or when the server reported no more data, the spinner is cleared right away; otherwise
        // getChatList's Ack clears it.
        if (isMoreData) {
            if (Utility.isConnected(context)) {
                getChatList(arraylistChat.size());
            } else {
                swipeContainer.setRefreshing(false);
            }
        } else
            swipeContainer.setRefreshing(false);
    }

    /*Mark Message as read when current user open chat
    * then at server side end marks all the unread messages to read*/
    private void readMessages() {
        // Emits Read_Messages with the two user ids and no acknowledgement; when the socket is not
        // connected, nothing is sent and nothing is retried.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", InputValidator.validateString(PrefData.getStringPrefs(this, "userId")));
            jsonObject.put("friendId", matchUserId);
            Log.e("jsonObject length", "" + jsonObject.length());
            Log.e("jsonObject ", "" + jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SocketConstants.socketIOClient != null && SocketConstants.socketIOClient.connected()) {
            SocketConstants.socketIOClient.emit("Read_Messages", jsonObject, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvToolbarRight:
                break;
            case R.id.img_back_arr:
                // Detaches the last-seen listener and hides the keyboard before closing the
                // screen.
                if (realmLastSeenChange != null) {
                    matchedByUserIdInfo.removeChangeListener(realmLastSeenChange);
                }
                Utility.hideKeyboard(this);
                finish();
                break;
            case R.id.linear_send_message:
                /*If current user has blocked match-user*/
                if (blockStatus.equals("3")) {
                    // Same unblock prompt as showAlertForBlockedUser; choosing Unblock calls the
                    // UnBlockUser API, and blockStatus only changes when that reply arrives.
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage("Unblock " + matchUserName + " to send a message.");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    /*Call Api to unblock user*/
                                    callApiUnblockUser(matchUserId);
                                }
                            }
                    );
                    alertDialogBuilder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            }
                    );
                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                /*If current user has not subscribed messaging feature then show dialog to subscribe*/
                else if ((!PrefData.getBooleanPrefs(context, "is_messaging_location_subscription_free")) && (!PrefData.getBooleanPrefs(context, "is_messaging_add_free"))) {
                    // Shown only when both subscription preferences are false; either one being
                    // true lets the message through.
                    new MessagingSubscriptionDialog(context, 102).show();
                } else {
                    /*If user is connected send Messages to server*/
                    if (edit_message_to_send.getText().toString().trim().length() > 0) {
                        if (Utility.isConnected(context))
                            sendNewMessage(edit_message_to_send.getText().toString().trim());
                        else
                            Toast.makeText(context, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.txtBlock:
                // Sends the block request only when the user is not already marked blocked.
                if (blockStatus.equals("3")) {
                    Toast.makeText(context, "User already blocked", Toast.LENGTH_SHORT).show();
                } else {
                    callApiBlockUser(matchUserId);
                }
                break;
        }
    }

    /*Call API to unblock user*/
    private void callApiUnblockUser(int matchId) {
        // Sends status "6" to the UnBlockUser endpoint; QUEUE is used here, unlike the PARALLEL
        // startup calls, and the reply updates blockStatus in onResponse.
        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setTo_userid(String.valueOf(matchId));
            commonRequest.setStatus("6");
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            webserviceWrapper.addOrCallRequest("UnBlockUser", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    /*Call API to block user*/
    private void callApiBlockUser(int matchId) {
        // Blocking goes through the SendFriendRequest endpoint with status "3", the same value the
        // send button treats as blocked; the reply is handled under that tag in onResponse.
        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setTo_userid(String.valueOf(matchId));
            commonRequest.setStatus("3");
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            webserviceWrapper.addOrCallRequest("SendFriendRequest", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    /*Sends current user's message to server and stores it locally*/
    private void sendNewMessage(String message) {
        // The socket payload carries both the plain and the AES-encoded text; the same uniqueId
        // goes into the payload and the local record, so both carry one shared value.
        JSONObject jsonObject = new JSONObject();
        String uniqueId = SocketConstants.getUniqueMessageId();
        try {
            jsonObject.put("encrypted_message", AES_Helper.encode(message));
            jsonObject.put("message", message);
            jsonObject.put("message_type", Global.MESSAGE_TEXT);
            jsonObject.put("unique_id", uniqueId);
            jsonObject.put("sender_id", InputValidator.validateString(PrefData.getStringPrefs(this, "userId")));
            jsonObject.put("receiver_id", matchUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no socket client nothing is stored or sent and no message is shown; with a
        // disconnected client only the toast appears.
        if (SocketConstants.socketIOClient != null) {
            if (SocketConstants.socketIOClient.connected()) {
                SocketChatModel model = new SocketChatModel();
                // The local copy keeps the encoded text, not the plain text.
                model.setMessage(AES_Helper.encode(message));
                model.setStatus(SocketConstants.ChatStatus.Undefined.getTypeCode());
                model.setSender_id(InputValidator.validateString(PrefData.getStringPrefs(this, "userId")));
                model.setUnique_id(uniqueId);
                model.setReceiver_id("" + matchUserId);
                model.setCreated_date(DateConstants.getCurrentDateInUtc("yyyy-MM-dd HH:mm:ss"));
                model.setModified_date(DateConstants.getCurrentDateInUtc("yyyy-MM-dd HH:mm:ss"));
                // New local id is the highest stored id plus one: a last message with id 41 gives
                // 42, and an empty list gives 1.
                int count = arraylistChat.size() > 0 ? arraylistChat.get(arraylistChat.size() - 1).getId() : 0;
                model.setId(++count);
                model.setMessage_type(Global.MESSAGE_TEXT);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(model);
                realm.commitTransaction();
                // The input is cleared after the local record is saved and before the emit, so the
                // Realm listener already shows the message.
                edit_message_to_send.setText("");
                // Sent without an acknowledgement; the server's answer arrives later as a
                // Message_Sent event in parseResponse.
                SocketConstants.socketIOClient.emit("Send_New_Message", jsonObject, null);
            } else {
                Toast.makeText(context, "Server not connected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*Callback interface after API call is successful*/
    @Override
    public void onResponse(String requestTag, Object msg) {
        // Cancelling first means the progress dialog closes for every reply, whatever its tag.
        customProgressDialog.cancel();
        switch (requestTag) {
            // On status "1", the first element of Message_Media supplies the media fields for both
            // the socket payload and the local record; any other status shows the server's
            // message.
            case "uploadMessageMedia":
                if (msg != null) {
                    ResponseHandler response = (ResponseHandler) msg;
                    if (response.getStatus().equalsIgnoreCase("1")) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("message_type", Global.MESSAGE_MEDIA);
                            jsonObject.put("message_type_id", response.getMessage_Media().get(0).getMedia_id());
                            jsonObject.put("media_name", response.getMessage_Media().get(0).getMedia_name());
                            jsonObject.put("media_thumb_image", response.getMessage_Media().get(0).getMessage_thumb_image());
                            jsonObject.put("media_type", response.getMessage_Media().get(0).getMedia_type());
                            jsonObject.put("unique_id", response.getMessage_Media().get(0).getMessage_Unique_Id());
                            jsonObject.put("sender_id", InputValidator.validateString(PrefData.getStringPrefs(this, "userId")));
                            jsonObject.put("receiver_id", matchUserId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (SocketConstants.socketIOClient != null) {
                            if (SocketConstants.socketIOClient.connected()) {
                                SocketChatModel model = new SocketChatModel();
                                model.setMessage_type(Global.MESSAGE_MEDIA);
                                model.setMedia_status("2");
                                model.setMessage_type_id(response.getMessage_Media().get(0).getMedia_id());
                                model.setMedia_name(response.getMessage_Media().get(0).getMedia_name());
                                model.setDownload_status(Global.DOWNLOAD_SUCCESS);
                                // A thumbnail is stored only when it is non-null and non-empty;
                                // otherwise an empty string is saved.
                                if (response.getMessage_Media().get(0).getMessage_thumb_image() != null && response.getMessage_Media().get(0).getMessage_thumb_image().length() > 0 && !response.getMessage_Media().get(0).getMessage_thumb_image().equalsIgnoreCase("")) {
                                    model.setMedia_thumb(response.getMessage_Media().get(0).getMessage_thumb_image());
                                } else {
                                    model.setMedia_thumb("");
                                }

                                model.setMedia_type(response.getMessage_Media().get(0).getMedia_type());
                                // Same id rule as sendNewMessage: highest stored id plus one.
                                int count = arraylistChat.size() > 0 ? arraylistChat.get(arraylistChat.size() - 1).getId() : 0;
                                model.setId(++count);
                                model.setStatus(SocketConstants.ChatStatus.Undefined.getTypeCode());
                                model.setUnique_id(response.getMessage_Media().get(0).getMessage_Unique_Id());
                                model.setSender_id(InputValidator.validateString(PrefData.getStringPrefs(this, "userId")));
                                model.setReceiver_id("" + matchUserId);
                                model.setCreated_date(DateConstants.getCurrentDateInUtc("yyyy-MM-dd HH:mm:ss"));
                                model.setModified_date(DateConstants.getCurrentDateInUtc("yyyy-MM-dd HH:mm:ss"));
                                realm.beginTransaction();
                                realm.copyToRealmOrUpdate(model);
                                realm.commitTransaction();
                                SocketConstants.socketIOClient.emit("Send_New_Message", jsonObject, null);
                            } else {
                                Toast.makeText(context, "Server not connected", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Both subscription preferences change only when the reply's request_type is "1":
            // status "1" sets them true, any other status sets them false, and other request types
            // leave them unchanged.
            case "getMessagingServiceDetails":
                if (msg != null) {
                    ResponseHandler response = (ResponseHandler) msg;
                    if (response.getStatus().equalsIgnoreCase("1")) {
                        if (response.getRequest_type().equals("1")) {
                            PrefData.setBooleanPrefs(context, "is_messaging_add_free", true);
                            PrefData.setBooleanPrefs(context, "is_messaging_location_subscription_free", true);
                        }
                    } else {
                        if (response.getRequest_type().equals("1")) {
                            PrefData.setBooleanPrefs(context, "is_messaging_add_free", false);
                            PrefData.setBooleanPrefs(context, "is_messaging_location_subscription_free", false);
                        }
                    }
                }
                break;

            // A recorded purchase sets both preferences true, so the next tap on send goes
            // straight to sending instead of opening the subscription dialog.
            case "addTransaction":
                if (msg != null) {
                    ResponseHandler response = (ResponseHandler) msg;
                    if (response.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(context, "Location & Messaging Service started successfully", Toast.LENGTH_SHORT).show();
                        PrefData.setBooleanPrefs(this, "is_messaging_add_free", true);
                        PrefData.setBooleanPrefs(context, "is_messaging_location_subscription_free", true);
                    } else {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "CheckBlock": /*Returns block status of user*/
                if (msg != null) {
                    ResponseHandler response = (ResponseHandler) msg;
                    if (response.getStatus().equalsIgnoreCase("1")) {
                        // "1" marks the user deactivated; null or empty leaves the flag as it was.
                        String deactivated = response.isMessageReceiverDeleted();
                        if (deactivated != null && !deactivated.equals("")) {
                            isUserDeactivated = deactivated.equals("1") ? true : false;
                        }
                        // Each entry overwrites blockStatus, so the last entry wins; an empty list
                        // keeps the earlier value, "0" on first load.
                        for (int i = 0; i < response.getGetBlockUsers().size(); i++) {
                            GetBlockUser user = response.getGetBlockUsers().get(i);
                            blockStatus = String.valueOf(user.getBlock_status());
                        }
                        // A deactivated profile takes precedence: its dialog closes the screen,
                        // and the blocked prompt is not shown.
                        if (isUserDeactivated) {
                            showAlertForDeactivatedUser();
                        } else {
                            if (blockStatus != null && blockStatus.equals("3"))
                                showAlertForBlockedUser();
                        }
                    } else {
                        // Any status other than "1" is treated as a missing profile, and that
                        // dialog also closes the screen.
                        showProfileNotExist();
                    }
                }
                break;
            case "UnBlockUser": /*UnBlock Status of user*/
                if (msg != null) {
                    ResponseHandler response = (ResponseHandler) msg;
                    if (response.getStatus().equalsIgnoreCase("1")) {
                        // request_status "6" records the unblock with no toast; "3" keeps the user
                        // blocked and shows the server's message.
                        if (response.getRequest_status().equalsIgnoreCase("6"))
                            blockStatus = "6";
                        else if (response.getRequest_status().equalsIgnoreCase("3")) {
                            blockStatus = "3";
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case "SendFriendRequest": /*Block Status of user*/
                if (msg != null) {
                    ResponseHandler response = (ResponseHandler) msg;
                    if (response.getStatus().equalsIgnoreCase("1")) {
                        // Only a request_status of "3" changes blockStatus; other values leave it
                        // unchanged.
                        if (response.getRequest_status().equalsIgnoreCase("3")) {
                            blockStatus = "3";
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String requestTag, Exception error, String message) {
        // Errors only close the progress dialog, so blockStatus and the subscription preferences
        // keep their earlier values.
        customProgressDialog.cancel();
    }

    /*Call API to check subscription status*/
    private void callApiGetMessageSubscriptionDetails() {
        // request_type "1" matches the value onResponse checks before updating the subscription
        // preferences.
        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            commonRequest.setRequest_type("1");
            webserviceWrapper.addOrCallRequest("getMessagingServiceDetails", 1, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onDownloadSuccess(long downloadId, String path) {
        // arrayDownloadIds maps an adapter position to its download id; the loop finds the
        // position whose id matches, marks that message as downloaded with its file path, and
        // refreshes that one row.
        for (int i = 0; i < oneToOneChatListAdapter.arrayDownloadIds.size(); i++) {
            int pos = oneToOneChatListAdapter.arrayDownloadIds.keyAt(i);
            final Long value = oneToOneChatListAdapter.arrayDownloadIds.get(pos, null);
            if (value == downloadId) {
                // The entry is removed before the Realm write, and the break stops the loop after
                // the first match, so one download updates at most one row.
                oneToOneChatListAdapter.arrayDownloadIds.remove(pos);
                realm.beginTransaction();
                // The position key doubles as an index into arraylistChat, so both lists must keep
                // the same order.
                arraylistChat.get(pos).setDownload_status(Global.DOWNLOAD_SUCCESS);
                arraylistChat.get(pos).setDownload_file_path(path);
                realm.copyToRealm(arraylistChat);
                realm.commitTransaction();
                oneToOneChatListAdapter.notifyItemChanged(pos);
                break;
            }
        }
    }

    @Override
    public void onDownloadProgress(long downloadId, double progress) {
        for (int i = 0; i < oneToOneChatListAdapter.arrayDownloadIds.size(); i++) {
            final int pos = oneToOneChatListAdapter.arrayDownloadIds.keyAt(i);
            final Long value = oneToOneChatListAdapter.arrayDownloadIds.get(pos);
            if (value == downloadId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final UserOneToOneChatAdapter.MyViewholder viewholder = (UserOneToOneChatAdapter.MyViewholder) recyclerViewOneToOneChat.findViewHolderForLayoutPosition(pos);
                    }
                });

            }
        }
    }

    @Override
    public void onDownloadError(long downloadId, String error) {
        // Only the error text is shown; the row's download status is left unchanged.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /*Shown when match user's profile is deactivated*/
    private void showAlertForDeactivatedUser() {
        // Not cancelable, so the only way out is OK, which also closes the chat; any failure to
        // show the dialog is printed rather than thrown.
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage("This profile is no longer available");
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            System.out.println("TAG --> " + e.getMessage());
        }
    }

    /**
     * Cancelable prompt offered after CheckBlock reports the user blocked; Unblock calls the
     * UnBlockUser API and Cancel just closes the dialog.
     */
    private void showAlertForBlockedUser() {
        try {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
            alertDialogBuilder.setMessage("Unblock " + matchUserName + " to send a message.");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            /*Call Api to unblock user*/
                            callApiUnblockUser(matchUserId);
                        }
                    }
            );
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    }
            );
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            System.out.println("TAG --> " + e.getMessage());
        }
    }

    private void releaseDownLoadWrapper(DownloadWrapper wrapper) {
        wrapper.unRegisterDownloadManager();
        int index = 0;
        long[] arrId = new long[oneToOneChatListAdapter.arrayDownloadIds.size()];
        for (int i = 0; i < oneToOneChatListAdapter.arrayDownloadIds.size(); i++) {
            int pos = oneToOneChatListAdapter.arrayDownloadIds.keyAt(i);
            final Long value = oneToOneChatListAdapter.arrayDownloadIds.get(pos, null);
            if (value != null) {
                arrId[index] = oneToOneChatListAdapter.arrayDownloadIds.get(pos);
                index++;
            }


        }
        if (arrId.length > 0)
            wrapper.cancelDownload(arrId);

    }

    /**
     * Not cancelable; Ok closes the dialog and then the chat screen.
     */
    private void showProfileNotExist() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("This profile is no longer available.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close the dialog box and leave the chat
                        dialog.cancel();
                        finish();
                    }
                }
        );
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onProgressResponse(long id, long totalSize, long progress) {

    }

    /////////////////////////////// for subscribing messaging feature /////////////////////////////
    private void doSubscribe(String productId) {
        // A billing connection is opened on each subscribe attempt; purchase results do not return
        // here but arrive in onPurchasesUpdated.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

                if (responseCode == BillingClient.BillingResponse.OK) {

                    boolean alreadyExist = false;
                    // Purchases are read from the local Play Store cache for subscriptions only.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    // With no existing subscriptions the flow for productId is launched at once.
                    if (purchasesResult == null || purchasesResult.getPurchasesList() == null || purchasesResult.getPurchasesList().size() == 0) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(productId).setType(BillingClient.SkuType.SUBS).build();
                        mBillingClient.launchBillingFlow(UserOneToOneChatActivity.this, flowParams);
                    } else {
                        // Every path below ends by launching the flow for productId: whether a
                        // matching purchase auto-renews or not, and also when no existing purchase
                        // matches.
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            if (purchase.getSku().equals(productId)) {
                                alreadyExist = true;
                                if (purchase.isAutoRenewing()) {
                                    BillingFlowParams flowParams = BillingFlowParams
                                            .newBuilder()
                                            .setSku(productId)
                                            .setType(BillingClient.SkuType.SUBS)
                                            .build();
                                    mBillingClient.launchBillingFlow(UserOneToOneChatActivity.this, flowParams);
                                } else {
                                    BillingFlowParams flowParams = BillingFlowParams
                                            .newBuilder()
                                            .setSku(productId)
                                            .setType(BillingClient.SkuType.SUBS)
                                            .build();
                                    mBillingClient.launchBillingFlow(UserOneToOneChatActivity.this, flowParams);
                                }
                                break;
                            }
                        }
                        if (!alreadyExist) {
                            BillingFlowParams flowParams = BillingFlowParams
                                    .newBuilder()
                                    .setSku(productId)
                                    .setType(BillingClient.SkuType.SUBS)
                                    .build();
                            mBillingClient.launchBillingFlow(UserOneToOneChatActivity.this, flowParams);
                        }
                    }

                } else {
                    // A failed setup is only logged; no dialog is shown and the progress dialog is
                    // not touched.
                    Log.i("billing response code", "code" + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("TAG", "disconnected billing service");
            }
        });
    }

    @Override
    public void onPurchaseClick(String mPurchaseDuration, String productId, String mPrice) {
        // Duration and price are kept in fields so callApiAddTransaction can send them once the
        // purchase completes.
        purchaseDuration = mPurchaseDuration;
        price = mPrice;
        doSubscribe(productId);
    }

    private void storePurchasedIdAndSendOnServer(List<Purchase> purchaseList) {
        // Only the first purchase is reported to the server; an empty list does nothing.
        if (purchaseList.size() > 0) {
            customProgressDialog.cancel();
            callApiAddTransaction(purchaseList.get(0), purchaseDuration, price);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // OK with a list sends the first purchase to the server; ITEM_ALREADY_OWNED asks for
        // another Play account; every other code only closes the progress dialog and logs the
        // code.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            Log.i("response code success", String.valueOf(responseCode));
            try {

                storePurchasedIdAndSendOnServer(purchases);
            } catch (Exception e) {
                // Exceptions from the transaction call are swallowed here, so a failed report
                // leaves the preferences unchanged.
                e.fillInStackTrace();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            customProgressDialog.cancel();
            Log.i("response code cancel", String.valueOf(responseCode));
        } else if (responseCode == BillingClient.BillingResponse.DEVELOPER_ERROR) {
            customProgressDialog.cancel();
            Log.i("response code error", String.valueOf(responseCode));
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            customProgressDialog.cancel();
            mSetDifferentAccountDialog();
        } else {
            customProgressDialog.cancel();
            Log.i("response code error", String.valueOf(responseCode));
        }

    }

    private boolean checkIsPaidOrNot() {
        // Reads only one of the two preferences the send button checks.
        return PrefData.getBooleanPrefs(this, "is_messaging_add_free");
    }

    /*method to set dialog if user is already purchased plan*/
    private void mSetDifferentAccountDialog() {
        // The different-account prompt is skipped once messaging is already paid for.
        if (!checkIsPaidOrNot()) {
            final android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(this);
            builder1.setTitle("Alert");
            builder1.setMessage("Please use the different google account in your Play Store application.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isCallOneTime = false;
                            dialog.dismiss();
                        }
                    });
            // Shows the dialog only when none is open; OK resets the flag so a later attempt can
            // show it again.
            if (!isCallOneTime) {
                isCallOneTime = true;
                builder1.show();
            }
        }
    }

    /*Call APi to Add Transaction Details*/
    private void callApiAddTransaction(Purchase purchase, String duration, String amount) {
        // Sends the purchase token as purchaseid, the SKU as product id, and the duration and
        // amount kept by onPurchaseClick; the reply under the "addTransaction" tag turns on both
        // subscription preferences.
        if (Utility.isConnected(this)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
            commonRequest.setPurchaseid(purchase.getPurchaseToken());
            commonRequest.setProduct_id(purchase.getSku());
            commonRequest.setDuration(duration);
            commonRequest.setPurchase_type("1");
            commonRequest.setSubscription_status(1);
            commonRequest.setAmount(amount);
            commonRequest.setSubscription_type(1);
            commonRequest.setDevice_type(1);
            commonRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            customProgressDialog.cancel();
            webserviceWrapper.addOrCallRequest("addTransaction", 1, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(this);
        }
    }

    @Override
    public void onCloseClick() {

        // Closing the purchase dialog reopens the subscription dialog with the same code the send
        // button uses.
        new MessagingSubscriptionDialog(context, 102).show();

    }


    /*Hides the keyboard when touching outside the focused EditText*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {

            // Only a focused EditText that is not part of a web view is checked, on finger-up or
            // move.
            View v = getCurrentFocus();

            if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                    && (v instanceof EditText) && !v.getClass().getName().startsWith("android.webkit.")) {
                int scrcoords[] = new int[2];
                v.getLocationOnScreen(scrcoords);
                // Converts the raw screen position into the view's parent coordinates. Example: a
                // view with left 16 drawn at screen x 16 and touched at raw x 350 gives x = 350 +
                // 16 − 16 = 350, past a right edge of 300, so the keyboard is hidden.
                float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                float y = ev.getRawY() + v.getTop() - scrcoords[1];

                if (x < v.getLeft() || x > v.getRight()
                        || y < v.getTop() || y > v.getBottom()) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    assert imm != null;
                    // Uses the decor view's window token, so the keyboard closes no matter which
                    // view in the window holds focus.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is always passed on, so the touch still reaches the view that was tapped after
        // the keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }
}
