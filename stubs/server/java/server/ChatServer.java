// Stand-in for the app's Socket.IO chat server (netty-socketio speaks the Engine.IO v3 protocol of
// socket.io-client 1.0.x): rooms per user id, messages kept in memory in the app's wire format.
package server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ChatServer {
    static final int PAGE = 20;
    final StandInServer backend;
    final int port;
    final SocketIOServer io;
    final List<Map<String, Object>> messages = new ArrayList<>();
    final Map<UUID, Integer> sessions = new HashMap<>();
    int messageSeq;

    ChatServer(final StandInServer backend, int port) {
        this.backend = backend;
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        io = new SocketIOServer(config);
        on("Join_Socket", new Handler(true) {
            @Override
            Object handle(SocketIOClient client, int me, Map<String, Object> data) {
                int id = StandInServer.i(data, "userID", -1);
                if (!backend.users.containsKey(id)) return null;
                client.joinRoom(String.valueOf(id));
                sessions.put(client.getSessionId(), id);
                availability(id, true);
                return null;
            }
        });
        on("Deliver_Messages", new Handler(false) {
            @Override
            Object handle(SocketIOClient client, int me, Map<String, Object> data) {
                Map<String, List<Map<String, Object>>> bySender = new HashMap<>();
                for (Map<String, Object> m : messages) {
                    if (!m.get("receiver_id").equals(String.valueOf(me)) || (Integer) m.get("status") != 1) continue;
                    setStatus(m, 2);
                    String sender = (String) m.get("sender_id");
                    if (!bySender.containsKey(sender)) bySender.put(sender, new ArrayList<Map<String, Object>>());
                    bySender.get(sender).add(m);
                }
                for (Map.Entry<String, List<Map<String, Object>>> e : bySender.entrySet())
                    io.getRoomOperations(e.getKey()).sendEvent("Success_Changed_Message_Status", StandInServer.obj("chatMsg", e.getValue()));
                return null;
            }
        });
        on("Send_New_Message", new Handler(false) {
            @Override
            Object handle(SocketIOClient client, int me, Map<String, Object> data) {
                StandInServer.Account sender = backend.users.get(me), receiver = backend.users.get(StandInServer.i(data, "receiver_id", -1));
                if (StandInServer.i(data, "sender_id", -1) != me || receiver == null || receiver == sender || backend.blocked(me, receiver.id)
                        || !backend.messagingAllowed(sender)) return null;
                String uniqueId = StandInServer.s(data, "unique_id");
                for (Map<String, Object> m : messages) {
                    if (!m.get("unique_id").equals(uniqueId)) continue;
                    client.sendEvent("Message_Sent", StandInServer.obj("chatMsg", StandInServer.list(m)));
                    return null;
                }
                String now = StandInServer.now(), type = StandInServer.s(data, "message_type");
                boolean online = !io.getRoomOperations(String.valueOf(receiver.id)).getClients().isEmpty();
                Map<String, Object> m = StandInServer.obj("unique_id", uniqueId.isEmpty() ? StandInServer.token() : uniqueId, "id", ++messageSeq,
                        "message", StandInServer.s(data, "encrypted_message"), "status", online ? 2 : 1,
                        "media_thumb_image", StandInServer.s(data, "media_thumb_image"), "sender_id", String.valueOf(me),
                        "receiver_id", String.valueOf(receiver.id), "created_date", now, "modified_date", now, "message_type", type.isEmpty() ? "1" : type,
                        "message_type_id", StandInServer.s(data, "message_type_id"), "media_name", StandInServer.s(data, "media_name"),
                        "media_type", StandInServer.s(data, "media_type"));
                messages.add(m);
                io.getRoomOperations(String.valueOf(me)).sendEvent("Message_Sent", StandInServer.obj("chatMsg", StandInServer.list(m)));
                io.getRoomOperations(String.valueOf(receiver.id)).sendEvent("New_Message_Received", StandInServer.obj("chatMsg", StandInServer.list(m)));
                unreadCount(receiver.id);
                return null;
            }
        });
        on("Get_Old_Messages", new Handler(false) {
            @Override
            Object handle(SocketIOClient client, int me, Map<String, Object> data) {
                List<Map<String, Object>> conversation = conversation(me, StandInServer.i(data, "friendId", -1));
                int end = conversation.size() - Math.max(0, StandInServer.i(data, "startOffset", 0));
                List<Map<String, Object>> page = end <= 0 ? new ArrayList<Map<String, Object>>() : conversation.subList(Math.max(0, end - PAGE), end);
                return StandInServer.obj("arrayPreviousMessages", new ArrayList<>(page), "isMoreDataExist", end - PAGE > 0);
            }
        });
        on("Get_New_Messages", new Handler(false) {
            @Override
            Object handle(SocketIOClient client, int me, Map<String, Object> data) {
                String since = StandInServer.s(data, "last_message_date");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> m : conversation(me, StandInServer.i(data, "friendId", -1)))
                    if (((String) m.get("created_date")).compareTo(since) > 0) found.add(m);
                return StandInServer.obj("arrayNewMessages", found);
            }
        });
        on("Read_Messages", new Handler(false) {
            @Override
            Object handle(SocketIOClient client, int me, Map<String, Object> data) {
                int friend = StandInServer.i(data, "friendId", -1);
                List<Map<String, Object>> changed = new ArrayList<>();
                for (Map<String, Object> m : conversation(me, friend))
                    if (m.get("sender_id").equals(String.valueOf(friend)) && (Integer) m.get("status") != 3) changed.add(setStatus(m, 3));
                if (!changed.isEmpty())
                    io.getRoomOperations(String.valueOf(friend)).sendEvent("Success_Changed_Message_Status", StandInServer.obj("chatMsg", changed));
                unreadCount(me);
                return null;
            }
        });
        on("Get_Chat_list", new Handler(false) {
            @Override
            Object handle(SocketIOClient client, int me, Map<String, Object> data) {
                Map<String, Map<String, Object>> last = new LinkedHashMap<>();
                Map<String, Integer> unread = new HashMap<>();
                for (int n = messages.size() - 1; n >= 0; n--) {
                    Map<String, Object> m = messages.get(n);
                    String partner = m.get("sender_id").equals(String.valueOf(me)) ? (String) m.get("receiver_id")
                            : m.get("receiver_id").equals(String.valueOf(me)) ? (String) m.get("sender_id") : null;
                    if (partner == null) continue;
                    if (!last.containsKey(partner)) last.put(partner, m);
                    if (m.get("receiver_id").equals(String.valueOf(me)) && (Integer) m.get("status") != 3)
                        unread.put(partner, unread.containsKey(partner) ? unread.get(partner) + 1 : 1);
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
                    StandInServer.Account u = backend.users.get(Integer.parseInt(e.getKey()));
                    Map<String, Object> m = e.getValue();
                    String blocker = backend.blocks.contains(StandInServer.k(me, u.id)) ? String.valueOf(me)
                            : backend.blocks.contains(StandInServer.k(u.id, me)) ? String.valueOf(u.id) : "";
                    boolean online = !io.getRoomOperations(e.getKey()).getClients().isEmpty();
                    rows.add(StandInServer.obj("user_id", e.getKey(), "first_name", u.firstName, "last_name", u.lastName, "user_name", u.userName,
                            "profile_picture", u.picture, "message", m.get("message"), "message_type", m.get("message_type"),
                            "receiver_id", m.get("receiver_id"), "status", m.get("status"),
                            "unread_msg_count", unread.containsKey(e.getKey()) ? unread.get(e.getKey()) : 0, "created_date", m.get("created_date"),
                            "user_status", blocker.isEmpty() ? 1 : 3, "by_user_id", blocker, "last_seen", online ? StandInServer.now() : u.lastSeen));
                }
                return StandInServer.obj("arrayRecentChatList", rows);
            }
        });
        io.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                synchronized (backend) {
                    Integer id = sessions.remove(client.getSessionId());
                    if (id != null && !sessions.containsValue(id) && backend.users.containsKey(id)) {
                        backend.users.get(id).lastSeen = StandInServer.now();
                        availability(id, false);
                    }
                }
            }
        });
    }

    // Every event but Join_Socket acts for the user this connection joined as; userID must match it.
    abstract class Handler implements DataListener<Map> {
        final boolean join;

        Handler(boolean join) {
            this.join = join;
        }

        abstract Object handle(SocketIOClient client, int me, Map<String, Object> data);

        @Override
        @SuppressWarnings("unchecked")
        public void onData(SocketIOClient client, Map data, AckRequest ack) {
            Object answer = null;
            synchronized (backend) {
                Integer me = sessions.get(client.getSessionId());
                Map<String, Object> map = data == null ? new HashMap<String, Object>() : data;
                if (join || me != null && (!map.containsKey("userID") || StandInServer.i(map, "userID", -1) == me))
                    answer = handle(client, me == null ? -1 : me, map);
            }
            if (ack.isAckRequested()) ack.sendAckData(answer != null ? answer : StandInServer.obj());
        }
    }

    private void on(String event, Handler handler) {
        io.addEventListener(event, Map.class, handler);
    }

    private List<Map<String, Object>> conversation(int a, int b) {
        List<Map<String, Object>> found = new ArrayList<>();
        String x = String.valueOf(a), y = String.valueOf(b);
        for (Map<String, Object> m : messages)
            if (m.get("sender_id").equals(x) && m.get("receiver_id").equals(y) || m.get("sender_id").equals(y) && m.get("receiver_id").equals(x)) found.add(m);
        return found;
    }

    private Map<String, Object> setStatus(Map<String, Object> m, int status) {
        m.put("status", status);
        m.put("modified_date", StandInServer.now());
        return m;
    }

    private void unreadCount(int id) {
        int n = 0;
        for (Map<String, Object> m : messages) if (m.get("receiver_id").equals(String.valueOf(id)) && (Integer) m.get("status") != 3) n++;
        io.getRoomOperations(String.valueOf(id)).sendEvent("To_Get_Number_of_Unread_Message", StandInServer.obj("userID", String.valueOf(id), "unread_count", n));
    }

    private void availability(int id, boolean online) {
        io.getBroadcastOperations().sendEvent("User_Availability_Changed", StandInServer.obj("user_id", String.valueOf(id), "is_online", online ? "1" : "0",
                "last_seen", online ? StandInServer.now() : backend.users.get(id).lastSeen));
    }

    void reset() {
        messages.clear();
        messageSeq = 0;
    }

    void start() {
        io.start();
    }

    void stop() {
        io.stop();
    }
}
