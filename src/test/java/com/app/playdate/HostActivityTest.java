/*
 * Checks HostActivity after an email login: the pager opens on the profile page and each of its
 * five tabs gets a view. It also checks that the Google API client reconnects after a full stop
 * and restart, and that pages given through setList are attached. It also covers AnimationHelper's
 * scale-out and that MainActivity and TestActivity start.
 */
package com.app.playdate;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.TestActivity;
import com.app.playdate.dialogs.AnimationHelper;
import com.app.playdate.utility.BaseFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @Test
    public void emailLoginLandsOnProfileTabWithTheUsersNameAndEachTabOpens() {
        StandInServer server = TestSupport.server();
        server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        Intent intent = TestSupport.loginByEmail("ann@example.com", "secret1");
        assertEquals(HostActivity.class.getName(), intent.getComponent().getClassName());
        // The login intent targets HostActivity directly and carries the flag extra "2".
        assertEquals("2", intent.getStringExtra("flag"));

        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        // Index 4 is the page whose view shows the user's own name, which the next wait reads.
        assertEquals(4, host.viewPager.getCurrentItem());
        TestSupport.waitFor("the profile", () -> ((TextView) host.findViewById(R.id.textOwnName)).getText().toString().contains("ann_lee"));

        TabLayout tabs = host.findViewById(R.id.tabs);
        // Selecting each tab must move the pager to that index and leave the page's fragment with
        // a view.
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            TestSupport.idle();
            assertEquals(i, host.viewPager.getCurrentItem());
            assertNotNull(((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(i).getView());
        }
    }

    @Test
    public void aScaleOutLeavesTheViewHidden() {
        View view = new View(RuntimeEnvironment.getApplication());
        AnimationHelper.animateViewControl(view, AnimationHelper.AnimationType.SCALE_OUT, 100);
        // Runs main-looper work due in the next 500 ms, so the animation finishes and can leave
        // the view GONE.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void theTabsShowANewListAndPlacesConnectAgainAfterTheAppComesBack() {
        TestSupport.server().addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, TestSupport.loginByEmail("ann@example.com", "secret1")).setup();
        HostActivity host = controller.get();
        // A full trip to the background and back; the client must be connected again afterwards.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        assertTrue(host.googleApiClient.isConnected());

        List<Fragment> fresh = new ArrayList<>();
        for (int i = 0; i < 5; i++) fresh.add(new Fragment());
        ((BaseFragmentPagerAdapter) host.viewPager.getAdapter()).setList(fresh);
        TestSupport.idle();
        assertTrue(fresh.get(4).isAdded());
    }

    @Test
    public void mainAndTestActivitiesOpen() {
        // Each activity only has to start and have a content view.
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(android.R.id.content));
    }
}
