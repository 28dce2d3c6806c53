/*
 * Shows one favourite place's details and lets the user check in or out of it and browse friends
 * checked in there. The name, rating and male/female counts come from the static `places` object.
 * Address and phone come from a Google Places lookup, and the friend list comes from a
 * "getCheckedInFriends" web request. onCreateView restores `places` if needed, binds the views,
 * then fills them and sends the friend request. Web responses come back through onResponse, routed
 * by request tag. A check-in result updates the counts and is reported to the host activity
 * through onCheckedInClickListener.
 */
package com.app.playdate.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.ResponseObject.Favourite_Places;
import com.app.playdate.ws.ResponseObject.NearBy_Members;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;

public class PlaceDetailsFavFragment extends Fragment implements View.OnClickListener, WebserviceResponse {

    private static final String TAG = "PlaceDetailsFavFragment";
    /**
     * Shared by every instance: newInstance overwrites it, so all open instances show the most
     * recently passed place. It is kept in the arguments too, and onCreateView reads it back when
     * the system recreated the fragment after process death.
     */
    public static Favourite_Places places;
    private ImageView img_back_arr;
    private WebserviceWrapper webserviceWrapper;
    private Context context;
    ImageView img_checkedIn_de, img_filter_user;
    TextView tvToolbarTitle, text_total_checkin,
            text_place_checked_male_de, text_no_data,
            text_place_checked_female_de, text_place_name_details, text_place_number_details, text_total_checkin_de,
            text_place_address_details;
    RatingBar place_rating;
    LinearLayout linear_checkin_details;
    RecyclerView recycler_places_frds;
    CheckedInFriendsAdapter checkedInFriendsAdapter;
    /**
     * Friend list shown by the adapter; the filter replaces its contents in place and then
     * notifies the adapter.
     */
    ArrayList<NearBy_Members> nearBy_members = new ArrayList<>();
    /**
     * Unfiltered copy of the friend list, kept while the gender/age filter is on so that switching
     * the filter off can restore it.
     */
    ArrayList<NearBy_Members> tempNearBy_membersList = new ArrayList<>();
    /**
     * Remembered here because onResponse passes it to the host once the "checkedInUser" request
     * succeeds.
     */
    String checkedInStatus;
    private String AddressLine = "";
    private String CountryCode;
    private String CountryName;
    private onCheckedInClickListener onCheckedInClickListener;

