/*
 * Lists place predictions, each a map read by the keys "description", "place_id" and "mainText",
 * and turns a tapped row into a details screen. A tap looks up the prediction's place id through
 * the Google Places GeoDataApi and keeps the frozen Place. It then posts a nearest-places request
 * built from stored preferences and that place. On a successful reply with at least one place, a
 * PlaceDetailsFragment is added into the HostActivity's frame_container and put on the back stack.
 * The context must be a HostActivity, since it is cast to one on tap and on response; all rows
 * share one progress dialog.
 */
package com.app.playdate.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.PlaceDetailsFragment;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.NearestPlacesRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoCompletePlaceDataAdapter extends RecyclerView.Adapter<AutoCompletePlaceDataAdapter.MyViewHolder> {
    private Context context;
    /**
     * Replaced by the constructor's list, which is held as given; rows read it by adapter
     * position.
     */
    private List<HashMap<String, String>> predictionList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    private AlertDialog customProgressDialog;
    private String TAG = AutoCompletePlaceDataAdapter.class.getSimpleName();

    public AutoCompletePlaceDataAdapter(Context context, List<HashMap<String, String>> predictionList) {
        this.context = context;
        this.predictionList = predictionList;
        layoutInflater = LayoutInflater.from(context);

        customProgressDialog = new CustomProgressDialog.Builder().setContext(context).build();
        // Lets a tap outside the dialog or the back key dismiss the loading dialog.
        customProgressDialog.setCanceledOnTouchOutside(true);
        customProgressDialog.setCancelable(true);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.item_list_of_auto_place, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Only the "description" entry is shown; the other keys are read when the row is tapped.
        holder.textPlaceName.setText(predictionList.get(position).get("description"));
    }

    @Override
    public int getItemCount() {
        return predictionList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder, and the wrapper
        // it owns, is only reused for the same position.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements WebserviceResponse {
        TextView textPlaceName;
        private Place googlePlaceObj;
        // Each row has its own wrapper, so the reply comes back to the row that was tapped.
        private WebserviceWrapper webserviceWrapper;

        public MyViewHolder(View itemView) {
            super(itemView);

            textPlaceName = itemView.findViewById(R.id.textPlaceName);

            webserviceWrapper = new WebserviceWrapper(context, this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no GoogleApiClient on the HostActivity, a tap does nothing.
                    if (((HostActivity) context).googleApiClient != null) {

                        Places.GeoDataApi
                                .getPlaceById(((HostActivity) context).googleApiClient, predictionList.get(getAdapterPosition()).get("place_id"))
                                .setResultCallback(new ResultCallback<PlaceBuffer>() {

                                    @Override
                                    public void onResult(PlaceBuffer places) {
                                        // Only the first place of a successful lookup is used, frozen
                                        // so it outlives the buffer, which is released whether or not
                                        // the lookup succeeded.
                                        if (places.getStatus().isSuccess()) {
                                            googlePlaceObj = places.get(0).freeze();
                                            callApiGetNearestPlaces();
                                        }
                                        places.release();
                                    }
                                });

                    }
                }
            });
        }

        /**
         * Runs only after a successful lookup has set googlePlaceObj, which supplies the rating
         * and coordinates below.
         */
        private void callApiGetNearestPlaces() {
            if (Utility.isConnected(context)) {

                NearestPlacesRequest nearestPlacesRequest = new NearestPlacesRequest(PrefData.getStringPrefs(context, "accessKey"));
                nearestPlacesRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));

                // Both venue coordinates must be stored for them to be used; if either is null,
                // the stored "latitude" and "longitude" are sent instead.
                if (PrefData.getStringPrefs(context, "venue_latitude") != null && PrefData.getStringPrefs(context, "venue_longitude") != null) {

                    nearestPlacesRequest.setLongitude(PrefData.getStringPrefs(context, "venue_longitude"));
                    nearestPlacesRequest.setLatitude(PrefData.getStringPrefs(context, "venue_latitude"));

                } else {

                    nearestPlacesRequest.setLatitude(PrefData.getStringPrefs(context, "latitude"));
                    nearestPlacesRequest.setLongitude(PrefData.getStringPrefs(context, "longitude"));

                }

                nearestPlacesRequest.setIs_testdata(Global.IS_TESTDATA);
                nearestPlacesRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
                nearestPlacesRequest.setGoogle_place_id(predictionList.get(getAdapterPosition()).get("place_id"));
                // Rating and venue coordinates come from the Google place, while the title comes
                // from the prediction's "mainText".
                nearestPlacesRequest.setRating(String.valueOf(googlePlaceObj.getRating()));
                nearestPlacesRequest.setTitle(predictionList.get(getAdapterPosition()).get("mainText"));


                nearestPlacesRequest.setVenue_latitude(String.valueOf(googlePlaceObj.getLatLng().latitude));
                nearestPlacesRequest.setVenue_longitude(String.valueOf(googlePlaceObj.getLatLng().longitude));

                customProgressDialog.show();
                // "getPlaceByAutoCompletePlacePicker" is the tag onResponse switches on; the
                // request is queued under this holder's class name.
                webserviceWrapper.addOrCallRequest("getPlaceByAutoCompletePlacePicker", Request.Method.POST, nearestPlacesRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

            } else {
                // When offline, no request is sent and no dialog is shown.
                Utility.alertOffline(context);
            }

        }
        @Override
        public void onResponse(String TAG, Object response) {
            // Any reply first dismisses the dialog shared by all rows.
            customProgressDialog.cancel();

            switch (TAG) {

                case "getPlaceByAutoCompletePlacePicker":
                    if (response != null) {
                        ResponseHandler responseHandler = (ResponseHandler) response;
                        if (responseHandler.getStatus().equalsIgnoreCase("1")) {

                            // Only the first returned place is shown, together with the Google
                            // place fetched on tap; an empty or failed reply leaves the list as it
                            // is.
                            if (responseHandler.getPlacesArrayList() != null && responseHandler.getPlacesArrayList().size() > 0) {

                                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);

                                ((HostActivity) context).getSupportFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.frame_container, PlaceDetailsFragment.newInstance(responseHandler.getPlacesArrayList().get(0), googlePlaceObj))
                                        .addToBackStack(AutoCompletePlaceDataAdapter.this.TAG)
                                        .commit();
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onErrorResponse(String TAG, Exception error, String message) {
            // Errors only close the dialog; nothing is shown to the user.
            customProgressDialog.cancel();
        }
    }
}
