/*
 * Lists the user's favourite places page by page and keeps their favourite and check-in flags in
 * step with taps. onCreateView locks portrait, and setUpControls binds the toolbar and a vertical
 * list over favourite_places. initGlobal then creates the web service wrapper and progress dialog,
 * loads the first page, and adds a scroll listener that asks for the next page near the end.
 * Paging state lives in three fields: limit is the offset sent to the server, isLoading holds back
 * overlapping page requests, and isLastPage stops further ones. Favourite taps arrive from the
 * adapter through onFavClickFav, and check-in changes arrive from the place details screen through
 * onCheckedInFav.
 */
package com.app.playdate.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.adapters.FavoritesAdapter;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.RequestObject.FavoritePlacesRequest;
import com.app.playdate.ws.ResponseObject.Favourite_Places;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements View.OnClickListener, WebserviceResponse, FavoritesAdapter.onFavClickListener, PlaceDetailsFavFragment.onCheckedInClickListener {
    private static final String TAG = FavoriteFragment.class.getSimpleName();
    private Context context;
    // VIEWS
    RecyclerView recycler_favorites;
    TextView tvToolbarTitleProfile, text_no_data;
    ImageView img_back_arr;
    FavoritesAdapter favoritesAdapter;
    /*Objects*/
    private WebserviceWrapper webserviceWrapper;
    private AlertDialog customProgressDialog;
    private Context mContext;
    /**
     * Offset of the next page. It starts at 0 and grows by PAGE_SIZE after each non-empty page,
     * for example 0, 30, 60.
     */
    int limit = 0;
    /**
     * Backing list handed to FavoritesAdapter; pages are only ever appended to it.
     */
    private ArrayList<Favourite_Places> favourite_places = new ArrayList<>();
    /**
     * isLoading is true while a page request is out. isLastPage turns true after a short page or a
     * status other than "1", and nothing here resets it.
     */
    private boolean isLoading, isLastPage = false;
    /**
     * Keep equal to the "30" sent as limit1.
     */
    private int PAGE_SIZE = 30;
    private onCheckedInClickListener onCheckedInClickListener;

    public FavoriteFragment() {
        // Required empty public constructor
    }

    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_favorite, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = getActivity();
        // setUpControls must run before initGlobal, which adds the scroll listener to the
        // recycler_favorites found there.
        setUpControls(view);
        initGlobal();
        return view;
    }

    private void setUpControls(View view) {
        tvToolbarTitleProfile = view.findViewById(R.id.tvToolbarTitleProfile);
        recycler_favorites = view.findViewById(R.id.recycler_favorites);
        text_no_data = view.findViewById(R.id.text_no_data);
        img_back_arr = view.findViewById(R.id.img_back_arr);

        tvToolbarTitleProfile.setText(getResources().getString(R.string.favorite));
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(FavoriteFragment.this);

        setRecyclerView();
    }

    private void initGlobal() {
        // The wrapper and dialog are created before the first page call, which uses both.
        webserviceWrapper = new WebserviceWrapper(context, this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(getActivity()).build();

        // The first page, at offset 0, is requested before the scroll listener is added.
        callApiGetFavList(limit);
        Utility.hideKeyboard(getActivity());
        recycler_favorites.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A load fires when the last item is visible, nothing is loading, more pages
                // remain and at least a full page is loaded. For example, with 30 items, first
                // visible 22 and 8 children, 22 + 8 = 30 reaches 30, so the next call uses offset
                // 30. A first page of fewer than 30 items never fires one.
                int visibleItemCount = recycler_favorites.getLayoutManager().getChildCount();
                int totalItemCount = recycler_favorites.getLayoutManager().getItemCount();
                // This cast requires the LinearLayoutManager set in setRecyclerView.
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler_favorites.getLayoutManager()).findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= PAGE_SIZE) {
                        callApiGetFavList(limit);
                    }
                }
            }
        });
    }

    /**
     * The parameter is only the offset to send; the field limit is advanced in onResponse, not
     * here.
     */
    private void callApiGetFavList(int limit) {
        if (Utility.isConnected(context)) {
            // A non-null getFavouritePlacesList response or its failure sets this back to false.
            isLoading = true;
            FavoritePlacesRequest request = new FavoritePlacesRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));

            // Venue coordinates are sent when both are stored; otherwise the plain latitude and
            // longitude preferences are sent.
            if (PrefData.getStringPrefs(context, "venue_latitude") != null &&
                    PrefData.getStringPrefs(context, "venue_longitude") != null) {
                request.setLongitude(PrefData.getStringPrefs(context, "venue_longitude"));
                request.setLatitude(PrefData.getStringPrefs(context, "venue_latitude"));
            } else {
                request.setLatitude(PrefData.getStringPrefs(context, "latitude"));
                request.setLongitude(PrefData.getStringPrefs(context, "longitude"));
            }

            request.setLimit(String.valueOf(limit));
            request.setLimit1("30");
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            // The dialog is cancelled in onResponse and onErrorResponse whatever the request name.
            customProgressDialog.show();
            // Every request in this class uses the tag getClass().getName(), the same tag
            // onDestroy cancels.
            webserviceWrapper.addOrCallRequest("getFavouritePlacesList", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arr: {
                ((HostActivity) context).frame_container.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
            break;
        }
    }

    private void setRecyclerView() {
        // The adapter is built over the same favourite_places list that onResponse appends to,
        // with this fragment as its favourite-click listener.
        favoritesAdapter = new FavoritesAdapter(context, favourite_places, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_favorites.setLayoutManager(linearLayoutManager);
        recycler_favorites.setAdapter(favoritesAdapter);
    }

    @Override
    public void onResponse(String requestName, Object response) {
        customProgressDialog.cancel();
        switch (requestName) {
            case "getFavouritePlacesList":
                if (response != null) {
                    // A null response keeps isLoading true, which holds back the scroll listener.
                    isLoading = false;
                    ResponseHandler handler = (ResponseHandler) response;
                    if (handler.getStatus().equalsIgnoreCase("1")) {
                        if (handler.getFavourite_places() != null && handler.getFavourite_places().size() > 0) {
                            // The offset advances by PAGE_SIZE, not by the number of items
                            // received; a page of 12 at offset 30 moves it to 60 and also sets
                            // isLastPage.
                            limit += PAGE_SIZE;
                            favourite_places.addAll(handler.getFavourite_places());
                            favoritesAdapter.notifyDataSetChanged();
                            if (handler.getFavourite_places().size() < PAGE_SIZE) {
                                isLastPage = true;
                            }
                        } else {
                            // An empty first page hides the list; an empty later page changes
                            // nothing, isLastPage included.
                            if (limit == 0) {
                                recycler_favorites.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A status other than "1" ends paging, and on the first page it also hides
                        // the list.
                        isLastPage = true;
                        if (limit == 0) {
                            recycler_favorites.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Only a status other than "1" has an effect here, showing the server message.
            case "removeFromFavouritePlaces":
                if (response != null) {
                    ResponseHandler handler = (ResponseHandler) response;
                    if (handler.getStatus().equalsIgnoreCase("1")) {
                    } else {
                        Toast.makeText(context, handler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case "checkedInUser":
                if (response != null) {
                    ResponseHandler handler = (ResponseHandler) response;
                    if (handler.getStatus().equalsIgnoreCase("1")) {
                        favoritesAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, handler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case "unCheckedInUser":
                if (response != null) {
                    ResponseHandler handler = (ResponseHandler) response;
                    if (handler.getStatus().equalsIgnoreCase("1")) {
                        favoritesAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, handler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    @Override
    public void onErrorResponse(String requestName, Exception error, String errorMessage) {
        customProgressDialog.cancel();
        // A failed page may be asked for again on the next scroll.
        if (requestName.equals("getFavouritePlacesList")) {
            isLoading = false;
        }
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFavClickFav(int pos, String is_fav, String is_fav_Count, String place_id) {
        if (is_fav.equalsIgnoreCase("0")) {
            favourite_places.get(pos).setIs_fav(1);
            favourite_places.get(pos).setFav_place_count(Integer.valueOf(is_fav_Count));
            callApiRemoveFromFav(pos);
        } else {
            favourite_places.get(pos).setIs_fav(0);
            favourite_places.get(pos).setFav_place_count(Integer.valueOf(is_fav_Count));
        }
    }

    /**
     * Posts the user and the place id at pos. When offline it shows an alert, and the local is_fav
     * change stays as set.
     */
    private void callApiRemoveFromFav(int pos) {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest request = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));
            request.setPlace_id(favourite_places.get(pos).getPlace_id());
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            webserviceWrapper.addOrCallRequest("removeFromFavouritePlaces", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    private void callApiRemoveCheckedIn(int pos) {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest request = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));
            request.setPlace_id(favourite_places.get(pos).getPlace_id());
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            webserviceWrapper.addOrCallRequest("unCheckedInUser", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    private void callApiCheckedIn(int pos) {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest request = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));
            request.setPlace_id(favourite_places.get(pos).getPlace_id());
            request.setPlace_name(favourite_places.get(pos).getPlace_name());
            request.setPlace_type("");
            request.setPlace_rating(String.valueOf("" + favourite_places.get(pos).getPlace_rating()));
            request.setPlace_location(InputValidator.validateString(favourite_places.get(pos).getLocation()));
            request.setPlace_latitude(String.valueOf("" + favourite_places.get(pos).getPlace_latitude()));
            request.setPlace_longitude(String.valueOf("" + favourite_places.get(pos).getPlace_longitude()));
            request.setPlace_number(InputValidator.validateString(favourite_places.get(pos).getContact_number()));
            request.setStatus("1");
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            webserviceWrapper.addOrCallRequest("checkedInUser", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onCheckedInFav(String place_id, String checked, int male_check_in_count, int female_check_in_count) {
        for (int i = 0; i < favourite_places.size(); i++) {
            if (favourite_places.get(i).getPlace_id().equalsIgnoreCase(place_id)) {
                // A checked value of "0" sets is_checkin to "1", and any other value sets it to
                // "0"; both paths take the male and female counts as passed.
                if (checked.equalsIgnoreCase("0")) {
                    favourite_places.get(i).setIs_checkin("1");
                    favourite_places.get(i).setMale_count(male_check_in_count);
                    favourite_places.get(i).setFemale_count(female_check_in_count);
                } else {
                    favourite_places.get(i).setIs_checkin("0");
                    favourite_places.get(i).setMale_count(male_check_in_count);
                    favourite_places.get(i).setFemale_count(female_check_in_count);
                }
            } else if (!favourite_places.get(i).getPlace_id().equalsIgnoreCase(place_id)) {
                if (favourite_places.get(i).getIs_checkin().equalsIgnoreCase("0")) {
                    // The stored user is read again for each place that reaches this branch.
                    User user = (User) PrefData.getObjectPreference(context, "user", User.class);
                    favourite_places.get(i).setIs_checkin("1");
                    if (user.getGender() == 0) {
                        favourite_places.get(i).setMale_count(favourite_places.get(i).getMale_count() - 1);
                    } else {
                        favourite_places.get(i).setFemale_count(favourite_places.get(i).getFemale_count() - 1);
                    }
                }
            }
        }
        // One refresh after the loop covers every changed row.
        favoritesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the tag that every addOrCallRequest in this class was given.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    /**
     * Callback carrying a place id, a check-in flag and male and female counts, with the same
     * parameters as the PlaceDetailsFavFragment listener this class implements.
     */
    public interface onCheckedInClickListener {
        void onCheckedInFav(String place_id, String checkedIn, int mcount, int fcount);
    }
}