    /**
     * Sets the shared static `places` and also serializes it to JSON under the "places" argument
     * key.
     */
    public static PlaceDetailsFavFragment newInstance(Favourite_Places places) {
        PlaceDetailsFavFragment fragment = new PlaceDetailsFavFragment();
        fragment.places = places;
        Bundle args = new Bundle();
        try {
            args.putString("places", Utility.getMapper().writeValueAsString(places));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("LongLogTag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_place_details, container, false);
        context = getActivity();
        // `places` is only null when the static field was lost, as after process death. If parsing
        // the JSON argument also fails, it stays null and initGlobal then reads it.
        if (places == null) {
            try {
                places = Utility.getMapper().readValue(getArguments().getString("places"), Favourite_Places.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setUpControls must run first: initGlobal writes into the views it binds.
        setUpControls(rootView);
        initGlobal();
        return rootView;
    }


    /**
     * Binds every view used later and registers this fragment as click listener for the back
     * arrow, the filter icon and the check-in row.
     */
    private void setUpControls(View rootView) {

        tvToolbarTitle = rootView.findViewById(R.id.tvToolbarTitleProfile);
        text_total_checkin = rootView.findViewById(R.id.text_total_checkin);
        text_place_checked_female_de = rootView.findViewById(R.id.text_place_checked_female_de);
        text_total_checkin_de = rootView.findViewById(R.id.text_total_checkin_de);
        place_rating = rootView.findViewById(R.id.place_rating);

        text_place_checked_male_de = rootView.findViewById(R.id.text_place_checked_male_de);
        text_place_number_details = rootView.findViewById(R.id.text_place_number_details);
        text_place_name_details = rootView.findViewById(R.id.text_place_name_details);
        text_place_address_details = rootView.findViewById(R.id.text_place_address_details);

        img_checkedIn_de = rootView.findViewById(R.id.img_checkedIn_de);

        linear_checkin_details = rootView.findViewById(R.id.linear_checkin_details);
        recycler_places_frds = rootView.findViewById(R.id.recycler_places_frds);
        text_no_data = rootView.findViewById(R.id.text_no_data);
        img_filter_user = rootView.findViewById(R.id.img_filter_user);
        tvToolbarTitle.setText(getResources().getString(R.string.venue_details));
        img_back_arr = rootView.findViewById(R.id.img_back_arr);
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);

        img_filter_user.setOnClickListener(this);
        linear_checkin_details.setOnClickListener(this);


    }


    private void initGlobal() {

        // Responses to every request queued through this wrapper arrive in this fragment's
        // onResponse or onErrorResponse.
        webserviceWrapper = new WebserviceWrapper(context, this);

        text_place_name_details.setText(places.getPlace_name());
        text_place_checked_male_de.setText(String.valueOf(places.getMale_count()));
        text_place_checked_female_de.setText(String.valueOf(places.getFemale_count()));
        // Total check-ins are the sum of both counts, e.g. 4 female + 3 male shows 7.
        text_total_checkin.setText(String.valueOf(places.getFemale_count() + places.getMale_count()));
        text_total_checkin_de.setText(String.valueOf(places.getFemale_count() + places.getMale_count()));
        place_rating.setRating(places.getPlace_rating());

        Utility.hideKeyboard(getActivity());

        // Requires the host to be a HostActivity with a googleApiClient. The lookup is
        // asynchronous, so the address and phone appear after initGlobal has returned.
        Places.GeoDataApi.getPlaceById(((HostActivity) getActivity()).googleApiClient, places.getPlace_id())
                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(@NonNull PlaceBuffer places) {
                        // Inside this callback `places` is the PlaceBuffer parameter, which
                        // shadows the static field. Only the first result is used, and only when
                        // the status is a success.
                        if (places.getStatus()
                                .isSuccess() && places.getCount() > 0) {

                            Place myPlace = places.get(0);
                            text_place_address_details.setText(InputValidator.validateString("" + myPlace.getAddress()));
                            text_place_number_details.setText(InputValidator.validateString("" + myPlace.getPhoneNumber()));

                        }
                        // Releasing the buffer whether or not the lookup succeeded frees the data
                        // it holds.
                        places.release();
                    }
                });


        //Rating
        place_rating.setRating(places.getPlace_rating());

        // Sets the icon state from is_checkin: activated when it equals "0", otherwise not. The
        // check-in row click reads this state to choose which status to send.
        if (places.getIs_checkin().equalsIgnoreCase("0")) {
            img_checkedIn_de.setActivated(true);

        } else {
            img_checkedIn_de.setActivated(false);
        }


        callApiGetFriends();

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    private void callApiGetFriends() {
        // When offline, only an alert is shown and the friend list stays empty. The group tag
        // getClass().getName() is the one onDestroy cancels by.
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest requestObj = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            requestObj.setUser_id(PrefData.getStringPrefs(context, "userId"));
            requestObj.setPlace_id(places.getPlace_id());
            requestObj.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            webserviceWrapper.addOrCallRequest("getCheckedInFriends", Request.Method.POST,
                    requestObj, ResponseHandler.class,
                    getClass().getName(), null,
                    WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {

            Utility.alertOffline(context);
        }
    }

    /**
     * Called from onResponse before the members are added. The adapter is given nearBy_members
     * itself, and later edits to that list are announced with notifyDataSetChanged.
     */
    private void setRecyclerView() {

        checkedInFriendsAdapter = new CheckedInFriendsAdapter(context, nearBy_members);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_places_frds.setLayoutManager(linearLayoutManager);
        recycler_places_frds.setAdapter(checkedInFriendsAdapter);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_filter_user:
                // The filter icon's activated state records whether the filter is on: activated
                // means the list is filtered.
                if (img_filter_user.isActivated()) {
                    img_filter_user.setActivated(false);

                    // Restores the full list saved when the filter was switched on; if nothing was
                    // saved, only the icon changes.
                    if (tempNearBy_membersList != null && tempNearBy_membersList.size() > 0) {
                        Log.e("size of array->", tempNearBy_membersList.size() + "");
                        nearBy_members.clear();
                        nearBy_members.addAll(tempNearBy_membersList);
                        checkedInFriendsAdapter.notifyDataSetChanged();
                    }

                } else {
                    img_filter_user.setActivated(true);
                    // With an empty list the icon still switches on, but nothing is saved or
                    // filtered.
                    if (nearBy_members != null && nearBy_members.size() > 0) {
                        tempNearBy_membersList.clear();
                        tempNearBy_membersList.addAll(nearBy_members);
                        nearBy_members.clear();
                        User userPref = (User) PrefData.getObjectPreference(context, "user", User.class);
                        // age_range must be two integers separated by a comma, e.g. "18,30" gives
                        // 18 and 30; a value without a comma or with non-numeric parts throws
                        // here.
                        String ageArray[] = userPref.getAge_range().split(",");
                        final int leftRangeValue = Integer.parseInt(ageArray[0]);
                        final int rightRangeValue = Integer.parseInt(ageArray[1]);
                        for (int i = 0; i < tempNearBy_membersList.size(); i++) {

                            //Condition for handling both gender
                            if (userPref.getGender_preference() == 2) {
                                // Both bounds are inclusive. Members with no age are always dropped.
                                if (tempNearBy_membersList.get(i).getAge() != null
                                        && tempNearBy_membersList.get(i).getAge().length() > 0 &&
                                        (Integer.valueOf(tempNearBy_membersList.get(i).getAge()) >= leftRangeValue)
                                        && (Integer.valueOf(tempNearBy_membersList.get(i).getAge()) <= rightRangeValue)) {
                                    nearBy_members.add(tempNearBy_membersList.get(i));
                                }
                            } else {

                                // A gender_preference other than 2 must equal the member's gender.
                                // For example, preference 1, range 18..30: a member of gender 1
                                // aged "25" is kept, while one aged "31" or with an empty age is
                                // dropped.
                                if (tempNearBy_membersList.get(i).getGender() == userPref.getGender_preference()) {
                                    if (tempNearBy_membersList.get(i).getAge() != null
                                            && tempNearBy_membersList.get(i).getAge().length() > 0) {
                                        if ((Integer.valueOf(tempNearBy_membersList.get(i).getAge()) >= leftRangeValue)
                                                && (Integer.valueOf(tempNearBy_membersList.get(i).getAge()) <= rightRangeValue)) {
                                            nearBy_members.add(tempNearBy_membersList.get(i));
                                        }

                                    }
                                }

                            }
                        }
                        Log.e("size of list->", nearBy_members.size() + "");
                        checkedInFriendsAdapter.notifyDataSetChanged();
                    }
                }


                break;

            case R.id.img_back_arr:
                ((HostActivity) context).frame_container.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;


            case R.id.linear_checkin_details:
                // An activated icon means checked in, so a tap checks out with status "0". The
                // icon is switched before the request is sent; a failed response only shows a
                // toast.
                if (img_checkedIn_de.isActivated()) {
                    img_checkedIn_de.setActivated(false);
                    checkedInStatus = "0";
                    callCheckedIdApi(checkedInStatus);
                } else {

                    // Checking in is only allowed within Global.CHECKED_IN_DISTANCE of the place,
                    // by the distance stored in `places`; farther away only a toast is shown and
                    // no request is sent.
                    if (places.getDistance() <= Global.CHECKED_IN_DISTANCE) {
                        img_checkedIn_de.setActivated(true);
                        checkedInStatus = "1";
                        callCheckedIdApi(checkedInStatus);
                    } else {

                        Toast.makeText(context, context.getString(R.string.check_in_restriction), Toast.LENGTH_SHORT).show();

                    }


                }
                break;


            default:
                break;
        }
    }

    /**
     * Status "1" sends the full place record (name, rating, location, coordinates, number), and
     * status "0" sends only user, place, status and secret key. Numeric fields are turned into
     * strings by concatenation with "".
     */
    private void callCheckedIdApi(String checkedInStatus) {

        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest requestObj = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));

            if (checkedInStatus.equalsIgnoreCase("1")) {
                requestObj.setUser_id(PrefData.getStringPrefs(context, "userId"));
                requestObj.setPlace_id(places.getPlace_id());
                requestObj.setPlace_name(places.getPlace_name());
                // The place type is always sent as an empty string.
                requestObj.setPlace_type("");
                requestObj.setPlace_rating(String.valueOf("" + places.getPlace_rating()));
                requestObj.setPlace_location(InputValidator.validateString(places.getLocation()));
                requestObj.setPlace_latitude(String.valueOf("" + places.getPlace_latitude()));
                requestObj.setPlace_longitude(String.valueOf("" + places.getPlace_longitude()));
                requestObj.setPlace_number(InputValidator.validateString(places.getContact_number()));
                requestObj.setStatus("1");
                requestObj.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            } else {
                requestObj.setUser_id(PrefData.getStringPrefs(context, "userId"));
                requestObj.setPlace_id(places.getPlace_id());
                requestObj.setStatus("0");
                requestObj.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            }

            webserviceWrapper.addOrCallRequest("checkedInUser", Request.Method.POST,
                    requestObj, ResponseHandler.class,
                    getClass().getName(), null,
                    WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {

            Utility.alertOffline(context);
        }
    }

    @Override
    public void onResponse(String requestTag, Object result) {
        switch (requestTag) {
            case "getCheckedInFriends":

                // A null result changes nothing on screen.
                if (result != null) {
                    ResponseHandler responseHandler = (ResponseHandler) result;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {

                        text_no_data.setVisibility(View.GONE);
                        recycler_places_frds.setVisibility(View.VISIBLE);
                        // A success status with no members shows the recycler but never sets an
                        // adapter on it.
                        if (responseHandler.getNearBy_members() != null && responseHandler.getNearBy_members().size() > 0) {
                            // The adapter is built before the members are added, so the notify
                            // call after addAll is what makes them appear.
                            setRecyclerView();
                            nearBy_members.addAll(responseHandler.getNearBy_members());
                            checkedInFriendsAdapter.notifyDataSetChanged();

                        }
                    } else {
                        text_no_data.setVisibility(View.VISIBLE);
                        recycler_places_frds.setVisibility(View.GONE);
                    }
                }

                break;

            case "checkedInUser":

                if (result != null) {
                    ResponseHandler responseHandler = (ResponseHandler) result;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {


                        // Counts from the server replace the ones from `places`; both total views
                        // get their sum.
                        text_place_checked_male_de.setText(String.valueOf(responseHandler.getMale_count()));
                        text_place_checked_female_de.setText(String.valueOf(responseHandler.getFemale_count()));
                        text_total_checkin.setText(String.valueOf(responseHandler.getMale_count() + responseHandler.getFemale_count()));
                        text_total_checkin_de.setText(String.valueOf(responseHandler.getMale_count() + responseHandler.getFemale_count()));
                        // Requires the host activity to implement onCheckedInClickListener;
                        // otherwise this cast throws ClassCastException.
                        onCheckedInClickListener = (onCheckedInClickListener) context;
                        onCheckedInClickListener.onCheckedInFav(places.getPlace_id(), checkedInStatus, responseHandler.getMale_count(), responseHandler.getFemale_count());
                    } else {

                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String requestTag, Exception ex, String message) {

        // Any failed request only shows the exception's message; the view state is left as it was.
        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels queued requests by the same class-name group tag used when they were added.
        webserviceWrapper.cancelRequestQueue(this.getClass().getName());
    }

    /**
     * Implemented by the host activity, which receives the place id, the sent status ("1" in, "0"
     * out) and the new counts after a successful check-in change.
     */
    public interface onCheckedInClickListener {

        public void onCheckedInFav(String place_id, String status, int male_count, int female_count);


    }
}
