/*
 * Shows one venue's details: its name, check-in counts by gender, rating, an address and phone
 * number looked up through Google Places, and a list of checked-in members fetched from the
 * backend. onCreateView finds the views, then initGlobal fills them from the static place and
 * queues a "getCheckedInFriends" request; every reply comes back through onResponse, which
 * branches on the API name. Tapping the check-in row sends "checkedInUser" with status "1" or "0",
 * updates the stored user's checked-in place, and on success refreshes the counts and tells the
 * host activity through onCheckedInClickListener. A filter toggle narrows the member list by the
 * stored user's gender preference and age range, keeping the full list in tempNearByMembersList so
 * it can be restored.
 */
package com.app.playdate.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.adapters.CheckedInFriendsAdapter;
import com.app.playdate.utility.GPSTracker;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.ResponseObject.NearBy_Members;
import com.app.playdate.ws.ResponseObject.Places;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaceDetailsFragment extends Fragment implements View.OnClickListener, WebserviceResponse {
    private static final String TAG = PlaceDetailsFragment.class.getSimpleName();
    private Context context;
    private WebserviceWrapper webserviceWrapper;
    TextView tvToolbarTitle, text_total_checkin, text_place_checked_female_de, text_place_checked_male_de,
            text_place_number_details, text_place_name_details, text_place_address_details, text_no_data;
    private ImageView img_back_arr;
    CheckedInFriendsAdapter checkedInFriendsAdapter;
    public static Places places;
    public static Place autoCompletePlaceDetails;

    /**
     * The one list object the adapter is built on; responses and the filter change this same list
     * and then call notifyDataSetChanged instead of building a new adapter.
     */
    ArrayList<NearBy_Members> nearBy_members = new ArrayList<>();
    RecyclerView recycler_places_frds;
    RatingBar place_rating;
    LinearLayout linear_checkin_details;
    ImageView img_checkedIn_de, img_filter_user;
    /**
     * Status last sent by callCheckedIdApi; the "checkedInUser" branch of onResponse passes it to
     * the host, so it has to be set before the request goes out.
     */
    String checkedInStatus;
    private TextView text_total_checkin_de;

    public PlaceDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Place data is kept in static fields, so every instance shows whatever the most recent
     * newInstance call passed in. The place is kept in the arguments too, and onCreateView reads
     * it back when the system recreated the fragment after process death.
     */
    public static PlaceDetailsFragment newInstance(Places places, Place autoCompletePlaceDetails) {
        PlaceDetailsFragment placeDetailsFragment = new PlaceDetailsFragment();
        PlaceDetailsFragment.places = places;
        PlaceDetailsFragment.autoCompletePlaceDetails = autoCompletePlaceDetails;
        Bundle args = new Bundle();
        try {
            args.putString("places", Utility.getMapper().writeValueAsString(places));
        } catch (Exception e) {
            e.printStackTrace();
        }
        placeDetailsFragment.setArguments(args);
        return placeDetailsFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_details, container, false);
        context = getActivity();
        // The arguments are read only when the static field is empty; otherwise the static place
        // is used even if the arguments hold a different one.
        if (places == null) {
            try {
                places = Utility.getMapper().readValue(getArguments().getString("places"), Places.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setUpControls must run first because initGlobal writes into the views it finds.
        setUpControls(view);
        initGlobal();
        return view;
    }

    private void setUpControls(View view) {
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitleProfile);
        text_total_checkin = view.findViewById(R.id.text_total_checkin);
        text_place_checked_female_de = view.findViewById(R.id.text_place_checked_female_de);
        text_total_checkin_de = view.findViewById(R.id.text_total_checkin_de);
        place_rating = view.findViewById(R.id.place_rating);
        text_place_checked_male_de = view.findViewById(R.id.text_place_checked_male_de);
        text_place_number_details = view.findViewById(R.id.text_place_number_details);
        text_place_name_details = view.findViewById(R.id.text_place_name_details);
        text_place_address_details = view.findViewById(R.id.text_place_address_details);
        img_checkedIn_de = view.findViewById(R.id.img_checkedIn_de);
        linear_checkin_details = view.findViewById(R.id.linear_checkin_details);
        recycler_places_frds = view.findViewById(R.id.recycler_places_frds);
        text_no_data = view.findViewById(R.id.text_no_data);
        img_filter_user = view.findViewById(R.id.img_filter_user);

        tvToolbarTitle.setText(this.getResources().getString(R.string.venue_details));
        img_back_arr = view.findViewById(R.id.img_back_arr);
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        img_filter_user.setOnClickListener(this);
        linear_checkin_details.setOnClickListener(this);
    }

    private void initGlobal() {
        // Registers this fragment as the listener, so replies to every request made below arrive
        // in onResponse or onErrorResponse.
        webserviceWrapper = new WebserviceWrapper(context, this);
        text_place_name_details.setText(places.getTitle());
        text_place_checked_male_de.setText(String.valueOf(places.getMale_count()));
        text_place_checked_female_de.setText(String.valueOf(places.getFemale_count()));
        // The total is the sum of both counts, e.g. 3 male and 4 female shows 7; the same value
        // fills both total views.
        text_total_checkin.setText(String.valueOf(places.getFemale_count() + places.getMale_count()));
        text_total_checkin_de.setText(String.valueOf(places.getFemale_count() + places.getMale_count()));
        place_rating.setRating(places.getRating());
        Utility.hideKeyboard(getActivity());

        place_rating.setRating(places.getRating());


        // Address and phone come only from this lookup, so without a Google API client on the host
        // they keep their layout text. The cast means the fragment must sit in a HostActivity.
        if (((HostActivity) getActivity()).googleApiClient != null) {
            com.google.android.gms.location.places.Places.GeoDataApi
                    .getPlaceById(((HostActivity) getActivity()).googleApiClient, places.getGoogle_place_id())
                    .setResultCallback(new ResultCallback<PlaceBuffer>() {
                        @Override
                        public void onResult(PlaceBuffer places) {
                            // Only the first place in the buffer is read, if there is one. The
                            // buffer is released whether or not the lookup succeeded.
                            if (places.getStatus().isSuccess() && places.getCount() > 0) {
                                final Place myPlace = places.get(0);
                                // String.valueOf turns the CharSequence from Place into a String
                                // for validateString.
                                text_place_address_details.setText(InputValidator.validateString(String.valueOf(myPlace.getAddress())));
                                text_place_number_details.setText(InputValidator.validateString(String.valueOf(myPlace.getPhoneNumber())));
                            }
                            places.release();
                        }
                    });
        }


        // The icon's activated state is what onClick reads to choose between sending status "0"
        // and status "1", so this line sets which action the first tap takes.
        if (places.getIs_checkin().equalsIgnoreCase("0")) {
            img_checkedIn_de.setActivated(true);
        } else {
            img_checkedIn_de.setActivated(false);
        }
        // Runs after the views are filled so the member list request starts last.
        callApiGetFriends();

    }

    private void callApiGetFriends() {
        if (Utility.isConnected(context)) {
            // The access key goes to the constructor; user id and secret key come from stored
            // preferences, and the place is identified by its Google place id.
            FavAndCheckedInRequest favAndCheckedInRequest = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            favAndCheckedInRequest.setPlace_id(places.getGoogle_place_id());
            favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            // The tag getClass().getName() is the one onDestroy cancels, so the request is dropped
            // if the fragment is destroyed first.
            webserviceWrapper.addOrCallRequest("getCheckedInFriends", Request.Method.POST, favAndCheckedInRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    private void setRecyclerView() {
        // A new adapter is made each time this runs, always bound to the shared nearBy_members
        // list.
        checkedInFriendsAdapter = new CheckedInFriendsAdapter(context, nearBy_members);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_places_frds.setLayoutManager(layoutManager);
        recycler_places_frds.setAdapter(checkedInFriendsAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arr:
                ((HostActivity) context).frame_container.setVisibility(View.GONE);

                // popBackStackImmediate removes this fragment synchronously rather than scheduling
                // the pop.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
            case R.id.img_filter_user:
                try {
                    // When the filter turns on, the full list is copied to tempNearByMembersList
                    // before nearBy_members is cleared and refilled with matches. Turning it off
                    // restores from that copy. Clearing first would lose the list.
                    if (img_filter_user.isActivated()) {
                        img_filter_user.setActivated(false);
                        // The icon is switched off even when there is no saved copy; in that case
                        // the list is left as it is.
                        if (tempNearByMembersList != null && tempNearByMembersList.size() > 0) {
                            nearBy_members.clear();
                            nearBy_members.addAll(tempNearByMembersList);
                            checkedInFriendsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        img_filter_user.setActivated(true);
                        // With an empty list only the icon changes, and the saved copy keeps
                        // whatever it held before.
                        if (nearBy_members != null && nearBy_members.size() > 0) {
                            tempNearByMembersList.clear();
                            tempNearByMembersList.addAll(nearBy_members);
                            nearBy_members.clear();
                            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
                            // age range is stored as "min,max"
                            String[] ageArray = user.getAge_range().split(",");
                            // For "18,30" this gives minAge 18 and maxAge 30. A value without a
                            // comma or with a non-number throws after nearBy_members was cleared,
                            // so the catch below leaves the list empty until the filter is turned
                            // off and the copy is restored.
                            int minAge = Integer.parseInt(ageArray[0]);
                            int maxAge = Integer.parseInt(ageArray[1]);

                            for (int i = 0; i < tempNearByMembersList.size(); i++) {
                                // A preference of 2 skips the gender match and only the age range
                                // applies; any other value keeps only members whose gender equals
                                // it. In both branches members with a null or empty age are
                                // dropped, and the bounds are inclusive, so with "18,30" an age of
                                // 30 stays and 31 goes.
                                if (user.getGender_preference() == 2) {
                                    if (tempNearByMembersList.get(i).getAge() != null && tempNearByMembersList.get(i).getAge().length() > 0)
                                        if (Integer.valueOf(tempNearByMembersList.get(i).getAge()) >= minAge
                                                && Integer.valueOf(tempNearByMembersList.get(i).getAge()) <=
                                                maxAge) {
                                            // A non-numeric age makes Integer.valueOf throw, which
                                            // ends the loop early and leaves only the matches
                                            // found so far.
                                            nearBy_members.add(tempNearByMembersList.get(i));
                                        }
                                } else {
                                    if (tempNearByMembersList.get(i).getGender() == user.getGender_preference()) {
                                        if (tempNearByMembersList.get(i).getAge() != null && tempNearByMembersList.get(i).getAge().length() > 0)
                                            if (Integer.valueOf(tempNearByMembersList.get(i).getAge()) >= minAge
                                                    && Integer.valueOf(tempNearByMembersList.get(i).getAge()) <=
                                                    maxAge) {
                                                nearBy_members.add(tempNearByMembersList.get(i));
                                            }
                                    }
                                }
                            }

                            // Runs only after the whole loop, so the adapter redraws once with the
                            // final filtered list.
                            checkedInFriendsAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_checkin_details:
                try {
                    // An activated icon is treated as checked in, so this tap checks out with no
                    // distance check.
                    if (img_checkedIn_de.isActivated()) {
                        img_checkedIn_de.setActivated(false);
                        // Set before the call because the response handler reads this field.
                        checkedInStatus = "0";
                        callCheckedIdApi(checkedInStatus);
                        User user = (User) PrefData.getObjectPreference(context, "user", User.class);
                        // The stored user's checked-in place is cleared right away, without
                        // waiting for the server reply.
                        user.setCheckedInPlace("");
                        PrefData.setObjectPreference(context, "user", user);
                    } else {
                        GPSTracker gps = new GPSTracker(context);
                        // The live GPS distance to the venue is used when a location is available;
                        // otherwise the distance already stored on the place is used.
                        double distanceInMilesFromNear = gps.canGetLocation()
                                ? Utility.distanceInMiles(places.getLatitude(), places.getLongitude(),
                                gps.getLatitude(), gps.getLongitude())
                                : places.getDistance();

                        // The limit is inclusive: a distance equal to Global.CHECKED_IN_DISTANCE
                        // still allows the check-in.
                        if (distanceInMilesFromNear <= Global.CHECKED_IN_DISTANCE) {
                            img_checkedIn_de.setActivated(true);
                            checkedInStatus = "1";
                            callCheckedIdApi(checkedInStatus);
                            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
                            // The stored user records the venue title as the checked-in place
                            // before the server has answered.
                            user.setCheckedInPlace(places.getTitle());
                            PrefData.setObjectPreference(context, "user", user);
                        } else {
                            // Too far away: the icon, status and stored user are left unchanged
                            // and no request is sent.
                            Toast.makeText(context, context.getString(R.string.check_in_restriction),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void callCheckedIdApi(String checkedInStatus) {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest favAndCheckedInRequest = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            // Checking in sends the full place details; checking out sends only user id, place id,
            // status and secret key.
            if (checkedInStatus.equalsIgnoreCase("1")) {
                favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
                favAndCheckedInRequest.setPlace_id(places.getGoogle_place_id());
                favAndCheckedInRequest.setPlace_name(places.getTitle());
                // Place type is always sent as an empty string.
                favAndCheckedInRequest.setPlace_type("");
                // Concatenating with "" turns the numeric rating, latitude and longitude into
                // strings for the request.
                favAndCheckedInRequest.setPlace_rating("" + places.getRating());
                favAndCheckedInRequest.setPlace_location(InputValidator.validateString(places.getLocation()));
                favAndCheckedInRequest.setPlace_latitude("" + places.getLatitude());
                favAndCheckedInRequest.setPlace_longitude("" + places.getLongitude());
                favAndCheckedInRequest.setPlace_number(InputValidator.validateString(places.getPhone()));
                favAndCheckedInRequest.setStatus("1");
                favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            } else {
                favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
                favAndCheckedInRequest.setPlace_id(places.getGoogle_place_id());
                favAndCheckedInRequest.setStatus("0");
                favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            }
            // Uses the same tag as callApiGetFriends, so onDestroy cancels both kinds of request.
            webserviceWrapper.addOrCallRequest("checkedInUser", Request.Method.POST, favAndCheckedInRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onResponse(String apiName, Object classObject) {
        switch (apiName) {
            case "getCheckedInFriends":
                // A null result is ignored and the views stay as they were.
                if (classObject != null) {
                    ResponseHandler responseHandler = (ResponseHandler) classObject;
                    try {
                        if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                            text_no_data.setVisibility(View.GONE);
                            recycler_places_frds.setVisibility(View.VISIBLE);
                            // Members are appended to the existing list, and the adapter is
                            // created only when the reply actually holds members.
                            if (responseHandler.getNearBy_members() != null && responseHandler.getNearBy_members().size() > 0) {
                                setRecyclerView();
                                // The list is filled after setRecyclerView has bound the adapter,
                                // and the notify call that follows makes it draw the new rows.
                                nearBy_members.addAll(responseHandler.getNearBy_members());
                                checkedInFriendsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            text_no_data.setVisibility(View.VISIBLE);
                            recycler_places_frds.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "checkedInUser":
                if (classObject != null) {
                    ResponseHandler responseHandler = (ResponseHandler) classObject;
                    // On failure only the server message is shown; the icon and stored user
                    // changed in onClick are left as they are.
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        text_place_checked_male_de.setText(String.valueOf(responseHandler.getMale_count()));
                        text_place_checked_female_de.setText(String.valueOf(responseHandler.getFemale_count()));
                        text_total_checkin.setText(String.valueOf(responseHandler.getMale_count() +
                                responseHandler.getFemale_count()));
                        text_total_checkin_de.setText(String.valueOf(responseHandler.getMale_count() +
                                responseHandler.getFemale_count()));
                        // The context must implement onCheckedInClickListener, or this cast
                        // throws, and nothing here catches it.
                        onCheckedInClickListener = (onCheckedInClickListener) context;
                        // The host gets the place id, the status just sent, and the counts
                        // returned by the server, so it can update its own copy of the venue.
                        onCheckedInClickListener.onCheckedIn(places.getGoogle_place_id(), checkedInStatus,
                                responseHandler.getMale_count(), responseHandler.getFemale_count());
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private onCheckedInClickListener onCheckedInClickListener;

    /**
     * Lets the host activity learn that this venue's check-in state changed, together with the new
     * male and female counts.
     */
    public interface onCheckedInClickListener {
        void onCheckedIn(String place_id, String status, int male_count, int female_count);
    }


    @Override
    public void onErrorResponse(String apiName, Exception error, String errorMessage) {
        // Any failed request, whatever its API name, shows only the exception's message.
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still queued under this class's tag, so no reply reaches a
        // destroyed fragment.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the unfiltered member list while the filter is on; it is refilled each time the filter
     * is switched on with a non-empty list.
     */
    ArrayList<NearBy_Members> tempNearByMembersList = new ArrayList<>();


}
