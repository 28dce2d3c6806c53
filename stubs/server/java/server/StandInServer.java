// Stand-in for the app's backend and chat server: POST /<tag> with a JSON body (or multipart for
// addMediaToProfile) answered from in-memory state, uploaded files served back over GET, the places
// replacement for Google from places.json, and the Socket.IO chat in ChatServer.
package server;

import com.app.playdate.socket.AES_Helper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class StandInServer implements Closeable {
    static final double RADIUS_MILES = 25;
    static final long DAY = 24L * 3600 * 1000;
    static final List<String> PUBLIC = Arrays.asList("RefreshToken", "placeDetails", "placeAutocomplete");
    static final List<String> PRE_LOGIN = Arrays.asList("UserLogin", "UserSignUp", "signUpWithFacebook", "updateUserName", "ForgotPassword");
    static final List<String> NO_SECRET = Arrays.asList("checkSearchCredit", "GetNotificationCounts", "userSearches", "CheckBlock");
    // Tags whose user_id names the user looked at rather than the caller.
    static final List<String> TARGETED = Arrays.asList("getOwnUserInfo", "getOwnMedia", "getMaleFriendList", "getFriendBySearching", "getLikedList", "getPokedList", "UnBlockUser");
    static final String[] NOTE_KEYS = {"new_request", "new_matches", "new_message", "friend_request", "poke", "like_request"};
    static final int NEW_REQUEST = 0, NEW_MATCHES = 1, FRIEND_REQUEST = 3, POKE = 4, LIKE_REQUEST = 5;
    private static StandInServer running;

    final ObjectMapper mapper = new ObjectMapper();
    final String globalPassword = token();
    final NanoHTTPD http;
    final ChatServer chat;
    final List<Place> seedPlaces = new ArrayList<>();

    final Map<Integer, Account> users = new LinkedHashMap<>();
    final Set<String> tempTokens = new HashSet<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Set<String> favourites = new LinkedHashSet<>();
    final Map<Integer, String> checkIns = new HashMap<>();
    final Set<String> requests = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(),
            likes = new LinkedHashSet<>(), pokes = new LinkedHashSet<>();
    final List<Media> media = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), transactions = new ArrayList<>(), searches = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int userSeq, mediaSeq;
    /** Tags answered with a server error, as when a request fails. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

    static class Account {
        int id, gender, genderPreference = 2, accountSetting = 4, credits;
        String guid, email = "", password, firstName = "", lastName = "", userName = "", facebookId = "", dob = "", phone = "";
        String token = "", deviceToken = "", lastFreeSearch = "", lastSeen = "", bio = "", location = "", picture = "", ageRange = "18,60";
        double lat, lng;
        long messagingUntil, adMessagingUntil, locationFreeUntil;
        int[] noteSettings = {1, 1, 1, 1, 1, 1};
    }

    static class Place {
        String id, name, type, address, phone;
        float rating;
        double lat, lng;
    }

    static class Media {
        int id, userId;
        String type, name, thumb, caption, created;
    }

    static class Note {
        int to, from, type;
        String message, modified;
        boolean read;
    }

    StandInServer(int port, int socketPort) {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return StandInServer.this.serve(session);
            }
        };
        chat = new ChatServer(this, socketPort);
        try (InputStream in = placesFile()) {
            for (Map<?, ?> m : mapper.readValue(in, Map[].class)) {
                Place p = new Place();
                p.id = (String) m.get("id");
                p.name = (String) m.get("name");
                p.type = (String) m.get("type");
                p.address = (String) m.get("address");
                p.phone = (String) m.get("phone");
                p.rating = ((Number) m.get("rating")).floatValue();
                p.lat = ((Number) m.get("lat")).doubleValue();
                p.lng = ((Number) m.get("lng")).doubleValue();
                seedPlaces.add(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reset();
    }

    private static InputStream placesFile() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/places.json");
        return in != null ? in : Files.newInputStream(Paths.get("stubs/server/resources/places.json"));
    }

    public static synchronized StandInServer start() {
        if (running != null) return running;
        // Each Robolectric sandbox loads this class anew: stop the one another class loader started.
        Object other = System.getProperties().get(StandInServer.class.getName());
        if (other instanceof Closeable) {
            try {
                ((Closeable) other).close();
            } catch (IOException ignored) {
            }
        }
        StandInServer server = new StandInServer(Integer.getInteger("playdate.server.port", 18080), Integer.getInteger("playdate.socket.port", 18081));
        try {
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.chat.start();
        running = server;
        System.getProperties().put(StandInServer.class.getName(), server);
        return server;
    }

    @Override
    public void close() {
        stop();
    }

    public void stop() {
        synchronized (StandInServer.class) {
            http.stop();
            chat.stop();
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("Stand-in server: http://127.0.0.1:" + server.http.getListeningPort() + "/ and Socket.IO on port " + server.chat.port);
        Thread.currentThread().join();
    }

    public synchronized void reset() {
        users.clear(); tempTokens.clear(); places.clear(); favourites.clear(); checkIns.clear();
        requests.clear(); friends.clear(); blocks.clear(); likes.clear(); pokes.clear();
        media.clear(); notes.clear(); reports.clear(); transactions.clear(); searches.clear(); files.clear();
        userSeq = mediaSeq = 0;
        failing.clear();
        for (Place p : seedPlaces) places.put(p.id, p);
        chat.reset();
    }

    /** Ends a user's 24-hour ad rewards, as when the day has passed. */
    public synchronized void endRewards(int userId) {
        users.get(userId).locationFreeUntil = users.get(userId).adMessagingUntil = 0;
    }

    /** Seeds an email account (gender 0 male, 1 female; dob d-M-yyyy or yyyy-MM-dd) and returns its id. */
    public synchronized int addUser(String email, String password, String first, String last, String userName, int gender, String dob, double lat, double lng) {
        Account u = newAccount();
        u.email = email; u.password = password; u.firstName = first; u.lastName = last; u.userName = userName;
        u.gender = gender; u.dob = dob; u.lat = lat; u.lng = lng;
        return u.id;
    }

    /** Seeds one media item of a user (a video when the name ends in .mp4; its thumbnail is the same bytes) and returns its id. */
    public synchronized int addMedia(int userId, String fileName, byte[] bytes, String caption) {
        Media m = new Media();
        m.id = ++mediaSeq;
        m.userId = userId;
        String ext = extension(fileName, bytes);
        m.type = ext.equals(".mp4") ? "Video" : "Image";
        m.name = "m" + m.id + "_" + token().substring(0, 8) + ext;
        m.thumb = "t" + m.id + "_" + token().substring(0, 8) + ".jpg";
        files.put("media/" + m.name, bytes);
        files.put("thumb/" + m.thumb, bytes);
        m.caption = caption;
        m.created = now();
        media.add(m);
        return m.id;
    }

    /** Puts a file into the store served back over GET (path e.g. "audio/<name>"), as the media upload would. */
    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** Logs a user in as UserLogin would and returns the prefs the app keeps: userId, secretKey, accessKey, globalPassword, tempToken. */
    public synchronized Map<String, String> loginPrefs(int userId) {
        Account u = users.get(userId);
        u.token = token();
        String temp = token();
        tempTokens.add(temp);
        Map<String, String> prefs = new LinkedHashMap<>();
        prefs.put("userId", String.valueOf(u.id));
        prefs.put("secretKey", u.token);
        prefs.put("accessKey", AES_Helper.encrypt(u.guid, globalPassword));
        prefs.put("globalPassword", globalPassword);
        prefs.put("tempToken", temp);
        return prefs;
    }

    /** Seeds one image on a member's profile and returns its id. */
    public synchronized int addMedia(int userId, String caption) {
        Media m = new Media();
        m.id = ++mediaSeq;
        m.userId = userId; m.type = "Image"; m.name = "m" + m.id + ".jpg"; m.thumb = "t" + m.id + ".jpg"; m.caption = caption; m.created = now();
        media.add(m);
        return m.id;
    }

    /** Runs a tag as that member would send it (what other members do while a test drives the app). */
    public synchronized Map<String, Object> act(int userId, String tag, Object... kv) throws IOException {
        Account u = users.get(userId);
        if (u.token.isEmpty()) u.token = token();
        Map<String, Object> req = obj("user_id", String.valueOf(userId), "access_key", AES_Helper.encrypt(u.guid, globalPassword), "secret_key", u.token);
        for (int n = 0; n < kv.length; n += 2) req.put((String) kv[n], String.valueOf(kv[n + 1]));
        return handle(tag, req, new HashMap<String, String>());
    }

    // ---------------------------------------------------------------- HTTP

    NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String path = session.getUri().substring(1);
        try {
            if (session.getMethod() == NanoHTTPD.Method.GET) return file(path);
            if (session.getMethod() != NanoHTTPD.Method.POST)
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED, NanoHTTPD.MIME_PLAINTEXT, "POST only");
            Map<String, Object> req = new HashMap<>();
            Map<String, String> upload = new HashMap<>();
            String type = session.getHeaders().get("content-type");
            if (type != null && type.startsWith("multipart/form-data")) {
                if (!type.contains("charset")) session.getHeaders().put("content-type", type + "; charset=UTF-8");
                session.parseBody(upload);
                for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) req.put(e.getKey(), e.getValue().get(0));
            } else {
                String length = session.getHeaders().get("content-length");
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
                new DataInputStream(session.getInputStream()).readFully(body);
                if (body.length > 0) req = mapper.readValue(new String(body, "UTF-8"), Map.class);
            }
            if (failing.contains(path)) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "failing");
            Map<String, Object> answer;
            synchronized (this) {
                answer = handle(path, req, upload);
            }
            NanoHTTPD.Response.Status status = answer == null ? NanoHTTPD.Response.Status.NOT_FOUND : NanoHTTPD.Response.Status.OK;
            if (answer == null) answer = fail("Unknown request: " + path);
            return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", mapper.writeValueAsString(answer));
        } catch (Exception e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private synchronized NanoHTTPD.Response file(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mime = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("3gp") ? "video/3gpp" : ext.equals("m4a") || ext.equals("aac") ? "audio/mp4" : "application/octet-stream";
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    Map<String, Object> handle(String tag, Map<String, Object> req, Map<String, String> upload) throws IOException {
        Account me = null;
        boolean temp = tempTokens.contains(s(req, "secret_key"));
        if (PRE_LOGIN.contains(tag) && !temp && !tag.equals("updateUserName")) return fail("Your session has expired, please restart the app");
        if (!PUBLIC.contains(tag) && !PRE_LOGIN.contains(tag)) {
            me = caller(s(req, "access_key"));
            if (me == null) return fail("Invalid access key, please log in again");
            if (!NO_SECRET.contains(tag) && (me.token.isEmpty() || !me.token.equals(s(req, "secret_key"))))
                return fail("Your session has expired, please log in again");
            if (!TARGETED.contains(tag) && !s(req, "user_id").isEmpty() && i(req, "user_id", -1) != me.id) return fail("Not allowed");
        }
        switch (tag) {
            case "RefreshToken": {
                String t = token();
                tempTokens.add(t);
                return ok("Token refreshed", "tempToken", t, "adminConfigs", list(obj("globalPassword", globalPassword)));
            }
            case "UserLogin": {
                Account u = byEmail(s(req, "email_id"));
                if (u == null || u.password == null || !u.password.equals(s(req, "password"))) return fail("Invalid email or password");
                u.deviceToken = s(req, "device_token");
                return signedIn(u, "Login successful", "0");
            }
            case "UserSignUp": {
                String email = s(req, "email_id"), userName = s(req, "user_name");
                if (!email.contains("@") || s(req, "password").isEmpty() || userName.isEmpty()) return fail("Email, password and username are required");
                if (byEmail(email) != null) return fail("This email is already registered");
                if (byUserName(userName) != null) return fail("This username is already taken");
                String ageError = checkAge(s(req, "dob"));
                if (ageError != null) return fail(ageError);
                Account u = newAccount();
                u.email = email; u.password = s(req, "password"); u.userName = userName; u.dob = s(req, "dob");
                u.firstName = s(req, "first_name"); u.lastName = s(req, "last_name"); u.phone = s(req, "phone_number");
                u.gender = i(req, "gender", 0); u.lat = dz(req, "latitude"); u.lng = dz(req, "longitude");
                u.deviceToken = s(req, "device_token");
                return signedIn(u, "Sign up successful", "1");
            }
            case "signUpWithFacebook": {
                String fb = s(req, "facebook_id"), email = s(req, "email_id");
                if (fb.isEmpty()) return fail("Facebook id is missing");
                Account u = null;
                for (Account a : users.values()) if (a.facebookId.equals(fb)) u = a;
                if (u == null && !email.isEmpty()) u = byEmail(email);
                if (u == null) {
                    u = newAccount();
                    u.email = email; u.firstName = s(req, "first_name"); u.lastName = s(req, "last_name");
                    u.gender = i(req, "gender", 0); u.phone = s(req, "phone_number");
                    u.accountSetting = i(req, "account_setting", 4);
                }
                u.facebookId = fb;
                if (!Double.isNaN(d(req, "latitude"))) { u.lat = dz(req, "latitude"); u.lng = dz(req, "longitude"); }
                u.deviceToken = s(req, "device_token");
                return signedIn(u, "Login successful", u.userName.isEmpty() ? "1" : "0");
            }
            case "updateUserName": {
                Account u = users.get(i(req, "user_id", -1));
                if (u == null) return fail("User not found");
                boolean own = !u.token.isEmpty() && u.token.equals(s(req, "secret_key"));
                if (!own && !(temp && u.userName.isEmpty())) return fail("Not allowed");
                String userName = s(req, "user_name");
                if (userName.isEmpty()) return fail("Username is required");
                Account other = byUserName(userName);
                if (other != null && other != u) return fail("This username is already taken");
                String ageError = checkAge(s(req, "dob"));
                if (ageError != null) return fail(ageError);
                u.userName = userName;
                u.dob = s(req, "dob");
                return ok("Username saved", "objuser", list(userJson(u, u)));
            }
            case "ForgotPassword": {
                Account u = byEmail(s(req, "email_id"));
                if (u == null) return fail("No account is registered with this email");
                return ok("A reset link has been sent to " + u.email);
            }
            case "ChangePassword":
                if (me.password == null) return fail("This account signs in with Facebook");
                if (!me.password.equals(s(req, "old_password"))) return fail("Old password is incorrect");
                if (s(req, "new_password").isEmpty()) return fail("New password is required");
                me.password = s(req, "new_password");
                return ok("Password changed successfully");

            // ------------------------------------------------------------ credits and purchases
            case "checkSearchCredit":
                return ok(me.credits + " searches left", "counters", me.credits);
            case "updateCreditScore":
                if (me.credits <= 0) return fail("No searches left");
                me.credits--;
                return ok(me.credits + " searches left", "counters", me.credits);
            case "userSearches": {
                String today = LocalDate.now(ZoneOffset.UTC).toString();
                if (today.equals(me.lastFreeSearch)) return fail("You have used your free search for today");
                me.lastFreeSearch = today;
                searches.add(obj("user_id", me.id, "search_text", s(req, "search_text"), "search_type", s(req, "search_type"), "created_date", now()));
                return ok("Free search used");
            }
            case "addSearchCredits": {
                int counts = i(req, "counts", 0);
                if (counts <= 0) return fail("Nothing to add");
                me.credits += counts;
                return ok(counts + " searches added", "counters", me.credits);
            }
            case "addTransaction": {
                String purchase = s(req, "purchaseid"), type = s(req, "purchase_type");
                if (purchase.isEmpty()) return fail("Purchase token is missing");
                for (Map<String, Object> t : transactions) if (purchase.equals(t.get("purchaseid"))) return fail("This purchase is already recorded");
                if (type.equals("1")) {
                    ZonedDateTime from = ZonedDateTime.now(ZoneOffset.UTC);
                    if (me.messagingUntil > System.currentTimeMillis()) from = ZonedDateTime.ofInstant(new Date(me.messagingUntil).toInstant(), ZoneOffset.UTC);
                    ZonedDateTime until = plus(from, s(req, "duration"));
                    if (until == null) return fail("Unknown subscription duration");
                    me.messagingUntil = until.toInstant().toEpochMilli();
                }
                transactions.add(obj("user_id", me.id, "purchaseid", purchase, "product_id", s(req, "product_id"), "duration", s(req, "duration"),
                        "amount", s(req, "amount"), "purchase_type", type, "subscription_type", s(req, "subscription_type"), "created_date", now()));
                return ok("Transaction recorded");
            }
            case "addAdvertisementDuration":
                if (s(req, "purchase_type").equals("1")) {
                    me.adMessagingUntil = System.currentTimeMillis() + DAY;
                    return ok("Messaging is free for the next 24 hours");
                } else if (s(req, "purchase_type").equals("2")) {
                    me.locationFreeUntil = System.currentTimeMillis() + DAY;
                    return ok("Changing location is free for the next 24 hours");
                }
                return fail("Unknown reward");
            case "getMessagingServiceDetails": {
                long now = System.currentTimeMillis();
                Map<String, Object> answer = s(req, "request_type").equals("2")
                        ? (now < me.locationFreeUntil || now < me.messagingUntil ? ok("Changing location is active") : fail("Subscribe or watch an ad to change location"))
                        : messagingAllowed(me) ? ok("Messaging is active") : fail("Subscribe or watch ads to send messages");
                answer.put("request_type", s(req, "request_type"));
                return answer;
            }

            // ------------------------------------------------------------ profile
            case "getOwnUserInfo": {
                Account u = users.get(i(req, "user_id", -1));
                if (u == null || u != me && (blocks.contains(k(u.id, me.id)) || u.accountSetting == 0 && !areFriends(u.id, me.id)))
                    return fail("This profile is no longer available");
                return ok("User found", "objuser", list(userJson(u, me)));
            }
            case "updateUserProfile": {
                String userName = s(req, "user_name");
                if (userName.isEmpty()) return fail("Username is required");
                Account other = byUserName(userName);
                if (other != null && other != me) return fail("This username is already taken");
                me.userName = userName; me.firstName = s(req, "first_name"); me.lastName = s(req, "last_name");
                me.bio = s(req, "bio"); me.location = s(req, "location");
                return ok("Profile updated", "objuser", list(userJson(me, me)));
            }
            case "setGenderPreference": {
                int g = i(req, "gender", -1);
                if (g < 0 || g > 2) return fail("Unknown gender preference");
                me.genderPreference = g;
                return ok("Preference saved");
            }
            case "setAccountSettingPrivacy": {
                int st = i(req, "status", -1);
                if (st != 0 && st != 4) return fail("Unknown privacy setting");
                me.accountSetting = st;
                return ok(st == 0 ? "Your profile is hidden" : "Your profile is visible");
            }
            case "getManagedNotification":
                return ok("Notification settings", "managedNotification", list(noteSettings(me)));
            case "UpdateNotificationSetting":
                for (int n = 0; n < NOTE_KEYS.length; n++) me.noteSettings[n] = i(req, NOTE_KEYS[n], me.noteSettings[n]) == 0 ? 0 : 1;
                return ok("Notification settings saved", "managedNotification", list(noteSettings(me)));

            // ------------------------------------------------------------ media
            case "getOwnMedia": {
                Account u = users.get(i(req, "user_id", -1));
                if (u == null || blocked(u.id, me.id)) return fail("No media");
                List<Map<String, Object>> found = new ArrayList<>();
                for (int n = media.size() - 1; n >= 0; n--) if (media.get(n).userId == u.id) found.add(mediaJson(media.get(n)));
                return ok(found.isEmpty() ? "No media" : "Media found", "userMedia", page(found, req, 10));
            }
            case "addMediaToProfile": {
                String main = upload.get("user_media[]");
                if (main == null) return fail("No media file received");
                Media m = new Media();
                m.id = ++mediaSeq;
                m.userId = me.id;
                byte[] bytes = Files.readAllBytes(Paths.get(main));
                String ext = extension(s(req, "user_media[]"), bytes);
                m.type = ext.equals(".mp4") || ext.equals(".3gp") || ext.equals(".mkv") || ext.equals(".webm") ? "Video" : "Image";
                m.name = "m" + m.id + "_" + token().substring(0, 8) + ext;
                files.put("media/" + m.name, bytes);
                // NanoHTTPD numbers every file part after the first: the thumbnail arrives as "thumb_image[]1".
                String thumbKey = upload.containsKey("thumb_image[]") ? "thumb_image[]" : "thumb_image[]1";
                String thumb = upload.get(thumbKey);
                byte[] thumbBytes = thumb != null ? Files.readAllBytes(Paths.get(thumb)) : bytes;
                m.thumb = "t" + m.id + "_" + token().substring(0, 8) + extension(s(req, thumbKey), thumbBytes);
                files.put("thumb/" + m.thumb, thumbBytes);
                m.caption = s(req, "media_caption");
                m.created = now();
                media.add(m);
                return ok("Media uploaded successfully", "userMedia", list(mediaJson(m)));
            }
            case "deleteOwnMedia": {
                Media m = mediaById(i(req, "media_id", -1));
                if (m == null) return fail("Media not found");
                if (m.userId != me.id) return fail("You can delete only your own media");
                media.remove(m);
                files.remove("media/" + m.name);
                files.remove("thumb/" + m.thumb);
                return ok("Media deleted");
            }
            case "ReportApi": {
                Account u = users.get(i(req, "to_userid", i(req, "to_user_id", -1)));
                if (u == null || u == me) return fail("User not found");
                if (s(req, "report_type").equals("2") && mediaById(i(req, "media_id", -1)) == null) return fail("Media not found");
                reports.add(obj("by_user_id", me.id, "to_user_id", u.id, "media_id", s(req, "media_id"), "report_type", s(req, "report_type"),
                        "reason", s(req, "reason"), "created_date", now()));
                return ok("Thank you, your report has been sent");
            }

            // ------------------------------------------------------------ relations
            case "CheckBlock": {
                if (i(req, "by_user_id", -1) != me.id) return fail("Not allowed");
                Account u = users.get(i(req, "to_user_id", -1));
                if (u == null) return fail("This profile is no longer available");
                List<Map<String, Object>> found = new ArrayList<>();
                if (blocks.contains(k(me.id, u.id))) found.add(obj("block_status", 3));
                Map<String, Object> answer = ok(found.isEmpty() ? "Not blocked" : "Blocked", "getBlockUsers", found);
                answer.put("isMessageReceiverDeleted", "0");
                return answer;
            }
            case "SendFriendRequest":
                return friendOperation(me, users.get(i(req, "to_userid", -1)), i(req, "status", 0));
            case "UnBlockUser": {
                int a = i(req, "user_id", -1), b = i(req, "to_userid", -1);
                Account u = users.get(a == me.id ? b : b == me.id ? a : -1);
                if (u == null || u == me) return fail("User not found");
                int st = i(req, "status", 0);
                if (st == 6) {
                    if (!blocks.remove(k(me.id, u.id))) return fail("This user is not blocked");
                    if (blocks.contains(k(u.id, me.id))) return ok("This user has blocked you", "request_status", "3");
                    return ok("User unblocked", "request_status", "6");
                } else if (st == 7) {
                    if (!requests.remove(k(u.id, me.id))) return fail("No friend request from this user");
                    removeNotes(me.id, u.id, 1);
                    return ok("Friend request rejected", "request_status", "7");
                } else if (st == 8) {
                    if (!friends.remove(pair(me.id, u.id))) return fail("You are not friends");
                    return ok("Friend removed", "request_status", "8");
                }
                return fail("Unknown operation");
            }
            case "getBlockUserList": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Account u : users.values())
                    if (blocks.contains(k(me.id, u.id)))
                        found.add(obj("to_user_id", u.id, "user_name", u.userName, "profile_picture", u.picture));
                return ok(found.isEmpty() ? "No blocked users" : "Blocked users", "blocked_users", found);
            }
            case "getMaleFriendList":
            case "getFriendBySearching": {
                Account u = users.get(i(req, "user_id", -1));
                if (u == null) return fail("User not found");
                int st = i(req, "status", 0);
                Account other = users.get(i(req, "friend_id", -1));
                String text = s(req, "search_text").toLowerCase(Locale.US);
                List<Map<String, Object>> found = new ArrayList<>();
                for (Account f : users.values()) {
                    if (!areFriends(u.id, f.id) || blocked(me.id, f.id)) continue;
                    if (st == 0 && f.gender != 0 || st == 1 && f.gender == 0 || st == 2 && (other == null || !areFriends(other.id, f.id))) continue;
                    if (!(f.userName + " " + f.firstName + " " + f.lastName).toLowerCase(Locale.US).contains(text)) continue;
                    found.add(obj("id", f.id, "user_name", f.userName, "first_name", f.firstName, "last_name", f.lastName, "profile_picture", f.picture));
                }
                return ok(found.isEmpty() ? "No friends found" : "Friends found", "friend_List", tag.equals("getMaleFriendList") ? page(found, req, 30) : found);
            }
            case "getLikedList":
            case "getPokedList": {
                Account u = users.get(i(req, "user_id", -1));
                if (u == null) return fail("User not found");
                Set<String> set = tag.equals("getLikedList") ? likes : pokes;
                List<Map<String, Object>> found = new ArrayList<>();
                for (String key : set) {
                    Account by = users.get(Integer.parseInt(key.split(":")[0]));
                    if (!key.equals(k(by.id, u.id)) || blocked(by.id, me.id)) continue;
                    found.add(0, obj("by_user_id", by.id, "user_name", by.userName, "profile_picture", by.picture, "status", set.contains(k(u.id, by.id)) ? 2 : 1));
                }
                return ok(found.isEmpty() ? "Nobody yet" : "Found", tag.equals("getLikedList") ? "likesList" : "pokeList", page(found, req, 30));
            }

            // ------------------------------------------------------------ notifications
            case "GetNotificationCounts": {
                int unread = 0;
                for (Note n : notes) if (n.to == me.id && !n.read) unread++;
                return ok(unread + " unread notifications", "notificationCounts", String.valueOf(unread));
            }
            case "getListOfNotification": {
                List<Note> mine = new ArrayList<>();
                for (int n = notes.size() - 1; n >= 0; n--) if (notes.get(n).to == me.id) mine.add(notes.get(n));
                List<Map<String, Object>> found = new ArrayList<>();
                for (Note n : page(mine, req, 20)) {
                    Account from = users.get(n.from);
                    n.read = true;
                    found.add(obj("user_id", from.id, "user_name", from.userName, "first_name", from.firstName, "last_name", from.lastName,
                            "profile_picture", from.picture, "notification_type", n.type, "notification_message", n.message, "modified_date", n.modified));
                }
                return ok(found.isEmpty() ? "No notifications" : "Notifications", "notifications", found);
            }

            // ------------------------------------------------------------ places
            case "getNearestPlaces": {
                double lat = d(req, "latitude"), lng = d(req, "longitude"), cLat = d(req, "current_latitude"), cLng = d(req, "current_longitude");
                if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("Your location is not known");
                if (Double.isNaN(cLat) || Double.isNaN(cLng)) { cLat = lat; cLng = lng; } else { me.lat = cLat; me.lng = cLng; }
                Set<String> types = new HashSet<>();
                for (String t : s(req, "venue_types").split(",")) if (!t.trim().isEmpty()) types.add(t.trim().toLowerCase(Locale.US));
                List<Place> found = new ArrayList<>();
                for (Place p : places.values())
                    if ((types.isEmpty() || p.type != null && types.contains(p.type.toLowerCase(Locale.US))) && miles(lat, lng, p.lat, p.lng) <= RADIUS_MILES) found.add(p);
                sortByDistance(found, lat, lng);
                int offset = s(req, "is_load_more").equals("1") ? Math.max(0, i(req, "next_page_token", 0)) : 0;
                List<Map<String, Object>> result = new ArrayList<>();
                for (int n = offset; n < Math.min(offset + 20, found.size()); n++) result.add(placeJson(found.get(n), me, cLat, cLng));
                return ok(result.isEmpty() ? "No places found nearby" : "Places found", "placesArrayList", result,
                        "next_page_token", offset + 20 < found.size() ? String.valueOf(offset + 20) : "");
            }
            case "getPlaceByAutoCompletePlacePicker": {
                Place p = upsertPlace(s(req, "google_place_id"), s(req, "title"), s(req, "rating"), "", "", d(req, "venue_latitude"), d(req, "venue_longitude"));
                if (p == null) return fail("Place not found");
                double lat = d(req, "latitude"), lng = d(req, "longitude");
                return ok("Place found", "placesArrayList", list(placeJson(p, me, Double.isNaN(lat) ? p.lat : lat, Double.isNaN(lng) ? p.lng : lng)));
            }
            case "addToFavouritePlaces": {
                Place p = upsertPlace(req);
                if (p == null) return fail("Place not found");
                favourites.add(me.id + ":" + p.id);
                return ok(p.name + " added to favourites");
            }
            case "removeFromFavouritePlaces":
                if (!favourites.remove(me.id + ":" + s(req, "place_id"))) return fail("This place is not in your favourites");
                return ok("Removed from favourites");
            case "getFavouritePlacesList": {
                double lat = d(req, "latitude"), lng = d(req, "longitude");
                List<Map<String, Object>> found = new ArrayList<>();
                for (String key : favourites) {
                    if (!key.startsWith(me.id + ":")) continue;
                    Place p = places.get(key.substring(key.indexOf(':') + 1));
                    int[] c = counts(p.id);
                    found.add(0, obj("place_id", p.id, "place_name", p.name, "place_rating", p.rating, "place_latitude", p.lat, "place_longitude", p.lng,
                            "location", p.address, "contact_number", p.phone, "distance", Double.isNaN(lat) || Double.isNaN(lng) ? 0 : round(miles(lat, lng, p.lat, p.lng)),
                            "fav_place_count", favCount(p.id), "is_fav", 0, "is_checkin", p.id.equals(checkIns.get(me.id)) ? "0" : "1",
                            "male_count", c[0], "female_count", c[1]));
                }
                return ok(found.isEmpty() ? "No favourite places" : "Favourite places", "favourite_places", page(found, req, 30));
            }
            case "checkedInUser":
            case "unCheckedInUser": {
                Place p;
                if (tag.equals("checkedInUser") && s(req, "status").equals("1")) {
                    p = upsertPlace(req);
                    if (p == null) return fail("Place not found");
                    checkIns.put(me.id, p.id);
                } else {
                    p = places.get(s(req, "place_id"));
                    if (p == null || !p.id.equals(checkIns.get(me.id))) return fail("You are not checked in here");
                    checkIns.remove(me.id);
                }
                int[] c = counts(p.id);
                return ok(checkIns.containsKey(me.id) ? "Checked in at " + p.name : "Checked out of " + p.name, "male_count", c[0], "female_count", c[1]);
            }
            case "getCheckedInFriends": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map.Entry<Integer, String> e : checkIns.entrySet()) {
                    Account u = users.get(e.getKey());
                    if (e.getValue().equals(s(req, "place_id")) && (u == me || u.accountSetting != 0 && !blocked(u.id, me.id))) found.add(memberJson(u));
                }
                return ok(found.isEmpty() ? "Nobody is checked in here" : "Checked in members", "nearBy_members", found);
            }
            case "getFindMembers": {
                double lat = d(req, "latitude"), lng = d(req, "longitude");
                if (Double.isNaN(lat) || Double.isNaN(lng) || lat == 0 && lng == 0) { lat = me.lat; lng = me.lng; }
                final double fLat = lat, fLng = lng;
                List<Account> found = new ArrayList<>();
                int male = 0, female = 0;
                for (Account u : users.values()) {
                    if (u == me || u.accountSetting == 0 || blocked(u.id, me.id) || u.lat == 0 && u.lng == 0 || miles(lat, lng, u.lat, u.lng) > RADIUS_MILES) continue;
                    found.add(u);
                    if (u.gender == 0) male++; else female++;
                }
                Collections.sort(found, new Comparator<Account>() {
                    @Override
                    public int compare(Account a, Account b) {
                        return Double.compare(miles(fLat, fLng, a.lat, a.lng), miles(fLat, fLng, b.lat, b.lng));
                    }
                });
                List<Map<String, Object>> result = new ArrayList<>();
                for (Account u : page(found, req, 30)) result.add(memberJson(u));
                return ok(result.isEmpty() ? "No members nearby" : "Members nearby", "nearBy_members", result, "male_count", male, "female_count", female);
            }

            // ------------------------------------------------------------ places replacement for Google
            case "placeDetails": {
                // Only places already held in memory can be looked up: those seeded from
                // places.json or added by earlier requests. An unknown id gets a status "0"
                // answer, whereas Google's Place Details service resolves any valid place id.
                Place p = places.get(s(req, "place_id"));
                if (p == null) return fail("Place not found");
                return ok("Place found", "id", p.id, "name", p.name, "address", p.address, "phone", p.phone, "latitude", p.lat, "longitude", p.lng,
                        "rating", p.rating, "type", p.type);
            }
            case "placeAutocomplete": {
                String input = s(req, "input").toLowerCase(Locale.US);
                double lat = d(req, "latitude"), lng = d(req, "longitude");
                List<Place> found = new ArrayList<>();
                // Predictions come only from the places held in memory, by a case-insensitive
                // substring match on name or address. Empty input yields no predictions. Google's
                // autocomplete instead predicts from its own place database.
                for (Place p : places.values())
                    if (!input.isEmpty() && (p.name.toLowerCase(Locale.US).contains(input) || p.address.toLowerCase(Locale.US).contains(input))) found.add(p);
                if (!Double.isNaN(lat) && !Double.isNaN(lng)) sortByDistance(found, lat, lng);
                List<Map<String, Object>> predictions = new ArrayList<>();
                for (Place p : found.subList(0, Math.min(5, found.size())))
                    predictions.add(obj("place_id", p.id, "primary_text", p.name, "secondary_text", p.address));
                return ok(predictions.isEmpty() ? "No results" : "Results", "predictions", predictions);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- operations

    private Map<String, Object> friendOperation(Account me, Account u, int st) {
        if (u == null || u == me) return fail("User not found");
        if (st != 3 && blocked(me.id, u.id)) return fail("You can't interact with this user");
        String name = (me.firstName + " " + me.lastName).trim();
        switch (st) {
            case 1:
                if (areFriends(me.id, u.id)) return fail("You are already friends");
                if (requests.contains(k(u.id, me.id))) return fail(u.userName + " already sent you a friend request");
                if (requests.add(k(me.id, u.id))) note(u, me, 1, NEW_REQUEST, name + " sent you a friend request");
                return ok("Friend request sent", "request_status", "1");
            case 2:
                if (!requests.remove(k(u.id, me.id))) return fail("No friend request from this user");
                removeNotes(me.id, u.id, 1);
                friends.add(pair(me.id, u.id));
                note(u, me, 4, FRIEND_REQUEST, name + " accepted your friend request");
                return ok("Friend request accepted", "request_status", "2");
            case 3:
                blocks.add(k(me.id, u.id));
                friends.remove(pair(me.id, u.id));
                requests.remove(k(me.id, u.id));
                if (requests.remove(k(u.id, me.id))) removeNotes(me.id, u.id, 1);
                return ok("User blocked", "request_status", "3");
            case 4:
                if (pokes.add(k(me.id, u.id))) note(u, me, 2, POKE, name + " winked at you");
                return ok("Wink sent", "request_status", "4");
            case 5:
                if (likes.add(k(me.id, u.id))) {
                    boolean match = likes.contains(k(u.id, me.id));
                    note(u, me, 3, match ? NEW_MATCHES : LIKE_REQUEST, match ? name + " liked you back, it's a match" : name + " liked you");
                }
                return ok(likes.contains(k(u.id, me.id)) ? "It's a match" : "Liked", "request_status", "5");
            case 6:
                likes.remove(k(me.id, u.id));
                removeNotes(u.id, me.id, 3);
                return ok("Like removed", "request_status", "6");
            case 7:
                pokes.remove(k(me.id, u.id));
                removeNotes(u.id, me.id, 2);
                return ok("Wink removed", "request_status", "7");
            case 8:
                if (!requests.remove(k(me.id, u.id))) return fail("No friend request to cancel");
                removeNotes(u.id, me.id, 1);
                return ok("Friend request cancelled", "request_status", "8");
        }
        return fail("Unknown operation");
    }

    private Map<String, Object> signedIn(Account u, String message, String isNew) {
        u.token = token();
        return ok(message, "objuser", list(userJson(u, u)), "userToken", u.token, "is_new_user", isNew);
    }

    boolean messagingAllowed(Account u) {
        long now = System.currentTimeMillis();
        return now < u.messagingUntil || now < u.adMessagingUntil;
    }

    private void note(Account to, Account from, int type, int setting, String message) {
        if (to.noteSettings[setting] == 0) return;
        Note n = new Note();
        n.to = to.id; n.from = from.id; n.type = type; n.message = message; n.modified = now();
        notes.add(n);
    }

    private void removeNotes(int to, int from, int type) {
        for (Iterator<Note> it = notes.iterator(); it.hasNext(); ) {
            Note n = it.next();
            if (n.to == to && n.from == from && n.type == type) it.remove();
        }
    }

    private Account newAccount() {
        Account u = new Account();
        u.id = ++userSeq;
        u.guid = UUID.randomUUID().toString();
        users.put(u.id, u);
        return u;
    }

    private Account caller(String accessKey) {
        String guid = accessKey.isEmpty() ? null : AES_Helper.decrypt(accessKey, globalPassword);
        if (guid != null) for (Account u : users.values()) if (u.guid.equals(guid)) return u;
        return null;
    }

    private Account byEmail(String email) {
        for (Account u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private Account byUserName(String name) {
        for (Account u : users.values()) if (u.userName.equalsIgnoreCase(name)) return u;
        return null;
    }

    private Media mediaById(int id) {
        for (Media m : media) if (m.id == id) return m;
        return null;
    }

    public synchronized void addPlace(String id, String name, String type, double lat, double lng) {
        upsertPlace(id, name, "0", "", "", lat, lng).type = type;
    }

    private Place upsertPlace(Map<String, Object> req) {
        return upsertPlace(s(req, "place_id"), s(req, "place_name"), s(req, "place_rating"), s(req, "place_location"), s(req, "place_number"),
                d(req, "place_latitude"), d(req, "place_longitude"));
    }

    // Known places keep the data file's details; a new one (picked elsewhere) is added from the request.
    private Place upsertPlace(String id, String name, String rating, String address, String phone, double lat, double lng) {
        Place p = places.get(id);
        if (p != null || id.isEmpty() || name.isEmpty() || Double.isNaN(lat) || Double.isNaN(lng)) return p;
        p = new Place();
        p.id = id; p.name = name; p.type = ""; p.address = address; p.phone = phone; p.lat = lat; p.lng = lng;
        try {
            p.rating = Float.parseFloat(rating);
        } catch (NumberFormatException e) {
            p.rating = 0;
        }
        places.put(id, p);
        return p;
    }

    boolean blocked(int a, int b) {
        return blocks.contains(k(a, b)) || blocks.contains(k(b, a));
    }

    boolean areFriends(int a, int b) {
        return friends.contains(pair(a, b));
    }

    private int[] counts(String placeId) {
        int[] c = new int[2];
        for (Map.Entry<Integer, String> e : checkIns.entrySet()) if (e.getValue().equals(placeId)) c[users.get(e.getKey()).gender == 0 ? 0 : 1]++;
        return c;
    }

    private int favCount(String placeId) {
        int n = 0;
        for (String key : favourites) if (key.endsWith(":" + placeId)) n++;
        return n;
    }

    private static String checkAge(String dob) {
        LocalDate date = parseDob(dob);
        if (date == null) return "Date of birth is required";
        return Period.between(date, LocalDate.now()).getYears() < 18 ? "You must be at least 18 years old" : null;
    }

    private static LocalDate parseDob(String dob) {
        for (String pattern : new String[]{"d-M-yyyy", "yyyy-M-d"}) {
            try {
                return LocalDate.parse(dob, DateTimeFormatter.ofPattern(pattern));
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static ZonedDateTime plus(ZonedDateTime from, String duration) {
        String[] parts = duration.trim().toLowerCase(Locale.US).split("\\s+");
        if (parts.length != 2 || !parts[0].matches("\\d+")) return null;
        int n = Integer.parseInt(parts[0]);
        if (parts[1].startsWith("day")) return from.plusDays(n);
        if (parts[1].startsWith("week")) return from.plusWeeks(n);
        if (parts[1].startsWith("month")) return from.plusMonths(n);
        if (parts[1].startsWith("year")) return from.plusYears(n);
        return null;
    }

    private static String extension(String fileName, byte[] bytes) {
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.length() - dot <= 5) return fileName.substring(dot).toLowerCase(Locale.US);
        return bytes.length > 8 && new String(bytes, 4, 4).equals("ftyp") ? ".mp4" : ".jpg";
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> userJson(Account u, Account viewer) {
        int male = 0, female = 0, mutual = 0;
        for (Account f : users.values()) {
            if (!areFriends(u.id, f.id)) continue;
            if (f.gender == 0) male++; else female++;
            if (viewer != u && areFriends(viewer.id, f.id)) mutual++;
        }
        int friendStatus = viewer == u ? 0 : blocks.contains(k(viewer.id, u.id)) ? 4 : areFriends(viewer.id, u.id) ? 3
                : requests.contains(k(viewer.id, u.id)) ? 1 : requests.contains(k(u.id, viewer.id)) ? 2 : 0;
        Place p = places.get(checkIns.get(u.id));
        return obj("id", u.id, "guid", u.guid, "user_name", u.userName, "first_name", u.firstName, "last_name", u.lastName,
                "gender", u.gender, "gender_preference", u.genderPreference, "age_range", u.ageRange, "bio", u.bio,
                "location", u.location, "profile_picture", u.picture, "hide_current_location", 0, "latitude", u.lat, "longitude", u.lng,
                "account_setting", u.accountSetting, "checkedInPlace", p == null ? "" : p.name, "place_id", p == null ? "" : p.id,
                "total_male", male, "total_female", female, "total_mutual", mutual, "friend_status", friendStatus,
                "like", likes.contains(k(viewer.id, u.id)) ? 1 : 0, "poke", pokes.contains(k(viewer.id, u.id)) ? 1 : 0);
    }

    private Map<String, Object> memberJson(Account u) {
        return obj("id", u.id, "user_name", u.userName, "first_name", u.firstName, "last_name", u.lastName, "profile_picture", u.picture,
                "gender", u.gender, "age", age(u));
    }

    private Map<String, Object> mediaJson(Media m) {
        return obj("id", m.id, "user_id", m.userId, "media_type", m.type, "media_name", m.name, "thumbnail_image", m.thumb,
                "media_caption", m.caption, "created_date", m.created);
    }

    private Map<String, Object> placeJson(Place p, Account me, double lat, double lng) {
        int[] c = counts(p.id);
        return obj("google_place_id", p.id, "title", p.name, "rating", p.rating, "latitude", p.lat, "longitude", p.lng,
                "distance", round(miles(lat, lng, p.lat, p.lng)), "location", p.address, "phone", p.phone, "male_count", c[0], "female_count", c[1],
                "fav_place_count", favCount(p.id), "is_fav_place", favourites.contains(me.id + ":" + p.id) ? "0" : "1",
                "is_checkin", p.id.equals(checkIns.get(me.id)) ? "0" : "1");
    }

    private Map<String, Object> noteSettings(Account u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < NOTE_KEYS.length; n++) m.put(NOTE_KEYS[n], u.noteSettings[n]);
        return m;
    }

    private static String age(Account u) {
        LocalDate date = parseDob(u.dob);
        return date == null ? "" : String.valueOf(Period.between(date, LocalDate.now()).getYears());
    }

    // ---------------------------------------------------------------- helpers

    static String s(Map<String, Object> req, String key) {
        Object v = req.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    static int i(Map<String, Object> req, String key, int def) {
        try {
            return Integer.parseInt(s(req, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double d(Map<String, Object> req, String key) {
        try {
            return Double.parseDouble(s(req, key));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static double dz(Map<String, Object> req, String key) {
        double v = d(req, key);
        return Double.isNaN(v) ? 0 : v;
    }

    static <T> List<T> page(List<T> all, Map<String, Object> req, int size) {
        int from = Math.max(0, i(req, "limit", 0)), n = i(req, "limit1", size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, n))));
    }

    static String k(int a, int b) {
        return a + ":" + b;
    }

    static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    static void sortByDistance(List<Place> list, final double lat, final double lng) {
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(miles(lat, lng, a.lat, a.lng), miles(lat, lng, b.lat, b.lng));
            }
        });
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < kv.length; n += 2) m.put((String) kv[n], kv[n + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = obj("status", "1", "message", message);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String message) {
        return obj("status", "0", "message", message);
    }
}
