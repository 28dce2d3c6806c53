/*
 * Shows a fixed list of venue categories in a vertical list and lets the user confirm or discard a
 * venue choice kept in shared preferences under "venue_list". onCreate finds the views, then wires
 * click listeners and the web service helper, then fills the category list the adapter was built
 * on. Done returns RESULT_OK with a "changeFlag" extra, but only once a selection is stored. Back,
 * the back arrow and cancel instead write FilterActivity.venueMain back into "venue_list",
 * dropping changes made here. Each venue tap reported by the adapter rebuilds the adapter over the
 * same category list.
 */
package com.app.playdate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.playdate.R;
import com.app.playdate.adapters.VenuesAdapter;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.app.playdate.utility.InputValidator;

import java.util.ArrayList;

public class SelectVenueActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse, VenuesAdapter.onVenuesClickListener {
    /**
     * Category names shown in the list; this same list object is passed to each VenuesAdapter
     * built in this class.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    private ImageView img_back_arr;
    private TextView tvToolbarTitleProfile, text_venue_done, text_venue_cancel, text_send_forgot_pass;
    private Context mContext;
    private WebserviceWrapper webserviceWrapper;
    private InputValidator inputValidator;
    /**
     * Built in initGlobal and cancelled by both web service callbacks.
     */
    private AlertDialog customProgressDialog;
    private String TAG = SelectVenueActivity.class.getSimpleName();
    EditText email_forgot_email;

    private ArrayList<String> finalList;

    RecyclerView recycler_select_venue;
    VenuesAdapter venuesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_venue);
        mContext = this;
        // Order matters: initGlobal sets text and listeners on views that setUpControls looks up,
        // and fillArrayList runs after the adapter has already been given this list.
        setUpControls();
        initGlobal();
        fillArrayList();
    }

    /**
     * Appends ten fixed categories in display order; the list is never cleared, so calling this
     * again would add duplicates.
     */
    private void fillArrayList() {
        stringArrayList.add("Restaurants");
        stringArrayList.add("Stadiums/Arenas");
        stringArrayList.add("Nightclubs");
        stringArrayList.add("Colleges/Universities");
        stringArrayList.add("Hotels");
        stringArrayList.add("Beaches/Parks");
        stringArrayList.add("Bars");
        stringArrayList.add("Amusement Parks");
        stringArrayList.add("Lounges");
        stringArrayList.add("Gym");
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = findViewById(R.id.img_back_arr);

        recycler_select_venue = findViewById(R.id.recycler_select_venue);
        text_venue_done = findViewById(R.id.text_venue_done);
        text_venue_cancel = findViewById(R.id.text_venue_cancel);

        setRecyclerView();

    }

    /**
     * Uses a vertical, non-reversed LinearLayoutManager, and the adapter receives this activity as
     * its context.
     */
    private void setRecyclerView() {
        venuesAdapter = new VenuesAdapter(SelectVenueActivity.this, stringArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SelectVenueActivity.this, LinearLayoutManager.VERTICAL, false);
        recycler_select_venue.setLayoutManager(layoutManager);
        recycler_select_venue.setAdapter(venuesAdapter);
    }

    private void initGlobal() {
        tvToolbarTitleProfile.setText(getResources().getString(R.string.select_venue));
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        text_venue_done.setOnClickListener(this);
        text_venue_cancel.setOnClickListener(this);
        inputValidator = new InputValidator(this);
        webserviceWrapper = new WebserviceWrapper(this, this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(this).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests queued under this class name when the screen is destroyed.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    @Override
    public void onBackPressed() {
        // The activity is already finishing after this call; the lines below only restore the
        // stored selection when one exists.
        super.onBackPressed();

        // If no venue selected than return back without doing anything.
        if (PrefData.getStringPrefs(SelectVenueActivity.this, "venue_list") != null) {

            // Restore the previously saved venue list and discard the changes.
            PrefData.setStringPrefs(SelectVenueActivity.this, "venue_list", FilterActivity.venueMain);
            finish();

        }

    }


    @Override
    public void onClick(View v) {

        // Only the three ids wired in initGlobal are handled; any other id falls through the
        // switch.
        switch (v.getId()) {
            // When "venue_list" is null, the arrow does nothing and the screen stays open.
            case R.id.img_back_arr:
                // If no venue selected than return back without doing anything.
                if (PrefData.getStringPrefs(SelectVenueActivity.this, "venue_list") != null) {

                    // Restore the previously saved venue list and discard the changes.
                    PrefData.setStringPrefs(SelectVenueActivity.this, "venue_list", FilterActivity.venueMain);
                    finish();

                }
                break;

            case R.id.text_venue_done:

                // A stored selection is the condition for leaving with a result; the caller
                // receives RESULT_OK with "changeFlag" set to true.
                if (PrefData.getStringPrefs(SelectVenueActivity.this, "venue_list") != null) {
                    // Return back to UI with data changes.
                    Intent intent = new Intent();
                    intent.putExtra("changeFlag", true);
                    setResult(Activity.RESULT_OK, intent);

                    finish();

                } else {
                    Toast.makeText(mContext, "Please select at least one venue.", Toast.LENGTH_SHORT).show();
                }

                break;

            // Follows the same rule as the back arrow: with nothing stored, cancel leaves the
            // screen open.
            case R.id.text_venue_cancel:

                // If no venue selected than return back without doing anything.
                if (PrefData.getStringPrefs(SelectVenueActivity.this, "venue_list") != null) {

                    // Restore the previously saved venue list and discard the changes.
                    PrefData.setStringPrefs(SelectVenueActivity.this, "venue_list", FilterActivity.venueMain);
                    finish();

                }
                break;
        }
    }

    @Override
    public void onResponse(String TAG, Object response) {
        // The dialog is dismissed before the tag is checked, for every response.
        customProgressDialog.cancel();

        switch (TAG) {
            // Both status branches show the server message and close the screen; only a null
            // response leaves it open.
            case "ForgotPassword":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                break;
        }
    }

    @Override
    public void onErrorResponse(String TAG, Exception error, String message) {
        customProgressDialog.cancel();
        // Shows the exception's own message; the message argument is not used.
        Toast.makeText(SelectVenueActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVenuesClick(ArrayList<String> stringArrayList, ArrayList<String> finalList, int position, String message) {

        // The callback's arguments are ignored; this.stringArrayList names the field, not the
        // parameter of the same name. A fresh adapter and layout manager make every row bind
        // again.
        venuesAdapter = new VenuesAdapter(SelectVenueActivity.this, this.stringArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SelectVenueActivity.this, LinearLayoutManager.VERTICAL, false);
        recycler_select_venue.setLayoutManager(layoutManager);
        recycler_select_venue.setAdapter(venuesAdapter);
    }
}
