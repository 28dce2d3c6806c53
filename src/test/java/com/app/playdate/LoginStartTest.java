/*
 * Checks that LoginActivity, started with no saved data, fetches its startup values from the
 * server and stays open.
 */
package com.app.playdate;

import android.content.Context;

import com.app.playdate.activity.LoginActivity;
import com.app.playdate.utility.PrefData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Test
    public void freshInstallFetchesTempTokenAndGlobalPassword() {
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The wait ends when globalPassword is saved, and tempToken and adminConfig must be saved
        // by then too.
        TestSupport.waitFor("RefreshToken", () -> PrefData.getStringPrefs(context, "globalPassword") != null);
        assertNotNull(PrefData.getStringPrefs(context, "tempToken"));
        assertNotNull(PrefData.getStringPrefs(context, "adminConfig"));
        assertFalse(activity.isFinishing());
    }
}
