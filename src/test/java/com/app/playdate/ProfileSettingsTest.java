/*
 * Checks the logged-in member's own screens under Robolectric: the profile with friend counts and
 * check-in, profile editing, the settings screens, notification switches, profile visibility,
 * password change, the blocked list and sign-out. seed() must run first, because it creates the
 * server and ann that every other helper reads; host() then logs ann in and waits until her
 * profile name shows, and open() clicks a view and builds the activity it started. Server state is
 * seeded and checked over HTTP with post(), which takes a member's login keys, or with asApp(),
 * which uses the keys the app stored after login.
 */
package com.app.playdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.playdate.activity.BlockUserActivity;
import com.app.playdate.activity.ChangePasswordActivity;
import com.app.playdate.activity.EditProfileActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.LoginActivity;
import com.app.playdate.activity.MyLikePokeActivity;
import com.app.playdate.activity.NotificationSettingActivity;
import com.app.playdate.activity.ProfileVisibilityActivity;
import com.app.playdate.activity.SettingActivity;
import com.app.playdate.activity.WebViewPrivacyActivity;
import com.app.playdate.dialogs.SignOutDialog;
import com.app.playdate.fragments.FriendListFragment;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.WebConstants;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    /**
     * Application context; PrefData reads and writes the same preferences the app uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both are set by seed(); before it runs, server is null and ann is 0.
     */
    private StandInServer server;
    private int ann;

    // Seeds Ann (and others via the server's own tags) before she logs in from the start.
    private StandInServer seed() {
        server = TestSupport.server();
        // Returning the server lets a test chain more users onto the seed, as the taken-user-name
        // test does.
        ann = server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        return server;
    }

    private ActivityController<HostActivity> host() {
        Intent intent = TestSupport.loginByEmail("ann@example.com", "secret1");
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        // Returns only once textOwnName contains ann_lee, so tests start with the profile loaded;
        // the controller is returned so a test can drive the host's lifecycle.
        TestSupport.waitFor("the profile", () -> text(controller.get(), R.id.textOwnName).contains("ann_lee"));
        return controller;
    }

    private Activity open(Activity from, int id, Class<? extends Activity> expected) {
        from.findViewById(id).performClick();
        // The started intent must target the expected activity, and building it from that intent
        // hands it the same extras.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private Activity settings() {
        // Each call logs in afresh through host() and opens SettingActivity from the new host.
        return open(host().get(), R.id.img_setting, SettingActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> post(String tag, Map<String, String> prefs, Object... kv) {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("access_key", prefs.get("accessKey"));
            body.put("secret_key", prefs.get("secretKey"));
            body.put("user_id", prefs.get("userId"));
            // kv alternates keys and values and is added after the login keys, so a pair can
            // override them; post(tag, p, "status", 1) adds status: 1, and an odd-length kv runs
            // past the end of the array.
            for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
            // setDoOutput(true) makes HttpURLConnection send a POST carrying the JSON body written
            // below.
            HttpURLConnection c = (HttpURLConnection) new URL(WebConstants.BASE_URL + tag).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new ObjectMapper().writeValueAsBytes(body));
            // HttpURLConnection throws from getInputStream on an error status; that exception and
            // any other, including a reply that is not JSON, becomes an AssertionError named after
            // the tag.
            return new ObjectMapper().readValue(c.getInputStream(), Map.class);
        } catch (Exception e) {
            throw new AssertionError(tag, e);
        }
    }

    // Asks the server with the app's own login.
    private Map<String, Object> asApp(String tag, Object... kv) {
        Map<String, String> prefs = new HashMap<>();
        // The stored login keys exist only after host() has logged in, so this helper works only
        // from then on.
        for (String key : new String[]{"accessKey", "secretKey", "userId"}) prefs.put(key, PrefData.getStringPrefs(context, key));
        return post(tag, prefs, kv);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> me() {
        // First entry of objuser in the getOwnUserInfo answer; an empty list throws.
        return ((List<Map<String, Object>>) asApp("getOwnUserInfo").get("objuser")).get(0);
    }

    private void befriend(int other) {
        // other sends a status-1 request with its own login, and ann answers with status 2 using
        // hers.
        post("SendFriendRequest", server.loginPrefs(other), "to_userid", ann, "status", 1);
        post("SendFriendRequest", server.loginPrefs(ann), "to_userid", other, "status", 2);
    }

    @Test
    public void myProfileShowsFriendCountsAndCheckInChecksOutAndOpensLikesAndFriends() {
        seed();
        befriend(server.addUser("bob@example.com", "pw", "Bob", "Ray", "bob", 0, "1-1-1990", 40.71, -74.0));
        befriend(server.addUser("cat@example.com", "pw", "Cat", "Day", "cat", 1, "1-1-1990", 40.71, -74.0));
        // ann is checked in at pd_001 before login; the profile is expected to show that place as
        // Hudson Table and to count one friend of each gender.
        post("checkedInUser", server.loginPrefs(ann), "place_id", "pd_001", "status", "1");
        HostActivity host = host().get();
        assertEquals("1", text(host, R.id.textOwnMaleFrd));
        assertEquals("1", text(host, R.id.textOwnFemaleFrd));
        assertEquals("Hudson Table", text(host, R.id.textOwnLastCheckedIn));

        // Checking out hides txtCheckIn and must clear checkedInPlace on the server.
        host.findViewById(R.id.img_checkedIn_de).performClick();
        TestSupport.waitFor("the check-out", () -> host.findViewById(R.id.txtCheckIn).getVisibility() == View.GONE);
        assertEquals("", me().get("checkedInPlace"));

        Activity likes = open(host, R.id.text_my_like, MyLikePokeActivity.class);
        // The likes screen is opened with the status extra set to "like".
        assertEquals("like", likes.getIntent().getStringExtra("status"));
        host.findViewById(R.id.linear_male_frd).performClick();
        TestSupport.idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FriendListFragment);
    }

    @Test
    public void editProfileSavesOnTheServerAndTheProfileShowsTheNewValues() {
        seed();
        ActivityController<HostActivity> controller = host();
        HostActivity host = controller.get();
        // With no bio yet the bio view is gone; after the save it must be visible with the new
        // text.
        assertEquals(View.GONE, host.findViewById(R.id.textOwnBio).getVisibility());
        Activity edit = open(host, R.id.textEditProfile, EditProfileActivity.class);
        assertEquals("ann_lee", text(edit, R.id.edit_user_name));
        assertEquals("Ann", text(edit, R.id.edit_first_name));
        type(edit, R.id.edit_user_name, "annie");
        type(edit, R.id.edit_bio, "Coffee first");
        type(edit, R.id.edit_location, "Tribeca");
        edit.findViewById(R.id.text_save_profile).performClick();
        TestSupport.waitFor("the save", edit::isFinishing);

        // The test relies on pausing and resuming the host to reload the saved profile.
        controller.pause().resume();
        TestSupport.waitFor("the new name", () -> text(host, R.id.textOwnName).equals("annie"));
        assertEquals("Coffee first", text(host, R.id.textOwnBio));
        assertEquals(View.VISIBLE, host.findViewById(R.id.textOwnBio).getVisibility());
        assertEquals("Tribeca", text(host, R.id.textOwnLastLoc));
    }

    @Test
    public void editProfileKeepsTheScreenWhenTheUserNameIsTaken() {
        seed().addUser("bob@example.com", "pw", "Bob", "Ray", "bob", 0, "1-1-1990", 40.71, -74.0);
        Activity edit = open(host().get(), R.id.textEditProfile, EditProfileActivity.class);
        // BOB differs from the taken bob only in case and must still be refused, keeping the
        // screen open and the server name unchanged.
        type(edit, R.id.edit_user_name, "BOB");
        edit.findViewById(R.id.text_save_profile).performClick();
        TestSupport.waitFor("the refusal", () -> "This username is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("ann_lee", me().get("user_name"));
    }

    @Test
    public void settingsOpensEachScreenAndHelp() {
        seed();
        Activity settings = settings();
        open(settings, R.id.text_notification_setting, NotificationSettingActivity.class);
        open(settings, R.id.text_profile_visibility, ProfileVisibilityActivity.class);
        open(settings, R.id.text_block_users, BlockUserActivity.class);
        open(settings, R.id.text_change_password, ChangePasswordActivity.class);
        settings.findViewById(R.id.text_help).performClick();
        Intent help = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewPrivacyActivity.class.getName(), help.getComponent().getClassName());
        // Help opens the web view with flag 3.
        assertEquals(3, help.getIntExtra("flag", 0));
        settings.findViewById(R.id.img_back_arr).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void notificationSwitchIsKeptByTheServer() {
        seed();
        Activity settings = settings();
        Activity first = open(settings, R.id.text_notification_setting, NotificationSettingActivity.class);
        TestSupport.waitFor("the settings", () -> first.findViewById(R.id.img_poke).isActivated());
        first.findViewById(R.id.img_poke).performClick();
        assertFalse(first.findViewById(R.id.img_poke).isActivated());
        // String.valueOf accepts the poke value whether the JSON carries it as a number or as a
        // string.
        TestSupport.waitFor("the save", () -> "0".equals(String.valueOf(
                ((List<Map<String, Object>>) asApp("getManagedNotification").get("managedNotification")).get(0).get("poke"))));

        // A second screen loads again from the server: poke stays off and the other switches stay
        // on.
        Activity again = open(settings, R.id.text_notification_setting, NotificationSettingActivity.class);
        TestSupport.waitFor("the settings again", () -> again.findViewById(R.id.img_like).isActivated());
        assertFalse(again.findViewById(R.id.img_poke).isActivated());
        assertTrue(again.findViewById(R.id.img_new_req).isActivated());
    }

    @Test
    public void hidingMyProfileHidesItFromOthersAndTheBackArrowCloses() {
        seed();
        int bob = server.addUser("bob@example.com", "pw", "Bob", "Ray", "bob", 0, "1-1-1990", 40.71, -74.0);
        Activity settings = settings();
        Activity visibility = open(settings, R.id.text_profile_visibility, ProfileVisibilityActivity.class);
        View toggle = visibility.findViewById(R.id.img_hide_my_prof);
        assertFalse(toggle.isActivated());
        toggle.performClick();
        assertTrue(toggle.isActivated());
        // The wait ends once the user saved in preferences carries account_setting 0, which the
        // server must match; bob's request for ann's profile then gets status "0".
        TestSupport.waitFor("the privacy", () -> ((User) PrefData.getObjectPreference(context, "user", User.class)).getAccount_setting() == 0);
        assertEquals(0, me().get("account_setting"));
        assertEquals("0", String.valueOf(post("getOwnUserInfo", server.loginPrefs(bob), "user_id", ann).get("status")));
        assertTrue(open(settings, R.id.text_profile_visibility, ProfileVisibilityActivity.class).findViewById(R.id.img_hide_my_prof).isActivated());

        // With setAccountSettingPrivacy failing, a second tap must show ServerError and leave both
        // the toggle active and the server value unchanged.
        server.failing.add("setAccountSettingPrivacy");
        toggle.performClick();
        TestSupport.waitFor("the failure", () -> "ServerError".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(toggle.isActivated());
        assertEquals(0, me().get("account_setting"));

        View back = visibility.findViewById(R.id.img_back_arr);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(visibility.isFinishing());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordThenChangesIt() {
        seed();
        Activity change = open(settings(), R.id.text_change_password, ChangePasswordActivity.class);
        type(change, R.id.old_pass, "wrong99");
        type(change, R.id.new_pass, "newpass1");
        type(change, R.id.confirm_pass, "newpass1");
        change.findViewById(R.id.text_update_change_pass).performClick();
        TestSupport.waitFor("the refusal", () -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        type(change, R.id.old_pass, "secret1");
        change.findViewById(R.id.text_update_change_pass).performClick();
        TestSupport.waitFor("the change", change::isFinishing);
        // Clears the stored logged-in flag before logging in again; the new password must lead to
        // HostActivity.
        PrefData.setBooleanPrefs(context, "isLoggedIn", false);
        assertEquals(HostActivity.class.getName(), TestSupport.loginByEmail("ann@example.com", "newpass1").getComponent().getClassName());
    }

    @Test
    public void unblockingRemovesOnlyTheTappedRowEvenWhenTappedTwice() {
        seed();
        int bob = server.addUser("bob@example.com", "pw", "Bob", "Ray", "bob", 0, "1-1-1990", 40.71, -74.0);
        int cat = server.addUser("cat@example.com", "pw", "Cat", "Day", "cat", 1, "1-1-1990", 40.71, -74.0);
        // Two status-3 requests from ann seed the two rows that BlockUserActivity is expected to
        // list.
        post("SendFriendRequest", server.loginPrefs(ann), "to_userid", bob, "status", 3);
        post("SendFriendRequest", server.loginPrefs(ann), "to_userid", cat, "status", 3);
        Activity blocked = open(settings(), R.id.text_block_users, BlockUserActivity.class);
        RecyclerView list = blocked.findViewById(R.id.recycler_find_members);
        TestSupport.waitFor("the list", () -> list.getAdapter().getItemCount() == 2);
        // The measure and layout give the list its children, so getChildAt(0) returns the first
        // row, which is bob's.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("bob", ((TextView) list.getChildAt(0).findViewById(R.id.text_block_user_name)).getText().toString());

        View unblock = list.getChildAt(0).findViewById(R.id.linear_unblock);
        // The same unblock view is tapped twice; only bob's row may go, leaving one row here and
        // cat alone on the server's blocked list.
        unblock.performClick();
        unblock.performClick();
        TestSupport.waitFor("the unblock", () -> "User unblocked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        List<?> left = (List<?>) asApp("getBlockUserList").get("blocked_users");
        assertEquals(1, left.size());
        assertEquals("cat", ((Map<?, ?>) left.get(0)).get("user_name"));
    }

    @Test
    public void signOutEndsTheLoginAndReturnsToLogin() {
        seed();
        Activity settings = settings();
        settings.findViewById(R.id.text_sign_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignOutDialog);
        // Yes must start LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, finish the settings screen
        // and clear the stored logged-in flag and secret key.
        dialog.findViewById(R.id.textYes).performClick();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        assertFalse(PrefData.getBooleanPrefs(context, "isLoggedIn"));
        assertNull(PrefData.getStringPrefs(context, "secretKey"));

        // After the login screen starts and idles, every intent still queued from the settings
        // screen is drained, and none may target HostActivity.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        TestSupport.idle();
        for (Intent started; (started = Shadows.shadowOf(settings).getNextStartedActivity()) != null; )
            assertFalse(started.getComponent().getClassName().equals(HostActivity.class.getName()));
    }
}
