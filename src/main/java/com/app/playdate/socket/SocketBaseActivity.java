/*
 * Base activity for screens that use the chat socket. On resume it registers itself as the static
 * socket listener and makes sure the shared client exists and is connected or connecting; on
 * destroy it unregisters, but only if it is still the registered one. Incoming events are handled
 * on the main thread, written to the Realm opened in onCreate, then re-broadcast through
 * LocalBroadcastManager with the event name and raw payload.
 */
package com.app.playdate.socket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.app.playdate.socket.model.SocketRecentChatListModel;
import com.app.playdate.socket.model.SocketResponseHandler;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.Utility;

import org.json.JSONObject;

import io.realm.Realm;

public class SocketBaseActivity extends AppCompatActivity implements SocketListener {
    /**
     * Opened per activity in onCreate; Realm instances are bound to the thread that opened them,
     * which is why onEvent touches it only inside the main-thread post.
     */
    protected Realm realm;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The most recently resumed activity receives the events.
        SocketHandler.socketListener = this;
        // The first resume in the process builds the client; later resumes only reconnect an
        // existing client that has dropped.
        if (SocketConstants.socketIOClient == null) {
            new SocketHandler(getApplicationContext()).connectToSockest();
        } else if (!SocketConstants.socketIOClient.connected()) {
            SocketConstants.socketIOClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older activity destroyed after a newer one resumed must not clear the newer
        // registration.
        if (SocketHandler.socketListener == this) {
            SocketHandler.socketListener = null;
        }
    }

    @Override
    public void isSocketConnected(boolean isConnected) {
    }

    // Socket events arrive off the UI thread: the server copy of sent messages, status changes and last-seen times go
    // into Realm on the UI thread, then the event is re-broadcast locally for the screens.
    @Override
    public void onEvent(final String event, final Object... args) {
        // The payload is turned into a string before posting; no argument or a null one becomes
        // "{}", so a Message_Sent without payload upserts an empty list.
        final String object = args.length > 0 && args[0] != null ? args[0].toString() : "{}";
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (event.equals("Message_Sent") || event.equals("Success_Changed_Message_Status")) {
                        SocketResponseHandler response = Utility.getMapper().readValue(object, SocketResponseHandler.class);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(response.getChatMsg());
                        realm.commitTransaction();
                    } else if (event.equals("User_Availability_Changed")) {
                        JSONObject data = new JSONObject(object);
                        // Only a recent-chat row already in Realm is updated; an unknown user_id
                        // is ignored.
                        SocketRecentChatListModel model = realm.where(SocketRecentChatListModel.class)
                                .equalTo("user_id", data.optString("user_id")).findFirst();
                        if (model != null) {
                            realm.beginTransaction();
                            model.setLast_seen(data.optString("last_seen"));
                            realm.commitTransaction();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent for every event after the Realm write, so receivers that re-read Realm see
                // the new state.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(Global.broadcastEventChange)
                        .putExtra(Global.broadcastKeyEvent, event).putExtra(Global.broadcastKeyObj, object));
            }
        });
    }
}
