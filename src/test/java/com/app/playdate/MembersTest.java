/*
 * Drives the app's member features end to end under Robolectric against the server from
 * TestSupport.server(): finding nearby members with gender filters, member profiles and their
 * paged media, friend requests, likes and pokes, report and block, friend lists and the
 * notification list. Each test seeds users with member(), befriend() or server.act(), logs in
 * through login(), which keeps the activity controller in the static session, and then clicks
 * views reached through top(), row() and the pager's fragments. Results are checked on screen with
 * names(), text() and count(), and on the server with server.act(). Tags added to server.failing
 * mark the calls a test expects to fail, and clearing them lets the retry succeed.
 */
package com.app.playdate;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.playdate.activity.FindMembersActivity;
import com.app.playdate.activity.FriendListActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.MyLikePokeActivity;
import com.app.playdate.activity.UserOneToOneChatActivity;
import com.app.playdate.adapters.MyPokesAdapter;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.fragments.FindMemberFragment;
import com.app.playdate.fragments.FriendListFragment;
import com.app.playdate.utility.FullScreenImage;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.ResponseObject.Friend_List;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    /**
     * Every member sits at these coordinates, shifted north by 0.001 degrees per gender unit in
     * member(): ann and cara (gender 1) at 40.7138, bob (gender 0) at 40.7128, roughly 111 m
     * apart.
     */
    static final double LAT = 40.7128, LNG = -74.0060;
    /**
     * JUnit builds a new instance for each test, so each test asks TestSupport.server() again and
     * seeds its own users; this field must stay above the next line because member() reads it
     * while the fields are initialized.
     */
    StandInServer server = TestSupport.server();
    /**
     * The three members every test starts with, registered in this order; each int is the id
     * addUser returns, and it is what server.act and intent extras take.
     */
    int ann = member("ann", 1), bob = member("bob", 0), cara = member("cara", 1);

    @Test
    public void findMembersNearbyAndChooseWhichGendersToSee() throws Exception {
        // dan is placed far from LAT and LNG, so the expected "cara,bob" below also shows that he
        // is left out of the nearby list.
        server.addUser("dan@example.com", "secret1", "Dan", "Far", "dan", 0, "1-1-1990", 34.05, -118.24);
        HostActivity host = login("ann");
        RecyclerView list = findMembers(host);
        TestSupport.waitFor("both members near", () -> names(list).equals("cara,bob"));
        CheckBox men = top(host).getView().findViewById(R.id.radio_male), women = top(host).getView().findViewById(R.id.radio_female);
        assertEquals("1", men.getText().toString());
        assertEquals("1", women.getText().toString());

        // Two quick clicks turn one filter off and back on, sending two requests whose answers may
        // be handled in either order; the list must still settle on both members.
        men.performClick();
        men.performClick();
        Thread.sleep(1000); // both answers arrive before either is handled
        TestSupport.waitFor("both again", () -> names(list).equals("cara,bob"));
        // Waits one more second of wall time, so any late answer would already have changed the
        // list before the assertion checks that it still reads "cara,bob".
        long shown = System.currentTimeMillis();
        TestSupport.waitFor("any later page", () -> System.currentTimeMillis() - shown > 1000);
        assertEquals("cara,bob", names(list));

        // Turning off the other box leaves only bob, and the user saved in preferences must now
        // carry gender preference 0.
        women.performClick();
        TestSupport.waitFor("men only", () -> names(list).equals("bob"));
        assertEquals(0, ((User) PrefData.getObjectPreference(host, "user", User.class)).getGender_preference());
        row(list, 0).performClick();
        TestSupport.waitFor("bob's profile", () -> text(host, R.id.textUserName).equals("bob"));
    }

    @Test
    public void memberProfileShowsMediaTenAPageAndOpensFullScreen() throws Exception {
        // Twelve items for bob: the profile is expected to show 10 on the first page and the
        // remaining 2 after scrolling to the bottom.
        for (int i = 1; i <= 12; i++) server.addMedia(bob, "photo " + i);
        HostActivity host = login("ann");
        AttendeeProfileFragment profile = openProfile(host, "bob");
        RecyclerView media = profile.getView().findViewById(R.id.rvAttendeeMedia);
        TestSupport.waitFor("the first page", () -> count(media) == 10);
        android.support.v4.widget.NestedScrollView scroll = profile.getView().findViewById(R.id.nestedScrollview);
        // Gives the scroll view a 480 by 100 viewport; without a measured and laid-out size there
        // is nothing to scroll, and NestedScrollView clamps the later scrollTo(0, 100000) to the
        // bottom of its content.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 100);
        scroll.scrollTo(0, 100000);
        TestSupport.waitFor("the second page", () -> count(media) == 12);

        // Tapping a media row starts the viewer; the test takes that intent and builds
        // FullScreenImage from it, so the viewer receives the same extras.
        row(media, 0).findViewById(R.id.linear_media_item).performClick();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        FullScreenImage full = Robolectric.buildActivity(FullScreenImage.class, viewer).setup().get();
        TextView status = full.findViewById(R.id.txt_status);
        assertEquals(host.getString(R.string.report), status.getText().toString());
        status.performClick();
        TestSupport.waitFor("the report answer", () -> "Thank you, your report has been sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedMediaPageIsAskedForAgainAndTheActiveTabStaysOn() throws Exception {
        for (int i = 1; i <= 12; i++) server.addMedia(bob, "photo " + i);
        HostActivity host = login("ann");
        AttendeeProfileFragment profile = openProfile(host, "bob");
        RecyclerView media = profile.getView().findViewById(R.id.rvAttendeeMedia);
        TestSupport.waitFor("the first page", () -> count(media) == 10);
        click(host, R.id.img_grid_layout);
        assertTrue(profile.getView().findViewById(R.id.img_grid_layout).isActivated());
        assertFalse(profile.getView().findViewById(R.id.img_list_layout).isActivated());
        android.support.v4.widget.NestedScrollView scroll = profile.getView().findViewById(R.id.nestedScrollview);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 100);
        // Marking getOwnMedia as failing before the scroll makes the second-page request fail; the
        // wait ends when the latest dialog is no longer showing.
        server.failing.add("getOwnMedia");
        scroll.scrollTo(0, 100000);
        TestSupport.waitFor("the failed page", () -> !ShadowDialog.getLatestDialog().isShowing());
        server.failing.clear();
        // Scrolling back to the top and down again gives the scroll listener a fresh reach of the
        // bottom, which must ask for the same page again, and now it succeeds.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        TestSupport.waitFor("the second page", () -> count(media) == 12);
    }

    @Test
    public void aProfileNotLoadedLeavesItsTabsAndAnEmptyAnswerAlone() throws Exception {
        HostActivity host = login("ann");
        RecyclerView list = findMembers(host);
        TestSupport.waitFor("members", () -> names(list).contains("bob"));
        // From here on the profile request fails, so the profile fragment opens with no user
        // loaded.
        server.failing.add("getOwnUserInfo");
        // bob's row index comes from the shown order, because the server's answer sets the list
        // order.
        row(list, java.util.Arrays.asList(names(list).split(",")).indexOf("bob")).performClick();
        TestSupport.idle();
        AttendeeProfileFragment profile = (AttendeeProfileFragment) top(host);
        TestSupport.waitFor("the failed profile", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Switching the media tabs with no loaded user must not throw.
        click(host, R.id.img_list_layout);
        click(host, R.id.img_grid_layout);
        // Feeds a successful answer with an empty objuser array straight into onResponse; the name
        // field must stay empty.
        profile.onResponse("getOwnUserInfo", Utility.getMapper().readValue("{\"status\":\"1\",\"objuser\":[]}", ResponseHandler.class));
        assertEquals("", text(host, R.id.textUserName));
    }

    @Test
    public void friendRequestSentCancelledAndAcceptedByTheOtherMember() throws Exception {
        HostActivity host = login("ann");
        AttendeeProfileFragment profile = openProfile(host, "bob");
        // The friend button cycles through send, cancel and send; each wait checks the label that
        // the server's answer leaves behind.
        TestSupport.waitFor("send", () -> text(host, R.id.textFrdStatus).equals(host.getString(R.string.send_frd_req)));
        click(host, R.id.textFrdStatus);
        TestSupport.waitFor("sent", () -> text(host, R.id.textFrdStatus).equals(host.getString(R.string.cancel_frd_req)));
        click(host, R.id.textFrdStatus);
        TestSupport.waitFor("cancelled", () -> text(host, R.id.textFrdStatus).equals(host.getString(R.string.send_frd_req)));
        click(host, R.id.textFrdStatus);
        TestSupport.waitFor("sent again", () -> text(host, R.id.textFrdStatus).equals(host.getString(R.string.cancel_frd_req)));

        // login() replaces the static session, so ann's host is ended and her stored login cleared
        // first, and bob's login starts from empty preferences.
        logout();
        HostActivity bobHost = login("bob");
        RecyclerView notes = notifications(bobHost);
        TestSupport.waitFor("the request", () -> names(notes).equals("ann"));
        // Tapping the sender's image in the notification row opens ann's profile, where the
        // new-request bar must be visible.
        row(notes, 0).findViewById(R.id.img_notification).performClick();
        TestSupport.waitFor("ann's profile", () -> text(bobHost, R.id.textUserName).equals("ann"));
        assertEquals(View.VISIBLE, top(bobHost).getView().findViewById(R.id.linear_new_req).getVisibility());
        click(bobHost, R.id.text_notification_accept);
        TestSupport.waitFor("friends", () -> text(bobHost, R.id.textFrdStatus).equals(bobHost.getString(R.string.message)));
        // The server's friend list for bob must now hold exactly ann.
        assertEquals("ann", names(server.act(bob, "getMaleFriendList", "status", 1), "friend_List"));
    }

    @Test
    public void likeAndPokeThenLikeBackAndChatOnceMatched() throws Exception {
        // bob's status-5 request to ann is seeded before login; it is the single row the likes
        // screen lists further down.
        server.act(bob, "SendFriendRequest", "to_userid", ann, "status", 5);
        HostActivity host = login("ann");
        openProfile(host, "bob");
        TestSupport.waitFor("like", () -> text(host, R.id.text_like).equals(host.getString(R.string.like)));
        click(host, R.id.text_like);
        TestSupport.waitFor("liked", () -> text(host, R.id.text_like).equals(host.getString(R.string.liked)));
        click(host, R.id.text_like);
        TestSupport.waitFor("unliked", () -> text(host, R.id.text_like).equals(host.getString(R.string.like)));
        click(host, R.id.text_poke);
        TestSupport.waitFor("poked", () -> text(host, R.id.text_poke).equals(host.getString(R.string.poked)));
        click(host, R.id.text_poke);
        TestSupport.waitFor("un-poked", () -> text(host, R.id.text_poke).equals(host.getString(R.string.poke)));
        // Each second click undoes the first, so after the un-poke bob's poked list on the server
        // is empty.
        assertEquals("", names(server.act(bob, "getPokedList"), "pokeList"));

        click(host, R.id.text_my_like);
        // text_my_like starts MyLikePokeActivity, and the test builds it from that started intent.
        MyLikePokeActivity likes = Robolectric.buildActivity(MyLikePokeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = likes.findViewById(R.id.recycler_frd_list);
        TestSupport.waitFor("bob liked me", () -> count(list) == 1);
        TextView back = row(list, 0).findViewById(R.id.text_unfrd);
        assertEquals(host.getString(R.string.like_back), back.getText().toString());
        // The label turns to matched at once, before the server answers; the wait then confirms
        // the match on bob's side.
        back.performClick();
        assertEquals(host.getString(R.string.matched), back.getText().toString());
        TestSupport.waitFor("a match", () -> names(server.act(bob, "getLikedList"), "likesList").equals("ann"));
        // A second tap on a matched row opens the one-to-one chat with bob's id in the UserId
        // extra.
        back.performClick();
        Intent chat = shadowOf(likes).getNextStartedActivity();
        assertEquals(UserOneToOneChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getIntExtra("UserId", 0));
    }

    @Test
    public void reportAndBlockFromTheProfileMenu() throws Exception {
        HostActivity host = login("ann");
        openProfile(host, "bob");
        // The settings icon is clicked before each menu entry, once for report and again for
        // block.
        click(host, R.id.img_setting);
        click(host, R.id.text_report_menu);
        TestSupport.waitFor("reported", () -> "Thank you, your report has been sent".equals(ShadowToast.getTextOfLatestToast()));
        click(host, R.id.img_setting);
        click(host, R.id.text_block_menu);
        // Blocking must pop the profile off the back stack and hide the frame container.
        TestSupport.waitFor("the profile closed", () -> host.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.GONE, host.frame_container.getVisibility());
        RecyclerView list = findMembers(host);
        // bob no longer appears among nearby members, and the server answers bob's request for
        // ann's profile with status "0".
        TestSupport.waitFor("bob gone from the list", () -> names(list).equals("cara"));
        assertEquals("0", server.act(bob, "getOwnUserInfo", "user_id", ann).get("status"));
    }

    @Test
    public void blockAndUnblockFromTheChat() throws Exception {
        HostActivity host = login("ann");
        openProfile(host, "bob");
        click(host, R.id.img_setting);
        click(host, R.id.text_send_msg_menu);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(bob, intent.getIntExtra("UserId", 0));
        UserOneToOneChatActivity chat = Robolectric.buildActivity(UserOneToOneChatActivity.class, intent).setup().get();
        // Blocking from the chat: the first wait checks the server, and the second reads the
        // private blockStatus field by reflection until the screen has handled the answer and set
        // it to "3".
        chat.findViewById(R.id.txtBlock).performClick();
        TestSupport.waitFor("blocked", () -> "0".equals(server.act(bob, "getOwnUserInfo", "user_id", ann).get("status")));
        java.lang.reflect.Field status = UserOneToOneChatActivity.class.getDeclaredField("blockStatus");
        status.setAccessible(true);
        TestSupport.waitFor("the answer", () -> "3".equals(status.get(chat)));
        // With the block in place, tapping send shows a dialog whose positive button must unblock
        // bob.
        chat.findViewById(R.id.linear_send_message).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("unblocked", () -> "1".equals(server.act(bob, "getOwnUserInfo", "user_id", ann).get("status")));
    }

    @Test
    public void friendListsSearchUnfriendAndBlock() throws Exception {
        // eve has gender 1 like cara; ann befriends bob, cara and eve, and bob befriends cara, so
        // cara is the only friend ann and bob share.
        int eve = member("eve", 1);
        for (int f : new int[]{bob, cara, eve}) befriend(ann, f);
        befriend(bob, cara);
        HostActivity host = login("ann");
        // Page 4 of the pager is ann's own profile, whose count shows her two gender-1 friends,
        // cara and eve.
        Fragment own = ((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(4);
        TestSupport.waitFor("counts", () -> ((TextView) own.getView().findViewById(R.id.textOwnFemaleFrd)).getText().toString().equals("2"));
        own.getView().findViewById(R.id.linear_female_frd).performClick();
        TestSupport.idle();
        RecyclerView list = top(host).getView().findViewById(R.id.recycler_frd_list);
        TestSupport.waitFor("women friends", () -> names(list).equals("cara,eve"));
        ((EditText) top(host).getView().findViewById(R.id.editSearchFriend)).setText("ev");
        // Typing "ev" filters the list down to eve.
        TestSupport.waitFor("search", () -> names(list).equals("eve"));
        // The fragment's private isLoading flag is read by reflection and must be false again once
        // the search answer is in.
        java.lang.reflect.Field loading = FriendListFragment.class.getDeclaredField("isLoading");
        loading.setAccessible(true);
        assertEquals("a search answer lets paging ask again", false, loading.get(top(host)));
        // Unfriending eve empties the filtered list and leaves cara as ann's only gender-1 friend
        // on the server; the own-profile count drops from 2 to 1.
        row(list, 0).findViewById(R.id.text_unfrd).performClick();
        TestSupport.waitFor("unfriended", () -> count(list) == 0 && names(server.act(ann, "getMaleFriendList", "status", 1), "friend_List").equals("cara"));
        assertEquals("1", ((TextView) own.getView().findViewById(R.id.textOwnFemaleFrd)).getText().toString());

        // Back closes the friend list, and bob's profile then shows one mutual friend, cara.
        host.onBackPressed();
        TestSupport.idle();
        AttendeeProfileFragment profile = openProfile(host, "bob");
        TestSupport.waitFor("mutual count", () -> text(host, R.id.textmutualFrd).equals("1"));
        click(host, R.id.linear_mutual_frd);
        RecyclerView mutual = top(host).getView().findViewById(R.id.recycler_frd_list);
        TestSupport.waitFor("mutual friends", () -> names(mutual).equals("cara"));
        // The two backs close the mutual list and then bob's profile.
        host.onBackPressed();
        host.onBackPressed();
        TestSupport.idle();
        own.getView().findViewById(R.id.linear_male_frd).performClick();
        TestSupport.idle();
        RecyclerView men = top(host).getView().findViewById(R.id.recycler_frd_list);
        TestSupport.waitFor("men friends", () -> names(men).equals("bob"));
        // Blocking bob from his friend row removes the row and makes the server refuse bob's view
        // of ann.
        row(men, 0).findViewById(R.id.text_block).performClick();
        TestSupport.waitFor("blocked", () -> "0".equals(server.act(bob, "getOwnUserInfo", "user_id", ann).get("status")));
        assertEquals(0, count(men));

        // With both statics cleared, session.recreate() rebuilds this host, and the title must
        // still read the male-friends label.
        FriendListFragment.statusGender = FriendListFragment.attendeeId = null; // lost with the process
        session.recreate();
        TestSupport.idle();
        assertEquals(host.getString(R.string.male_frds), text(session.get(), R.id.tvToolbarTitleProfile));
    }

    @Test
    public void aFailedBlockFromAFriendRowPutsTheRowBack() throws Exception {
        befriend(ann, bob);
        HostActivity host = login("ann");
        ArrayList<Friend_List> friends = new ArrayList<>();
        friends.add(Utility.getMapper().readValue("{\"id\":" + bob + ",\"user_name\":\"bob\"}", Friend_List.class));
        // A bare RecyclerView with MyPokesAdapter over one friend parsed from JSON; row() gives it
        // a size itself, so no screen layout is needed.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new MyPokesAdapter(host, friends));
        // Every SendFriendRequest fails, so the block tap must end with bob's row shown again.
        server.failing.add("SendFriendRequest");
        row(list, 0).findViewById(R.id.text_block).performClick();
        TestSupport.waitFor("the row back", () -> names(list).equals("bob"));
    }

    @Test
    public void notificationsListAcceptRejectAndOpenTheSender() throws Exception {
        // bob's request carries status 4 and the others status 1, sent by dan, cara and eve in
        // that order; the list is expected in reverse order of sending, with badge 4 on tab 3.
        int dan = member("dan", 0), eve = member("eve", 1);
        server.act(bob, "SendFriendRequest", "to_userid", ann, "status", 4);
        for (int from : new int[]{dan, cara, eve}) server.act(from, "SendFriendRequest", "to_userid", ann, "status", 1);
        HostActivity host = login("ann");
        TextView badge = ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(3).getCustomView().findViewById(R.id.textBadge);
        TestSupport.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("4"));
        RecyclerView notes = notifications(host);
        TestSupport.waitFor("four notifications", () -> names(notes).equals("eve,cara,dan,bob"));
        // A failed accept must restore the row and leave all four in place.
        server.failing.add("SendFriendRequest");
        row(notes, 0).findViewById(R.id.text_notification_accept).performClick();
        TestSupport.waitFor("the failed accept's row back", () -> names(notes).equals("eve,cara,dan,bob"));
        server.failing.remove("SendFriendRequest");
        // Both row views are taken before either click because removing eve's row shifts
        // positions; afterwards position 2 would be bob's row.
        View eveRow = row(notes, 0), danRow = row(notes, 2);
        // dan's status-1 row shows the friend-relation block, while bob's status-4 row hides it.
        assertEquals(View.VISIBLE, danRow.findViewById(R.id.linear_hide_frd_relation).getVisibility());
        assertEquals(View.GONE, row(notes, 3).findViewById(R.id.linear_hide_frd_relation).getVisibility());
        eveRow.findViewById(R.id.text_notification_accept).performClick();
        danRow.findViewById(R.id.text_notification_reject).performClick();
        TestSupport.waitFor("answered", () -> names(notes).equals("cara,bob") && count(notes) == 2);
        // After the removals bob's row sits at position 1 and must be redrawn with the block still
        // hidden.
        TestSupport.waitFor("redrawn", () -> row(notes, 1).findViewById(R.id.linear_hide_frd_relation).getVisibility() == View.GONE);
        assertEquals("eve", names(server.act(ann, "getMaleFriendList", "status", 1), "friend_List"));
        // dan, already rejected, gets status "0" when he sends a status-8 request.
        assertEquals("0", server.act(dan, "SendFriendRequest", "to_userid", ann, "status", 8).get("status"));
        row(notes, 1).findViewById(R.id.img_notification).performClick();
        TestSupport.waitFor("bob's profile", () -> top(host) instanceof AttendeeProfileFragment && text(host, R.id.textUserName).equals("bob"));
    }

    @Test
    public void findMembersScreenStartsOverOnAFilterChangeAndPagesOnAfterAFailure() throws Exception {
        // With bob and cara on privacy status 0 the find-members list is hidden as empty; status 4
        // brings them back once the filter click reloads the list.
        for (int m : new int[]{bob, cara}) server.act(m, "setAccountSettingPrivacy", "status", 0);
        login("ann");
        FindMembersActivity find = Robolectric.buildActivity(FindMembersActivity.class).setup().get();
        RecyclerView list = find.findViewById(R.id.recycler_find_members);
        TestSupport.waitFor("no one near", () -> list.getVisibility() == View.GONE);
        for (int m : new int[]{bob, cara}) server.act(m, "setAccountSettingPrivacy", "status", 4);
        find.findViewById(R.id.radio_female).performClick();
        TestSupport.waitFor("the list shown again", () -> list.getVisibility() == View.VISIBLE && names(list).equals("cara,bob"));
        // 29 more gender-0 members make 31 nearby besides ann: the reloaded first page holds 30,
        // and the helper expects the 31st after one failed try.
        for (int i = 0; i < 29; i++) member("m" + i, 0);
        find.findViewById(R.id.radio_female).performClick();
        TestSupport.waitFor("a full first page", () -> count(list) == 30);

        failedPageThenNextPage(server, "getFindMembers", list, 31);
    }

    @Test
    public void friendListOfAnotherMemberPagesOnAfterAFailureAndOffersNoUnfriend() throws Exception {
        // 31 friends for bob give a 30-row first page and one more row on the next page.
        for (int i = 0; i < 31; i++) befriend(bob, member("f" + i, 1));
        login("ann");
        // ann opens bob's list through the status "1" and user_id extras; rows in another member's
        // list must keep the friend-status block invisible.
        Intent open = new Intent().putExtra("status", "1").putExtra("user_id", String.valueOf(bob));
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, open).setup().get();
        RecyclerView list = friends.findViewById(R.id.recycler_frd_list);
        TestSupport.waitFor("a full first page", () -> count(list) == 30);
        failedPageThenNextPage(server, "getMaleFriendList", list, 31);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.linear_frd_status).getVisibility());
    }

    @Test
    public void notificationsStopAskingAfterAnEmptyPageAndAskAgainAfterAFailedOne() throws Exception {
        // 20 requests fill the first page, and the test expects the page after it to come back
        // empty.
        for (int i = 0; i < 20; i++) server.act(member("n" + i, 0), "SendFriendRequest", "to_userid", ann, "status", 1);
        HostActivity host = login("ann");
        RecyclerView notes = notifications(host);
        TestSupport.waitFor("the first page", () -> count(notes) == 20 && !ShadowDialog.getLatestDialog().isShowing());
        // A failed page must not stop paging: after clearing, the next reach of the end shows the
        // dialog again. The empty answer that follows must stop it, so a third reach shows no
        // dialog and the count stays 20.
        server.failing.add("getListOfNotification");
        toEnd(notes);
        TestSupport.waitFor("the failed page", () -> !ShadowDialog.getLatestDialog().isShowing());
        server.failing.clear();
        toEnd(notes);
        assertTrue("asked again", ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor("the empty page", () -> !ShadowDialog.getLatestDialog().isShowing());
        toEnd(notes);
        assertFalse("no page after the empty one", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, count(notes));
    }

    // ------------------------------------------------------------ helpers

    int member(String name, int gender) {
        return server.addUser(name + "@example.com", "secret1", name, "X", name, gender, "1-1-1990", LAT + gender * 0.001, LNG);
    }

    void befriend(int a, int b) throws Exception {
        // a sends a status-1 request and b answers with status 2; the tests treat the pair as
        // friends afterward, so the answer must follow the request.
        server.act(a, "SendFriendRequest", "to_userid", b, "status", 1);
        server.act(b, "SendFriendRequest", "to_userid", a, "status", 2);
    }

    /**
     * Controller of the latest login(); logout() and the recreate in
     * friendListsSearchUnfriendAndBlock act through it, so only the most recent host can be
     * reached this way.
     */
    static org.robolectric.android.controller.ActivityController<HostActivity> session;

    static HostActivity login(String name) {
        Intent intent = TestSupport.loginByEmail(name + "@example.com", "secret1");
        // setup() takes the activity through create, start and resume, and idle lets its first
        // posted work run before the host is returned.
        session = Robolectric.buildActivity(HostActivity.class, intent).setup();
        TestSupport.idle();
        return session.get();
    }

    /** Ends the main screen (its pending calls are dropped) and the stored login. */
    static void logout() {
        session.pause().stop().destroy();
        TestSupport.idle();
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the next login finds the preferences already empty.
        context.getSharedPreferences("PlayDatePrefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    static Fragment top(HostActivity host) {
        // The fragment in frame_container, or null when none is shown; text() and click() act on
        // its view.
        return host.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static String text(HostActivity host, int id) {
        return ((TextView) top(host).getView().findViewById(id)).getText().toString();
    }

    static void click(HostActivity host, int id) {
        top(host).getView().findViewById(id).performClick();
        // Idling after the click lets the resulting fragment transactions and posted work finish
        // before the next lookup through top().
        TestSupport.idle();
    }

    static RecyclerView findMembers(HostActivity host) {
        ((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(0).getView().findViewById(R.id.img_find_members).performClick();
        TestSupport.idle();
        // The find-members button on pager page 0 must have replaced the frame with
        // FindMemberFragment.
        assertTrue(top(host) instanceof FindMemberFragment);
        return top(host).getView().findViewById(R.id.recycler_find_members);
    }

    static AttendeeProfileFragment openProfile(HostActivity host, String name) {
        RecyclerView list = findMembers(host);
        TestSupport.waitFor("members", () -> names(list).contains(name));
        // The row index is the name's position in the shown order.
        row(list, java.util.Arrays.asList(names(list).split(",")).indexOf(name)).performClick();
        TestSupport.idle();
        TestSupport.waitFor(name + "'s profile", () -> top(host) instanceof AttendeeProfileFragment && text(host, R.id.textUserName).equals(name));
        return (AttendeeProfileFragment) top(host);
    }

    static RecyclerView notifications(HostActivity host) {
        ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(3).select();
        TestSupport.idle();
        // Tab 3, selected above, shows the notifications page, which is also page 3 of the pager.
        return ((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(3).getView().findViewById(R.id.recycler_notifications);
    }

    /** Shows the first rows of a short list, then scrolls to its last row. */
    static void toEnd(RecyclerView list) {
        // Jumps to row 0 and then to the last row, so for 20 rows that is 0 and 19.
        // scrollToPosition takes effect only on the next layout, so each jump gets an explicit 480
        // by 100 measure and layout, and starting at 0 makes the move to the end a real scroll.
        for (int at : new int[]{0, count(list) - 1}) {
            list.scrollToPosition(at);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 100);
        }
    }

    /** The page after the list's last row fails, then the next scroll asks for it again and gets it. */
    static void failedPageThenNextPage(StandInServer server, String tag, RecyclerView list, int rows) {
        server.failing.add(tag);
        // The toast count is taken before the scroll, so only a toast shown after it counts as the
        // failure.
        int toasts = ShadowToast.shownToastCount();
        toEnd(list);
        TestSupport.waitFor("the failed page", () -> ShadowToast.shownToastCount() > toasts);
        // With no failing tags, the second scroll to the end must request the same page again and
        // reach the expected row count.
        server.failing.clear();
        toEnd(list);
        TestSupport.waitFor("the next page", () -> count(list) == rows);
    }

    static int count(RecyclerView list) {
        // Returns 0 before the first answer sets an adapter, so waits can poll without throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int i) {
        // An 8000-pixel-high layout lays out enough rows for these tests;
        // findViewHolderForAdapterPosition returns null for a row outside it, and this method then
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The user names the rows show, in order. */
    static String names(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            View r = row(list, i);
            // Find-member rows and notification rows keep the name in different views, and the
            // first one found is used.
            TextView t = r.findViewById(R.id.text_find_member_user_name);
            if (t == null) t = r.findViewById(R.id.text_notification_user_name);
            // For example, rows eve, cara and dan give "eve,cara,dan", and an empty list gives "".
            b.append(i > 0 ? "," : "").append(t.getText());
        }
        return b.toString();
    }

    static String names(Map<String, Object> answer, String key) {
        StringBuilder b = new StringBuilder();
        Object rows = answer.get(key);
        // Joins user_name from each row map under key; a missing key gives an empty string, the
        // same as an empty list.
        if (rows != null) for (Object r : (List<?>) rows) b.append(b.length() > 0 ? "," : "").append(((Map<?, ?>) r).get("user_name"));
        return b.toString();
    }
}
