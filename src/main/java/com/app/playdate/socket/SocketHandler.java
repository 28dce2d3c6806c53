/*
 * Opens the app's shared Socket.IO client connection and relays its events to a single listener.
 * connectToSockest builds the client from WebConstants.SOCKET_URL with reconnection on, stores it
 * in SocketConstants.socketIOClient, registers all handlers and only then connects. On connect it
 * reads the saved userId and, if one is present, emits Join_Socket and Deliver_Messages before
 * reporting the connection. Five named server events are passed on to the static socketListener
 * with their raw arguments, and a disconnect reports false to that listener.
 */
package com.app.playdate.socket;

import android.content.Context;
import android.util.Log;

import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.WebConstants;

import io.socket.client.IO;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketHandler extends SocketBaseActivity {


    String TAG = SocketHandler.class.toString();
    Context mContext;
   /**
    * Static, so there is one listener for every SocketHandler instance; the event handlers read it
    * each time they fire, which lets a screen swap itself in after connecting.
    */
   public static SocketListener socketListener ;


    public SocketHandler(Context context) {
        mContext = context;
    }

    public SocketListener getSocketListener() {
        return socketListener;
    }

    /**
     * Writes the static field, so calling this on any instance replaces the listener for all
     * instances; passing null makes every handler drop its events.
     */
    public void setSocketListener(SocketListener socketListener) {
        SocketHandler.socketListener = socketListener;
    }

    /**
     * Replaces SocketConstants.socketIOClient with a new client on each call and marks the
     * connection as in progress until the connect handler runs.
     */
    public void connectToSockest() {
        SocketConstants.isSocketConnecting = true;
        try {
            IO.Options options = new IO.Options();
            // With reconnection on, the connect handler can fire again after a dropped link, which
            // repeats the join and delivery emits for the saved user.
            options.reconnection = true;
            SocketConstants.socketIOClient = IO.socket(WebConstants.SOCKET_URL, options);
            Log.e("In COnnectToSocket", "");
            SocketConstants.socketIOClient.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The in-progress flag is cleared here only; a failed attempt that never
                    // reaches connect leaves it set.
                    SocketConstants.isSocketConnecting = false;
                    Log.v(TAG, "Socket Connected Outside login check....");
                    String userId = InputValidator.validateString(PrefData.getStringPrefs(mContext,
                            "userId"));
                    // With no saved userId nothing is emitted and the listener is not told of the
                    // connection.
                    if (userId.length() > 0) {
                        Log.e("User Id: ", userId + "");
                        Log.v(TAG, "Socket Connected....");
                        JSONObject userJson = new JSONObject();
                        try {
                            userJson.put("userID", userId);
                            // Join the user's room and request pending messages
                            SocketConstants.socketIOClient.emit("Join_Socket", userJson);
                            SocketConstants.socketIOClient.emit("Deliver_Messages", userJson);
                            // The listener hears true only after both emits have been queued, so
                            // it can rely on the room having been requested.
                            if (socketListener!=null){
                                socketListener.isSocketConnected(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).on("error", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    Log.e(TAG, "call: " + args);
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    Log.e(TAG, "call: " + args);
                }
            }).on("New_Message_Received", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    // Each forwarded event passes the server's event name and its raw args
                    // unchanged; when no listener is set the event is silently dropped.
                    if (socketListener != null) {
                        socketListener.onEvent("New_Message_Received", args);
                    }
                }
            }).on("User_Availability_Changed", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    if (socketListener != null) {
                        socketListener.onEvent("User_Availability_Changed", args);
                    }
                }
            }).on("Message_Sent", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    if (socketListener != null) {
                        socketListener.onEvent("Message_Sent", args);
                    }
                }
            }).on("Success_Changed_Message_Status", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    if (socketListener != null) {
                        socketListener.onEvent("Success_Changed_Message_Status", args);
                    }
                }
            }).on("To_Get_Number_of_Unread_Message", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    if (socketListener != null) {
                        socketListener.onEvent("To_Get_Number_of_Unread_Message", args);
                    }
                }
            });

            // This adds a second disconnect handler; the emitter keeps both, so on disconnect the
            // log above runs and the listener is then told false.
            SocketConstants.socketIOClient.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (socketListener!=null){
                        socketListener.isSocketConnected(false);
                    }
                }
            });
            // Connecting only after all handlers are attached ensures the first connect event is
            // not missed.
            SocketConstants.socketIOClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
