/*
 * Helpers shared by the tests: a reset server, a polling wait that runs main-looper work between
 * checks, an e-mail login through LoginActivity that hands back the intent it starts, and a
 * simulated GPS fix. waitFor underlies the login helper; loginByEmail needs a started server that
 * already holds the user.
 */
package com.app.playdate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.app.playdate.activity.LoginActivity;
import com.app.playdate.utility.PrefData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.fail;

/** Shared by the tests: the server stand-in in-process, and waiting for answers on the main thread. */
public class TestSupport {

    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        // Reset after start so each caller begins from the same server state.
        server.reset();
        return server;
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        try {
            // Up to 800 rounds of idle, check, then a 25 ms sleep: about 20 seconds of real time
            // before failing. The sleep lets work on other threads, such as HTTP calls, finish
            // between rounds.
            for (int i = 0; i < 800; i++) {
                ShadowLooper.shadowMainLooper().idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            // A condition that throws fails the test under the wait's name, with the cause
            // attached.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in by e-mail from the launcher screen and answers the intent it started (HostActivity's). */
    public static Intent loginByEmail(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // Saved coordinates and the simulated fix use the same point, so prefs and the live
        // location agree.
        PrefData.setStringPrefs(context, "latitude", "40.7128");
        PrefData.setStringPrefs(context, "longitude", "-74.0060");
        // Fine location is granted up front so the login screen can read the fix.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        moveTo(40.7128, -74.0060);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is filled only after globalPassword is stored.
        waitFor("RefreshToken", () -> PrefData.getStringPrefs(context, "globalPassword") != null);
        ((EditText) login.findViewById(R.id.edit_email_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password_login)).setText(password);
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
            // drops what earlier screens started, so the answer is the login's own
        }
        login.findViewById(R.id.text_simplelogin).performClick();
        // peek leaves the intent queued, so the next line can take it.
        waitFor("the login answer", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    /** The phone's location fix. */
    public static void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    public static void idle() {
        // Runs what is due on the main looper now, without moving its clock.
        ShadowLooper.shadowMainLooper().idle();
    }
}
