/*
 * Robolectric tests of the sign-in flows: email login, email sign-up, Facebook login for new and
 * returning users, and password reset. Each flow runs through the real activities against a server
 * taken from TestSupport. Each test seeds accounts on that server, types into fields and clicks
 * views, then checks the next activity started, toasts, field errors and what lands in shared
 * preferences. Replies arrive asynchronously, so the helpers poll through TestSupport.waitFor
 * instead of asserting right after a click. The Facebook profile sits in static StandInAccount
 * fields, which setUp replaces and tearDown puts back.
 */
package com.app.playdate;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.app.playdate.activity.AfterFacebookLoginActivity;
import com.app.playdate.activity.ForgotPasswordActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.LoginActivity;
import com.app.playdate.activity.SignUpActivity;
import com.app.playdate.activity.WebViewPrivacyActivity;
import com.app.playdate.dialogs.UserNameInfoDialog;
import com.app.playdate.socket.AES_Helper;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.User;
import com.facebook.StandInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fetched from TestSupport in setUp; each test adds the accounts it needs through addUser.
     */
    private StandInServer server;
    /**
     * Saved StandInAccount values in the order id, email, first name, last name, gender, so that
     * tearDown can restore them.
     */
    private String[] fbAccount;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Saved before overwriting because the fields are static and would otherwise carry this
        // test's profile into the next test.
        fbAccount = new String[]{StandInAccount.id, StandInAccount.email, StandInAccount.firstName, StandInAccount.lastName, StandInAccount.gender};
        StandInAccount.id = "100000000000042";
        StandInAccount.email = "sam@example.com";
        StandInAccount.firstName = "Sam";
        StandInAccount.lastName = "Reed";
        StandInAccount.gender = "female";
    }

    @After
    public void tearDown() {
        StandInAccount.id = fbAccount[0];
        StandInAccount.email = fbAccount[1];
        StandInAccount.firstName = fbAccount[2];
        StandInAccount.lastName = fbAccount[3];
        StandInAccount.gender = fbAccount[4];
    }

    private String pref(String key) {
        return PrefData.getStringPrefs(context, key);
    }

    /**
     * Stored coordinates let the login go ahead without the location steps. The wait covers the
     * startup call that sets the globalPassword preference, which later checks need to decrypt the
     * access key.
     */
    private LoginActivity launch(boolean withPosition) {
        if (withPosition) {
            PrefData.setStringPrefs(context, "latitude", "40.7128");
            PrefData.setStringPrefs(context, "longitude", "-74.0060");
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitFor("RefreshToken", () -> pref("globalPassword") != null);
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Waits for the activity to start the expected one (other starts, such as permission requests, are skipped). */
    private static Intent started(Activity activity, Class<?> expected) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(expected.getSimpleName(), () -> {
            // Drains every start recorded so far and keeps the last one for the expected class, so
            // earlier unrelated starts do not block the match.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitToast(String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the date field's picker, sets the date yearsBack years ago and presses OK. */
    private static void pickDate(Activity activity, int field, int yearsBack) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The calendar month is zero-based, as updateDate expects, so the chosen date is exactly
        // yearsBack years before today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsBack);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run whatever the OK click posted before the next step.
        TestSupport.idle();
    }

    private static Dialog termsDialog() {
        // Polls until the latest dialog holds the terms text view.
        TestSupport.waitFor("the terms dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_terms) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapLink(Dialog terms, String phrase) {
        TextView text = terms.findViewById(R.id.txt_terms);
        // The span is taken at the phrase's first character, so the phrase must appear in the
        // dialog text exactly as given.
        int at = text.getText().toString().indexOf(phrase);
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
    }

    /**
     * Epoch milliseconds for now minus the given years, using the same calendar arithmetic as
     * pickDate.
     */
    private static long yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        return c.getTimeInMillis();
    }

    @Test
    public void loginWithoutPositionAsksForLocationThenStoresTheFix() {
        server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        LoginActivity.mGoogleApiClient = null; // static: build one on this test's location service
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the login click must first send the user to location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoginActivity login = launch(false);
        type(login, R.id.edit_email_login, "ann@example.com");
        type(login, R.id.edit_password_login, "secret1");
        login.findViewById(R.id.text_simplelogin).performClick();
        TestSupport.idle();

        // The settings screen is opened for a result. receiveResult below plays its return after
        // GPS is on and a fix exists.
        ShadowActivity.IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7306);
        fix.setLongitude(-73.9352);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(login).receiveResult(settings.intent, Activity.RESULT_OK, null);

        ShadowActivity.PermissionsRequest ask = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0]);
        // Nothing is stored until the permission is granted, even though the fix is already
        // available.
        assertNull(pref("latitude"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The fix is stored as the decimal text of its coordinates.
        assertEquals("40.7306", pref("latitude"));
        assertEquals("-73.9352", pref("longitude"));

        // A second click, now with a stored position, gets through to HostActivity.
        login.findViewById(R.id.text_simplelogin).performClick();
        started(login, HostActivity.class);
    }

    @Test
    public void emailLoginStoresTheSessionAndTheLauncherThenSkipsLogin() {
        int id = server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        // TestSupport.loginByEmail returns the HostActivity intent. Flag 2 is what every
        // successful path in these tests sends.
        Intent host = TestSupport.loginByEmail("ann@example.com", "secret1");
        assertEquals("2", host.getStringExtra("flag"));
        assertEquals(String.valueOf(id), pref("userId"));
        assertNotNull(pref("secretKey"));
        User user = (User) PrefData.getObjectPreference(context, "user", User.class);
        assertEquals("ann_lee", user.getUser_name());
        // The access key preference is the user's guid encrypted with the global password, so
        // decrypting it must give back the guid.
        assertEquals(user.getGuid(), AES_Helper.decrypt(pref("accessKey"), pref("globalPassword")));
        assertTrue(PrefData.getBooleanPrefs(context, "isLoggedIn"));

        // A new LoginActivity finds isLoggedIn set, goes straight to HostActivity and finishes
        // itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("2", started(again, HostActivity.class).getStringExtra("flag"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginRejectsAWrongPasswordAndMarksABadEmail() {
        server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        LoginActivity login = launch(true);
        type(login, R.id.edit_email_login, "ann@example.com");
        type(login, R.id.edit_password_login, "wrong99");
        login.findViewById(R.id.text_simplelogin).performClick();
        waitToast("Invalid email or password");
        // A rejected login starts nothing and leaves the session flag unset.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(PrefData.getBooleanPrefs(context, "isLoggedIn"));

        // These errors are set on the field synchronously, so no wait is needed before reading
        // them.
        type(login, R.id.edit_email_login, "");
        login.findViewById(R.id.text_simplelogin).performClick();
        assertEquals("This field is required", error(login, R.id.edit_email_login));
        type(login, R.id.edit_email_login, "ann.example.com");
        login.findViewById(R.id.text_simplelogin).performClick();
        assertEquals("Enter a valid email address", error(login, R.id.edit_email_login));
        // Idling lets any stray reply land before checking that no user id was stored.
        TestSupport.idle();
        assertNull(pref("userId"));
    }

    private SignUpActivity openSignUp() {
        LoginActivity login = launch(true);
        login.findViewById(R.id.text_signupFromLogin).performClick();
        Intent intent = started(login, SignUpActivity.class);
        assertTrue(login.isFinishing());
        // The sign-up screen is built from the intent that login started, then filled with a valid
        // new account: female, born 25 years ago.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        type(signUp, R.id.edit_fname_signup, "Bea");
        type(signUp, R.id.edit_lname_signup, "Moss");
        type(signUp, R.id.edit_uname_signup, "bea_moss");
        type(signUp, R.id.edit_email_signup, "bea@example.com");
        type(signUp, R.id.edit_password_signup, "secret2");
        signUp.findViewById(R.id.radio_female_signup).performClick();
        pickDate(signUp, R.id.edit_dob_signup, 25);
        return signUp;
    }

    @Test
    public void emailSignUpLogsInThroughTheTermsDialog() {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.text_signup).performClick();
        // The terms dialog appears once the server has accepted the sign-up. The user and ids are
        // already stored, but isLoggedIn stays false until Continue is pressed.
        Dialog terms = termsDialog();
        User user = (User) PrefData.getObjectPreference(context, "user", User.class);
        assertEquals("bea_moss", user.getUser_name());
        // Choosing the female radio button is sent as gender 1.
        assertEquals(1, user.getGender());
        assertEquals(String.valueOf(user.getId()), pref("userId"));
        assertEquals(user.getGuid(), AES_Helper.decrypt(pref("accessKey"), pref("globalPassword")));
        assertFalse(PrefData.getBooleanPrefs(context, "isLoggedIn"));

        tapLink(terms, "privacy policy");
        // The privacy policy link opens the web view with flag 1; the terms link uses 2.
        assertEquals(1, started(signUp, WebViewPrivacyActivity.class).getIntExtra("flag", 0));
        terms.findViewById(R.id.txt_continue).performClick();
        assertEquals("2", started(signUp, HostActivity.class).getStringExtra("flag"));
        assertTrue(PrefData.getBooleanPrefs(context, "isLoggedIn"));
    }

    @Test
    public void signUpRejectsATakenEmailAndBadFields() {
        // Seeds an account with the email openSignUp will use, so the server refuses the sign-up.
        server.addUser("bea@example.com", "other1", "Bea", "Old", "bea_old", 1, "1-1-1990", 40.7128, -74.0060);
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.text_signup).performClick();
        waitToast("This email is already registered");
        assertNull(pref("userId"));

        // Three fields are made invalid at once to check that one click reports every error, not
        // just the first.
        type(signUp, R.id.edit_email_signup, "bea@");
        // A 3-character password and a 1-character username must be rejected; only the presence of
        // their errors is checked.
        type(signUp, R.id.edit_password_signup, "abc");
        type(signUp, R.id.edit_uname_signup, "b");
        signUp.findViewById(R.id.text_signup).performClick();
        assertEquals("Enter a valid email address", error(signUp, R.id.edit_email_signup));
        assertNotNull(error(signUp, R.id.edit_password_signup));
        assertNotNull(error(signUp, R.id.edit_uname_signup));
        assertNull(shadowOf(signUp).peekNextStartedActivity());
    }

    private static void assertLatestIs18YearsBack(DatePickerDialog picker) {
        long max = picker.getDatePicker().getMaxDate();
        // The maximum date must fall within the day ending 18 years ago. It must be at most
        // yearsAgo(18), which is taken after the picker was set up, and less than 86,400,000 ms
        // earlier than that.
        assertTrue(max <= yearsAgo(18) && max > yearsAgo(18) - 24L * 3600 * 1000);
    }

    @Test
    public void datePickersEndAt18YearsBack() {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.edit_dob_signup).performClick();
        assertLatestIs18YearsBack((DatePickerDialog) ShadowDialog.getLatestDialog());
        // The Facebook sign-up screen is checked too, built without an intent.
        AfterFacebookLoginActivity after = Robolectric.buildActivity(AfterFacebookLoginActivity.class).setup().get();
        after.findViewById(R.id.edit_dob_signup_a).performClick();
        assertLatestIs18YearsBack((DatePickerDialog) ShadowDialog.getLatestDialog());
    }

    @Test
    public void newFacebookUserChoosesAUserNameAndAcceptsTheTerms() {
        LoginActivity login = launch(true);
        login.findViewById(R.id.text_login_with_fb).performClick();
        Intent intent = started(login, AfterFacebookLoginActivity.class);
        // StandInAccount's email is not on the server, so the login reports a new user with
        // is_new_user set to 1 and has already stored a secret key.
        assertEquals("1", intent.getStringExtra("is_new_user"));
        assertNotNull(pref("secretKey"));

        AfterFacebookLoginActivity after = Robolectric.buildActivity(AfterFacebookLoginActivity.class, intent).setup().get();
        after.findViewById(R.id.img_info_username).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof UserNameInfoDialog && info.isShowing());
        // Pressing yes only closes the info dialog.
        info.findViewById(R.id.textYes).performClick();
        assertFalse(info.isShowing());
        type(after, R.id.edit_uname_a, "sam_reed");
        pickDate(after, R.id.edit_dob_signup_a, 30);
        after.findViewById(R.id.text_login_signup_a).performClick();
        Dialog terms = termsDialog();
        // The chosen user name is already stored once the terms dialog shows.
        assertEquals("sam_reed", ((User) PrefData.getObjectPreference(context, "user", User.class)).getUser_name());

        // Quitting at the terms dialog leaves the user logged out.
        assertFalse(PrefData.getBooleanPrefs(context, "isLoggedIn"));
        // A new LoginActivity starts nothing, so the unfinished account does not count as signed
        // in.
        assertNull(shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).peekNextStartedActivity());

        tapLink(terms, "terms of services");
        assertEquals(2, started(after, WebViewPrivacyActivity.class).getIntExtra("flag", 0));
        tapLink(terms, "privacy policy");
        assertEquals(1, started(after, WebViewPrivacyActivity.class).getIntExtra("flag", 0));
        terms.findViewById(R.id.txt_continue).performClick();
        assertEquals("2", started(after, HostActivity.class).getStringExtra("flag"));
        assertTrue(PrefData.getBooleanPrefs(context, "isLoggedIn"));
    }

    @Test
    public void returningFacebookUserWithAUserNameGoesStraightOn() {
        // The account shares StandInAccount's email, so the Facebook login matches it and skips
        // the user name and terms steps.
        int id = server.addUser("sam@example.com", "secret3", "Sam", "Reed", "sam_reed", 1, "1-1-1990", 40.7128, -74.0060);
        LoginActivity login = launch(true);
        login.findViewById(R.id.text_login_with_fb).performClick();
        assertEquals("2", started(login, HostActivity.class).getStringExtra("flag"));
        assertEquals(String.valueOf(id), pref("userId"));
        assertTrue(PrefData.getBooleanPrefs(context, "isLoggedIn"));
    }

    @Test
    public void forgottenPasswordShowsTheServersMessage() {
        server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        LoginActivity login = launch(true);
        login.findViewById(R.id.text_forgot_pass).performClick();
        // The forgot-password screen is built from the intent that the login screen started.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, started(login, ForgotPasswordActivity.class)).setup().get();

        type(forgot, R.id.email_forgot_email, "ann@");
        forgot.findViewById(R.id.text_send_forgot_pass).performClick();
        assertEquals("Enter a valid email address", error(forgot, R.id.email_forgot_email));
        // An unknown email shows the server's message and keeps the screen open; a known one shows
        // the reset message and closes it.
        type(forgot, R.id.email_forgot_email, "nobody@example.com");
        forgot.findViewById(R.id.text_send_forgot_pass).performClick();
        waitToast("No account is registered with this email");
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.email_forgot_email, "ann@example.com");
        forgot.findViewById(R.id.text_send_forgot_pass).performClick();
        waitToast("A reset link has been sent to ann@example.com");
        assertTrue(forgot.isFinishing());
    }
}
