/*
 * Lets the user pick a place through a Places autocomplete child fragment and passes its address
 * and coordinates back to the host activity. onPlaceSelected stores the latest selection in
 * fields. When Done is tapped, onClick hands those fields to the OnCompleteListener captured in
 * onAttach and pops the activity's fragment back stack.
 */
package com.app.playdate.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.app.playdate.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class LocationFragment extends Fragment implements View.OnClickListener {

    public static Context context;
    /**
     * Static, so the inflated view outlives any one instance; the InflateException branch falls
     * back on the view left from an earlier inflation.
     */
    static View rootView;
    LatLng latLng;
    GoogleMap map;
    public static boolean inLOCA;
    double latitude, longitude;
    EditText edLocation;
    PlaceAutocompleteFragment autocompleteFragment;
    String Address;
    Button btnDone;

    static public LocationFragment newInstance() {
        LocationFragment myFragment = new LocationFragment();

        return myFragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Set in onAttach; onClick depends on it.
     */
    private OnCompleteListener mListener;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.activity_location_fragment, container, false);
            btnDone = rootView.findViewById(R.id.btn_done);
            btnDone.setOnClickListener(this);
            // The autocomplete fragment is declared in the inflated layout, so it is looked up
            // through the child fragment manager after inflation.
            autocompleteFragment = (PlaceAutocompleteFragment) getChildFragmentManager().findFragmentById(R.id.place_autocomplete);
            autocompleteFragment.setHint("Search place here");
            EditText autocompleteFilterEditText = autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
            autocompleteFilterEditText.setTextColor(getResources().getColor(R.color.white));
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    // Each selection overwrites the previous coordinates and Address; only the
                    // last one reaches onComplete.
                    latLng = place.getLatLng();
                    longitude = latLng.longitude;
                    latitude = latLng.latitude;
                    Log.e("longi", String.valueOf(longitude));
                    Log.e("lati", String.valueOf(latitude));
                    Address = place.getAddress().toString();
                    Log.i("Place: ", place.getName() + "\n" +
                            place.getId() + "\n" +
                            place.getLatLng().toString() + "\n" +
                            place.getAddress() + "\n" +
                            place.getAttributions());

                }

                @Override
                public void onError(Status status) {

                    Log.i("An error occurred: ", status.toString());
                }
            });
        } catch (InflateException e) {
            // This branch depends on rootView having been set by an earlier successful inflation,
            // and it finds the autocomplete fragment through getFragmentManager instead of the
            // child manager.
            btnDone = rootView.findViewById(R.id.btn_done);
            btnDone.setOnClickListener(this);
            autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete);
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    latLng = place.getLatLng();
                    longitude = latLng.longitude;
                    latitude = latLng.latitude;
                    Log.e("longi", String.valueOf(longitude));
                    Log.e("lati", String.valueOf(latitude));
                    Address = place.getAddress().toString();
                    Log.i("Place: ", place.getName() + "\n" +
                            place.getId() + "\n" +
                            place.getLatLng().toString() + "\n" +
                            place.getAddress() + "\n" +
                            place.getAttributions());

                }

                @Override
                public void onError(Status status) {

                    Log.i("An error occurred: ", status.toString());
                }
            });
        }
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCompleteListener; otherwise attaching fails with an
        // exception that names the activity.
        try {
            this.mListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    public interface OnCompleteListener {
        public abstract void onComplete(String address, String latitude, String longitude);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // Before any place is picked, Address is null and both coordinates are sent as "0.0".
            mListener.onComplete(Address, String.valueOf(latitude), String.valueOf(longitude));
            // The pop runs right away on the activity's fragment manager, removing this fragment
            // after the listener has been called.
            getActivity().getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
