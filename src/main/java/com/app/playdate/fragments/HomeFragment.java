/*
 * Shows a list of nearby places fetched page by page from a web service around a saved venue or
 * the device location. It lets the user favourite, check in, call or share a place, run metered
 * place searches, and buy search credits or subscriptions. Every web request goes out through one
 * WebserviceWrapper, and every reply comes back to onResponse, which branches on the request name.
 * Two lists hold places: the paged list the adapter shows, and a filtered copy the adapter hands
 * back; while that copy is non-empty, position-based handlers read it. A purchase runs from a
 * dialog through doSubscribe and onPurchasesUpdated to server calls that record it.
 */
package com.app.playdate.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.FilterActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.SelectVenueActivity;
import com.app.playdate.adapters.AutoCompletePlaceDataAdapter;
import com.app.playdate.adapters.FavoritesAdapter;
import com.app.playdate.adapters.PlacesAdapter;
import com.app.playdate.customGooglePlacePicker.LocationConnector;
import com.app.playdate.dialogs.MessagingSubscriptionDialog;
import com.app.playdate.dialogs.PurchaseFilterDialog;
import com.app.playdate.dialogs.PurchaseMessagingDialog;
import com.app.playdate.dialogs.PurchaseSearchDialog;
import com.app.playdate.dialogs.SearchPurchaseDialog;
import com.app.playdate.utility.GPSTracker;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.HelperMethod;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.RequestObject.NearestPlacesRequest;
import com.app.playdate.ws.ResponseObject.Places;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.PlaceBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment implements many listener interfaces, so adapters, dialogs, the place connector and
 * the billing client all call back into this one object and share its lists, paging flags and
 * purchase fields.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, WebserviceResponse, PlacesAdapter.onFavClickListener, PlacesAdapter.onCheckedInClickListener, PlacesAdapter.onNewFilterClickListener, PlaceDetailsFragment.onCheckedInClickListener, PurchaseFilterDialog.onCloseClickListener, FavoritesAdapter.onCheckedInFromFavClickListener, FavoritesAdapter.onFavClickListener, PlacesAdapter.onCallClickListener, LocationConnector.LocationConnectorResponse, PurchaseSearchDialog.onCloseClickListener, PurchaseSearchDialog.onPurchaseClickListener, PurchasesUpdatedListener {
    private static final String TAG = "HomeFragment";
    PlacesAdapter placesAdapter;
    /**
     * Sent as the load-more flag: "0" for a fresh first page and "1" for a follow-up page.
     * onResponse reads it again to decide whether an empty or failed reply should replace the list
     * with the no-data text.
     */
    String limit = "0";
    /**
     * Token the server returns for the next page. While it is null or empty the scroll listener
     * never asks for more, and every restart of the list resets it to null.
     */
    private String nextpPageToken = null;
    /**
     * Last search-box text handed to the autocomplete lookup; isAllowedSearch skips a lookup when
     * the box still holds exactly this text.
     */
    String lastword;
    private ArrayList<Places> placesArrayList = new ArrayList<>();
    /**
     * Copy of the adapter's filtered rows, replaced by onNewFilterClick. While it has entries, the
     * favourite and check-in handlers index into it instead of placesArrayList.
     */
    private ArrayList<Places> placesArrayListFilter = new ArrayList<>();
    ImageView img_favorite, img_find_members, img_filter, img_subscription, img_search;
    private Context context;
    /**
     * Set once a page comes back short or with a non-"1" status; from then on the scroll listener
     * stops asking for pages until the list is restarted.
     */
    private boolean isLastPage = false;
    /**
     * Page length that paging is measured against: a reply with fewer places marks the last page,
     * and scrolling does not load more until at least this many rows exist.
     */
    private int PAGE_SIZE = 20;
    /**
     * True from the moment a page request is sent until its reply or error is handled, so fast
     * scrolling cannot fire overlapping page requests.
     */
    private boolean isLoading;

    private LocationRequest mLocationRequest;
    private PendingResult<LocationSettingsResult> result;
    /**
     * Request code for the system location-settings dialog; onActivityResult matches it to rerun
     * the location check.
     */
    private final int GPS_SETTINGS = 100;
    /**
     * Request code used when asking for ACCESS_FINE_LOCATION; onRequestPermissionsResult matches
     * on it.
     */
    private final int PERMISSION_ACCESS_COARSE_LOCATION = 10;
    RecyclerView recycler_places, recyclerAutoCompletePlace;
    AutoCompleteTextView textAutoCompleteTV;
    WebserviceWrapper webserviceWrapper;
    AutoCompletePlaceDataAdapter autoCompletePlaceDataAdapter;
    TextView text_no_data;
    int my_flag;
    private String countryCode;
    /**
     * Centre handed to the autocomplete lookup: the saved venue coordinates when both are stored,
     * otherwise the last stored device coordinates.
     */
    private Location targetLocation;
    /**
     * Holds the changeFlag extra from the last 1001 activity result; only a true value restarts
     * the list.
     */
    boolean isFilterChange = false;
    private AlertDialog customProgressDialog;
    /**
     * Trimmed search-box text captured when the search icon is tapped, and sent as search_text in
     * the userSearches request.
     */
    String searchedText;
    /**
     * Last GPS fix read by permissionGranted. The fields keep their earlier values when no new fix
     * can be read.
     */
    private double current_latitude, current_longitude;
    TextView textSearch;
    private BillingClient mBillingClient;
    /**
     * Details of the item picked in a purchase dialog. They are kept until the billing callback
     * fires, then sent with addTransaction.
     */
    private String purchaseDuration, price;
    /**
     * Number of search credits in the picked package, set only by the search purchase dialog
     * callback. Above zero, it adds an addSearchCredits call and marks the transaction type "3";
     * otherwise the type is "1".
     */
    private int totalSearchCount;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Inflates the layout and keeps the host activity as context. Every later step reads context,
     * so it must be set here, before onViewCreated runs.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getActivity();
        // Reads the is_flag value from the private login_flag preferences file, with 0 as the
        // default when it is absent.
        SharedPreferences login_flag = context.getSharedPreferences("login_flag", Context.MODE_PRIVATE);
        my_flag = login_flag.getInt("is_flag", 0);
        return view;
    }

    /**
     * Order matters here. setUpControls creates the adapter and the web wrapper, initGlobal
     * attaches the paging listener, and only then can manageNearByPlaces clear the list and fire
     * the first request.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The progress dialog is built before any request, because callApiGetNearestPlaces shows
        // it and every reply cancels it.
        customProgressDialog = new CustomProgressDialog.Builder().setContext(getActivity()).build();
        setUpControls(view);
        initGlobal();
        manageNearByPlaces();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HostActivity) getActivity()).showTabs();
        Utility.hideKeyboard(getActivity());

    }

    /**
     * Refreshes the device location, then either restarts paging from page one or opens the venue
     * picker under code 1001 when no venue types are saved. It also fixes targetLocation for later
     * autocomplete lookups.
     */
    private void manageNearByPlaces() {
        // When permission is already held, this runs permissionGranted at once, so fresh latitude
        // and longitude prefs are stored before the request below reads them.
        isLocationPermissoinGranted();
        // Country of the device locale, handed to LocationConnector with each lookup.
        countryCode = context.getResources().getConfiguration().locale.getCountry();
        if (PrefData.getStringPrefs(context, "venue_list") != null) {
            // Paging is reset in full: rows cleared, token dropped, last-page flag lowered, and
            // limit back to "0", so the request that follows is treated as a first page.
            placesArrayList.clear();
            placesAdapter.notifyDataSetChanged();
            nextpPageToken = null;
            isLastPage = false;
            limit = "0";
            callApiGetNearestPlaces(limit);
        } else {
            startActivityForResult(new Intent(context, SelectVenueActivity.class), 1001);
        }
        // With no venue coordinates saved, the device coordinates stored as "latitude" and
        // "longitude" must exist, because Double.valueOf cannot parse a null string.
        if (PrefData.getStringPrefs(context, "venue_latitude") != null && PrefData.getStringPrefs(context, "venue_longitude") != null) {
            targetLocation = new Location("");
            targetLocation.setLatitude(Double.valueOf(PrefData.getStringPrefs(context, "venue_latitude")));
            targetLocation.setLongitude(Double.valueOf(PrefData.getStringPrefs(context, "venue_longitude")));
        } else {
            targetLocation = new Location("");
            targetLocation.setLatitude(Double.valueOf(PrefData.getStringPrefs(context, "latitude")));
            targetLocation.setLongitude(Double.valueOf(PrefData.getStringPrefs(context, "longitude")));
        }

    }

    private void initGlobal() {
        setLoadMoreRecyclerView();
    }

    /**
     * Adds a scroll listener that loads the next page once the last loaded row is on screen. It
     * loads only when no request is running, paging has not ended, and the server has given a page
     * token.
     */
    private void setLoadMoreRecyclerView() {
        recycler_places.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recycler_places.getLayoutManager().getChildCount();
                int totalItemCount = recycler_places.getLayoutManager().getItemCount();
                // The cast relies on setRecyclerView having installed a LinearLayoutManager.
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler_places.getLayoutManager()).findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    // For example, with 20 rows loaded, 6 on screen and the first visible at index
                    // 14, 6 + 14 = 20 reaches the total. With a non-empty token, page two is then
                    // requested. With only 12 rows loaded, the 20-row minimum blocks the request.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE && nextpPageToken != null && !nextpPageToken.equalsIgnoreCase("")) {
                        // The limit field is set, not just passed, because onResponse later checks
                        // it to tell a follow-up page from a first page.
                        limit = "1";
                        if (PrefData.getStringPrefs(context, "venue_list") != null) {
                            callApiGetNearestPlaces(limit);
                        } else {
                            Toast.makeText(context, "Please select at least one venue type", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });
    }

    /**
     * Binds views and click handlers, then builds the web wrapper and the billing client, with
     * this fragment as the listener for both. It finishes by wiring the search icon and the list.
     */
    private void setUpControls(View view) {
        img_favorite = view.findViewById(R.id.img_favorite);
        recycler_places = view.findViewById(R.id.recycler_places);
        recyclerAutoCompletePlace = view.findViewById(R.id.recyclerAutoCompletePlace);
        img_find_members = view.findViewById(R.id.img_find_members);
        img_filter = view.findViewById(R.id.img_filter);
        textAutoCompleteTV = view.findViewById(R.id.textAutoCompleteTV);
        textSearch = view.findViewById(R.id.textSearch);
        text_no_data = view.findViewById(R.id.text_no_data);
        img_subscription = view.findViewById(R.id.img_subscription);
        img_search = view.findViewById(R.id.img_search);

        img_favorite.setOnClickListener(this);
        img_find_members.setOnClickListener(this);
        img_filter.setOnClickListener(this);
        img_subscription.setOnClickListener(this);
        textSearch.setOnClickListener(this);
        textAutoCompleteTV.setOnClickListener(this);
        img_search.setOnClickListener(this);
        webserviceWrapper = new WebserviceWrapper(context, this);

        // The billing client is only built here; it connects when doSubscribe calls
        // startConnection.
        mBillingClient = BillingClient.newBuilder(getActivity())
                .setListener(this).build();

        managedSearchIcon();
        setRecyclerView();
    }

    /**
     * Shows the search icon instead of the filter icon whenever the box holds text, and the filter
     * icon when it is empty. All three callbacks run the same check against the box's current
     * text.
     */
    private void managedSearchIcon() {
        textAutoCompleteTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (textAutoCompleteTV.getText().length() == 0) {
                    img_search.setVisibility(View.GONE);
                    img_filter.setVisibility(View.VISIBLE);
                } else {
                    img_filter.setVisibility(View.GONE);
                    img_search.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (textAutoCompleteTV.getText().length() == 0) {
                    img_search.setVisibility(View.GONE);
                    img_filter.setVisibility(View.VISIBLE);
                } else {
                    img_filter.setVisibility(View.GONE);
                    img_search.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textAutoCompleteTV.getText().length() == 0) {
                    img_search.setVisibility(View.GONE);
                    img_filter.setVisibility(View.VISIBLE);
                } else {
                    img_filter.setVisibility(View.GONE);
                    img_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reports bought search credits to the server; the reply is handled under addSearchCredits.
     * The method value 1 matches Volley's Request.Method.POST, and the call is issued with the
     * PARALLEL call type.
     */
    private void callApiAddSearchCounts(int counts) {

        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            commonRequest.setCounts(counts);
            webserviceWrapper.addOrCallRequest("addSearchCredits", 1, commonRequest, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * Asks the server to update the user's credit score after a search was allowed. In onResponse,
     * the counters value in the reply decides whether both search flags are set or cleared.
     */
    private void UpdateSearchCount() {
        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            webserviceWrapper.addOrCallRequest("updateCreditScore", 1, commonRequest, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * Sends a favourite removal for the row at position, taken from the filtered list when it has
     * entries. This is one of two requests here that show the progress dialog; onResponse cancels
     * it.
     */
    private void callApiRemoveFromFav(int position) {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest favAndCheckedInRequest = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            if (placesArrayListFilter != null && placesArrayListFilter.size() > 0) {
                favAndCheckedInRequest.setPlace_id(placesArrayListFilter.get(position).getGoogle_place_id());
            } else {
                favAndCheckedInRequest.setPlace_id(placesArrayList.get(position).getGoogle_place_id());
            }
            favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("removeFromFavouritePlaces", Request.Method.POST, favAndCheckedInRequest, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * Sends the whole place record for a new favourite, taken from whichever list is active.
     * Numbers become strings by joining them with an empty string, and place_type is always sent
     * as empty.
     */
    private void callApiAddToFav(int position) {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest favAndCheckedInRequest = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            if (placesArrayListFilter != null && placesArrayListFilter.size() > 0) {
                favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
                favAndCheckedInRequest.setPlace_id(placesArrayListFilter.get(position).getGoogle_place_id());
                favAndCheckedInRequest.setPlace_name(placesArrayListFilter.get(position).getTitle());
                favAndCheckedInRequest.setPlace_type("");
                favAndCheckedInRequest.setPlace_rating(String.valueOf("" + placesArrayListFilter.get(position).getRating()));
                favAndCheckedInRequest.setPlace_location(InputValidator.validateString(placesArrayListFilter.get(position).getLocation()));
                favAndCheckedInRequest.setPlace_latitude(String.valueOf("" + placesArrayListFilter.get(position).getLatitude()));
                favAndCheckedInRequest.setPlace_longitude(String.valueOf("" + placesArrayListFilter.get(position).getLongitude()));
                favAndCheckedInRequest.setPlace_number(InputValidator.validateString(placesArrayListFilter.get(position).getPhone()));
                favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            } else {
                favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
                favAndCheckedInRequest.setPlace_id(placesArrayList.get(position).getGoogle_place_id());
                favAndCheckedInRequest.setPlace_name(placesArrayList.get(position).getTitle());
                favAndCheckedInRequest.setPlace_type("");
                favAndCheckedInRequest.setPlace_rating(String.valueOf("" + placesArrayList.get(position).getRating()));
                favAndCheckedInRequest.setPlace_location(InputValidator.validateString(placesArrayList.get(position).getLocation()));
                favAndCheckedInRequest.setPlace_latitude(String.valueOf("" + placesArrayList.get(position).getLatitude()));
                favAndCheckedInRequest.setPlace_longitude(String.valueOf("" + placesArrayList.get(position).getLongitude()));
                favAndCheckedInRequest.setPlace_number(InputValidator.validateString(placesArrayList.get(position).getPhone()));
                favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            }
            webserviceWrapper.addOrCallRequest("addToFavouritePlaces", Request.Method.POST, favAndCheckedInRequest, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * Sends one page request and raises isLoading first. The parameter shadows the field of the
     * same name, but every caller passes that field, so both hold the same value.
     */
    private void callApiGetNearestPlaces(String limit) {
        if (Utility.isConnected(context)) {
            isLoading = true;
            NearestPlacesRequest nearestPlacesRequest = new NearestPlacesRequest(PrefData.getStringPrefs(context, "accessKey"));
            nearestPlacesRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            // Venue types are attached only when saved; the callers shown already require them
            // before calling.
            if (PrefData.getStringPrefs(context, "venue_list") != null) {
                nearestPlacesRequest.setVenue_types(PrefData.getStringPrefs(context, "venue_list"));
            }
            // The search centre is the saved venue when both its coordinates exist, otherwise the
            // device position. The current_ pair below always carries the device position, so the
            // server receives both.
            if (PrefData.getStringPrefs(context, "venue_latitude") != null && PrefData.getStringPrefs(context, "venue_longitude") != null) {
                nearestPlacesRequest.setLongitude(PrefData.getStringPrefs(context, "venue_longitude"));
                nearestPlacesRequest.setLatitude(PrefData.getStringPrefs(context, "venue_latitude"));
            } else {
                nearestPlacesRequest.setLatitude(PrefData.getStringPrefs(context, "latitude"));
                nearestPlacesRequest.setLongitude(PrefData.getStringPrefs(context, "longitude"));
            }
            nearestPlacesRequest.setCurrent_latitude(PrefData.getStringPrefs(context, "latitude"));
            nearestPlacesRequest.setCurrent_longitude(PrefData.getStringPrefs(context, "longitude"));

            // An empty place name is sent when no venue location text is saved.
            if (PrefData.getStringPrefs(context, "venue_location") != null) {
                nearestPlacesRequest.setPlace_name(PrefData.getStringPrefs(context, "venue_location"));
            } else
                nearestPlacesRequest.setPlace_name("");

            nearestPlacesRequest.setIs_testdata(Global.IS_TESTDATA);
            nearestPlacesRequest.setIs_load_more(limit);
            // Null on a first page, because every restart clears the token before calling.
            nearestPlacesRequest.setNext_page_token(nextpPageToken);
            nearestPlacesRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("getNearestPlaces", Request.Method.POST, nearestPlacesRequest, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the header icons and the search box. Taps on the search box itself match
        // no case and do nothing.
        switch (v.getId()) {
            // The favourites screen is added over frame_container and pushed on the back stack, so
            // Back returns to this list.
            case R.id.img_favorite:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, FavoriteFragment.newInstance()).addToBackStack(TAG).commit();
                break;
            case R.id.img_find_members:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, FindMemberFragment.newInstance(), TAG).addToBackStack(HomeFragment.class.getSimpleName()).commit();
                break;
            case R.id.img_filter:
                // The filter screen shares request code 1001 with the venue picker, so one branch
                // of onActivityResult handles both.
                startActivityForResult(new Intent(context, FilterActivity.class), 1001);
                break;
            case R.id.img_search:
                if (Utility.isConnected(context)) {
                    HelperMethod.hideKeyboard(getActivity());
                    // The text is captured before the credit check, because the later userSearches
                    // request is sent after a round trip.
                    searchedText = textAutoCompleteTV.getText().toString().trim();
                    getSearchCount();
                } else {
                    Utility.alertOffline(context);
                }
                break;
            case R.id.img_subscription:
                // Stores the picked duration and price for the billing callback. totalSearchCount
                // is left as it is on this path.
                PurchaseMessagingDialog purchaseMessagingDialog = new PurchaseMessagingDialog(context, new PurchaseMessagingDialog.onPurchaseClickListener() {
                    @Override
                    public void onPurchaseClick(String duration, String skuId, String price) {
                        purchaseDuration = duration;
                        HomeFragment.this.price = price;
                        doSubscribe(skuId);
                    }
                });
                purchaseMessagingDialog.show();
                break;
        }
    }

    /**
     * First step of a search. After the checkSearchCredit reply, onResponse either logs the search
     * through userSearches or runs the lookup at once and then updates credits.
     */
    private void getSearchCount() {
        if (Utility.isConnected(context)) {
            CommonRequest dailySearchRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            dailySearchRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            webserviceWrapper.addOrCallRequest("checkSearchCredit", 1, dailySearchRequest, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * The adapter wraps placesArrayList itself, so clearing or appending to that list and calling
     * notifyDataSetChanged is how the screen updates.
     */
    private void setRecyclerView() {
        placesAdapter = new PlacesAdapter(context, placesArrayList);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_places.setLayoutManager(llm);
        recycler_places.setAdapter(placesAdapter);
    }

    @Override
    public void onResponse(String requestName, Object response) {
        // The progress dialog is cancelled for every reply, whatever its request name.
        customProgressDialog.cancel();
        switch (requestName) {
            case "getNearestPlaces":
                if (response != null) {
                    isLoading = false;
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        text_no_data.setVisibility(View.GONE);
                        recycler_places.setVisibility(View.VISIBLE);
                        // The new token is stored before the rows are appended, so the next scroll
                        // uses it.
                        nextpPageToken = responseHandler.getNext_page_token();

                        if (responseHandler.getPlacesArrayList() != null && responseHandler.getPlacesArrayList().size() > 0) {
                            Log.d("nipl", "onBindViewHolder: " + responseHandler.getPlacesArrayList());
                            Log.e("size of list-> ", responseHandler.getPlacesArrayList().size() + "");
                            placesArrayList.addAll(responseHandler.getPlacesArrayList());
                            placesAdapter.notifyDataSetChanged();
                            // For example, a reply of 12 places after 20 earlier ones appends them
                            // and sets isLastPage, so scrolling stops requesting. A full reply of
                            // 20 leaves paging open.
                            if (responseHandler.getPlacesArrayList().size() < PAGE_SIZE) {
                                isLastPage = true;
                            }
                        } else {
                            // An empty follow-up page keeps the rows already shown. Only an empty
                            // first page swaps in the no-data text.
                            if (limit.equalsIgnoreCase("0")) {
                                recycler_places.setVisibility(View.GONE);
                                text_no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A non-"1" status ends paging. On a first page, it also replaces the list
                        // with the no-data text.
                        isLastPage = true;
                        if (limit.equalsIgnoreCase("0")) {
                            recycler_places.setVisibility(View.GONE);
                            text_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case "checkSearchCredit":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        try {
                            int counters = responseHandler.getCounters();
                            // Counters 0, -1 and -2 route the search through userSearches, whose
                            // success runs the lookup without a credit update. Any other value
                            // runs the lookup at once and then calls updateCreditScore.
                            switch (counters) {
                                case 0:
                                case -1:
                                case -2:
                                    checkDailyCountAPI(searchedText);
                                    break;
                                default:
                                    isAllowedSearch(1);
                                    break;
                            }
                        } catch (Exception e) {
                            // A failure while reading counters is only printed, so the search
                            // silently does nothing.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case "addToFavouritePlaces":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // The favourite flag was already changed locally in onFavClick; a success
                        // only redraws the rows, and a failure shows the server message without
                        // rolling the flag back.
                        placesAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case "userSearches":

                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // A success allows the search with argument 2, so no credit-score update
                        // follows. A failure clears the flags and offers a purchase.
                        isAllowedSearch(2);
                    } else {
                        isNotAllowedSearch();
                    }
                }
                break;
            case "addSearchCredits":
                if (response != null) {

                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // Bought credits set both search flags before the confirmation toast.
                        PrefData.setBooleanPrefs(context, "is_search_free", true);
                        PrefData.setBooleanPrefs(context, "is_search_ADD_free", true);
                        Toast.makeText(getActivity(), "Congratulations !! Your additional search is activated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case "updateCreditScore":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        int counters = responseHandler.getCounters();
                        // Counters from 0 down to -10 clear both search flags. Any other value,
                        // such as 3 or -11, sets them.
                        if (ArrayUtils.contains(new int[]{0, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10}, counters)) {
                            Log.d("dv", "false: ");
                            PrefData.setBooleanPrefs(context, "is_search_free", false);
                            PrefData.setBooleanPrefs(context, "is_search_ADD_free", false);
                        } else {
                            Log.d("dv", "Update: ");
                            PrefData.setBooleanPrefs(context, "is_search_free", true);
                            PrefData.setBooleanPrefs(context, "is_search_ADD_free", true);
                        }

                    }
                }
                break;
            case "removeFromFavouritePlaces":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        placesAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case "checkedInUser":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        placesAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case "addTransaction":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // A recorded transaction sets both search flags; a failure only shows the
                        // server message.
                        PrefData.setBooleanPrefs(context, "is_search_free", true);
                        PrefData.setBooleanPrefs(context, "is_search_ADD_free", true);
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "unCheckedInUser":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        placesAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }



    /**
     * Clears both search flags and opens the dialog that offers to buy searches.
     */
    private void isNotAllowedSearch() {
        PrefData.setBooleanPrefs(context, "is_search_free", false);
        PrefData.setBooleanPrefs(context, "is_search_ADD_free", false);
        new SearchPurchaseDialog(context).show();
    }

    /**
     * Runs the autocomplete lookup for the box text. It sets both search flags to true first, so
     * the check below passes. Argument 1 also sends updateCreditScore afterwards; argument 2 does
     * not.
     */
    private void isAllowedSearch(int isConditionCheck) {
        PrefData.setBooleanPrefs(context, "is_search_free", true);
        PrefData.setBooleanPrefs(context, "is_search_ADD_free", true);
        if (PrefData.getBooleanPrefs(context, "is_search_free")) {
            try {
                // This reads the untrimmed box text, unlike searchedText, so leading or trailing
                // spaces affect the same-word check and the length check.
                String send_word = textAutoCompleteTV.getText().toString();
                if (send_word.equals(lastword)) {
                    //throttle same word calls
                } else {
                    // lastword is updated before the length test, so a short word is remembered
                    // even though no lookup is run for it.
                    lastword = send_word;
                    // More than three characters are needed. For example, "park" (4) starts a
                    // lookup, while "pub" (3) does not.
                    if (send_word.length() > 3) {
                        new LocationConnector(getActivity(), textAutoCompleteTV, countryCode, targetLocation).execute(send_word);
                        if (isConditionCheck == 1) {
                            UpdateSearchCount();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the search text with search type 1 under userSearches. Its reply decides in onResponse
     * whether the lookup may run.
     */
    private void checkDailyCountAPI(String searchedText) {
        if (Utility.isConnected(context)) {
            CommonRequest dailySearchRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            dailySearchRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            dailySearchRequest.setSearch_text(searchedText);
            dailySearchRequest.setSearch_type(1);
            webserviceWrapper.addOrCallRequest("userSearches", 1, dailySearchRequest, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }

    }

    /**
     * Any failed request cancels the dialog and shows the error text. A failed page request also
     * lowers isLoading so scrolling can retry.
     */
    @Override
    public void onErrorResponse(String requestName, Exception ex, String errorMsg) {
        customProgressDialog.cancel();
        if (requestName.equals("getNearestPlaces")) {
            isLoading = false;
        }
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Updates the tapped row's favourite flag and count locally, then sends the matching request.
     * When is_fav_place is "0", the flag is set to "1" and a removal is sent; otherwise the flag
     * becomes "0" and an add is sent. favCount must parse as an integer, or Integer.valueOf
     * throws.
     */
    @Override
    public void onFavClick(int position, String is_fav_place, String favCount) {
        if (is_fav_place.equalsIgnoreCase("0")) {
            if (placesArrayListFilter != null && placesArrayListFilter.size() > 0) {
                placesArrayListFilter.get(position).setIs_fav_place("1");
                placesArrayListFilter.get(position).setFav_place_count(Integer.valueOf(favCount));
                callApiRemoveFromFav(position);
            } else {
                placesArrayList.get(position).setIs_fav_place("1");
                placesArrayList.get(position).setFav_place_count(Integer.valueOf(favCount));
                callApiRemoveFromFav(position);
            }
        } else {
            if (placesArrayListFilter != null && placesArrayListFilter.size() > 0) {
                placesArrayListFilter.get(position).setIs_fav_place("0");
                placesArrayListFilter.get(position).setFav_place_count(Integer.valueOf(favCount));
                callApiAddToFav(position);
            } else {
                placesArrayList.get(position).setIs_fav_place("0");
                placesArrayList.get(position).setFav_place_count(Integer.valueOf(favCount));
                callApiAddToFav(position);
            }
        }
    }


    /**
     * Three paths lead from here. Below Android 6.0 the fix is read at once. With GPS on, the
     * permission is checked and requested if missing. With GPS off, the system is asked to turn
     * location on.
     */
    public void isLocationPermissoinGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkIsProviderEnable(context)) {
                //GPS is enabled
                int permissionCheck = getActivity().checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted();

                } else {
                    // permission is not granted--> request permission
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
                }

            } else {
                askForLocation();
            }
        } else {
            //no need permission for OS below 6.0
            permissionGranted();
        }
    }

    /**
     * Only the GPS provider counts here, so a device that has network location alone is treated as
     * having location off.
     */
    public static Boolean checkIsProviderEnable(Context context) {
        boolean isGpsProvider = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isGpsProvider = true;
        }
        return isGpsProvider;
    }

    /**
     * Reads a fix from GPSTracker and stores it as the "latitude" and "longitude" prefs, which
     * page requests and targetLocation read. A fix where either coordinate is exactly 0 is not
     * stored, so the prefs keep their earlier values.
     */
    public void permissionGranted() {
        GPSTracker gpsTracker = new GPSTracker(context);
        if (gpsTracker.canGetLocation()) {
            current_latitude = gpsTracker.getLatitude();
            current_longitude = gpsTracker.getLongitude();
        }
        if (current_latitude != 0 && current_longitude != 0) {

            Log.e("lat" + current_latitude, " long" + current_longitude);
            PrefData.setStringPrefs(context, "latitude", String.valueOf(current_latitude));
            PrefData.setStringPrefs(context, "longitude", String.valueOf(current_longitude));
        } else Log.e("lat" + current_latitude, " long" + current_longitude);

    }

    /**
     * Asks Play services whether high-accuracy location settings are met, using HostActivity's
     * googleApiClient. When a change is possible, the system dialog is shown and its answer
     * returns to onActivityResult under GPS_SETTINGS.
     */
    private void askForLocation() {

        try {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            // setAlwaysShow makes the dialog offer a direct way to enable location, not only a
            // link to settings.
            builder.setAlwaysShow(true);
            result = LocationServices.SettingsApi.checkLocationSettings(((HostActivity) getActivity()).googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        // When settings cannot be changed, the case is only logged, so no fix is
                        // read.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.e("SUCCESS", "In SETTINGS_CHANGE_UNAVAILABLE");
                            break;
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.e("SUCCESS", "In SUCCESS");
                            permissionGranted();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.e("SUCCESS", "In RESOLUTION_REQUIRED");
                            try {
                                status.startResolutionForResult(getActivity(), GPS_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building or sending the settings check is reported with this
            // toast.
            Toast.makeText(context, "Please start your location service from setting.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Handles the location-settings dialog and the 1001 results from the filter and venue screens.
     * When the user agrees to the settings dialog, the location check reruns and now goes on to
     * the permission step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GPS_SETTINGS && resultCode == Activity.RESULT_OK) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.e("GPS_SETTINGS", "In Location enabled by user");
                    isLocationPermissoinGranted();
                    break;
                case Activity.RESULT_CANCELED:
                    Log.e("GPS_SETTINGS", "Location not enabled");
                    break;
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 1001 reads data directly, so a RESULT_OK from the filter or venue screen is
                // expected to carry an intent. A false or missing changeFlag leaves the list as it
                // is.
                boolean changeFlag = data.getBooleanExtra("changeFlag", false);
                Log.e("yes ", changeFlag + "");
                isFilterChange = changeFlag;

                if (isFilterChange) {
                    // The list restarts exactly as in manageNearByPlaces. If no venue types were
                    // saved, the venue picker opens again under the same code.
                    if (PrefData.getStringPrefs(context, "venue_list") != null) {
                        placesArrayList.clear();
                        placesAdapter.notifyDataSetChanged();
                        nextpPageToken = null;
                        limit = "0";
                        isLastPage = false;
                        callApiGetNearestPlaces(limit);
                        setLoadMoreRecyclerView();
                    } else {
                        startActivityForResult(new Intent(context, SelectVenueActivity.class), 1001);
                    }
                }
            }
        }

    }

    /**
     * When permission is granted, the fix is read. When it is denied but Android still allows
     * asking, the prompt is shown again at once. When further prompts are blocked, only a toast
     * points to Settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_ACCESS_COARSE_LOCATION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permissionGranted();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // "NEVER ASK AGAIN" option selected by user
                        Toast.makeText(context, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
            }
        }
    }


    /**
     * Replaces the copy with a new list holding the same Places objects, so setters called on its
     * entries also change what the adapter shows.
     */
    @Override
    public void onNewFilterClick(ArrayList<Places> placesArrayListFilter) {
        this.placesArrayListFilter = new ArrayList<Places>();
        this.placesArrayListFilter.addAll(placesArrayListFilter);
    }

    /**
     * Applies a check-in change reported for a place id, then redraws. On the filtered path, only
     * the first matching place is updated. On the full list, every match takes the reported counts
     * and flag, and other rows are adjusted as traced below.
     */
    @Override
    public void onCheckedIn(String google_place_id, String is_checkin, int male_count, int femal_count) {
        if (placesArrayListFilter != null && placesArrayListFilter.size() > 0) {
            for (int i = 0; i < placesArrayListFilter.size(); i++) {
                if (placesArrayListFilter.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                    if (is_checkin.equalsIgnoreCase("0")) {
                        placesArrayListFilter.get(i).setIs_checkin("1");
                        placesArrayListFilter.get(i).setMale_count(male_count);
                        placesArrayListFilter.get(i).setFemale_count(femal_count);

                    } else {
                        placesArrayListFilter.get(i).setIs_checkin("0");
                        placesArrayListFilter.get(i).setMale_count(male_count);
                        placesArrayListFilter.get(i).setFemale_count(femal_count);
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < placesArrayList.size(); i++) {
                if (placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                    if (is_checkin.equalsIgnoreCase("0")) {
                        placesArrayList.get(i).setIs_checkin("1");
                        placesArrayList.get(i).setMale_count(male_count);
                        placesArrayList.get(i).setFemale_count(femal_count);
                    } else {
                        placesArrayList.get(i).setIs_checkin("0");
                        placesArrayList.get(i).setMale_count(male_count);
                        placesArrayList.get(i).setFemale_count(femal_count);
                    }
                } else {
                    // Each other row whose flag is "0" is set to "1", and one is taken off the
                    // count for the stored user's gender. For example, with row A at "0" and 5
                    // males and a user of gender 0, A becomes "1" with 4 males. A stored user is
                    // required here.
                    if (!placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                        if (placesArrayList.get(i).getIs_checkin().equalsIgnoreCase("0")) {
                            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
                            placesArrayList.get(i).setIs_checkin("1");
                            if (user.getGender() == 0) {
                                placesArrayList.get(i).setMale_count(placesArrayList.get(i).getMale_count() - 1);
                            } else {
                                placesArrayList.get(i).setFemale_count(placesArrayList.get(i).getFemale_count() - 1);
                            }
                        }
                    }
                }

            }
        }
        placesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedIn(Places places, String google_place_id, int male_count, String is_checkin, int femal_count) {


    }

    /**
     * Does the same update as onCheckedIn, but is triggered from the favourites list, which finds
     * the place by id because its positions do not match this list.
     */
    @Override
    public void onCheckedInFromFav(String google_place_id, String is_checkin, int male_count, int femal_count) {

        if (placesArrayListFilter != null && placesArrayListFilter.size() > 0) {
            for (int i = 0; i < placesArrayListFilter.size(); i++) {
                if (placesArrayListFilter.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                    if (is_checkin.equalsIgnoreCase("0")) {
                        placesArrayListFilter.get(i).setIs_checkin("1");
                        placesArrayListFilter.get(i).setMale_count(male_count);
                        placesArrayListFilter.get(i).setFemale_count(femal_count);

                    } else {
                        placesArrayListFilter.get(i).setIs_checkin("0");
                        placesArrayListFilter.get(i).setMale_count(male_count);
                        placesArrayListFilter.get(i).setFemale_count(femal_count);
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < placesArrayList.size(); i++) {
                if (placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                    if (is_checkin.equalsIgnoreCase("0")) {
                        placesArrayList.get(i).setIs_checkin("1");
                        placesArrayList.get(i).setMale_count(male_count);
                        placesArrayList.get(i).setFemale_count(femal_count);
                    } else {
                        placesArrayList.get(i).setIs_checkin("0");
                        placesArrayList.get(i).setMale_count(male_count);
                        placesArrayList.get(i).setFemale_count(femal_count);
                    }
                } else {
                    if (!placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                        if (placesArrayList.get(i).getIs_checkin().equalsIgnoreCase("0")) {
                            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
                            placesArrayList.get(i).setIs_checkin("1");
                            if (user.getGender() == 0) {
                                placesArrayList.get(i).setMale_count(placesArrayList.get(i).getMale_count() - 1);
                            } else {
                                placesArrayList.get(i).setFemale_count(placesArrayList.get(i).getFemale_count() - 1);
                            }
                        }
                    }
                }

            }
        }
        placesAdapter.notifyDataSetChanged();


    }

    /**
     * Mirrors a favourite change made in the favourites list by finding the place by id. The
     * filtered path stops at the first match; the full-list loop keeps going and updates every row
     * with that id.
     */
    @Override
    public void onFavClickFav(int position, String is_fav_place, String favCount, String google_place_id) {
        if (placesArrayListFilter != null && placesArrayListFilter.size() > 0) {
            for (int i = 0; i < placesArrayListFilter.size(); i++) {
                if (placesArrayListFilter.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                    placesArrayListFilter.get(i).setFav_place_count(Integer.valueOf(favCount));

                    if (is_fav_place.equalsIgnoreCase("0")) {
                        placesArrayListFilter.get(i).setIs_fav_place("1");
                    } else {
                        placesArrayListFilter.get(i).setIs_fav_place("0");
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < placesArrayList.size(); i++) {
                if (placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                    placesArrayList.get(i).setFav_place_count(Integer.valueOf(favCount));

                    if (is_fav_place.equalsIgnoreCase("0")) {
                        placesArrayList.get(i).setIs_fav_place("1");
                    } else {
                        placesArrayList.get(i).setIs_fav_place("0");
                    }
                } else {
                    if (placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(google_place_id)) {
                    }
                }

            }
        }
        placesAdapter.notifyDataSetChanged();

    }

    /**
     * Fetches the place's details by id through the Play services Places API. PlaceResultCallback
     * then opens the dialer with the phone number it returns.
     */
    @Override
    public void onCallClick(String google_places_id) {

        PlaceResultCallback resultCallback = new PlaceResultCallback();
        com.google.android.gms.location.places.Places.GeoDataApi.getPlaceById(((HostActivity) getActivity()).googleApiClient, google_places_id).setResultCallback(resultCallback);
    }

    /**
     * The position indexes placesArrayList, even when a filtered list is active. PlaceResult reads
     * the same position again when the details arrive.
     */
    @Override
    public void onShareClick(int position) {

        PlaceResult placeResult = new PlaceResult(position);
        com.google.android.gms.location.places.Places.GeoDataApi.getPlaceById(((HostActivity) getBaseActivity()).googleApiClient,
                placesArrayList.get(position).getGoogle_place_id())
                .setResultCallback(placeResult);


    }

    @Override
    public void onCloseClick() {
        // Opens the messaging subscription dialog with the value 102, passed as it stands.
        new MessagingSubscriptionDialog(context, 102).show();
    }

    /**
     * A non-empty suggestion list hides the places list and the no-data text and shows the
     * suggestions in a fresh adapter. An empty or null list brings the places list back.
     */
    @Override
    public void OnLocationConnectorResponse(List<HashMap<String, String>> resultList) {
        if (resultList != null && resultList.size() > 0) {
            String[] from = new String[]{"description"};
            List<String> autoCompleteList = new ArrayList<>(Arrays.asList(from));
            int[] to = new int[]{android.R.id.text1};
            recycler_places.setVisibility(View.GONE);
            text_no_data.setVisibility(View.GONE);
            recyclerAutoCompletePlace.setVisibility(View.VISIBLE);
            autoCompletePlaceDataAdapter = new AutoCompletePlaceDataAdapter(context, resultList);
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerAutoCompletePlace.setLayoutManager(llm);
            recyclerAutoCompletePlace.setAdapter(autoCompletePlaceDataAdapter);

        } else {
            recycler_places.setVisibility(View.VISIBLE);
            text_no_data.setVisibility(View.GONE);
            recyclerAutoCompletePlace.setVisibility(View.GONE);
        }
    }

    /**
     * When suggestions are shown, it clears the box, hides the suggestions, restores the places
     * list and returns false to say the press was used. Otherwise it returns true.
     */
    public boolean isAllowBackPressed() {
        if (recyclerAutoCompletePlace.getVisibility() == View.VISIBLE) {
            textAutoCompleteTV.setText("");
            recycler_places.setVisibility(View.VISIBLE);
            text_no_data.setVisibility(View.GONE);
            recyclerAutoCompletePlace.setAdapter(null);
            recyclerAutoCompletePlace.setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }

    }


    /**
     * Builds share text from the row's title and rating plus the fetched address and phone, then
     * opens a share chooser. The row is read by the position captured when Share was tapped.
     */
    private class PlaceResult implements ResultCallback<PlaceBuffer> {

        int position;

        public PlaceResult(int position) {
            this.position = position;
        }

        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            if (places.getStatus().isSuccess() && places.getCount() > 0) {
                final com.google.android.gms.location.places.Place myPlace = places.get(0);
                // Missing values from the fetched place are joined in as the string "null",
                // because the pieces are concatenated without checks.
                String shareBody = placesArrayList.get(position).getTitle() + "\nAddress : " + myPlace.getAddress() + "\nPhone : " + myPlace.getPhoneNumber() + "\nRating :  " + placesArrayList.get(position).getRating() + "\nInstall Play Date application from below link. \nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, placesArrayList.get(position).getTitle());
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            }
            // The buffer is released on every path, including failures, because a PlaceBuffer
            // holds resources until it is released.
            places.release();
        }
    }

    /**
     * Opens the dialer for the fetched place's phone number. ACTION_DIAL only fills in the number
     * and does not place the call. A device without telephony, or a place without a number, gets a
     * toast.
     */
    private class PlaceResultCallback implements ResultCallback<PlaceBuffer> {

        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            if (places.getStatus().isSuccess() && places.getCount() > 0) {
                final com.google.android.gms.location.places.Place myPlace = places.get(0);
                Log.e("num", "" + myPlace.getPhoneNumber());
                if (myPlace.getPhoneNumber() != null) {
                    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + myPlace.getPhoneNumber()));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Can't call", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "No contact number for this place.", Toast.LENGTH_SHORT).show();
                }
            }
            places.release();
        }
    }


    /**
     * Passes the stored user's last check-in place to the adapter and redraws. A missing user or
     * adapter error is caught and only printed.
     */
    public void onPageSelected(int position) {
        try {
            User user;
            user = (User) PrefData.getObjectPreference(getActivity(), "user", User.class);
            if (placesAdapter != null) {
                placesAdapter.setLastCheckInPlace(user.getCheckedInPlace());
                placesAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback from the search purchase dialog. It stores the package details, including the
     * credit count, and starts the billing flow.
     */
    @Override
    public void onPurchaseClick(String duration, String skuId, String price, int totalCount) {
        purchaseDuration = duration;
        this.price = price;
        totalSearchCount = totalCount;
        doSubscribe(skuId);
    }


    /**
     * Handles only the first purchase in the list. It consumes it so the same in-app item can be
     * bought again, then reports credits, if any, and records the transaction. The consume result
     * is not checked.
     */
    private void storePurchasedIdAndSendOnServer(List<com.android.billingclient.api.Purchase> purchases) {
        if (purchases.size() > 0) {

            mBillingClient.consumeAsync(purchases.get(0).getPurchaseToken(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken) {

                }
            });
            if (totalSearchCount > 0) callApiAddSearchCounts(totalSearchCount);
            callApiAddTransaction(purchases.get(0), purchaseDuration, price);
        }
    }

    /**
     * Connects the billing client and, once setup succeeds, launches an in-app purchase flow for
     * the given SKU. Every branch launches the same INAPP flow; the subscription query only
     * decides which branch does it. The outcome arrives in onPurchasesUpdated.
     */
    private void doSubscribe(final String packgeName) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

                if (responseCode == BillingClient.BillingResponse.OK) {
                    boolean isSKUPurchased = false;
                    // Only purchases of the SUBS type are queried, and a match changes nothing
                    // about the flow that is launched.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (purchasesResult != null && purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() != 0) {
                        for (com.android.billingclient.api.Purchase purchase : purchasesResult.getPurchasesList()) {
                            if (purchase.getSku().equals(packgeName)) {
                                isSKUPurchased = true;
                                if (purchase.isAutoRenewing()) {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSku(packgeName)
                                            .setType(BillingClient.SkuType.INAPP)
                                            .build();
                                    mBillingClient.launchBillingFlow(getActivity(), flowParams);
                                } else {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSku(packgeName)
                                            .setType(BillingClient.SkuType.INAPP)
                                            .build();
                                    mBillingClient.launchBillingFlow(getActivity(), flowParams);
                                }
                                break;
                            }
                        }
                        if (!isSKUPurchased) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSku(packgeName)
                                    .setType(BillingClient.SkuType.INAPP)
                                    .build();
                            mBillingClient.launchBillingFlow(getActivity(), flowParams);
                        }
                    } else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSku(packgeName)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                        mBillingClient.launchBillingFlow(getActivity(), flowParams);
                    }
                } else {
                    // When setup fails, only the response code is logged and no purchase flow
                    // opens.
                    Log.i("billing response code", "code" + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("TAG", "disconnected billing service");
            }
        });
    }


    /**
     * Records a completed purchase with its token, SKU, duration and price. For example, a package
     * with 5 credits is sent as purchase type "3", and a plain subscription with no credits as
     * type "1".
     */
    private void callApiAddTransaction(com.android.billingclient.api.Purchase purchase, String purchaseDuration, String price) {
        if (Utility.isConnected(getActivity())) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(getActivity(), "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(getActivity(), "userId"));
            request.setPurchaseid(purchase.getPurchaseToken());
            request.setDuration(purchaseDuration);
            request.setPurchase_type(totalSearchCount > 0 ? "3" : "1");
            request.setSubscription_status(1);
            request.setDevice_type(1);
            request.setProduct_id(purchase.getSku());
            request.setAmount(price);
            request.setSecret_key(PrefData.getStringPrefs(getActivity(), "secretKey"));
            webserviceWrapper.addOrCallRequest("addTransaction", 1, request, ResponseHandler.class, this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(getActivity());
        }
    }

    /**
     * A successful update is stored and sent to the server. A cancel or developer error is only
     * logged. For an already-owned item, the first owned purchase is consumed and the user is
     * asked to try again.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            storePurchasedIdAndSendOnServer(purchases);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.i("response code cancel", String.valueOf(responseCode));
        } else if (responseCode == BillingClient.BillingResponse.DEVELOPER_ERROR) {
            Log.i("response code error", String.valueOf(responseCode));

        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            if (purchases != null && purchases.size() != 0) {
                mBillingClient.consumeAsync(purchases.get(0).getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } else {
            Log.i("response code error", String.valueOf(responseCode));
        }
    }


    /**
     * Cancels the pending requests tagged with this class's name, which is the tag every request
     * in this fragment is sent with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webserviceWrapper.cancelRequestQueue(this.getClass().getName());
    }
}
