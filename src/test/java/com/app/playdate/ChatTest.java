/*
 * Drives one-to-one chat end to end under Robolectric. Ann uses the real app activities, whose
 * socket lives in the static SocketConstants.socketIOClient. Bob acts only through his own
 * socket.io connection, using bobSends and the ack helper, and every event he receives is kept as
 * text in bobEvents. Each check reads one of three places: the chat rows, the Realm copies of
 * messages and recent chats, or the server's chat list fetched over a socket. The app socket and
 * Realm both outlive a single test, so setUp and tearDown close the app socket and setUp first
 * empties both Realm tables.
 */
package com.app.playdate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.UserOneToOneChatActivity;
import com.app.playdate.dialogs.MessagingSubscriptionDialog;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.socket.AES_Helper;
import com.app.playdate.socket.SocketConstants;
import com.app.playdate.socket.model.SocketChatModel;
import com.app.playdate.socket.model.SocketRecentChatListModel;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.WebConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat between Ann, on the app, and Bob, another member on his own socket connection to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The socket library's callback thread writes to this list while the test thread reads it
     * through toString, so it needs a list that allows concurrent adds and iteration.
     */
    private final List<String> bobEvents = new CopyOnWriteArrayList<>();
    private StandInServer server;
    /**
     * Server-assigned ids from addUser; chatList compares against bob to choose which socket asks.
     */
    private int ann, bob;
    private Map<String, String> bobPrefs;
    private Socket bobSocket;
    private HostActivity host;
    private ActivityController<HostActivity> hostController;
    /**
     * Kept in a field so a test can destroy one chat activity and open another.
     */
    private ActivityController<UserOneToOneChatActivity> chatController;

    @Before
    public void setUp() throws Exception {
        // A socket left by an earlier test is cleared before anything connects, so the wait in
        // loginAnn can only pass once the app has made a new one.
        closeAppSocket();
        Realm realm = Realm.getDefaultInstance();
        // Both tables are emptied so stored messages, download states and unread counts from an
        // earlier test cannot satisfy this test's waits.
        realm.where(SocketChatModel.class).findAll().deleteAllFromRealm();
        realm.where(SocketRecentChatListModel.class).findAll().deleteAllFromRealm();
        server = TestSupport.server();
        ann = server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        bob = server.addUser("bob@example.com", "secret2", "Bob", "Ray", "bob_ray", 0, "1-1-1988", 40.7128, -74.0060);
        // Bob's id and keys from loginPrefs let post() call the web service as him, for example to
        // grant him messaging.
        bobPrefs = server.loginPrefs(bob);
        IO.Options options = new IO.Options();
        // forceNew gives Bob his own connection manager instead of reusing a cached one for the
        // same SOCKET_URL, so his socket stays separate from the app's.
        options.forceNew = true;
        bobSocket = IO.socket(WebConstants.SOCKET_URL, options);
        // Listeners are attached before connect() so no event for Bob is missed. Each event is
        // stored as its name followed by the first argument's text, which is why checks search the
        // joined list with contains.
        for (final String event : new String[]{"New_Message_Received", "Message_Sent", "Success_Changed_Message_Status"}) {
            bobSocket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    bobEvents.add(event + " " + args[0]);
                }
            });
        }
        bobSocket.connect();
        // Waiting for the acknowledgement means the server has joined Bob to his user id before
        // any test sends to him.
        ack(bobSocket, "Join_Socket", json("userID", String.valueOf(bob)));
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so neither connection carries over.
        bobSocket.close();
        closeAppSocket();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void chatLoadsOldMessagesMarksThemReadSendsAndReceivesLive() throws Exception {
        // Bob is entitled first, because the entitlement test shows the server keeps no chat from
        // a sender without the grant.
        grantAdMessaging(bobPrefs);
        // Sent before Ann logs in, so it must reach her as a stored message when the chat loads,
        // not as a live event.
        bobSends("Hi Ann");
        loginAnn();
        grantAdMessaging(annPrefs());
        UserOneToOneChatActivity chat = openChat();
        TestSupport.waitFor("the old message", () -> rowText(chat, 0, R.id.textReciver).equals("Hi Ann"));
        // A status of 3 in one of Bob's events is what this wait takes as the read receipt for the
        // loaded message.
        TestSupport.waitFor("Bob told it was read", () -> bobEvents.toString().contains("\"status\":3"));

        // Sending is gated on this saved entitlement. Tapping before the app has refreshed it from
        // the server would open the subscription dialog instead.
        TestSupport.waitFor("the entitlement", () -> PrefData.getBooleanPrefs(context, "is_messaging_add_free"));
        ((EditText) chat.findViewById(R.id.edit_message_to_send)).setText("Hello Bob");
        chat.findViewById(R.id.linear_send_message).performClick();
        // Checked without waiting: the sender's bubble appears at position 1, after the old
        // message, as part of the click itself.
        assertEquals("Hello Bob", rowText(chat, 1, R.id.textSender));
        // Bob's events hold JSON text, in which org.json writes each slash as \/, so the encoded
        // text is escaped the same way before the search.
        TestSupport.waitFor("Bob receives it", () -> bobEvents.toString().contains(AES_Helper.encode("Hello Bob").replace("/", "\\/")));
        // lastMessage() is the Realm row with the highest id, here expected to be Ann's sent
        // message. Its status reaching 2 is what this wait treats as confirmation.
        TestSupport.waitFor("the sender's copy confirmed", () -> lastMessage().getStatus() == 2);

        bobSends("How are you?");
        TestSupport.waitFor("the live message", () -> rowText(chat, 2, R.id.textReciver).equals("How are you?"));
        // Runs main-looper tasks due within the next 600 ms, so any work the chat posts with a
        // delay after a live message has run before Ann's server list is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Ann's own server list must show the live message as read: no unread messages and a
        // status of 3.
        TestSupport.waitFor("the live message read", () -> chatList(ann).getJSONObject(0).getInt("unread_msg_count") == 0
                && chatList(ann).getJSONObject(0).getInt("status") == 3);
    }

    @Test
    public void audioMessageDownloadsFromTheServerAndOpensThroughTheFileProvider() throws Exception {
        // Eight known bytes, so the downloaded file can be compared byte for byte with what the
        // server holds.
        byte[] audio = {1, 2, 3, 4, 5, 6, 7, 8};
        server.putFile("audio/note1.m4a", audio);
        grantAdMessaging(bobPrefs);
        // A media message sent raw over Bob's socket: message_type 2, with a media name and type
        // instead of text. Its unique_id m-1 is how audioMessage() finds the Realm row later.
        ack(bobSocket, "Send_New_Message", json("message_type", "2", "message_type_id", "1", "media_name", "note1.m4a", "media_type", "2",
                "unique_id", "m-1", "sender_id", String.valueOf(bob), "receiver_id", ann));
        loginAnn();
        UserOneToOneChatActivity chat = openChat();
        TestSupport.waitFor("the audio bubble", () -> row(chat, 0) != null && row(chat, 0).findViewById(R.id.layoutReceiverAudio).getVisibility() == View.VISIBLE);
        // The first tap on an audio bubble that has not been downloaded starts the download rather
        // than playback.
        row(chat, 0).findViewById(R.id.imgaudioReceiver).performClick();
        // Download status "6" is the value this wait takes as finished. The file at the stored
        // path must then hold exactly the served bytes.
        TestSupport.waitFor("the download", () -> "6".equals(audioMessage().getDownload_status()));
        assertArrayEquals(audio, Files.readAllBytes(Paths.get(audioMessage().getDownload_file_path())));

        row(chat, 0).findViewById(R.id.imgaudioReceiver).performClick();
        Intent play = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals("com.app.playdate.provider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/note1.m4a"));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Tearing the chat down fully makes the reopened chat rebuild its list from Realm and the
        // server.
        chatController.pause().stop().destroy();
        Thread.sleep(1000); // dates are in whole seconds, and reopening asks only for messages newer than the last one held
        bobSends("Again");
        // The reopened chat must still show the stored audio message at position 0 and add only
        // the newer text message at position 1.
        UserOneToOneChatActivity reopened = openChat();
        TestSupport.waitFor("the new message", () -> rowText(reopened, 1, R.id.textReciver).equals("Again"));
        // The download state survives the reopen, so one tap now opens the viewer directly.
        row(reopened, 0).findViewById(R.id.imgaudioReceiver).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(reopened).getNextStartedActivity().getAction());
    }

    @Test
    public void messagesTabListsPartnersWithUnreadCountsAndOpensChatAndProfile() throws Exception {
        grantAdMessaging(bobPrefs);
        bobSends("First");
        bobSends("Second");
        loginAnn();
        RecyclerView list = messagesTab();
        // Two messages from one partner make a single recent-chat row. The wait also needs that
        // row bound to a view holder after layout.
        TestSupport.waitFor("the recent chat row", () -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob_ray", ((TextView) row.findViewById(R.id.textRecentChatUserName)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.textRecentChatLastMessage)).getText().toString());
        // The counter shows both unread messages.
        assertEquals("2", ((TextView) row.findViewById(R.id.textCounter)).getText().toString());

        // Tapping the row starts the chat with Bob's id and user name as extras. The intent is
        // checked here and then started by hand.
        row.findViewById(R.id.linear_chat_user_item_click).performClick();
        Intent open = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(UserOneToOneChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob, open.getIntExtra("UserId", 0));
        assertEquals("bob_ray", open.getStringExtra("UserName"));
        // The host is paused while the chat is in front, as when one activity covers another, and
        // resumed only after the chat is destroyed.
        hostController.pause();
        chatController = Robolectric.buildActivity(UserOneToOneChatActivity.class, open).setup();
        UserOneToOneChatActivity chat = chatController.get();
        assertEquals("bob_ray", ((TextView) chat.findViewById(R.id.tvToolbarTitleProfile)).getText().toString());
        String lastSeen = ((TextView) chat.findViewById(R.id.txtTime)).getText().toString();
        // An empty last-seen line, or one still holding a % format placeholder, would mean the
        // partner's time was not filled in.
        assertFalse(lastSeen.isEmpty() || lastSeen.contains("%"));
        TestSupport.waitFor("both messages", () -> rowText(chat, 1, R.id.textReciver).equals("Second"));
        chatController.pause().stop().destroy();
        hostController.resume();
        bobSends("Third");
        // The same row updates live: the text becomes the newest message and the counter restarts
        // at 1, because opening the chat cleared the first two.
        TestSupport.waitFor("the row updated live", () -> ((TextView) row.findViewById(R.id.textRecentChatLastMessage)).getText().toString().equals("Third")
                && ((TextView) row.findViewById(R.id.textCounter)).getText().toString().equals("1"));

        // The partner's picture opens his profile inside the host's frame_container rather than as
        // a new activity.
        row.findViewById(R.id.imgProPicRecentChat).performClick();
        TestSupport.idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AttendeeProfileFragment);

        // A one-element array, because the anonymous observer can change a local only through the
        // contents of an effectively final reference.
        boolean[] told = {false};
        // Records whether the adapter reported a change while holding no rows.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = list.getAdapter().getItemCount() == 0;
            }
        });
        server.reset(); // the server's chat list is now empty
        // Pausing and resuming the host has it load the chat list again. The empty answer must
        // both notify the adapter and show the no-user text.
        hostController.pause().resume();
        TestSupport.waitFor("the list told it is empty", () -> told[0] && host.findViewById(R.id.textNoUserFound).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pullToRefreshLoadsOlderPagesUntilNoneAreLeft() throws Exception {
        grantAdMessaging(bobPrefs);
        // Twenty-three messages against a first page of 20 newest: that page holds messages 4 to
        // 23, and one refresh brings the remaining 3.
        for (int i = 1; i <= 23; i++) bobSends("Message " + i);
        loginAnn();
        UserOneToOneChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.recyclerViewOneToOneChat);
        TestSupport.waitFor("the newest page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("Message 4", rowText(chat, 0, R.id.textReciver));
        // onRefresh is the pull-to-refresh callback, called directly instead of through a swipe.
        chat.onRefresh();
        TestSupport.waitFor("the older page", () -> list.getAdapter().getItemCount() == 23);
        assertEquals("Message 1", rowText(chat, 0, R.id.textReciver));
        // A refresh with nothing older left must add nothing, so the count stays 23.
        chat.onRefresh();
        TestSupport.idle();
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void unreadCountsGrowWithEachMessageAndClearWhenTheChatIsOpened() throws Exception {
        grantAdMessaging(bobPrefs);
        // Ann logs in before Bob sends, so each message reaches her live.
        loginAnn();
        bobSends("One");
        RecyclerView list = messagesTab();
        // The unread count is read from the Realm copy of the recent chat list.
        TestSupport.waitFor("one unread", () -> list.getAdapter().getItemCount() == 1
                && Realm.getDefaultInstance().where(SocketRecentChatListModel.class).findFirst().getUnread_msg_count() == 1);
        bobSends("Two");
        // The second live message must make the app fetch the list again, raising the stored count
        // to 2.
        TestSupport.waitFor("two unread, refetched on the live message", () -> Realm.getDefaultInstance()
                .where(SocketRecentChatListModel.class).findFirst().getUnread_msg_count() == 2);
        assertEquals(2, chatList(ann).getJSONObject(0).getInt("unread_msg_count"));
        // The sender's own list counts none of his sent messages as unread.
        assertEquals(0, chatList(bob).getJSONObject(0).getInt("unread_msg_count"));

        // Opening the chat is enough to clear Ann's count on the server; nothing is sent.
        openChat();
        TestSupport.waitFor("read on opening", () -> chatList(ann).getJSONObject(0).getInt("unread_msg_count") == 0);
    }

    @Test
    public void withoutEntitlementSendingOpensTheSubscriptionDialogAndTheServerRefusesUnentitledSenders() throws Exception {
        loginAnn();
        // The saved entitlement is set to true although Ann was never granted it. This shows the
        // chat refreshes the value from the server instead of trusting the stored one.
        PrefData.setBooleanPrefs(context, "is_messaging_add_free", true);
        UserOneToOneChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.edit_message_to_send)).setText("Hello");
        TestSupport.waitFor("the stale entitlement refreshed", () -> !PrefData.getBooleanPrefs(context, "is_messaging_add_free"));
        chat.findViewById(R.id.linear_send_message).performClick();
        // Without the entitlement, send opens the subscription dialog and stores no message in
        // Realm.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessagingSubscriptionDialog);
        assertEquals(0, Realm.getDefaultInstance().where(SocketChatModel.class).findAll().size());

        // The server enforces the same rule: an unentitled sender's message creates no chat, while
        // the same send after the grant does.
        bobSends("Unpaid");
        assertEquals(0, chatList(bob).length());
        grantAdMessaging(bobPrefs);
        bobSends("Paid");
        assertEquals(1, chatList(bob).length());
    }

    @Test
    public void blockedPartnerPromptsToUnblockBeforeSendingAndMissingPartnerClosesTheChat() throws Exception {
        loginAnn();
        grantAdMessaging(annPrefs());
        // Ann sends a friend request to Bob with status 3 over the web service. Opening the chat
        // afterwards must show the unblock prompt.
        post("SendFriendRequest", annPrefs(), "to_userid", String.valueOf(bob), "status", "3");
        UserOneToOneChatActivity chat = openChat();
        TestSupport.waitFor("the unblock prompt", () -> dialogMessage().equals("Unblock bob_ray to send a message."));
        ShadowDialog.getLatestDialog().dismiss();
        grantAdMessaging(bobPrefs);
        bobSends("Blocked?");
        // While the block stands, Bob's message creates no chat, so his list stays empty.
        assertEquals(0, chatList(bob).length());
        TestSupport.waitFor("the entitlement", () -> PrefData.getBooleanPrefs(context, "is_messaging_add_free"));
        ((EditText) chat.findViewById(R.id.edit_message_to_send)).setText("Hello");
        chat.findViewById(R.id.linear_send_message).performClick();
        // The same prompt shows again on send, and its positive button unblocks.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Unblock bob_ray to send a message.", dialogMessage());
        ((android.support.v7.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // blockStatus is a private field of the chat activity, read through field(). The value "6"
        // is what this wait takes as unblocked.
        TestSupport.waitFor("unblocked", () -> "6".equals(field(chat, "blockStatus")));
        // The server's own block check must no longer report a block between the two users.
        assertFalse(post("CheckBlock", annPrefs(), "by_user_id", String.valueOf(ann), "to_user_id", String.valueOf(bob)).contains("block_status"));
        // The edit text still holds Hello, so a second tap sends it.
        chat.findViewById(R.id.linear_send_message).performClick();
        TestSupport.waitFor("the message reaches Bob", () -> bobEvents.toString().contains("New_Message_Received"));

        // A user id the server never created: the chat must show that the profile is gone, and the
        // alert's negative button finishes the activity.
        Intent gone = new Intent(context, UserOneToOneChatActivity.class).putExtra("UserId", 999).putExtra("UserName", "nobody");
        UserOneToOneChatActivity missing = Robolectric.buildActivity(UserOneToOneChatActivity.class, gone).setup().get();
        TestSupport.waitFor("the missing profile alert", () -> dialogMessage().equals("This profile is no longer available."));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(missing.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private void loginAnn() {
        // loginByEmail returns an intent aimed at HostActivity, which is used here to build the
        // activity directly.
        Intent intent = TestSupport.loginByEmail("ann@example.com", "secret1");
        hostController = Robolectric.buildActivity(HostActivity.class, intent).setup();
        host = hostController.get();
        // The app's socket must appear in the static field that setUp cleared, and be connected as
        // well as created.
        TestSupport.waitFor("the app's socket", () -> SocketConstants.socketIOClient != null && SocketConstants.socketIOClient.connected());
        // An acknowledged round trip on the app's own socket. The server handles a connection's
        // events in order, so anything the app emitted earlier on it has been handled when the
        // answer comes.
        ack(SocketConstants.socketIOClient, "Get_Chat_list", json("userID", String.valueOf(ann)));
    }

    private UserOneToOneChatActivity openChat() {
        // The same user id and name extras that the messages-tab row puts in its intent, plus an
        // empty picture and a status of 0.
        Intent intent = new Intent(context, UserOneToOneChatActivity.class).putExtra("UserId", bob).putExtra("UserName", "bob_ray")
                .putExtra("ProfilePicture", "").putExtra("status", 0);
        chatController = Robolectric.buildActivity(UserOneToOneChatActivity.class, intent).setup();
        UserOneToOneChatActivity chat = chatController.get();
        // Without a layout the RecyclerView binds no rows, and row() would find no view holders.
        chat.findViewById(R.id.recyclerViewOneToOneChat).layout(0, 0, 1080, 1920);
        return chat;
    }

    private RecyclerView messagesTab() {
        ((android.support.design.widget.TabLayout) host.findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.idle();
        RecyclerView list = host.findViewById(R.id.recyclerView_socket_messages);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Scrolls and lays the list out again on every call, since rows can arrive between calls.
     * Returns null when the position has no bound holder.
     */
    private View row(UserOneToOneChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.recyclerViewOneToOneChat);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A missing row gives an empty string, so conditions built on equals stay false instead of
     * throwing.
     */
    private String rowText(UserOneToOneChatActivity chat, int position, int id) {
        View row = row(chat, position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private SocketChatModel lastMessage() {
        // Sorted by id, so the last element is the newest stored message.
        List<SocketChatModel> all = Realm.getDefaultInstance().where(SocketChatModel.class).findAllSorted("id");
        return all.get(all.size() - 1);
    }

    private SocketChatModel audioMessage() {
        return Realm.getDefaultInstance().where(SocketChatModel.class).equalTo("unique_id", "m-1").findFirst();
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Empty unless the latest dialog is still showing and has the standard message view.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Ann's keys as the app saved them at login, in the shape post() reads, so they are valid only
     * after loginAnn.
     */
    private Map<String, String> annPrefs() {
        return Map.of("userId", String.valueOf(ann), "accessKey", PrefData.getStringPrefs(context, "accessKey"),
                "secretKey", PrefData.getStringPrefs(context, "secretKey"));
    }

    /**
     * Sends both the encrypted and the plain text with a fresh unique id. The ack means the server
     * has handled the message before the method returns.
     */
    private void bobSends(String text) {
        ack(bobSocket, "Send_New_Message", json("encrypted_message", AES_Helper.encode(text), "message", text, "message_type", "1",
                "unique_id", SocketConstants.getUniqueMessageId(), "sender_id", String.valueOf(bob), "receiver_id", ann));
    }

    private JSONArray chatList(int user) throws Exception {
        // Each user's list is requested on that user's own connection: Bob's socket, or the app's
        // socket for anyone else.
        Socket socket = user == bob ? bobSocket : SocketConstants.socketIOClient;
        return ack(socket, "Get_Chat_list", json("userID", String.valueOf(user))).getJSONArray("arrayRecentChatList");
    }

    // The rewarded-ads grant, as RewardAdvertisementActivity records it (addAdvertisementDuration, purchase_type "1").
    private static void grantAdMessaging(Map<String, String> prefs) {
        // Fails at once if the server's reply lacks a status of "1".
        assertTrue(post("addAdvertisementDuration", prefs, "purchase_type", "1").contains("\"status\":\"1\""));
    }

    private static String post(String tag, Map<String, String> prefs, String... pairs) {
        try {
            // The pairs are added first, then the three credentials from the given prefs, which
            // overwrite any pair with the same key.
            JSONObject body = json(pairs).put("user_id", prefs.get("userId")).put("access_key", prefs.get("accessKey")).put("secret_key", prefs.get("secretKey"));
            HttpURLConnection connection = (HttpURLConnection) new URL(WebConstants.BASE_URL + tag).openConnection();
            // Enabling output and then opening the output stream makes HttpURLConnection send the
            // request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            // Any failure, including a 4xx or 5xx reply that makes getInputStream throw, becomes
            // an AssertionError. Callers therefore need no throws clause.
            throw new AssertionError(e);
        }
    }

    // Emits with an ack and waits for it (the server handles a connection's events in order).
    private static JSONObject ack(Socket socket, String event, JSONObject data) {
        // Capacity one: the ack callback, running on the socket's thread, hands a single answer to
        // the waiting test thread.
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        socket.emit(event, data, new Ack() {
            @Override
            public void call(Object... args) {
                // An empty JSONObject replaces a missing or null first argument, so a received ack
                // is never mistaken for the null that poll returns on timeout.
                answer.offer(args.length > 0 && args[0] != null ? args[0] : new JSONObject());
            }
        });
        try {
            // Waits at most ten seconds; a null result means no ack arrived.
            Object got = answer.poll(10, TimeUnit.SECONDS);
            assertFalse("no answer to " + event, got == null);
            return (JSONObject) got;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keys and values alternate, so json("a", 1, "b", 2) gives {"a":1,"b":2}. An odd count ends in
     * an index error, which becomes an AssertionError.
     */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return json;
    }

    private static void closeAppSocket() {
        if (SocketConstants.socketIOClient != null) {
            // Listeners are removed before closing, so the app's own handlers do not react to this
            // disconnect.
            SocketConstants.socketIOClient.off();
            SocketConstants.socketIOClient.close();
            // Nulling the field and resetting the connecting flag leaves no connection state for
            // the next test.
            SocketConstants.socketIOClient = null;
        }
        SocketConstants.isSocketConnecting = false;
    }
}
