/*
 * Tests the venue screens of the logged-in app against an in-process server: the nearby list and
 * its paging, the filter's location change, search by name with credits, favourites, check-ins and
 * their counts, venue details with checked-in members, and the call, share and map actions. Each
 * test gets a fresh server from setUp, logs in through home() or homeWith(), and works the UI
 * through row(), which lays a RecyclerView out so a position has a view to tap. Results are
 * checked on screen and, through call() and hotel(), as another user sees them on the server. host
 * and hostController track the current Home screen, which recreate() replaces.
 */
package com.app.playdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.playdate.activity.FilterActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.SelectVenueActivity;
import com.app.playdate.dialogs.FilterPurchaseDialog;
import com.app.playdate.dialogs.SearchPurchaseDialog;
import com.app.playdate.fragments.CheckedInUserFragment;
import com.app.playdate.fragments.FavoriteFragment;
import com.app.playdate.fragments.PlaceDetailsFavFragment;
import com.app.playdate.fragments.PlaceDetailsFragment;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.WebConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenuesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private HostActivity host;
    /**
     * Kept so recreate() can rebuild the same Home screen the way the system would.
     */
    private org.robolectric.android.controller.ActivityController<HostActivity> hostController;

    @Before
    public void setUp() {
        // Each test starts from a reset server before adding its own users and places.
        server = TestSupport.server();
    }

    /** Logs in as a new user (gender 0 man, 1 woman) and opens the Home tab. */
    private HostActivity home(String email, int gender) {
        // The username is the e-mail's text before '@'.
        server.addUser(email, "secret1", "Ann", "Lee", email.substring(0, email.indexOf('@')), gender, "1-1-1990", 40.7128, -74.0060);
        hostController = Robolectric.buildActivity(HostActivity.class, TestSupport.loginByEmail(email, "secret1")).setup();
        host = hostController.get();
        // Page 0 is the Home tab with the places list.
        host.viewPager.setCurrentItem(0);
        TestSupport.idle();
        return host;
    }

    private HostActivity homeWith(String venue, String email, int gender) {
        // A category saved before login lets Home load that type at once; without one, as the
        // first test shows, Home first starts the category picker.
        PrefData.setStringPrefs(context, "venue_list", venue);
        home(email, gender);
        // Returns only once the first page of places has arrived.
        TestSupport.waitFor("the venues", () -> places().getAdapter().getItemCount() > 0);
        return host;
    }

    /** The system recreates the screen after process death, which loses the static fields. */
    private void recreate() {
        PlaceDetailsFragment.places = null;
        PlaceDetailsFavFragment.places = null;
        hostController.recreate();
        // recreate builds a new HostActivity instance, so host must be read again.
        host = hostController.get();
    }

    private RecyclerView places() {
        return host.findViewById(R.id.recycler_places);
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would find nothing; 1080 by 1800 pixels gives it room.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        // Scrolling first brings far positions into the laid-out window; reaching the last loaded
        // row is also what asks for the next page in the paging tests.
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Waits until the topmost fragment is of the given type and has its view created.
        TestSupport.waitFor(type.getSimpleName(), () -> top() != null && type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    private Fragment top() {
        java.util.List<Fragment> list = host.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on top; null when there are
        // none.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Calls the server as another user (their own session). */
    private JSONObject call(int userId, String tag, Object... kv) throws Exception {
        // The other user's keys come from the server rather than from prefs, so the app's own
        // session stays logged in.
        Map<String, String> prefs = server.loginPrefs(userId);
        JSONObject body = new JSONObject().put("access_key", prefs.get("accessKey")).put("secret_key", prefs.get("secretKey")).put("user_id", prefs.get("userId"));
        // kv holds name-value pairs: call(id, "checkedInUser", "place_id", "pd_018", "status",
        // "1") adds place_id and status to the body.
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(WebConstants.BASE_URL + tag).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one string.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private int checkedInElsewhere(String email, int gender, String placeId) throws Exception {
        int id = server.addUser(email, "secret1", "Bo", "Kim", email.substring(0, email.indexOf('@')), gender, "1-1-1995", 40.7128, -74.0060);
        // Status "1" confirms the server took the check-in before the test goes on.
        assertEquals("1", call(id, "checkedInUser", "place_id", placeId, "status", "1").getString("status"));
        return id;
    }

    @Test
    public void firstRunAsksForACategoryAndListsThatTypeNearestFirst() {
        home("ann@example.com", 1);
        // With no saved category, Home starts SelectVenueActivity for a result.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectVenueActivity.class.getName(), pick.getComponent().getClassName());
        SelectVenueActivity select = Robolectric.buildActivity(SelectVenueActivity.class, pick).setup().get();
        // Row 4 of the picker is Hotels, as the saved pref below confirms.
        row(select.findViewById(R.id.recycler_select_venue), 4).performClick();
        select.findViewById(R.id.text_venue_done).performClick();
        assertEquals("Hotels", PrefData.getStringPrefs(context, "venue_list"));
        // Hands the picker's result back to Home by hand, since the two screens are built apart.
        shadowOf(host).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestSupport.waitFor("the hotels", () -> places().getAdapter().getItemCount() == 4);
        // Sorted by distance from the login fix: the nearest of the four hotels at 0, the farthest
        // at 3.
        assertEquals("Liberty Crest Inn", text(row(places(), 0), R.id.text_place_name));
        assertEquals("Whitehall Suites", text(row(places(), 3), R.id.text_place_name));
    }

    @Test
    public void theListIsMeasuredFromWhereThePhoneIsNow() {
        homeWith("Bars", "ann@example.com", 1);
        assertEquals("Ledger & Lime", text(row(places(), 0), R.id.text_place_name));
        // Moving the fix and opening a new Home screen shows that the first row is worked out from
        // the new position, not the one saved at login.
        TestSupport.moveTo(40.725548, -74.00227);
        // The intent carries no login; the session saved in prefs is reused.
        host = Robolectric.buildActivity(HostActivity.class, new Intent().putExtra("flag", "1")).setup().get();
        TestSupport.waitFor("the venues", () -> places().getAdapter().getItemCount() > 0);
        assertEquals("Half Moon Bar", text(row(places(), 0), R.id.text_place_name));
    }

    @Test
    public void nearbyListLoadsTwentyAPageOnScrollUntilTheLastPage() {
        // 21 more gyms, 0.001 degrees of latitude apart and north of the fix, so distance grows
        // with i.
        for (int i = 0; i < 21; i++) server.addPlace("gym_" + i, "Gym " + i, "Gym", 40.72 + i * 0.001, -74.0);
        homeWith("Gym", "ann@example.com", 1);
        // The first page holds 20.
        assertEquals(20, places().getAdapter().getItemCount());
        // Endpoints named in failing fail on the server until the set is cleared.
        server.failing.add("getNearestPlaces");
        // Reaching row 19, the last loaded, asks for the next page, which fails and shows a toast.
        row(places(), 19);
        TestSupport.waitFor("the failed page", () -> ShadowToast.getTextOfLatestToast() != null);
        server.failing.clear();
        // Scrolling to the top and back to the bottom asks again for the page that failed.
        places().scrollBy(0, -100000);
        places().scrollBy(0, 100000);
        // The second page brings 5 more, 20 + 5 = 25; a page shorter than 20 is the last.
        TestSupport.waitFor("the second page", () -> places().getAdapter().getItemCount() == 25);
        row(places(), 24);
        // Reaching row 24 and idling adds no rows after the last page.
        TestSupport.idle();
        assertEquals(25, places().getAdapter().getItemCount());
    }

    @Test
    public void filterChangesWhereToLookOnlyOnceTheLocationIsFree() throws Exception {
        homeWith("Hotels", "ann@example.com", 1);
        host.findViewById(R.id.img_filter).performClick();
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        FilterActivity closed = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        // The filter keeps the category in the static venueMain when it opens.
        assertEquals("Hotels", FilterActivity.venueMain);
        closed.findViewById(R.id.text_filter_location).performClick();
        // Without a reward or plan, the location tap offers FilterPurchaseDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilterPurchaseDialog);
        ShadowDialog.getLatestDialog().dismiss();
        closed.finish();

        // Records the location reward on the server directly, as the current user, without
        // watching an ad.
        server.act(Integer.parseInt(PrefData.getStringPrefs(context, "userId")), "addAdvertisementDuration", "purchase_type", "2");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        TestSupport.waitFor("the reward", () -> PrefData.getBooleanPrefs(context, "is_location_free"));
        filter.findViewById(R.id.text_filter_location).performClick();
        filter.getFragmentManager().executePendingTransactions();
        EditText input = filter.findViewById(R.id.place_autocomplete_search_input);
        input.setText("Whitehall");
        // The suggestion list is the second child of the search input's parent.
        ListView suggestions = (ListView) ((android.view.ViewGroup) input.getParent()).getChildAt(1);
        TestSupport.waitFor("the suggestions", () -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        // Waits about a second of real time, idling throughout, for the picked place's details
        // before pressing done.
        long picked = System.currentTimeMillis();
        TestSupport.waitFor("the place lookup", () -> System.currentTimeMillis() - picked > 1000);
        filter.findViewById(R.id.btn_done).performClick();
        TestSupport.waitFor("the place", () -> ((TextView) filter.findViewById(R.id.text_filter_location)).getText().toString().startsWith("314 Nassau St"));
        filter.findViewById(R.id.text_filter_done).performClick();
        // The picked place's latitude is saved, and the result tells Home the location changed.
        assertEquals("40.725946", PrefData.getStringPrefs(context, "venue_latitude"));
        assertTrue(shadowOf(filter).getResultIntent().getBooleanExtra("changeFlag", false));

        // Given back to Home by hand; Home then reloads the hotels around the picked place,
        // nearest first.
        shadowOf(host).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestSupport.waitFor("the list from there", () -> places().getAdapter().getItemCount() == 4 && text(row(places(), 0), R.id.text_place_name).equals("Whitehall Suites"));
    }

    private int searchAs(int credits, boolean freeSearchUsed, String word) throws Exception {
        // Adds the user each time it runs, so a test calls it once.
        int id = server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann", 1, "1-1-1990", 40.7128, -74.0060);
        // Credits are added on the server before login, so the app sees them from its first check.
        if (credits > 0) call(id, "addSearchCredits", "counts", credits);
        // When freeSearchUsed is set, one search is recorded on the server first.
        if (freeSearchUsed) call(id, "userSearches", "search_text", "x", "search_type", 1);
        PrefData.setStringPrefs(context, "venue_list", "Hotels");
        host = Robolectric.buildActivity(HostActivity.class, TestSupport.loginByEmail("ann@example.com", "secret1")).setup().get();
        host.viewPager.setCurrentItem(0);
        TestSupport.idle();
        ((EditText) host.findViewById(R.id.textAutoCompleteTV)).setText(word);
        host.findViewById(R.id.img_search).performClick();
        return id;
    }

    @Test
    public void searchByNameSpendsACreditAndOpensTheChosenPlace() throws Exception {
        int id = searchAs(2, false, "Liberty");
        RecyclerView found = host.findViewById(R.id.recyclerAutoCompletePlace);
        // One hotel name matches "Liberty".
        TestSupport.waitFor("the suggestions", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertEquals("Liberty Crest Inn, 414 Maiden Ln, New York, NY 10038", text(row(found, 0), R.id.textPlaceName));
        row(found, 0).performClick();
        PlaceDetailsFragment details = shown(PlaceDetailsFragment.class);
        assertEquals("Liberty Crest Inn", text(details.getView(), R.id.text_place_name_details));
        // Opening a suggestion took one of the two credits: 2 - 1 = 1.
        assertEquals(1, call(id, "checkSearchCredit").getInt("counters"));
    }

    @Test
    public void aSuggestionAboveTheLastOpensItsOwnPlace() throws Exception {
        searchAs(2, false, "Hotel");
        RecyclerView found = host.findViewById(R.id.recyclerAutoCompletePlace);
        TestSupport.waitFor("two suggestions", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        String first = text(row(found, 0), R.id.textPlaceName);
        // Binding row 1 after row 0 leaves row 0 not the last one bound, so the click must open
        // row 0's own place.
        row(found, 1);
        row(found, 0).performClick();
        shown(PlaceDetailsFragment.class);
        // The details fragment's static autoCompletePlaceDetails holds the opened place; the
        // suggestion text starts with its name and a comma.
        assertTrue(first, first.startsWith(PlaceDetailsFragment.autoCompletePlaceDetails.getName() + ","));
    }

    @Test
    public void withoutCreditsTheDailyFreeSearchRunsOnceThenThePurchaseDialogOpens() throws Exception {
        int id = searchAs(0, false, "Liberty");
        RecyclerView found = host.findViewById(R.id.recyclerAutoCompletePlace);
        // With no credits, the first search of the day still gives results.
        TestSupport.waitFor("the free search", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        ((EditText) host.findViewById(R.id.textAutoCompleteTV)).setText("Whitehall");
        host.findViewById(R.id.img_search).performClick();
        TestSupport.waitFor("the purchase dialog", () -> ShadowDialog.getLatestDialog() instanceof SearchPurchaseDialog);
        // The free search took nothing from the counter, which stays 0.
        assertEquals(0, call(id, "checkSearchCredit").getInt("counters"));
    }

    private JSONObject hotel(int viewer, int index) throws Exception {
        // Asks for the nearby hotels as viewer from the login point, so an index matches the same
        // row on Home.
        return call(viewer, "getNearestPlaces", "venue_types", "Hotels", "latitude", "40.7128", "longitude", "-74.0060")
                .getJSONArray("placesArrayList").getJSONObject(index);
    }

    @Test
    public void heartOnARowAddsAndRemovesAFavourite() throws Exception {
        homeWith("Hotels", "ann@example.com", 1);
        // A second user reads the counts through hotel(), apart from the app's own screen.
        int other = server.addUser("bo@example.com", "secret1", "Bo", "Kim", "bo", 0, "1-1-1990", 40.7128, -74.0060);
        row(places(), 0).findViewById(R.id.img_fav_nearby).performClick();
        // Both the server count and the row's label must show the favourite before the heart is
        // checked.
        TestSupport.waitFor("the favourite", () -> hotel(other, 0).getInt("fav_place_count") == 1
                && "1".equals(text(row(places(), 0), R.id.text_place_fav)));
        assertTrue(row(places(), 0).findViewById(R.id.img_fav_nearby).isActivated());
        row(places(), 0).findViewById(R.id.img_fav_nearby).performClick();
        TestSupport.waitFor("the removal", () -> hotel(other, 0).getInt("fav_place_count") == 0
                && "0".equals(text(row(places(), 0), R.id.text_place_fav)));
    }

    @Test
    public void favouritesListOpensDetailsAndEachUnfavouriteReachesTheServer() throws Exception {
        homeWith("Hotels", "ann@example.com", 1);
        int other = server.addUser("bo@example.com", "secret1", "Bo", "Kim", "bo", 0, "1-1-1990", 40.7128, -74.0060);
        row(places(), 0).findViewById(R.id.img_fav_nearby).performClick();
        row(places(), 1).findViewById(R.id.img_fav_nearby).performClick();
        TestSupport.waitFor("two favourites", () -> hotel(other, 0).getInt("fav_place_count") == 1 && hotel(other, 1).getInt("fav_place_count") == 1);
        host.findViewById(R.id.img_favorite).performClick();
        FavoriteFragment favourites = shown(FavoriteFragment.class);
        RecyclerView list = favourites.getView().findViewById(R.id.recycler_favorites);
        TestSupport.waitFor("the favourites", () -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        assertEquals("The Foundry Hotel", text(shown(PlaceDetailsFavFragment.class).getView(), R.id.text_place_name_details));
        // Back returns to the favourites list, still the RecyclerView held in list.
        host.onBackPressed();
        TestSupport.idle();

        // After the first removal the other favourite moves up to row 0, so row 0 is tapped twice;
        // the idle lets the list update in between.
        row(list, 0).findViewById(R.id.img_fav_nearby).performClick();
        TestSupport.idle();
        row(list, 0).findViewById(R.id.img_fav_nearby).performClick();
        TestSupport.waitFor("both removed", () -> hotel(other, 0).getInt("fav_place_count") == 0 && hotel(other, 1).getInt("fav_place_count") == 0);
        // The list empties on screen too.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void checkInFromTheListOnlyWhenCloseAndTheCountsFollow() {
        homeWith("Hotels", "ann@example.com", 1);
        // Row 1 is too far from the fix, so the app refuses with the check-in restriction toast.
        row(places(), 1).findViewById(R.id.img_checkedIn).performClick();
        assertEquals(context.getString(R.string.check_in_restriction), ShadowToast.getTextOfLatestToast());
        row(places(), 0).findViewById(R.id.img_checkedIn).performClick();
        // The female count rises because the logged-in user has gender 1.
        TestSupport.waitFor("the check-in", () -> text(row(places(), 0), R.id.text_place_checked_female).equals("1"));
        assertTrue(row(places(), 0).findViewById(R.id.img_checkedIn).isActivated());
        // The other three rows show male and female counts of "0 0".
        for (int i = 1; i < 4; i++) assertEquals("0 0", text(row(places(), i), R.id.text_place_checked_male) + " " + text(row(places(), i), R.id.text_place_checked_female));
        row(places(), 0).findViewById(R.id.img_checkedIn).performClick();
        TestSupport.waitFor("the check-out", () -> text(row(places(), 0), R.id.text_place_checked_female).equals("0"));
        assertFalse(row(places(), 0).findViewById(R.id.img_checkedIn).isActivated());
    }

    @Test
    public void checkInFromTheDetailsAndOutFromTheFavouritesKeepsTheListInStep() throws Exception {
        homeWith("Hotels", "ann@example.com", 1);
        row(places(), 0).findViewById(R.id.img_fav_nearby).performClick();
        TestSupport.waitFor("the favourite", () -> text(row(places(), 0), R.id.text_place_fav).equals("1"));
        row(places(), 0).findViewById(R.id.text_place_name).performClick();
        View details = shown(PlaceDetailsFragment.class).getView();
        details.findViewById(R.id.linear_checkin_details).performClick();
        TestSupport.waitFor("the check-in", () -> text(details, R.id.text_place_checked_female_de).equals("1"));
        // The check-in made in the details also updates the row in the nearby list.
        assertEquals("1", text(row(places(), 0), R.id.text_place_checked_female));
        assertTrue(row(places(), 0).findViewById(R.id.img_checkedIn).isActivated());

        host.findViewById(R.id.img_favorite).performClick();
        RecyclerView list = shown(FavoriteFragment.class).getView().findViewById(R.id.recycler_favorites);
        TestSupport.waitFor("the favourites", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(row(list, 0).findViewById(R.id.img_checkedIn).isActivated());
        // Checking out in favourites updates the nearby row as well.
        row(list, 0).findViewById(R.id.img_checkedIn).performClick();
        TestSupport.waitFor("the check-out", () -> text(row(list, 0), R.id.text_place_checked_female).equals("0"));
        assertEquals("0", text(row(places(), 0), R.id.text_place_checked_female));
        assertFalse(row(places(), 0).findViewById(R.id.img_checkedIn).isActivated());
    }

    @Test
    public void checkingInElsewhereChecksOutOfThePreviousPlace() throws Exception {
        // A hotel 0.0001 degrees from the login fix in both latitude and longitude, added before
        // login so the list includes it.
        server.addPlace("next_door", "Next Door Hotel", "Hotels", 40.7129, -74.0061);
        // Gender 0, so the male counts change.
        homeWith("Hotels", "ann@example.com", 0);
        row(places(), 1).findViewById(R.id.img_checkedIn).performClick();
        TestSupport.waitFor("the first check-in", () -> text(row(places(), 1), R.id.text_place_checked_male).equals("1"));
        // Checking in at row 0 while checked in at row 1 moves the user, and row 1 drops back to
        // 0.
        row(places(), 0).findViewById(R.id.img_checkedIn).performClick();
        TestSupport.waitFor("the second check-in", () -> text(row(places(), 0), R.id.text_place_checked_male).equals("1"));
        assertEquals("0", text(row(places(), 1), R.id.text_place_checked_male));
        assertFalse(row(places(), 1).findViewById(R.id.img_checkedIn).isActivated());
        // A new user with no check-ins reads the server's counts.
        int other = server.addUser("bo@example.com", "secret1", "Bo", "Kim", "bo", 1, "1-1-1990", 40.7128, -74.0060);
        assertEquals(1, hotel(other, 0).getInt("male_count"));
        assertEquals(0, hotel(other, 1).getInt("male_count"));

        row(places(), 1).findViewById(R.id.text_place_name).performClick();
        View details = shown(PlaceDetailsFragment.class).getView();
        details.findViewById(R.id.linear_checkin_details).performClick();
        TestSupport.waitFor("the check-in from the details", () -> text(details, R.id.text_place_checked_male_de).equals("1"));
        // The check-in from the details moves the user from row 0 to row 1: "0 1".
        assertEquals("0 1", text(row(places(), 0), R.id.text_place_checked_male) + " " + text(row(places(), 1), R.id.text_place_checked_male));
        details.findViewById(R.id.linear_checkin_details).performClick();
        TestSupport.waitFor("the check-out from the details", () -> text(details, R.id.text_place_checked_male_de).equals("0"));
        host.onBackPressed();
        // After checking out in the details, the row's own button can check in again.
        row(places(), 1).findViewById(R.id.img_checkedIn).performClick();
        TestSupport.waitFor("the check-in on the row", () -> row(places(), 1).findViewById(R.id.img_checkedIn).isActivated());
        assertEquals("1", text(row(places(), 1), R.id.text_place_checked_male));
        assertEquals(1, hotel(other, 1).getInt("male_count"));
    }

    @Test
    public void detailsShowTheVenueAndItsMembersFilteredByAge() throws Exception {
        // A man checks in at pd_018 before the viewer logs in, so the details load him as a
        // member.
        checkedInElsewhere("bo@example.com", 0, "pd_018");
        homeWith("Hotels", "ann@example.com", 1);
        row(places(), 0).findViewById(R.id.text_place_name).performClick();
        View details = shown(PlaceDetailsFragment.class).getView();
        TestSupport.waitFor("the address", () -> text(details, R.id.text_place_address_details).equals("414 Maiden Ln, New York, NY 10038"));
        assertEquals("+1 212-555-0117", text(details, R.id.text_place_number_details));
        // He shows in the details' male count.
        assertEquals("1", text(details, R.id.text_place_checked_male_de));
        RecyclerView members = details.findViewById(R.id.recycler_places_frds);
        TestSupport.waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1);
        // The member filter keeps him, and the count stays 1.
        details.findViewById(R.id.img_filter_user).performClick();
        assertEquals(1, members.getAdapter().getItemCount());
        // After the simulated process death, the details fragment has its place again.
        recreate();
        assertEquals("Liberty Crest Inn", PlaceDetailsFragment.places.getTitle());
    }

    @Test
    public void favouriteDetailsKeepMembersExactlyAtTheAgeLimits() throws Exception {
        // Born exactly 60 years ago today, so the member's age sits on the limit.
        java.time.LocalDate sixty = java.time.LocalDate.now().minusYears(60);
        // The birth date is written day-month-year without zero padding.
        int id = server.addUser("old@example.com", "secret1", "Old", "Man", "old", 0, sixty.getDayOfMonth() + "-" + sixty.getMonthValue() + "-" + sixty.getYear(), 40.7128, -74.0060);
        call(id, "checkedInUser", "place_id", "pd_018", "status", "1");
        homeWith("Hotels", "ann@example.com", 1);
        row(places(), 0).findViewById(R.id.img_fav_nearby).performClick();
        TestSupport.waitFor("the favourite", () -> hotel(id, 0).getInt("fav_place_count") == 1);
        host.findViewById(R.id.img_favorite).performClick();
        RecyclerView list = shown(FavoriteFragment.class).getView().findViewById(R.id.recycler_favorites);
        TestSupport.waitFor("the favourite", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        View details = shown(PlaceDetailsFavFragment.class).getView();
        RecyclerView members = details.findViewById(R.id.recycler_places_frds);
        TestSupport.waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1);
        // Filtering keeps a member whose age is exactly 60.
        details.findViewById(R.id.img_filter_user).performClick();
        assertEquals(1, members.getAdapter().getItemCount());
        recreate();
        // The favourite details fragment gets its static place back after recreate().
        assertEquals("Liberty Crest Inn", PlaceDetailsFavFragment.places.getPlace_name());
    }

    @Test
    public void checkedInMembersByGenderAsGridOrList() throws Exception {
        // One man and two women at pd_018; the viewer is a woman.
        checkedInElsewhere("bo@example.com", 0, "pd_018");
        checkedInElsewhere("cy@example.com", 1, "pd_018");
        checkedInElsewhere("di@example.com", 1, "pd_018");
        homeWith("Hotels", "ann@example.com", 1);
        row(places(), 0).findViewById(R.id.linear_checkedIn).performClick();
        View members = shown(CheckedInUserFragment.class).getView();
        RecyclerView grid = members.findViewById(R.id.rvFriends);
        // The grid first lists the men: 1.
        TestSupport.waitFor("the men", () -> grid.getAdapter().getItemCount() == 1);
        members.findViewById(R.id.img_toggle_frds).performClick();
        // The toggle switches to the women: 2.
        assertEquals(2, grid.getAdapter().getItemCount());
        members.findViewById(R.id.img_list_layout).performClick();
        // List layout sets the grid's span count to 1 with the same 2 items.
        assertEquals(1, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void checkedInMembersShownAgainKeepTheirPlaceOnceEachAndTheActiveTab() throws Exception {
        checkedInElsewhere("bo@example.com", 0, "pd_018");
        homeWith("Hotels", "ann@example.com", 1);
        row(places(), 0).findViewById(R.id.linear_checkedIn).performClick();
        CheckedInUserFragment first = shown(CheckedInUserFragment.class);
        RecyclerView grid = first.getView().findViewById(R.id.rvFriends);
        TestSupport.waitFor("the man", () -> grid.getAdapter().getItemCount() == 1);
        first.getView().findViewById(R.id.img_grid_layout).performClick();
        // Tapping the grid tab leaves it active and the list tab off.
        assertTrue("the grid tab stays on", first.getView().findViewById(R.id.img_grid_layout).isActivated());
        assertFalse(first.getView().findViewById(R.id.img_list_layout).isActivated());

        // Opening another venue's members fails and shows "ServerError".
        server.failing.add("getCheckedInFriends");
        row(places(), 1).findViewById(R.id.linear_checkedIn).performClick();
        TestSupport.waitFor("the failure said", () -> "ServerError".equals(ShadowToast.getTextOfLatestToast()));
        server.failing.clear();
        // Back returns to the first members screen.
        host.onBackPressed();
        // A second man checks in, so the reloaded list should hold 2.
        checkedInElsewhere("cy@example.com", 0, "pd_018");
        // Detaching and attaching the fragment rebuilds its view, which loads the members again.
        host.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        RecyclerView again = first.getView().findViewById(R.id.rvFriends);
        TestSupport.waitFor("the men there now", () -> again.getAdapter().getItemCount() >= 2);
        // One more idle lets any late answer add rows, so 2 here means no man was listed twice.
        TestSupport.idle();
        assertEquals("each once", 2, again.getAdapter().getItemCount());
    }

    @Test
    public void checkingInFromFavouriteDetailsMovesTheFlagPastTheOldPlace() throws Exception {
        server.addPlace("next_door", "Next Door Hotel", "Hotels", 40.7129, -74.0061);
        homeWith("Hotels", "ann@example.com", 0);
        row(places(), 0).findViewById(R.id.img_fav_nearby).performClick();
        TestSupport.waitFor("the first favourite", () -> text(row(places(), 0), R.id.text_place_fav).equals("1"));
        row(places(), 1).findViewById(R.id.img_fav_nearby).performClick();
        // Both places are favourites, and the user is checked in at row 1.
        row(places(), 1).findViewById(R.id.img_checkedIn).performClick();
        TestSupport.waitFor("checked in at the second", () -> text(row(places(), 1), R.id.text_place_checked_male).equals("1"));
        String first = text(row(places(), 0), R.id.text_place_name);
        host.findViewById(R.id.img_favorite).performClick();
        RecyclerView list = shown(FavoriteFragment.class).getView().findViewById(R.id.recycler_favorites);
        TestSupport.waitFor("the favourites", () -> list.getAdapter().getItemCount() == 2);
        // The checked-in place sorts first in favourites; the other sits at row 1.
        assertTrue("the checked-in place comes first", row(list, 0).findViewById(R.id.img_checkedIn).isActivated());
        assertEquals(first, text(row(list, 1), R.id.text_place_name));
        row(list, 1).performClick();
        View details = shown(PlaceDetailsFavFragment.class).getView();
        // Checking in from the favourite details moves the user to row 1's place.
        details.findViewById(R.id.linear_checkin_details).performClick();
        TestSupport.waitFor("the check-in", () -> text(details, R.id.text_place_checked_male_de).equals("1"));
        host.onBackPressed();
        TestSupport.idle();
        // Back in favourites the rows keep their order; the flag and the count moved from row 0 to
        // row 1.
        assertTrue(row(list, 1).findViewById(R.id.img_checkedIn).isActivated());
        assertEquals("1", text(row(list, 1), R.id.text_place_checked_male));
        assertFalse(row(list, 0).findViewById(R.id.img_checkedIn).isActivated());
        assertEquals("0", text(row(list, 0), R.id.text_place_checked_male));
    }

    @Test
    public void aFailedFavouritesPageIsAskedForAgainOnTheNextScroll() throws Exception {
        homeWith("Hotels", "ann@example.com", 1);
        int me = Integer.parseInt(PrefData.getStringPrefs(context, "userId"));
        for (int i = 0; i < 31; i++) {
            // 31 favourites added on the server as the current user, one more than the first page
            // of 30.
            server.act(me, "addToFavouritePlaces", "place_id", "spot" + i, "place_name", "Spot " + i, "place_latitude", 40.7128, "place_longitude", -74.006);
        }
        host.findViewById(R.id.img_favorite).performClick();
        RecyclerView list = shown(FavoriteFragment.class).getView().findViewById(R.id.recycler_favorites);
        TestSupport.waitFor("the first page", () -> list.getAdapter().getItemCount() == 30);
        server.failing.add("getFavouritePlacesList");
        // Counts toasts so the wait below can spot a new one.
        int toasts = ShadowToast.shownToastCount();
        // A layout pass, then a scroll to the bottom, asks for the next page.
        row(list, 0);
        list.scrollBy(0, 100000);
        TestSupport.waitFor("the failed page", () -> ShadowToast.shownToastCount() > toasts);
        server.failing.clear();
        // Laying out at the top and scrolling down again asks for the failed page once more.
        row(list, 0);
        list.scrollBy(0, 100000);
        // The second page adds the one left: 30 + 1 = 31.
        TestSupport.waitFor("the second page", () -> list.getAdapter().getItemCount() == 31);
    }

    @Test
    public void callShareAndMapCarryTheVenue() {
        // Reports telephony, so the call action can reach the dialer.
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        homeWith("Hotels", "ann@example.com", 1);
        row(places(), 0).findViewById(R.id.text_place_call).performClick();
        TestSupport.waitFor("the dialer", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the venue's phone number.
        assertEquals("tel:+1 212-555-0117", Uri.decode(dial.getDataString()));
        row(places(), 0).findViewById(R.id.text_place_share).performClick();
        TestSupport.waitFor("the share sheet", () -> shadowOf(host).peekNextStartedActivity() != null);
        // The share goes through a chooser; the intent inside it is the ACTION_SEND.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text starts with the venue's name, then its address and phone on their own lines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Liberty Crest Inn\nAddress : 414 Maiden Ln, New York, NY 10038\nPhone : +1 212-555-0117"));
        row(places(), 0).findViewById(R.id.text_place_map).performClick();
        Intent map = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map link puts the venue's coordinates and name in the query.
        assertEquals("http://maps.google.com/maps?q=loc:40.713519,-74.00549 (Liberty Crest Inn)", Uri.decode(map.getDataString()));
    }
}
