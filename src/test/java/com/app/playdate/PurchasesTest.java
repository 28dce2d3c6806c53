/*
 * Drives the app's paid and ad-rewarded features end to end under Robolectric against an
 * in-process server: buying search packs and messaging plans with BillingClient.testPaid off and
 * then on, and watching rewarded ads for searches, messaging and location changes. Each test logs
 * in through home() or chat(), taps through dialogs with tap(), and checks the outcome in the
 * app's preferences and by posting to the server through ask(). Every wait goes through
 * TestSupport.waitFor, which idles the main looper between polls. home() sets the server, ann and
 * bob fields, and watchAds() sets ads, which watchMore() then reuses.
 */
package com.app.playdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.app.playdate.activity.FilterActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.RewardAdvertisementActivity;
import com.app.playdate.activity.UserOneToOneChatActivity;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.WebConstants;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Purchases and rewarded ads from the start: search packs, ads for searches, messaging plans, 24-hour rewards. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * User ids returned by server.addUser; bob stays 0 until home() runs, which chat() relies on.
     */
    private int ann, bob;
    /**
     * Controller of the ad screen opened by watchAds(); watchMore() keeps tapping on it, so it
     * must follow watchAds() in the same test.
     */
    private ActivityController<RewardAdvertisementActivity> ads;

    @After
    public void unpaid() {
        // testPaid is static, so a test that set it to true would otherwise let purchases succeed
        // in the tests that run after it.
        BillingClient.testPaid = false;
    }

    @Test
    public void searchPackUnpaidGrantsNothingPaidAddsCreditsThatTheSearchSpends() {
        HostActivity host = home();
        Dialog choose = outOfSearches(host);
        tap(choose, R.id.text_purchase_search);
        tap(ShadowDialog.getLatestDialog(), R.id.text_ten_search);
        // Two idle passes give the unpaid purchase flow its chance to grant something, so the 0
        // below means nothing was granted rather than not yet.
        TestSupport.idle();
        TestSupport.idle();
        assertEquals(0, credits());

        BillingClient.testPaid = true;
        host.findViewById(R.id.img_search).performClick();
        // Passing the first dialog makes the wait skip it and return only the new one this search
        // opens.
        Dialog again = waitDialog(choose);
        tap(again, R.id.text_purchase_search);
        tap(ShadowDialog.getLatestDialog(), R.id.text_forty_search);
        // Exactly 40 after buying forty, in line with the 0 seen for the unpaid ten.
        TestSupport.waitFor("40 searches bought", () -> credits() == 40);

        // Remembered so the check below can show that this search, paid by a credit, opened no new
        // dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        ((EditText) host.findViewById(R.id.textAutoCompleteTV)).setText("Park");
        host.findViewById(R.id.img_search).performClick();
        // The search takes one credit off the server's count: 40 - 1 = 39.
        TestSupport.waitFor("one search spent", () -> credits() == 39);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void threeRewardedAdsEarnSixSearches() {
        HostActivity host = home();
        tap(outOfSearches(host), R.id.text_watch_ads);
        tap(ShadowDialog.getLatestDialog(), R.id.text_three_add);
        // started() skips the other intents the host launched and returns the ad screen's.
        Intent intent = started(host);
        // The ad screen receives a flag extra; the search path sends 105.
        assertEquals(105, intent.getIntExtra("flag", 0));
        // Three ads in all: the first counts once it has loaded, the other two are tapped in
        // watchMore().
        RewardAdvertisementActivity ads = watchAds(intent, 3);
        TestSupport.waitFor("6 searches", () -> credits() == 6);
        // Waits for the app's own record of the reward before reading the congratulation text.
        TestSupport.waitFor("the answer", () -> PrefData.getBooleanPrefs(app, "is_search_ADD_free"));
        assertTrue(((TextView) ads.findViewById(R.id.text_congratulations)).getText().toString().contains("6 additional searches"));
    }

    @Test
    public void messagingPlanFromTheChatUnpaidKeepsTheGateClosedPaidOpensIt() {
        UserOneToOneChatActivity chat = chat();
        Dialog offer = send(chat);
        tap(offer, R.id.text_purchase_msg);
        tap(ShadowDialog.getLatestDialog(), R.id.text_one_month_purchase);
        TestSupport.idle();
        TestSupport.idle();
        // The server still reports status "0": no plan was recorded for the unpaid attempt.
        assertEquals("0", ask("getMessagingServiceDetails").get("status"));
        Dialog offer2 = send(chat);
        // With no plan, a second send opens a new offer dialog instead of sending.
        assertNotSame(offer, offer2);

        BillingClient.testPaid = true;
        tap(offer2, R.id.text_purchase_msg);
        tap(ShadowDialog.getLatestDialog(), R.id.text_one_month_purchase);
        TestSupport.waitFor("the plan recorded", () -> PrefData.getBooleanPrefs(app, "is_messaging_location_subscription_free"));
        assertEquals("1", ask("getMessagingServiceDetails").get("status"));
        // Once the plan is recorded, sending opens no dialog, so the latest dialog stays the same
        // object.
        Dialog last = ShadowDialog.getLatestDialog();
        chat.findViewById(R.id.linear_send_message).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void messagingPlanFromHomesSubscriptionIconIsRecordedAndOpensTheChat() {
        HostActivity host = home();
        // The subscription icon on Home opens the plan choice directly, without going through
        // search or chat.
        host.findViewById(R.id.img_subscription).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.text_one_year_purchase);
        TestSupport.idle();
        TestSupport.idle();
        assertEquals("0", ask("getMessagingServiceDetails").get("status"));

        BillingClient.testPaid = true;
        host.findViewById(R.id.img_subscription).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.text_one_year_purchase);
        TestSupport.waitFor("the plan recorded", () -> "1".equals(ask("getMessagingServiceDetails").get("status")));
        // bob is already set, so chat() keeps the session from home() instead of logging in again.
        UserOneToOneChatActivity chat = chat();
        Dialog last = ShadowDialog.getLatestDialog();
        chat.findViewById(R.id.linear_send_message).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void threeRewardedAdsGiveFreeMessagingFor24Hours() {
        UserOneToOneChatActivity chat = chat();
        tap(send(chat), R.id.text_watch_ads);
        Intent intent = started(chat);
        // The chat path sends flag 102 to the ad screen.
        assertEquals(102, intent.getIntExtra("flag", 0));
        watchAds(intent, 2);
        // Two ads are not enough: status is still "0".
        assertEquals("0", ask("getMessagingServiceDetails").get("status"));
        // watchMore() continues on the same ad screen through the ads field; the third ad turns
        // free messaging on.
        watchMore(1);
        TestSupport.waitFor("free messaging", () -> PrefData.getBooleanPrefs(app, "is_messaging_add_free"));
        assertEquals("1", ask("getMessagingServiceDetails").get("status"));
    }

    @Test
    public void oneRewardedAdOpensTheFiltersLocationFor24Hours() {
        home();
        FilterActivity filter = filter();
        // Before any reward, tapping the location offers a purchase dialog, which the next tap
        // acts on.
        assertFalse(locationOpens(filter));
        tap(ShadowDialog.getLatestDialog(), R.id.text_watch_ads);
        Intent intent = started(filter);
        assertEquals(101, intent.getIntExtra("flag", 0));
        RewardAdvertisementActivity ads = watchAds(intent, 1);
        TestSupport.waitFor("free location change", () -> PrefData.getBooleanPrefs(app, "is_location_free"));
        assertTrue(((TextView) ads.findViewById(R.id.text_congratulations)).getText().toString().contains("change location"));
        // A fresh filter screen picks up the reward and opens the place picker.
        assertTrue(locationOpens(Robolectric.buildActivity(FilterActivity.class).setup().get()));

        // endRewards makes the server treat this user's reward period as over.
        server.endRewards(ann);
        FilterActivity dayLater = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // The new screen's answer from the server turns the pref back to false.
        TestSupport.waitFor("the reward ended", () -> !PrefData.getBooleanPrefs(app, "is_location_free"));
        assertFalse(locationOpens(dayLater));
    }

    @Test
    public void locationAndMessagingPlanFromTheFilterUnpaidKeepsItClosedPaidOpensIt() {
        home();
        FilterActivity filter = filter();
        assertFalse(locationOpens(filter));
        tap(ShadowDialog.getLatestDialog(), R.id.text_purchase_msg);
        tap(ShadowDialog.getLatestDialog(), R.id.text_six_month_purchase);
        TestSupport.idle();
        TestSupport.idle();
        // Unpaid, the location still offers the dialog; the same screen is reused, so the next tap
        // reaches that dialog.
        assertFalse(locationOpens(filter));

        BillingClient.testPaid = true;
        tap(ShadowDialog.getLatestDialog(), R.id.text_purchase_msg);
        tap(ShadowDialog.getLatestDialog(), R.id.text_six_month_purchase);
        TestSupport.waitFor("the plan recorded", () -> PrefData.getBooleanPrefs(app, "is_messaging_location_subscription_free"));
        assertEquals("Location & Messaging Service started successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ask("getMessagingServiceDetails").get("status"));
        // The same screen that refused before now opens the picker, so the plan is read at tap
        // time.
        assertTrue(locationOpens(filter));
    }

    // ---------------------------------------------------------------- helpers

    private HostActivity home() {
        // A reset server, so users, credits and plans from earlier tests don't carry over.
        server = TestSupport.server();
        // ann has gender 1 and bob gender 0; both sit next to the location fix that loginByEmail
        // sets.
        ann = server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        bob = server.addUser("bob@example.com", "secret2", "Bob", "Ray", "bob_ray", 0, "1-1-1988", 40.7130, -74.0062);
        Intent intent = TestSupport.loginByEmail("ann@example.com", "secret1");
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        // Page 0 holds the search box and search button the tests use.
        host.viewPager.setCurrentItem(0);
        TestSupport.idle();
        return host;
    }

    /** Searches until the free search of the day is used; the next one offers SearchPurchaseDialog. */
    private Dialog outOfSearches(HostActivity host) {
        ((EditText) host.findViewById(R.id.textAutoCompleteTV)).setText("Cafe");
        host.findViewById(R.id.img_search).performClick();
        // Waiting for the pref keeps the second click from racing the first search's answer.
        TestSupport.waitFor("the free search", () -> PrefData.getBooleanPrefs(app, "is_search_free"));
        host.findViewById(R.id.img_search).performClick();
        // null matches any dialog that is showing.
        return waitDialog(null);
    }

    /** Opens the filter and waits for its answer on changing the location, so that a late answer can't undo a purchase or reward. */
    private FilterActivity filter() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // Only the key's presence is checked, so any answer, true or false, ends the wait.
        TestSupport.waitFor("the location answer", () -> app.getSharedPreferences("PlayDatePrefs", 0).contains("is_location_free"));
        return filter;
    }

    /** Taps the filter's location: true when the place picker opens, false when a purchase dialog is offered. */
    private static boolean locationOpens(FilterActivity filter) {
        filter.findViewById(R.id.text_filter_location).performClick();
        // The place picker is a platform fragment, so its pending transaction must run before the
        // lookup below can find it.
        filter.getFragmentManager().executePendingTransactions();
        TestSupport.idle();
        return filter.getFragmentManager().findFragmentById(R.id.frame_location) != null;
    }

    private Dialog waitDialog(Dialog before) {
        // Compared by identity: the wait ends only on a different dialog object that is also
        // showing.
        TestSupport.waitFor("a new dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private UserOneToOneChatActivity chat() {
        // JUnit makes a new instance for each test, so bob is 0 here unless home() already ran in
        // this test.
        if (bob == 0) home();
        Intent intent = new Intent(app, UserOneToOneChatActivity.class).putExtra("UserId", bob).putExtra("UserName", "bob_ray");
        UserOneToOneChatActivity chat = Robolectric.buildActivity(UserOneToOneChatActivity.class, intent).setup().get();
        // The key's presence shows the plan status has arrived, so a late answer can't overwrite
        // what the test does next.
        TestSupport.waitFor("the plan status", () -> app.getSharedPreferences("PlayDatePrefs", 0).contains("is_messaging_location_subscription_free"));
        return chat;
    }

    private Dialog send(UserOneToOneChatActivity chat) {
        // The dialog showing before the send, so the wait returns only the one this send opens.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.edit_message_to_send)).setText("Hi Bob");
        chat.findViewById(R.id.linear_send_message).performClick();
        return waitDialog(before);
    }

    private static Intent started(Activity from) {
        Intent intent;
        // Drops intents started earlier, such as the host's own, until the ad screen's comes up.
        do {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(RewardAdvertisementActivity.class.getName()));
        return intent;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper before the next step.
        TestSupport.idle();
    }

    private RewardAdvertisementActivity watchAds(Intent intent, int n) {
        ActivityController<RewardAdvertisementActivity> controller = Robolectric.buildActivity(RewardAdvertisementActivity.class, intent).setup();
        ads = controller;
        // The first ad counts after this 11-second idle alone, with no tap; for n = 1,
        // watchMore(0) only closes a finished screen.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
        watchMore(n - 1);
        return controller.get();
    }

    /** Each further ad: wait for it to load, then tap the watch button. A screen that finishes is closed by the system. */
    private void watchMore(int n) {
        for (int i = 0; i < n; i++) {
            // 11 simulated seconds let the next ad load before its button is tapped.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
            ads.get().findViewById(R.id.watch_video).performClick();
            TestSupport.idle();
        }
        Activity a = ads.get();
        // Under an ActivityController, finish() only marks the screen; this drives it through the
        // rest of its lifecycle once, skipping a screen already destroyed.
        if (a.isFinishing() && !a.isDestroyed()) ads.pause().stop().destroy();
    }

    /** Asks the server stand-in with the logged-in user's keys, as the app does. */
    private Map<?, ?> ask(String tag) {
        try {
            Map<String, Object> body = new HashMap<>();
            // Keys saved at login, so each request is made as the logged-in user.
            body.put("access_key", PrefData.getStringPrefs(app, "accessKey"));
            body.put("user_id", PrefData.getStringPrefs(app, "userId"));
            body.put("secret_key", PrefData.getStringPrefs(app, "secretKey"));
            body.put("request_type", "1");
            HttpURLConnection c = (HttpURLConnection) new URL(WebConstants.BASE_URL + tag).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new ObjectMapper().writeValueAsBytes(body));
            return new ObjectMapper().readValue(c.getInputStream(), Map.class);
        } catch (Exception e) {
            // Any failure, such as a connection or parse error, fails the test under the
            // endpoint's name.
            throw new AssertionError(tag, e);
        }
    }

    private int credits() {
        // Read through Number so whichever integer type Jackson gives the count converts.
        return ((Number) ask("checkSearchCredit").get("counters")).intValue();
    }
}
