// Stand-in for the Places autocomplete widget: a search field (library id place_autocomplete_search_input) over a list
// of suggestions from the server stand-in, POST BASE_URL + "placeAutocomplete" {"input","latitude","longitude"};
// picking one fetches its details and tells the PlaceSelectionListener.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.GeoDataApi;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {
    private EditText searchInput;
    private ArrayAdapter<String> adapter;
    private final List<String> placeIds = new ArrayList<>();
    private PlaceSelectionListener listener;
    private CharSequence hint;
    private boolean picking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchInput = new EditText(context);
        searchInput.setId(context.getResources().getIdentifier("place_autocomplete_search_input", "id", context.getPackageName()));
        searchInput.setHint(hint);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        layout.addView(searchInput);
        layout.addView(list);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!picking) suggest(context, s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picking = true;
                searchInput.setText(adapter.getItem(position));
                picking = false;
                Places.GeoDataApi.getPlaceById(new GoogleApiClient.Builder(context).build(), placeIds.get(position))
                        .setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(PlaceBuffer places) {
                                if (listener == null) return;
                                if (places.getStatus().isSuccess()) listener.onPlaceSelected(places.get(0));
                                else listener.onError(places.getStatus());
                                places.release();
                            }
                        });
                placeIds.clear();
                adapter.clear();
            }
        });
        return layout;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (searchInput != null) searchInput.setHint(hint);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void suggest(Context context, final String input) {
        final JSONObject body = new JSONObject();
        try {
            body.put("input", input);
            Location here = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (here != null) body.put("latitude", here.getLatitude()).put("longitude", here.getLongitude());
        } catch (Exception e) {
            // no location (or no permission): suggestions are not near anything
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> ids = new ArrayList<>(), names = new ArrayList<>();
                try {
                    JSONArray predictions = GeoDataApi.post("placeAutocomplete", body).getJSONArray("predictions");
                    for (int i = 0; i < predictions.length(); i++) {
                        JSONObject p = predictions.getJSONObject(i);
                        ids.add(p.getString("place_id"));
                        names.add(p.getString("primary_text") + ", " + p.optString("secondary_text"));
                    }
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onError(new Status(7, e.toString(), null));
                        }
                    });
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!input.equals(searchInput.getText().toString())) return;
                        placeIds.clear();
                        placeIds.addAll(ids);
                        adapter.clear();
                        adapter.addAll(names);
                    }
                });
            }
        }).start();
    }
}
