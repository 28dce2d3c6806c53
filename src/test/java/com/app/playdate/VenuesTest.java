package com.app.playdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Logs in as a new user (gender 0 man, 1 woman) and opens the Home tab. */
    private HostActivity home(String email, int gender) {
        server.addUser(email, "secret1", "Ann", "Lee", email.substring(0, email.indexOf('@')), gender, "1-1-1990", 40.7128, -74.0060);
        host = Robolectric.buildActivity(HostActivity.class, TestSupport.loginByEmail(email, "secret1")).setup().get();
        host.viewPager.setCurrentItem(0);
        TestSupport.idle();
        return host;
    }

    private HostActivity homeWith(String venue, String email, int gender) {
        PrefData.setStringPrefs(context, "venue_list", venue);
        home(email, gender);
        TestSupport.waitFor("the venues", () -> places().getAdapter().getItemCount() > 0);
        return host;
    }

    private RecyclerView places() {
        return host.findViewById(R.id.recycler_places);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        TestSupport.waitFor(type.getSimpleName(), () -> top() != null && type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    private Fragment top() {
        java.util.List<Fragment> list = host.getSupportFragmentManager().getFragments();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Calls the server as another user (their own session). */
    private JSONObject call(int userId, String tag, Object... kv) throws Exception {
        Map<String, String> prefs = server.loginPrefs(userId);
        JSONObject body = new JSONObject().put("access_key", prefs.get("accessKey")).put("secret_key", prefs.get("secretKey")).put("user_id", prefs.get("userId"));
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(WebConstants.BASE_URL + tag).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private int checkedInElsewhere(String email, int gender, String placeId) throws Exception {
        int id = server.addUser(email, "secret1", "Bo", "Kim", email.substring(0, email.indexOf('@')), gender, "1-1-1995", 40.7128, -74.0060);
        assertEquals("1", call(id, "checkedInUser", "place_id", placeId, "status", "1").getString("status"));
        return id;
    }

    @Test
    public void firstRunAsksForACategoryAndListsThatTypeNearestFirst() {
        home("ann@example.com", 1);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectVenueActivity.class.getName(), pick.getComponent().getClassName());
        SelectVenueActivity select = Robolectric.buildActivity(SelectVenueActivity.class, pick).setup().get();
        row(select.findViewById(R.id.recycler_select_venue), 4).performClick();
        select.findViewById(R.id.text_venue_done).performClick();
        assertEquals("Hotels", PrefData.getStringPrefs(context, "venue_list"));
        shadowOf(host).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestSupport.waitFor("the hotels", () -> places().getAdapter().getItemCount() == 4);
        assertEquals("Liberty Crest Inn", text(row(places(), 0), R.id.text_place_name));
        assertEquals("Whitehall Suites", text(row(places(), 3), R.id.text_place_name));
    }

    @Test
    public void nearbyListLoadsTwentyAPageOnScrollUntilTheLastPage() {
        for (int i = 0; i < 21; i++) server.addPlace("gym_" + i, "Gym " + i, "Gym", 40.72 + i * 0.001, -74.0);
        homeWith("Gym", "ann@example.com", 1);
        assertEquals(20, places().getAdapter().getItemCount());
        row(places(), 19);
        TestSupport.waitFor("the second page", () -> places().getAdapter().getItemCount() == 25);
        row(places(), 24);
        TestSupport.idle();
        assertEquals(25, places().getAdapter().getItemCount());
    }
}
