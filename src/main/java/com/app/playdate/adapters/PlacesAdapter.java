/*
 * Shows a list of nearby places in a RecyclerView, binding each row's title, rating, favourite
 * count, male and female check-in counts, and the favourite and check-in icon states. Call, share
 * and favourite taps go to the host context through the listener interfaces, while detail and
 * checked-in-user taps add fragments to the HostActivity's frame_container. A check-in icon tap
 * records currentOperation and currentPosition, queues a POST through callApiCheckedIn, and
 * onResponse uses those two fields to update the row, the saved user and the previously checked-in
 * row. Binding sets the previous-check-in fields, so they reflect the rows bound most recently.
 * The title filter swaps placesArrayList for a subset of placesArrayListSearch and hands the
 * result to the host.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.CheckedInUserFragment;
import com.app.playdate.fragments.HomeFragment;
import com.app.playdate.fragments.PlaceDetailsFragment;
import com.app.playdate.utility.GPSTracker;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.ResponseObject.Places;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.MyViewholder> implements Filterable, WebserviceResponse {

    private String number=null;
    /**
     * Used as the back-stack name for each fragment transaction started from a row.
     */
    private String TAG = HomeFragment.class.getSimpleName();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * List currently displayed and indexed by every position in this adapter; publishResults
     * replaces it with the filter result.
     */
    private ArrayList<Places> placesArrayList;
    /**
     * Unfiltered list that the filter searches; the constructor points it at the same list object
     * as placesArrayList, so the two stay one list until a filter result is published.
     */
    private ArrayList<Places> placesArrayListSearch;
    private PlacesAdapter.onCallClickListener onCallClickListener;
    private PlacesAdapter.onFavClickListener favClickListener;
    private PlacesAdapter.onCheckedInClickListener onCheckedInClickListener;
    private PlacesAdapter.onNewFilterClickListener  onNewFilterClick;
    private WebserviceWrapper webserviceWrapper;
    /**
     * Position, in the displayed list, of the last bound row whose is_checkin was "0"; -1 after
     * setLastCheckInPlace receives an empty string.
     */
    private int PreviousCheckedInPos;
    private boolean isAnyPreviousCheckIn=false;
    private boolean  isFilterApplied=false;
    /**
     * 0 for a check-out request and 1 for a check-in; onResponse reads it with currentPosition,
     * and only one pending pair is held, so a second tap before the reply overwrites the first.
     */
    private int currentOperation;
    private int currentPosition;
    private String PreviousCheckedInGoogleId=null;
    private String googlePlaceCheckedIn;
    private String lastCheckInPlace ="";

    public PlacesAdapter(Context context, ArrayList<Places> placesArrayList) {
        this.context = context;
        this.placesArrayList = placesArrayList;
        this.placesArrayListSearch = placesArrayList;
        layoutInflater = LayoutInflater.from(this.context);
        webserviceWrapper = new WebserviceWrapper(context, this);
    }

    /**
     * An empty name clears the previous-check-in tracking, and any other name is just stored; a
     * null argument makes isEmpty throw, which the catch prints, leaving the tracking fields
     * unchanged.
     */
    public void setLastCheckInPlace(String lastCheckInPlace) {
        this.lastCheckInPlace = lastCheckInPlace;
        try {
            if (lastCheckInPlace.isEmpty()) {
                PreviousCheckedInPos = -1;
                isAnyPreviousCheckIn =false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public PlacesAdapter.MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new PlacesAdapter.MyViewholder(layoutInflater.inflate(R.layout.item_list_of_near_by_places, parent, false));
    }

    /**
     * Every listener below captures this bind-time position and reads placesArrayList when
     * clicked, so it acts on whichever list is displayed at that moment.
     */
    @Override
    public void onBindViewHolder(@NonNull PlacesAdapter.MyViewholder holder, @SuppressLint("RecyclerView") int position) {

        holder.text_place_name.setText(placesArrayList.get(position).getTitle());
        holder.text_place_checked_male.setText(String.valueOf(placesArrayList.get(position).getMale_count()));
        holder.text_place_checked_female.setText(String.valueOf(placesArrayList.get(position).getFemale_count()));
        // The distance text is hidden on every row.
        holder.text_place_distance.setVisibility(View.INVISIBLE);
        holder.place_rating.setRating(placesArrayList.get(position).getRating());
        holder.text_place_fav.setText(String.valueOf(placesArrayList.get(position).getFav_place_count()));

        // A favourite flag of "0" shows the icon activated; any other value shows it inactive.
        if (placesArrayList.get(position).getIs_fav_place().equalsIgnoreCase("0")) {
            //Selected
            holder.img_fav_nearby.setActivated(true);
        } else {
            //UnSelected
            holder.img_fav_nearby.setActivated(false);
        }

        // An is_checkin of "0" marks the user's current check-in: the icon is activated and the
        // row is remembered as the previous check-in, so a later check-in elsewhere can clear it
        // in onResponse.
        if (placesArrayList.get(position).getIs_checkin().equals("0")) {
            holder.img_checkedIn.setActivated(true);
            PreviousCheckedInPos = position;
            PreviousCheckedInGoogleId = placesArrayList.get(position).getGoogle_place_id();
            isAnyPreviousCheckIn = true;
            googlePlaceCheckedIn = placesArrayList.get(position).getGoogle_place_id();
        } else {
            holder.img_checkedIn.setActivated(false);
        }
        holder.img_fav_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast on each click, so the host must implement onFavClickListener
                // or the click throws ClassCastException.
                favClickListener = (onFavClickListener) context;

                // The icon flips at once and the host gets the new flag with the adjusted count,
                // but the model count is not changed here; e.g. a count of 5 sends "0" with "4"
                // when unfavouriting, or "1" with "6" when favouriting.
                if (holder.img_fav_nearby.isActivated()) {

                    holder.img_fav_nearby.setActivated(false);
                    int count = placesArrayList.get(position).getFav_place_count() - 1;
                    Log.e("count- >", count + "");
                    favClickListener.onFavClick(position, "0", String.valueOf(count));

                } else {
                    holder.img_fav_nearby.setActivated(true);
                    int count = placesArrayList.get(position).getFav_place_count() + 1;
                    Log.e("count- >", count + "");
                    favClickListener.onFavClick(position, "1", String.valueOf(count));
                }
            }
        });

        holder.text_place_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallClickListener = (onCallClickListener) context;
                // Only the place id is passed; the host works out the number to call.
                onCallClickListener.onCallClick(placesArrayList.get(position).getGoogle_place_id());
            }
        });

        holder.text_place_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallClickListener = (onCallClickListener) context;
                // The position passed is within the displayed list, which may be a filtered
                // subset.
                onCallClickListener.onShareClick(position);
            }
        });

        holder.text_place_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = placesArrayList.get(position).getTitle();
                // Builds a maps query of the form loc:latitude,longitude (title), e.g.
                // loc:12.5,77.6 (City Park), so the pin is labelled with the place title.
                String uriBegin = "http://maps.google.com/maps?q=loc:" + String.valueOf(placesArrayList.get(position).getLatitude()) + "," + String.valueOf(placesArrayList.get(position).getLongitude()) + " (" + label + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                // The intent targets the maps app's activity by class name, so startActivity
                // throws ActivityNotFoundException when that app is absent.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(intent);
            }
        });

        // Tapping the title or the whole row adds a details fragment over the list and pushes it
        // on the back stack, so Back removes it; the context must be a HostActivity.
        holder.text_place_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, PlaceDetailsFragment.newInstance(placesArrayList.get(position),null)).addToBackStack(TAG).commit();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, PlaceDetailsFragment.newInstance(placesArrayList.get(position),null)).addToBackStack(TAG).commit();
            }
        });

        // Tapping the check-in area opens the list of users checked in at this place, keyed by its
        // place id.
        holder.linear_checkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, CheckedInUserFragment.newInstance(placesArrayList.get(position).getGoogle_place_id())).addToBackStack(TAG).commit();
            }
        });

        holder.img_checkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GPSTracker gpsTracker = new GPSTracker(context);

                // An activated icon means the user is checked in here, so the tap checks out with
                // no distance test.
                if (holder.img_checkedIn.isActivated()) {
                    // When this row is the remembered previous check-in, clearing the flag stops
                    // onResponse from also decrementing its count after the checkout.
                    if (PreviousCheckedInPos == position) {
                        isAnyPreviousCheckIn = false;
                    }

                    // Both fields are set before the request because onResponse needs them to find
                    // the row and the operation.
                    currentOperation =0;
                    currentPosition = position;
                    callApiCheckedIn(position,"0");

                } else {
                    boolean isAvail;
                    boolean canGetLocation = gpsTracker.canGetLocation();

                    // Use the live location when available, otherwise the place's stored distance
                    if (canGetLocation) {
                        // With a location fix, the live distance in miles from the user to the
                        // place is used; without one, the distance stored on the place is compared
                        // instead, and a distance exactly equal to Global.CHECKED_IN_DISTANCE
                        // still allows check-in.
                        double distance = Utility.distanceInMiles(placesArrayList.get(position).getLatitude(), placesArrayList.get(position).getLongitude(),
                                gpsTracker.getLatitude(), gpsTracker.getLongitude());

                        isAvail =distance <= Global.CHECKED_IN_DISTANCE;

                    } else {
                        isAvail = placesArrayList.get(position).getDistance() <= Global.CHECKED_IN_DISTANCE;
                    }
                    if (isAvail) {
                        currentOperation =1;
                        currentPosition = position;
                        callApiCheckedIn(position,"1");
                    } else {
                        // Out of range: nothing is sent and the icon stays inactive.
                        Toast.makeText(context, context.getString(R.string.check_in_restriction), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
    }


    /**
     * Status "1" sends the full place details for a check-in and "0" sends only the user, place
     * id, status and secret key for a checkout; the reply comes back to onResponse under the
     * method name "checkedInUser".
     */
    private void callApiCheckedIn(int position,String status) {

        // Offline, only an alert is shown and no request is queued, yet currentOperation and
        // currentPosition keep the values set by the click.
        if (Utility.isConnected(context)) {

            FavAndCheckedInRequest req = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));

            if (status.equalsIgnoreCase("1")) {
                req.setUser_id(PrefData.getStringPrefs(context, "userId"));
                req.setPlace_id(placesArrayList.get(position).getGoogle_place_id());
                req.setPlace_name(placesArrayList.get(position).getTitle());
                // Place type is sent as an empty string.
                req.setPlace_type("");
                req.setPlace_rating(String.valueOf(placesArrayList.get(position).getRating()));
                req.setPlace_location(InputValidator.validateString(placesArrayList.get(position).getLocation()));
                req.setPlace_latitude(String.valueOf(placesArrayList.get(position).getLatitude()));
                req.setPlace_longitude(String.valueOf(placesArrayList.get(position).getLongitude()));
                req.setPlace_number(InputValidator.validateString(placesArrayList.get(position).getPhone()));
                req.setStatus("1");
                req.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            } else {
                req.setUser_id(PrefData.getStringPrefs(context, "userId"));
                req.setPlace_id(placesArrayList.get(position).getGoogle_place_id());
                req.setStatus("0");
                req.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            }
            // The method key here must match the case label in onResponse, or the reply is not
            // handled.
            webserviceWrapper.addOrCallRequest("checkedInUser", Request.Method.POST, req, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so after filtering it is the filtered size.
        return placesArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each position its own type, so a view
        // holder is reused only for the same position.
        return position;
    }

    @Override
    public void onResponse(String method, Object response) {
        switch (method) {
            case "checkedInUser":
                // Only a non-null reply with status "1" changes data; any other status shows the
                // server message and leaves the list as it is.
                if (response != null) {
                    ResponseHandler result = (ResponseHandler) response;
                    if (result.getStatus().equalsIgnoreCase("1")) {
                         User user = (User) PrefData.getObjectPreference(context, "user", User.class);

                         // The server's counts replace the row's male and female counts for either
                         // operation.
                         placesArrayList.get(currentPosition).setFemale_count(result.getFemale_count());
                         placesArrayList.get(currentPosition).setMale_count(result.getMale_count());

                        // Checkout sets the row to "1" and clears the saved user's checked-in
                        // place; check-in sets "0" and saves the place title on the user.
                        if(currentOperation ==0){
                            placesArrayList.get(currentPosition).setIs_checkin("1");
                            user.setCheckedInPlace("");
                        }else {
                            user.setCheckedInPlace(placesArrayList.get(currentPosition).getTitle());
                            placesArrayList.get(currentPosition).setIs_checkin("0");
                        }

                         // Set to the current row's title for checkouts as well as check-ins.
                         lastCheckInPlace = placesArrayList.get(currentPosition).getTitle();
                         PrefData.setObjectPreference(context, "user", user);

                         // While filtered, positions no longer match those seen before filtering,
                         // so the previous check-in is found by place id instead of by
                         // PreviousCheckedInPos.
                         if(isFilterApplied) {
                             if (isAnyPreviousCheckIn && PreviousCheckedInGoogleId != null && PreviousCheckedInGoogleId.length() > 0) {
                                 for (int i = 0; i < placesArrayList.size(); i++) {
                                     if (placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(PreviousCheckedInGoogleId)) {
                                         placesArrayList.get(i).setIs_checkin("1");
                                         // One is taken from the count for the user's gender:
                                         // gender 0 lowers the male count, e.g. 3 to 2, and any
                                         // other value lowers the female count.
                                         if (user.getGender() == 0) {
                                             placesArrayList.get(i).setMale_count(placesArrayList.get(i).getMale_count() - 1);
                                         } else {
                                             placesArrayList.get(i).setFemale_count(placesArrayList.get(i).getFemale_count() - 1);
                                         }
                                         break;
                                     }
                                 }
                             }
                         }else{

                             // Skipped when the previous row is the current row or is no longer
                             // marked "0", so a re-tap on the same place does not decrement twice.
                             if(isAnyPreviousCheckIn && PreviousCheckedInPos != currentPosition && placesArrayList.get(PreviousCheckedInPos).getIs_checkin().equals("0")) {
                                 placesArrayList.get(PreviousCheckedInPos).setIs_checkin("1");
                                 if (user.getGender() == 0) {
                                     placesArrayList.get(PreviousCheckedInPos).setMale_count(placesArrayList.get(PreviousCheckedInPos).getMale_count() - 1);
                                 } else {
                                     placesArrayList.get(PreviousCheckedInPos).setFemale_count(placesArrayList.get(PreviousCheckedInPos).getFemale_count() - 1);
                                 }
                             }
                         }
                         // The rebind runs the is_checkin check in onBindViewHolder again, so the
                         // newly checked-in row becomes the remembered previous check-in for the
                         // next tap.
                         notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Failed requests change nothing on screen: the icon and counts keep their values.
     */
    @Override
    public void onErrorResponse(String method, Exception error, String message) {

    }


    @Override
    public Filter getFilter() {
        // A new Filter is created on every call; its state lives in the adapter fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // The displayed list is left alone on this filtering thread; publishResults
                // replaces it on the main thread.
                ArrayList<Places> filteredPlaces;

                // An empty query returns the unfiltered list object itself, not a copy.
                if (charString.isEmpty()) {
                    filteredPlaces = placesArrayListSearch;
                } else {

                    ArrayList<Places> filteredList = new ArrayList<>();

                    for (Places place : placesArrayListSearch) {

                        // case-insensitive match on the place title
                        if (place.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(place);
                        }
                    }

                    filteredPlaces = filteredList;
                    Log.e("size of list new->", filteredPlaces.size()+"");
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredPlaces;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the main thread, so the displayed list is swapped here before the host
                // is told and the rows are rebound.
                placesArrayList = (ArrayList<Places>) results.values;

                // The host context must implement onNewFilterClickListener.
                onNewFilterClick = (onNewFilterClickListener)context;
                onNewFilterClick.onNewFilterClick(placesArrayList);
                Log.e("size of list->", placesArrayList.size()+"");
                // Equal sizes count as unfiltered, which also holds when a query matches every
                // place.
                if(placesArrayList.size() == placesArrayListSearch.size()){
                    isFilterApplied = false;

                    // Only the first row marked "0" whose id differs from
                    // PreviousCheckedInGoogleId is reset to "1", with the count for the user's
                    // gender lowered by one.
                    for(int i=0; i<placesArrayList.size();i++){
                        if(!placesArrayList.get(i).getGoogle_place_id().equalsIgnoreCase(PreviousCheckedInGoogleId)  && placesArrayList.get(i).getIs_checkin().equalsIgnoreCase("0")){
                            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
                            placesArrayList.get(i).setIs_checkin("1");
                            if(user.getGender() == 0){
                                placesArrayList.get(i).setMale_count(placesArrayList.get(i).getMale_count() -1);
                            }else{
                                placesArrayList.get(i).setFemale_count(placesArrayList.get(i).getFemale_count() -1);
                            }
                            break;
                        }
                    }
                }else{
                    // Any smaller result makes onResponse look up the previous check-in by place
                    // id.
                    isFilterApplied = true;
                }

                 notifyDataSetChanged();

            }
        };
    }

    /**
     * Implemented by the host context; carries both the call and the share taps.
     */
    public interface onCallClickListener {
        void onCallClick(String google_place_id);
        void onShareClick(int position);
    }

    /**
     * The fav argument is "1" to favourite and "0" to unfavourite, and count is the already
     * adjusted total as a string.
     */
    public interface onFavClickListener {
        void onFavClick(int position,String fav,String count);
    }

    public interface onCheckedInClickListener {
        void onCheckedIn(Places places,String iscHeckedIn,int position,String oldPlaceId,int occurrneceCount);
    }

    /**
     * Receives the displayed list after each filter pass, whether filtered or full.
     */
    public interface onNewFilterClickListener {
        void onNewFilterClick(ArrayList<Places> filterPlaceArrayList);
    }

    /**
     * Looks up each row's views once when the row is inflated; the share, map and call controls
     * are ImageViews.
     */
    public class MyViewholder extends RecyclerView.ViewHolder {

        TextView text_place_name, text_place_checked_male, text_place_checked_female, text_place_distance,text_place_fav;
        ImageView  text_place_share, text_place_map, text_place_call, img_checkedIn,img_fav_nearby;
        RatingBar place_rating;
        LinearLayout linear_checkedIn;

        public MyViewholder(View itemView) {
            super(itemView);

            text_place_name = itemView.findViewById(R.id.text_place_name);
            text_place_checked_male = itemView.findViewById(R.id.text_place_checked_male);
            text_place_checked_female = itemView.findViewById(R.id.text_place_checked_female);
            text_place_distance = itemView.findViewById(R.id.text_place_distance);
            text_place_fav = itemView.findViewById(R.id.text_place_fav);
            text_place_share = itemView.findViewById(R.id.text_place_share);
            text_place_map = itemView.findViewById(R.id.text_place_map);
            text_place_call = itemView.findViewById(R.id.text_place_call);
            place_rating = itemView.findViewById(R.id.place_rating);
            img_fav_nearby = itemView.findViewById(R.id.img_fav_nearby);
            img_checkedIn = itemView.findViewById(R.id.img_checkedIn);
            linear_checkedIn = itemView.findViewById(R.id.linear_checkedIn);

        }
    }
}
