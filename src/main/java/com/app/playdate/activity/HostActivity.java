/*
 * HostActivity is the main screen after login: a five-page ViewPager with a TabLayout (home,
 * messages, camera, notifications, profile) and a frame_container above it for pushed fragments.
 * Most of its many listener methods receive a callback from an adapter, dialog or fragment and
 * pass it to the first fragment of the right type in the FragmentManager's list. It also runs a
 * purchase path: onPurchaseClick stores the choice, doSubscribe opens the billing flow,
 * onPurchasesUpdated consumes the purchase and reports it through two web calls, and onResponse
 * stores the result in preferences. Startup also asks the server for notification counts and
 * search credit, and lifecycle methods rebuild the Places client and register and unregister a
 * local broadcast receiver.
 */
package com.app.playdate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.adapters.FavoritesAdapter;
import com.app.playdate.adapters.FriendListAdapter;
import com.app.playdate.adapters.HomeViewPagerAdapter;
import com.app.playdate.adapters.PlacesAdapter;
import com.app.playdate.customGooglePlacePicker.LocationConnector;
import com.app.playdate.dialogs.ImagePickerDialog;
import com.app.playdate.dialogs.PurchaseFilterDialog;
import com.app.playdate.dialogs.PurchaseSearchDialog;
import com.app.playdate.fragments.CameraDemoFrag;
import com.app.playdate.fragments.CameraFragment;
import com.app.playdate.fragments.FavoriteFragment;
import com.app.playdate.fragments.FriendListFragment;
import com.app.playdate.fragments.HomeFragment;
import com.app.playdate.fragments.MessageFragment;
import com.app.playdate.fragments.NotificationFragment;
import com.app.playdate.fragments.PlaceDetailsFavFragment;
import com.app.playdate.fragments.PlaceDetailsFragment;
import com.app.playdate.fragments.ProfileFragment;
import com.app.playdate.socket.SocketBaseActivity;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostActivity extends SocketBaseActivity implements View.OnClickListener,
        TabLayout.OnTabSelectedListener, PlacesAdapter.onFavClickListener, PlacesAdapter.onCheckedInClickListener,
        PlacesAdapter.onNewFilterClickListener, PlaceDetailsFragment.onCheckedInClickListener,
        FavoritesAdapter.onFavClickListener,
        PlaceDetailsFavFragment.onCheckedInClickListener, FriendListFragment.onUpdateProfileListener,
        FavoritesAdapter.onCheckedInFromFavClickListener, PlacesAdapter.onCallClickListener,
        WebserviceResponse, FriendListAdapter.onStatusClickLisener, PurchaseSearchDialog.onCloseClickListener,
        PurchaseSearchDialog.onPurchaseClickListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, LocationConnector.LocationConnectorResponse,
        ImagePickerDialog.OnImagePickerListener, CameraDemoFrag.onCustomCameraCaptureListener, PurchasesUpdatedListener,
        PurchaseFilterDialog.onCloseClickListener {

    private static final String TAG = HostActivity.class.getSimpleName();
    /**
     * Opened on the "login_flag" preferences file in setUpControls; setupTabLayout writes the
     * starting tab index under "is_flag".
     */
    SharedPreferences sharedPreferences;
    public TextView tvToolbarTitle;
    public GoogleApiClient googleApiClient;
    public FrameLayout frame_container;
    /**
     * Bound to the main looper, so runnables posted from isSocketConnected run on the UI thread
     * even when the socket callback arrives on another thread.
     */
    Handler uiHandlerConnect = new Handler(Looper.getMainLooper());


    /**
     * Registered in onResume and removed in onPause, so it only gets "eventChange" broadcasts
     * while the activity is in the foreground; anything sent while paused is lost. The "object"
     * extra must hold JSON text, and a JSONException is only printed, so that broadcast is
     * dropped.
     */
    private final BroadcastReceiver eventUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject jsonObject;
            String event = intent.getStringExtra("event");
            try {
                jsonObject = new JSONObject(intent.getStringExtra("object"));
                parseResponse(event, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private TabLayout tabLayout;
    private HomeViewPagerAdapter homeViewPagerAdapter;
    /**
     * The badge view of the notifications tab (index 3), kept as a field so the
     * GetNotificationCounts response can set its text and visibility later.
     */
    private TextView notificationBadge;
    private String ChatBadge;
    public ViewPager viewPager;
    public Realm realm;
    private IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * The "flag" extra from the launching intent; setupTabLayout compares it with "1" and "2" to
     * choose the first tab.
     */
    private String flag;
    /**
     * price, purchaseDuration and totalSearchCount hold the user's choice from onPurchaseClick
     * until the asynchronous onPurchasesUpdated callback arrives, where
     * storePurchasedIdAndSendOnServer sends them to the server.
     */
    private String price;
    private String purchaseDuration;
    private int totalSearchCount;
    /**
     * Built in onCreate with this activity as its PurchasesUpdatedListener, connected again on
     * each doSubscribe call, and closed in onDestroy.
     */
    private BillingClient mBillingClient;
    /**
     * Every request it sends is tagged with this class name, so onDestroy can cancel them all by
     * that tag; responses come back to onResponse or onErrorResponse.
     */
    private WebserviceWrapper webserviceWrapper;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // This Realm instance is opened on the UI thread and stays in the public field for the
        // fragments hosted here.
        realm = Realm.getDefaultInstance();
        // The billing client must exist before any purchase dialog can call onPurchaseClick, so it
        // is built before the UI is set up.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mContext = this;
        setUpControls();
        // Runs after setUpControls, which has already read the same intent extras.
        initBundleData();
    }

    /**
     * Order matters here: webserviceWrapper must exist before getCount and getSearchCount send
     * requests, and tabLayout and viewPager must be found before setupTabLayout uses them.
     */
    private void setUpControls() {

        webserviceWrapper = new WebserviceWrapper(this, this);
        sharedPreferences = getSharedPreferences("login_flag", Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getString("flag");
        }

        // The null check means the tab mode is set only when the TabLayout is first looked up.
        if (tabLayout == null) {

            tabLayout = findViewById(R.id.tabs);

            // Small screens (diagonal under 4 inches) get scrollable tabs
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // If the service is missing, dm keeps zero sizes and densities, so 0.0 / 0.0 gives
            // NaN, NaN < 4 is false, and the tabs stay in the default fixed mode.
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            double wi = (double) width / (double) dm.xdpi;
            double hi = (double) height / (double) dm.ydpi;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            // Pixels divided by dots per inch give inches, and the diagonal comes from Pythagoras.
            // For example, 480x800 at 240 dpi gives 2.0 and 3.33 inches and a 3.89 inch diagonal,
            // so tabs scroll; 720x1280 at 320 dpi gives 2.25 and 4.0 inches and 4.59, so they stay
            // fixed.
            double screenInches = Math.sqrt(x + y);
            if (screenInches < 4) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }


        }
        frame_container = findViewById(R.id.frame_container);
        viewPager = findViewById(R.id.viewpager);

        setupTabLayout();

        // With enableAutoManage the client connects and disconnects along with this activity's
        // start and stop. Only one auto-managed client per activity is allowed, which is why
        // onStop calls stopAutoManage before onRestart builds a new one.
        if (googleApiClient == null || !googleApiClient.isConnected())
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .enableAutoManage(this, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();


        // Both startup calls use the QUEUE call type, and each shows the offline alert on its own
        // if there is no network.
        getCount();

        getSearchCount();
    }

    /**
     * Asks the server for the user's search credit, using the access key and user id stored in
     * PrefData. The literal 1 is the same value as Volley's Request.Method.POST used in getCount.
     */
    private void getSearchCount() {
        if (Utility.isConnected(this)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            webserviceWrapper.addOrCallRequest("checkSearchCredit",
                    1, request, ResponseHandler.class,
                    getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    /**
     * Requests the unread notification count; the "GetNotificationCounts" branch of onResponse
     * writes it into notificationBadge.
     */
    private void getCount() {

        if (Utility.isConnected(this)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            webserviceWrapper.addOrCallRequest("GetNotificationCounts",
                    Request.Method.POST, request, ResponseHandler.class,
                    getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    private void initBundleData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int mCurrentFragmentNotificationId = bundle.getInt("fragmentNotificationId");

        }
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Public so hosted fragments can hide or show the tab bar; onResume always calls showTabs, so
     * a hidden bar comes back after a pause.
     */
    public void hideTabs() {
        tabLayout.setVisibility(View.GONE);
    }

    public void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fragment order in this list sets each page index: 0 home, 1 messages, 2 camera, 3
     * notifications, 4 profile. Other methods depend on these indexes, such as onBackPressed (0),
     * onCustomCamera (2) and redirectToProfileScreen (4).
     */
    private void setupTabLayout() {

        homeViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), this);
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(HomeFragment.newInstance());
        fragmentList.add(MessageFragment.newInstance());
        fragmentList.add(CameraFragment.newInstance());
        fragmentList.add(NotificationFragment.newInstance());
        fragmentList.add(ProfileFragment.newInstance());
        homeViewPagerAdapter.setList(fragmentList);
        viewPager.setAdapter(homeViewPagerAdapter);
        // A flag of "1" opens page 0 and "2" opens page 4, and each saves that index as "is_flag";
        // any other value, including null, leaves the pager on its default page and the preference
        // unchanged.
        if ("1".equals(flag)) {
            viewPager.setCurrentItem(0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("is_flag", 0);
            editor.apply();

        } else if ("2".equals(flag)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("is_flag", 4);
            editor.apply();
            viewPager.setCurrentItem(4);
        }
        // With five pages and a limit of 4 on each side, every page stays alive. That is why the
        // relay methods below can find HomeFragment, CameraFragment or ProfileFragment in
        // getFragments whichever tab is showing.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(homeViewPagerAdapter);
        // setupWithViewPager builds one tab per adapter page, replacing any existing tabs, so it
        // must come after setAdapter and before the custom views are set. That is also what
        // guarantees getTabAt(0) to getTabAt(4) exist.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false));
        tabLayout.getTabAt(1).setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false));
        tabLayout.getTabAt(2).setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false));
        tabLayout.getTabAt(3).setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false));
        tabLayout.getTabAt(4).setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false));


        TextView tab0SelectedText = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab);
        tab0SelectedText.setText(R.string.home);
        tab0SelectedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_home_selector, 0, 0);

        TextView tab1SelectedText = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab);
        tab1SelectedText.setText(getString(R.string.messages));
        tab1SelectedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_message_selector, 0, 0);

        TextView tab2SelectedText = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab);
        tab2SelectedText.setText(getString(R.string.camera));
        tab2SelectedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_cam_selector, 0, 0);

        TextView tab3SelectedText = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab);
        tab3SelectedText.setText(getString(R.string.notification));
        tab3SelectedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_noti_selector, 0, 0);

        TextView tab4SelectedText = tabLayout.getTabAt(4).getCustomView().findViewById(R.id.tab);
        tab4SelectedText.setText(getString(R.string.profile));
        tab4SelectedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_profile_selector, 0, 0);

        // Every badge starts hidden; only the notifications badge is kept in a field so it can be
        // shown again.
        TextView tab0Text = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.textBadge);
        TextView tab1Text = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.textBadge);
        TextView tab2Text = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.textBadge);
        notificationBadge = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.textBadge);
        TextView tab4Text = tabLayout.getTabAt(4).getCustomView().findViewById(R.id.textBadge);

        tab0Text.setVisibility(View.GONE);
        tab2Text.setVisibility(View.GONE);
        tab1Text.setVisibility(View.GONE);
        notificationBadge.setVisibility(View.GONE);
        tab4Text.setVisibility(View.GONE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Like every relay method below, this scans getSupportFragmentManager().getFragments() and
     * passes the call only to the first fragment of the target type, then returns. Null entries
     * fail instanceof and are skipped, and any exception is logged with TAG instead of being
     * thrown. This overload carries the place object and its list position.
     */
    @Override
    public void onCheckedIn(com.app.playdate.ws.ResponseObject.Places objPlaces, String placeId, int position,
                            String playGroundUserId, int count) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onCheckedIn(objPlaces, placeId, position, playGroundUserId, count);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    /**
     * Only one fragment receives the result: whichever of HomeFragment or CameraFragment comes
     * first in the FragmentManager list. The other gets nothing, so a request code meant for the
     * camera page reaches it only if no HomeFragment is listed before it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onActivityResult(requestCode, resultCode, data);
                    return;
                } else if (fragment instanceof CameraFragment) {
                    ((CameraFragment) fragment).onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    /**
     * Same first-match rule as onActivityResult, with CameraDemoFrag as a third target. A
     * permission result goes to exactly one of the three fragments, decided by list order and not
     * by the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                } else if (fragment instanceof CameraFragment) {
                    ((CameraFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                } else if (fragment instanceof CameraDemoFrag) {
                    ((CameraDemoFrag) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }


    @Override
    public void onNewFilterClick(ArrayList<com.app.playdate.ws.ResponseObject.Places> arrayList) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onNewFilterClick(arrayList);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void onCheckedInFav(String placeId, String checkedInStatus, int maleCount, int femaleCount) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof FavoriteFragment) {
                    ((FavoriteFragment) fragment).onCheckedInFav(placeId, checkedInStatus, maleCount, femaleCount);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    /**
     * Called by both the favorites adapter and the places adapter. The first FavoriteFragment or
     * HomeFragment in the list gets the update, so with both attached only the earlier one is
     * refreshed.
     */
    @Override
    public void onFavClickFav(int pos, String isFav, String favCount, String placeId) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof FavoriteFragment) {
                    ((FavoriteFragment) fragment).onFavClickFav(pos, isFav, favCount, placeId);
                    return;
                } else if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onFavClickFav(pos, isFav, favCount, placeId);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }


    /**
     * This overload takes a place id with check-in status and male and female counts instead of
     * the place object and position.
     */
    @Override
    public void onCheckedIn(String placesId, String checkedInStatus, int maleCount, int femaleCount) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onCheckedIn(placesId, checkedInStatus, maleCount, femaleCount);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void onFavClick(int pos, String isFav, String favCount) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onFavClick(pos, isFav, favCount);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    /**
     * Passes a friend-list status change to the profile page so it can refresh its view.
     */
    @Override
    public void onUpdateProfile(String status) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof ProfileFragment) {
                    ((ProfileFragment) fragment).onUpdateProfile(status);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void onCheckedInFromFav(String placesId, String checkedInStatus, int maleCount, int femaleCount) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onCheckedInFromFav(placesId, checkedInStatus, maleCount, femaleCount);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void onCallClick(String placeId) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onCallClick(placeId);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void onShareClick(int pos) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onShareClick(pos);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void isSocketConnected(final boolean connected) {
        super.isSocketConnected(connected);
        uiHandlerConnect.post(new Runnable() {
            public void run() {

            }
        });


    }

    /**
     * Paired with the registration in onResume, so the receiver is never registered twice and does
     * not outlive the visible activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventUpdate);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Nothing is done if the client is not connected at stop time. When it is, stopAutoManage
        // comes first so that building a new auto-managed client in onRestart does not clash with
        // the one already registered on this activity.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop ended the client and its auto-management, so a new one is built as in onCreate.
        if (googleApiClient == null || !googleApiClient.isConnected())
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .enableAutoManage(this, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
    }


    @Override
    protected void onResume() {
        super.onResume();
        showTabs();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventUpdate, new IntentFilter("eventChange"));
    }

    /**
     * The event is the "event" extra of the broadcast and the response is its parsed "object"
     * extra, both delivered by eventUpdate.
     */
    public void parseResponse(String event, JSONObject response) {
        switch (event) {
            case "New_Message_Received":
                break;
        }
    }

    /**
     * With pushed fragments on the back stack, back pops the top one. With none, it leaves the
     * activity only if the home page (index 0) is a HomeFragment and allows it. If page 0 is
     * something else, back only hides the overlay and shows the tabs. FragmentActivity pops the
     * back stack immediately, so the final count check sees the new depth: popping the last entry
     * hides frame_container and brings the tab bar back.
     */
    @Override
    public void onBackPressed() {
        Fragment frag = homeViewPagerAdapter.getFragment(0);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (frag != null && frag instanceof HomeFragment) {
                if (((HomeFragment) frag).isAllowBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                try {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        frame_container.setVisibility(View.GONE);
                        showTabs();
                    }
                    List<Fragment> listFrag = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : listFrag) {
                        if (fragment instanceof HomeFragment) {
                            showTabs();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onBackPress : " + ex.toString());
                }
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            frame_container.setVisibility(View.GONE);
            showTabs();
        }
    }

    @Override
    public void onCloseClick() {

    }


    /**
     * The values are stored before doSubscribe because the purchase result arrives later through
     * onPurchasesUpdated, which has no other way to get the duration, price and search count.
     */
    @Override
    public void onPurchaseClick(String purchaseDuration, String skuId, String price, int totalSearchCount) {
        this.purchaseDuration = purchaseDuration;
        this.price = price;

        this.totalSearchCount = totalSearchCount;

        doSubscribe(skuId);

    }

    /**
     * Only OK with a non-null list leads to crediting on the server; cancels and developer errors
     * are only logged. For ITEM_ALREADY_OWNED, the first owned purchase is consumed so the product
     * can be bought again, and the user is asked to retry whatever the consume result is.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            try {
                storePurchasedIdAndSendOnServer(purchases);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.i("response code cancel", String.valueOf(responseCode));
        } else if (responseCode == BillingClient.BillingResponse.DEVELOPER_ERROR) {
            Log.i("response code error", String.valueOf(responseCode));
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            if (purchases != null && purchases.size() != 0) {
                mBillingClient.consumeAsync(purchases.get(0).getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Log.i("response code error", String.valueOf(responseCode));
        }
    }

    /**
     * Uses only the first purchase in the list, and an empty list does nothing. The consume runs
     * asynchronously and its result is not awaited, so both server calls go out right away, each
     * carrying the values saved by onPurchaseClick.
     */
    private void storePurchasedIdAndSendOnServer(List<Purchase> purchases) {

        if (purchases.size() > 0) {
            mBillingClient.consumeAsync(purchases.get(0).getPurchaseToken(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken) {

                }
            });
            callApiAddSearchCounts(totalSearchCount);
            callApiAddTransaction(purchases.get(0), purchaseDuration, price);
        }

    }


    /**
     * Opens a new billing connection on each call. Once setup returns OK, the user's subscriptions
     * are queried. Every branch below builds the same BillingFlowParams for skuId with type
     * "inapp", so the history check and the auto-renewing test only choose which branch launches
     * the flow. Any other setup code is only logged.
     */
    private void doSubscribe(final String skuId) {

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {

                    Purchase.PurchasesResult purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    if (purchases != null && purchases.getPurchasesList() != null && purchases.getPurchasesList().size() != 0) {

                        boolean hasPreviousPurchaseInList = false;
                        for (Purchase historyPurchase : purchases.getPurchasesList()) {
                            if (historyPurchase.getSku().equals(skuId)) {

                                hasPreviousPurchaseInList = true;

                                if (historyPurchase.isAutoRenewing()) {

                                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                            .setSku(skuId)
                                            .setType("inapp")
                                            .build();
                                    mBillingClient.launchBillingFlow(HostActivity.this, purchaseParams);

                                } else {

                                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                            .setSku(skuId)
                                            .setType("inapp")
                                            .build();
                                    mBillingClient.launchBillingFlow(HostActivity.this, purchaseParams);

                                }

                                break;
                            }
                        }
                        if (!hasPreviousPurchaseInList) {
                            // Start purchase flow
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSku(skuId)
                                    .setType("inapp")
                                    .build();
                            mBillingClient.launchBillingFlow(HostActivity.this, purchaseParams);
                        }
                    } else {
                        // Start purchase flow
                        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                .setSku(skuId)
                                .setType("inapp")
                                .build();
                        mBillingClient.launchBillingFlow(HostActivity.this, purchaseParams);

                    }
                } else {
                    // Handle any other error codes.
                    Log.i("billing response code", "code" + billingResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("TAG", "disconnected billing service");
            }
        });

    }

    /**
     * Sends the purchase token and SKU together with the chosen duration and amount, plus the
     * stored secret key. It uses the PARALLEL call type instead of the QUEUE type used at startup.
     */
    private void callApiAddTransaction(Purchase purchase, String duration, String amount) {

        if (Utility.isConnected(this)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            request.setPurchaseid(purchase.getPurchaseToken());
            request.setDuration(duration);
            request.setPurchase_type("3");
            request.setSubscription_status(1);
            request.setDevice_type(1);
            request.setProduct_id(purchase.getSku());
            request.setAmount(amount);
            request.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            webserviceWrapper.addOrCallRequest("addTransaction",
                    1, request, ResponseHandler.class,
                    getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the billing connection and cancels every request still pending under this class's
        // tag, so no response reaches onResponse after the views are gone.
        mBillingClient.endConnection();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    /**
     * Passes the place list produced by LocationConnector to the home page, using the same
     * first-match scan as the other relays.
     */
    @Override
    public void OnLocationConnectorResponse(List<HashMap<String, String>> placeList) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).OnLocationConnectorResponse(placeList);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Credits the purchased number of searches on the server, using the totalSearchCount saved in
     * onPurchaseClick.
     */
    private void callApiAddSearchCounts(int searchCount) {
        if (Utility.isConnected(this)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(this, "userId"));
            request.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            request.setCounts(searchCount);
            Log.d("dvv", "callApiAddSearchCountsHOST: " + searchCount);
            webserviceWrapper.addOrCallRequest("addSearchCredits",
                    1, request, ResponseHandler.class,
                    getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(this);
        }
    }

    /**
     * APITAG is the method name given to addOrCallRequest, and a status of "1" means success. Both
     * purchase calls set the same two search preferences on success, so either response alone is
     * enough to set them. A null response is ignored, and a non-"1" status shows the server's
     * message.
     */
    @Override
    public void onResponse(String APITAG, Object response) {
        switch (APITAG) {

            case "addTransaction":
                if (response != null) {
                    ResponseHandler data = (ResponseHandler) response;
                    if (data.getStatus().equalsIgnoreCase("1")) {
                        PrefData.setBooleanPrefs(this, "is_search_free", true);
                        PrefData.setBooleanPrefs(this, "is_search_ADD_free", true);
                    } else {
                        Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case "addSearchCredits":

                if (response != null) {
                    ResponseHandler data = (ResponseHandler) response;
                    if (data.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(mContext,""+data.getMessage(),Toast.LENGTH_SHORT).show();
                        PrefData.setBooleanPrefs(this, "is_search_free", true);
                        PrefData.setBooleanPrefs(this, "is_search_ADD_free", true);
                    } else {
                        Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case "GetNotificationCounts":
                if (response != null) {
                    ResponseHandler data = (ResponseHandler) response;
                    if (data.getStatus().equalsIgnoreCase("1")) {

                        try {

                            // The count arrives as text and is shown as-is, and a value of exactly
                            // "0" hides the badge. A failure here, such as a missing count, is
                            // printed and leaves the badge unchanged.
                            String totalnotification = data.getNotificationCounts();
                            notificationBadge.setText(totalnotification);
                            if (totalnotification.equals("0") || " ".equals(ChatBadge)) {
                                notificationBadge.setVisibility(View.GONE);
                            } else {
                                notificationBadge.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Every failed call, whatever its tag, only shows the message in a toast; no retry is made and
     * no state is rolled back.
     */
    @Override
    public void onErrorResponse(String APITAG, Exception error, String message) {
        Toast.makeText(mContext,""+message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes a friend-status action from FriendListAdapter to the first FriendListFragment found.
     */
    @Override
    public void onStatusAction(int status, int pos) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof FriendListFragment) {
                    ((FriendListFragment) fragment).onStatusAction(status, pos);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    @Override
    public void OnImagePicker(String source) {
        try {
            List<Fragment> listFrag = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listFrag) {
                if (fragment instanceof CameraFragment) {
                    ((CameraFragment) fragment).OnImagePicker(source);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onFavClickFav Exception : " + ex.toString());
        }
    }

    /**
     * Unlike the scanning relays, this asks the pager adapter directly for page 2, so it reaches
     * only the camera tab's own instance, and only if that page is a CameraFragment.
     */
    @Override
    public void onCustomCamera(String mediaType, ArrayList<String> mediaPathList, ArrayList<String> thumbPathList) {
        try {
            Fragment frag = homeViewPagerAdapter.getFragment(2);
            if (frag instanceof CameraFragment) {
                ((CameraFragment) frag).onCustomCamera(mediaType, mediaPathList, thumbPathList);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onCustomCamera Exception : " + ex.toString());
        }
    }

    /**
     * The depth is read once, and each onBackPressed call pops one entry while the count is above
     * zero. For example, 3 entries give 3 pops. An empty stack skips the loop and only hides the
     * container.
     */
    public void removeFragment() {
        int backStackEntry = getSupportFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < backStackEntry; i++) {
            onBackPressed();

        }

        frame_container.setVisibility(View.GONE);

    }

    /**
     * Refreshes the profile page's media before switching to it, so the tab shows updated content
     * when it appears.
     */
    public void redirectToProfileScreen() {
        Fragment frag = homeViewPagerAdapter.getFragment(4);
        if (frag != null && frag instanceof ProfileFragment) {
            ((ProfileFragment) frag).updateUserMedia();
        }
        viewPager.setCurrentItem(4);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Hide the keyboard when touching outside the focused EditText
            View view = getCurrentFocus();
            // Runs only for up or move events while an EditText outside android.webkit has focus.
            // Inputs inside a WebView are left alone.
            if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
                int scrcoords[] = new int[2];
                view.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch into the view's parent coordinates so it can be
                // compared with getLeft/getRight/getTop/getBottom. For example, a view at screen x
                // 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which is less
                // than 20, so it is outside and the keyboard closes.
                float x = ev.getRawX() + view.getLeft() - scrcoords[0];
                float y = ev.getRawY() + view.getTop() - scrcoords[1];
                if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((this.getWindow().getDecorView().getApplicationWindowToken()), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called every time, including after a caught exception, so hiding the keyboard never
        // consumes or blocks the touch event.
        return super.dispatchTouchEvent(ev);
    }

}
