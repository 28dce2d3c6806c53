package com.app.playdate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.dialogs.FilterPurchaseDialog;
import com.app.playdate.fragments.LocationFragment;
import com.app.playdate.utility.PrefData;

/**
 * Venue type (SelectVenueActivity) and where to look (LocationFragment). Changing the place needs
 * "is_location_free"; otherwise the purchase dialog is shown. Done stores the picks and returns changeFlag.
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener, LocationFragment.OnCompleteListener {
    public static String venueMain;
    private TextView text_filter_venue, text_filter_location;
    private String address, latitude, longitude;
    private boolean isChanged;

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
        address = PrefData.getStringPrefs(this, "venue_location");
        showFilter();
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
                if (PrefData.getBooleanPrefs(this, "is_location_free")) {
                    getFragmentManager().beginTransaction().add(R.id.frame_location, LocationFragment.newInstance()).addToBackStack(null).commit();
                } else {
                    new FilterPurchaseDialog(this).show();
                }
                break;
            case R.id.text_filter_done:
                if (latitude != null) {
                    PrefData.setStringPrefs(this, "venue_location", address);
                    PrefData.setStringPrefs(this, "venue_latitude", latitude);
                    PrefData.setStringPrefs(this, "venue_longitude", longitude);
                }
                Intent intent = new Intent();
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
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("changeFlag", false)) {
            venueMain = PrefData.getStringPrefs(this, "venue_list");
            isChanged = true;
            showFilter();
        }
    }

    @Override
    public void onComplete(String str, String str2, String str3) {
        if (str != null) {
            address = str;
            latitude = str2;
            longitude = str3;
            isChanged = true;
            showFilter();
        }
    }
}
