/*
 * Robolectric tests of the member rules, run against a StandInServer that each test seeds directly
 * with members and SendFriendRequest actions before driving the app's screens. Login, list
 * reading, clicking and paging come from the static helpers of MembersTest, and
 * TestSupport.waitFor polls until asynchronous server responses reach the views. The tests cover
 * blocks in the notifications, the like and poke lists, paging after a failed page, the gender
 * filter and back navigation from a venue's checked-in member.
 */
package com.app.playdate;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.MyLikePokeActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.utility.PrefData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static com.app.playdate.MembersTest.click;
import static com.app.playdate.MembersTest.count;
import static com.app.playdate.MembersTest.failedPageThenNextPage;
import static com.app.playdate.MembersTest.findMembers;
import static com.app.playdate.MembersTest.login;
import static com.app.playdate.MembersTest.names;
import static com.app.playdate.MembersTest.notifications;
import static com.app.playdate.MembersTest.row;
import static com.app.playdate.MembersTest.text;
import static com.app.playdate.MembersTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest {
    /**
     * JUnit makes a new instance for each test method, so this is called once per test; it must
     * stay above the member fields, which call member() and so need the server during field
     * initialization.
     */
    StandInServer server = TestSupport.server();
    /**
     * Ann and Cara get gender 1 and Bob gender 0, and with a far value of 0 all three share the
     * base coordinates.
     */
    int ann = member("ann", 1, 0), bob = member("bob", 0, 0), cara = member("cara", 1, 0);

    @Test
    public void aBlockedMembersProfileAndRequests() throws Exception {
        // Bob and Cara each send status 4 to Ann, then Cara sends status 3 to Ann and Ann sends
        // status 3 to Bob; status 3 is the value the profile later reports as Bob's block status.
        server.act(bob, "SendFriendRequest", "to_userid", ann, "status", 4);
        server.act(cara, "SendFriendRequest", "to_userid", ann, "status", 4);
        server.act(cara, "SendFriendRequest", "to_userid", ann, "status", 3);
        server.act(ann, "SendFriendRequest", "to_userid", bob, "status", 3);
        // After that seeding, the server answers "0" both to Bob's status 1 request to Ann and to
        // Ann's status 5 request to Cara.
        assertEquals("0", server.act(bob, "SendFriendRequest", "to_userid", ann, "status", 1).get("status"));
        assertEquals("0", server.act(ann, "SendFriendRequest", "to_userid", cara, "status", 5).get("status"));
        HostActivity host = login("ann");
        RecyclerView notes = notifications(host);
        // Row 0 is Cara and row 1 is Bob; the two steps below depend on that order.
        TestSupport.waitFor("the winks", () -> names(notes).equals("cara,bob"));

        // Cara blocked me: her profile is gone.
        row(notes, 0).findViewById(R.id.img_notification).performClick();
        // Tapping the image makes a server call, so the dialog is awaited rather than read at
        // once.
        TestSupport.waitFor("the notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog gone = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This profile is no longer available.", ((TextView) gone.findViewById(android.R.id.message)).getText().toString());
        gone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // An empty back stack shows that dismissing the notice pushed no profile fragment.
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());

        // I blocked Bob: his profile says so, and a like asks to unblock first.
        row(notes, 1).findViewById(R.id.img_notification).performClick();
        TestSupport.waitFor("bob's profile", () -> text(host, R.id.textUserName).equals("bob"));
        assertEquals("Blocked", text(host, R.id.textFrdStatus));
        // The field is filled only once the profile finishes loading, so it is polled instead of
        // read straight after the name appears.
        TestSupport.waitFor("the block status", () -> blockStatus(host).equals("3"));
        click(host, R.id.text_like);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog sends the unblock; the status then becomes "6", and Bob's own
        // getOwnUserInfo on Ann now returns "1".
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("unblocked", () -> blockStatus(host).equals("6"));
        assertEquals("1", server.act(bob, "getOwnUserInfo", "user_id", ann).get("status"));
        click(host, R.id.text_like);
        TestSupport.waitFor("liked", () -> text(host, R.id.text_like).equals(host.getString(R.string.liked)));
    }

    @Test
    public void aMatchOnlyWhenBothLike() throws Exception {
        // Cara and Bob both send status 5 to Ann, Ann sends status 5 back to Bob only, and sends
        // status 4 to Cara.
        server.act(cara, "SendFriendRequest", "to_userid", ann, "status", 5);
        server.act(bob, "SendFriendRequest", "to_userid", ann, "status", 5);
        server.act(ann, "SendFriendRequest", "to_userid", bob, "status", 5);
        server.act(ann, "SendFriendRequest", "to_userid", cara, "status", 4);
        HostActivity host = login("ann");
        click4(host, R.id.text_my_like);
        // Robolectric records the intent from the tab's click without starting the activity, so
        // the test builds the activity from that intent itself.
        MyLikePokeActivity likes = Robolectric.buildActivity(MyLikePokeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = likes.findViewById(R.id.recycler_frd_list);
        TestSupport.waitFor("who liked me", () -> count(list) == 2);
        // Of the two members who liked Ann, one row is expected to read matched and the other like
        // back.
        assertEquals(host.getString(R.string.matched), label(list, 0));
        assertEquals(host.getString(R.string.like_back), label(list, 1));
        click4(host, R.id.text_my_poke);
        MyLikePokeActivity pokes = Robolectric.buildActivity(MyLikePokeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // A count of zero would already be true before the load finishes, so the test waits for
        // the empty-state text, which appears after the response.
        TestSupport.waitFor("nobody winked", () -> !((TextView) pokes.findViewById(R.id.text_no_data)).getText().toString().isEmpty());
        assertEquals(0, count((RecyclerView) pokes.findViewById(R.id.recycler_frd_list)));
    }

    @Test
    public void myLikesPageOnAfterAFailedPage() throws Exception {
        // 31 likers is one more than the 30 rows of the first page, so a second page is needed.
        for (int i = 0; i < 31; i++) server.act(member("m" + i, 0, 0), "SendFriendRequest", "to_userid", ann, "status", 5);
        login("ann");
        // The list activity is built directly with the "like" extra instead of through the tab.
        MyLikePokeActivity likes = Robolectric.buildActivity(MyLikePokeActivity.class, new Intent().putExtra("status", "like")).setup().get();
        RecyclerView list = likes.findViewById(R.id.recycler_frd_list);
        TestSupport.waitFor("a full first page", () -> count(list) == 30);
        // The MembersTest helper handles the failed page and then the next page, expecting 31 rows
        // in the end.
        failedPageThenNextPage(server, "getLikedList", list, 31);
    }

    @Test
    public void theGenderFilterAndPaging() throws Exception {
        // Odd i gives gender 1, so m1 to m29 are 15 women; with Cara that makes 16, and Bob plus
        // m0 to m28 makes 16 men. far is i + 1, which puts each mN 0.001 degrees further north
        // than the one before and all of them behind Cara at distance 0.
        for (int i = 0; i < 30; i++) member("m" + i, i % 2, i + 1);
        // The saved preference of gender 1 is why only the women box starts checked.
        server.act(ann, "setGenderPreference", "gender", 1);
        HostActivity host = login("ann");
        RecyclerView list = findMembers(host);
        CheckBox men = top(host).getView().findViewById(R.id.radio_male), women = top(host).getView().findViewById(R.id.radio_female);
        assertFalse(men.isChecked());
        assertTrue(women.isChecked());
        TestSupport.waitFor("women, all pages", () -> names(list).equals("cara,m1,m3,m5,m7,m9,m11,m13,m15,m17,m19,m21,m23,m25,m27,m29"));
        assertEquals("16", men.getText().toString());
        assertEquals("16", women.getText().toString());
        men.performClick();
        // Checking men as well gives 16 + 16 = 32 rows, Ann not counted.
        TestSupport.waitFor("both, all pages", () -> names(list).split(",").length == 32);
    }

    @Test
    public void backFromAMemberCheckedInAtAVenueReturnsToThatVenue() throws Exception {
        // The first place near these coordinates gives the place id that Bob checks in at.
        Map<?, ?> first = (Map<?, ?>) ((List<?>) server.act(ann, "getNearestPlaces", "latitude", 40.7128, "longitude", -74.0060,
                "venue_types", "Restaurants").get("placesArrayList")).get(0);
        server.act(bob, "checkedInUser", "status", 1, "place_id", first.get("google_place_id"));
        Intent intent = TestSupport.loginByEmail("ann@example.com", "secret1");
        // The venue type preference is set before the activity is built, so the places tab loads
        // restaurants.
        PrefData.setStringPrefs(RuntimeEnvironment.getApplication(), "venue_list", "Restaurants");
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(0).select();
        RecyclerView places = ((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_places);
        TestSupport.waitFor("the venues", () -> count(places) > 0);
        row(places, 0).performClick();
        TestSupport.idle();
        Fragment venue = top(host);
        RecyclerView members = venue.getView().findViewById(R.id.recycler_places_frds);
        TestSupport.waitFor("bob checked in", () -> count(members) == 1);
        row(members, 0).performClick();
        TestSupport.waitFor("bob's profile", () -> top(host) instanceof AttendeeProfileFragment && text(host, R.id.textUserName).equals("bob"));
        click(host, R.id.img_back_arr);
        // Back must pop only the profile and return the same venue fragment instance, leaving that
        // one venue entry on the back stack.
        assertSame(venue, top(host));
        assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Adds a member with a fixed password and birth date and returns the server's id; far moves
     * the latitude north by 0.001 per unit.
     */
    int member(String name, int gender, int far) {
        return server.addUser(name + "@example.com", "secret1", name, "X", name, gender, "1-1-1990", 40.7128 + far * 0.001, -74.0060);
    }

    /**
     * Reads the private blockStatus field by reflection; if the top fragment is not an
     * AttendeeProfileFragment, Field.get throws IllegalArgumentException.
     */
    static String blockStatus(HostActivity host) throws Exception {
        Field field = AttendeeProfileFragment.class.getDeclaredField("blockStatus");
        field.setAccessible(true);
        return (String) field.get(top(host));
    }

    /**
     * Clicks a view in the pager's fifth page, then lets pending work run so that the started
     * intent is recorded.
     */
    static void click4(HostActivity host, int id) {
        ((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(4).getView().findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Returns the text of the status label in row i.
     */
    static String label(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.text_unfrd)).getText().toString();
    }
}
