/*
 * Holds the venue and location picks in fields until Done, and gates the location picker on two
 * boolean prefs. Opening the screen asks the server for messaging service details and rewrites
 * "is_location_free" from the answer. When neither flag is set, the purchase dialog calls back
 * onPurchaseClick, which connects Google Play Billing and launches a subscription flow.
 * onPurchasesUpdated then reports the purchase as addTransaction, and a successful reply sets
 * "is_messaging_location_subscription_free". The billing client and the tagged requests are
 * released in onDestroy.
 */
package com.app.playdate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.app.playdate.R;
import com.app.playdate.dialogs.FilterPurchaseDialog;
import com.app.playdate.dialogs.PurchaseMessagingDialog;
import com.app.playdate.fragments.LocationFragment;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.List;

/**
 * Venue type (SelectVenueActivity) and where to look (LocationFragment). Changing the place needs
 * "is_location_free" (the ad reward, refreshed from the server on opening) or the Location & Messaging
 * plan; otherwise the purchase dialog is shown. Done stores the picks and returns changeFlag.
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener, LocationFragment.OnCompleteListener,
        PurchaseMessagingDialog.onPurchaseClickListener, PurchasesUpdatedListener, WebserviceResponse {
    /**
     * Static, so its value outlives this activity instance. It is reloaded from "venue_list" in
     * onCreate and after a venue is selected.
     */
    public static String venueMain;
    private TextView text_filter_venue, text_filter_location;
    /**
     * latitude stays null until LocationFragment delivers a place; Done uses that null to tell
     * whether the location changed.
     */
    private String address, latitude, longitude;
    /**
     * Becomes true after a venue or location change and is returned to the caller as changeFlag.
     */
    private boolean isChanged;
    private BillingClient mBillingClient;
    private WebserviceWrapper webserviceWrapper;
    /**
     * Kept from onPurchaseClick because the billing callback that needs them receives only the
     * purchase.
     */
    private String purchaseDuration, price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        venueMain = PrefData.getStringPrefs(this, "venue_list");
        text_filter_venue = findViewById(R.id.text_filter_venue);
        text_filter_location = findViewById(R.id.text_filter_location);
        findViewById(R.id.img_back_arr).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back_arr).setOnClickListener(this);
        findViewById(R.id.text_filter_cancel).setOnClickListener(this);
        findViewById(R.id.text_filter_done).setOnClickListener(this);
        text_filter_venue.setOnClickListener(this);
        text_filter_location.setOnClickListener(this);
        // When no location is stored, showFilter displays "Current location".
        address = PrefData.getStringPrefs(this, "venue_location");
        showFilter();
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        webserviceWrapper = new WebserviceWrapper(this, this);
        // Method 1 is Volley's POST constant. Request type "2" asks for the details that decide
        // whether a location change is free.
        webserviceWrapper.addOrCallRequest("getMessagingServiceDetails", 1, request("2"), ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
    }

    /**
     * Builds the request body with the stored credentials. A null type, as used for
     * addTransaction, is passed on as request_type.
     */
    private CommonRequest request(String requestType) {
        CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
        commonRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
        commonRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
        commonRequest.setRequest_type(requestType);
        return commonRequest;
    }

    private void showFilter() {
        text_filter_venue.setText(venueMain != null ? venueMain : "Select venue");
        text_filter_location.setText(address != null ? address : "Current location");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_filter_venue:
                startActivityForResult(new Intent(this, SelectVenueActivity.class), 1001);
                break;
            case R.id.text_filter_location:
                // Either flag opens the picker. The first is rewritten by every details reply; the
                // second changes only through subscription results.
                if (PrefData.getBooleanPrefs(this, "is_location_free") || PrefData.getBooleanPrefs(this, "is_messaging_location_subscription_free")) {
                    // Added on top of this screen in frame_location and kept on the back stack, so
                    // Back closes the picker before this activity.
                    getFragmentManager().beginTransaction().add(R.id.frame_location, LocationFragment.newInstance()).addToBackStack(null).commit();
                } else {
                    new FilterPurchaseDialog(this).show();
                }
                break;
            case R.id.text_filter_done:
                // Only a place chosen in LocationFragment writes the location prefs. The venue is
                // not written here; onActivityResult reads it back from prefs.
                if (latitude != null) {
                    PrefData.setStringPrefs(this, "venue_location", address);
                    PrefData.setStringPrefs(this, "venue_latitude", latitude);
                    PrefData.setStringPrefs(this, "venue_longitude", longitude);
                }
                Intent intent = new Intent();
                // Tells the caller whether anything changed. For example, it is true after a new
                // venue even when the location stayed the same.
                intent.putExtra("changeFlag", isChanged);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.img_back_arr:
            case R.id.text_filter_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed change from SelectVenueActivity refreshes the venue. A cancel, or a
        // changeFlag of false, keeps the current text.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("changeFlag", false)) {
            venueMain = PrefData.getStringPrefs(this, "venue_list");
            isChanged = true;
            showFilter();
        }
    }

    @Override
    public void onComplete(String newAddress, String newLatitude, String newLongitude) {
        // A null address means no place was picked, so the current choice and isChanged stay as
        // they were.
        if (newAddress != null) {
            address = newAddress;
            latitude = newLatitude;
            longitude = newLongitude;
            isChanged = true;
            showFilter();
        }
    }

    @Override
    public void onPurchaseClick(String mPurchaseDuration, final String productId, String mPrice) {
        purchaseDuration = mPurchaseDuration;
        price = mPrice;
        // A new connection is started on each purchase click. The flow launches only when setup
        // reports OK; otherwise nothing is shown.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // A subscription flow for the product id that the dialog passed in.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(productId).setType(BillingClient.SkuType.SUBS).build();
                    mBillingClient.launchBillingFlow(FilterActivity.this, flowParams);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // A cancelled or failed purchase, or an empty list, sends nothing to the server.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() > 0) {
            // Only the first purchase is reported, with its token as the purchase id and its SKU
            // as the product id.
            CommonRequest commonRequest = request(null);
            commonRequest.setPurchaseid(purchases.get(0).getPurchaseToken());
            commonRequest.setProduct_id(purchases.get(0).getSku());
            commonRequest.setDuration(purchaseDuration);
            commonRequest.setPurchase_type("1");
            commonRequest.setSubscription_status(1);
            commonRequest.setAmount(price);
            commonRequest.setSubscription_type(1);
            commonRequest.setDevice_type(1);
            webserviceWrapper.addOrCallRequest("addTransaction", 1, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        }
    }

    @Override
    public void onResponse(String method, Object msg) {
        ResponseHandler response = (ResponseHandler) msg;
        // A null response counts as a failure. The cast comes before the method check because both
        // calls reply with ResponseHandler.
        boolean ok = response != null && response.getStatus().equalsIgnoreCase("1");
        if (method.equals("getMessagingServiceDetails")) {
            // Request type 2 answers whether changing the location is free: the ad reward or a plan.
            PrefData.setBooleanPrefs(this, "is_location_free", ok);
            // A failed details reply also clears the subscription flag, so both gates stay closed
            // until a later success.
            if (!ok) PrefData.setBooleanPrefs(this, "is_messaging_location_subscription_free", false);
        } else if (method.equals("addTransaction") && response != null) {
            // A null reply to addTransaction shows no message and changes no flag.
            Toast.makeText(this, ok ? "Location & Messaging Service started successfully" : response.getMessage(), Toast.LENGTH_SHORT).show();
            if (ok) PrefData.setBooleanPrefs(this, "is_messaging_location_subscription_free", true);
        }
    }

    /**
     * A network error changes no flags, so both gates keep their last stored values.
     */
    @Override
    public void onErrorResponse(String requestTag, Exception error, String message) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing client and drops pending requests tagged with this class.
        mBillingClient.endConnection();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }
}
