/*
 * Shows the user's favourite places as list rows and handles the per-row actions: favourite
 * toggling, check-in and check-out, a details screen, dialing, sharing and opening a map. Each
 * bind reads one Favourite_Places item, sets up the row and attaches click listeners that capture
 * that row's position. Favourite changes go out through the listener interfaces. Check-ins are
 * posted to the "checkedInUser" web service. When that reply comes back, onResponse patches the
 * list using the operation and position saved at tap time, tells the hosting context, and rebinds
 * every row.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.PlaceDetailsFavFragment;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.ResponseObject.Favourite_Places;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.MyViewholder>implements WebserviceResponse
{
    String TAG = FavoritesAdapter.class.getSimpleName();
    private ArrayList<Favourite_Places> favourite_placesArrayList;
    private Context context;
    private onFavClickListener favClickListener;
    private LayoutInflater layoutInflater;
    private String number = null;
    private WebserviceWrapper webserviceWrapper;
    /**
     * Hold the pending check-in action for onResponse: currentOperation is 0 for check-out and 1
     * for check-in, and currentPosition is the row tapped. Only one action is held, so the latest
     * tap decides which row the next reply updates.
     */
    private int currentOperation, currentPosition;
    private onCheckedInFromFavClickListener onCheckedInFromFavClickListener;
    /**
     * Set while binding any row that shows as checked in, and cleared when that same row is
     * checked out. onResponse reads it to decide whether an earlier check-in must be undone
     * locally.
     */
    private boolean isAnyPreviousCheckIn=false;
    /**
     * Position of the last bound row whose is_checkin is "0"; when several rows qualify, the one
     * bound last wins.
     */
    private int checkedInPos;

    public FavoritesAdapter(Context context, ArrayList<Favourite_Places> favourite_placesArrayList, onFavClickListener onFavClickListener) {
        this.context = context;
        this.favourite_placesArrayList = favourite_placesArrayList;
        layoutInflater = LayoutInflater.from(context);
        // The wrapper reports replies back to this adapter through onResponse and onErrorResponse,
        // because the adapter implements WebserviceResponse.
        webserviceWrapper = new WebserviceWrapper(context, this);
        this.favClickListener=onFavClickListener;
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_near_by_places, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewholder holder, @SuppressLint("RecyclerView") final int position) {
        holder.text_place_name.setText(favourite_placesArrayList.get(position).getPlace_name());
        holder.text_place_fav.setText(String.valueOf(favourite_placesArrayList.get(position).getFav_place_count()));
        holder.text_place_checked_male.setText(String.valueOf(favourite_placesArrayList.get(position).getMale_count()));
        holder.text_place_checked_female.setText(String.valueOf(favourite_placesArrayList.get(position).getFemale_count()));
        holder.place_rating.setRating(favourite_placesArrayList.get(position).getPlace_rating());
        // An is_fav value of 0 shows the heart as activated; the click handler below treats the
        // activated state as favourited.
        if (favourite_placesArrayList.get(position).getIs_fav() == 0) {
            holder.img_fav_nearby.setActivated(true);
        } else {
            holder.img_fav_nearby.setActivated(false);
        }
        // An is_checkin value of "0" marks the row as checked in, matching the values onResponse
        // writes after a reply. Binding such a row also records it as the current check-in.
        if (favourite_placesArrayList.get(position).getIs_checkin().equalsIgnoreCase("0")) {
            holder.img_checkedIn.setActivated(true);
            checkedInPos=position;
            isAnyPreviousCheckIn=true;
        } else {
            holder.img_checkedIn.setActivated(false);
        }
        holder.img_fav_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener uses the position captured at bind time. That stays correct only
                // because every change to the list is followed by notifyDataSetChanged, which
                // rebinds all rows.
                if(holder.img_fav_nearby.isActivated()) {
                    holder.img_fav_nearby.setActivated(false);
                    // The new count is sent as text and the stored item is not updated; for
                    // example, a count of 3 is reported as "2".
                    int count = favourite_placesArrayList.get(position).getFav_place_count() - 1;
                    favClickListener.onFavClickFav(position,"0",String.valueOf(count),favourite_placesArrayList.get(position).getPlace_id());
                    // The hosting context, which must implement onFavClickListener, also gets the
                    // same un-favourite event.
                    ((onFavClickListener) context).onFavClickFav(position,"0", String.valueOf( count), favourite_placesArrayList.get(position).getPlace_id());
                    // The row is dropped from the shown list straight away, without waiting for
                    // any server reply. The full rebind that follows refreshes the positions
                    // captured by every other row.
                    favourite_placesArrayList.remove(position);
                    notifyDataSetChanged();
                }else{
                    // Favouriting only flips the icon and reports count + 1 with "1"; the item and
                    // its stored count stay unchanged.
                    holder.img_fav_nearby.setActivated(true);
                    int count = favourite_placesArrayList.get(position).getFav_place_count() + 1;
                    favClickListener.onFavClickFav(position,"1", String.valueOf( count), favourite_placesArrayList.get(position).getPlace_id());
                }
            }
        });
        holder.text_place_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.img_checkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An activated icon means the row is checked in, so the tap checks out with
                // operation "0".
                if (holder.img_checkedIn.isActivated()) {
                    // Checking out the row recorded as the current check-in clears the flag, so
                    // onResponse won't also try to undo it as an earlier check-in.
                    if(checkedInPos==position){
                        isAnyPreviousCheckIn=false;
                    }
                    currentOperation=0;
                    currentPosition = position;
                    callApiCheckedIn(position, "0");
                } else {
                    // Check-in is allowed only within Global.CHECKED_IN_DISTANCE, compared against
                    // the row's stored distance; farther places just show a toast and send no
                    // request.
                    if (favourite_placesArrayList.get(position).getDistance() <= Global.CHECKED_IN_DISTANCE) {
                        currentOperation=1;
                        currentPosition = position;
                        callApiCheckedIn(position, "1");
                    } else {
                        Toast.makeText(context, context.getString(R.string.check_in_restriction), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // This listener replaces the one set on the same view above. Tapping the name adds a
        // details fragment for this place into HostActivity's frame container and puts it on the
        // back stack.
        holder.text_place_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                        add(R.id.frame_container, PlaceDetailsFavFragment.newInstance(favourite_placesArrayList.get(position))).addToBackStack(TAG).commit();
            }
        });
        // Tapping anywhere else on the row opens the same details fragment as tapping the name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                        add(R.id.frame_container, PlaceDetailsFavFragment.newInstance(favourite_placesArrayList.get(position))).addToBackStack(TAG).commit();
            }
        });
        holder.text_place_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is looked up from the place id through the Google Places API,
                // using the client held by HostActivity, so the context must be a HostActivity.
                Places.GeoDataApi.getPlaceById(((HostActivity) context).googleApiClient, favourite_placesArrayList.get(position).getPlace_id())
                        .setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(@NonNull PlaceBuffer places) {
                                if (places.getStatus().isSuccess()) {
                                    // Only the first result is used, because a single id was
                                    // requested.
                                    final Place myPlace = places.get(0);
                                    Log.e("num", "" + myPlace.getPhoneNumber());
                                    if (myPlace.getPhoneNumber() != null) {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and does not place the call. Devices without telephony
                                        // get a toast instead.
                                        if (context.getPackageManager()
                                                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel:" + myPlace.getPhoneNumber()));
                                            context.startActivity(intent);
                                        } else {
                                            Toast.makeText(context,
                                                    "Can't call", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context,
                                                "No contact number for this place.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // The buffer is released on every path, including a failed status,
                                // so the Places result is freed.
                                places.release();
                            }
                        });
            }
        });

        holder.text_place_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = "";
                // A null or empty location leaves the address empty, so the shared text is just
                // the name followed by the fixed sentence.
                if (favourite_placesArrayList.get(position).getLocation() != null && favourite_placesArrayList.get(position).getLocation().length() > 0) {
                    address = favourite_placesArrayList.get(position).getLocation();
                }
                String shareBody = favourite_placesArrayList.get(position).getPlace_name() + " " + address + " Install this application from below link.";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Place Name");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            }
        });
        holder.text_place_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String placename = favourite_placesArrayList.get(position).getPlace_name();
                // Builds a maps query from the stored coordinates with the place name as a label,
                // for example "q=loc:12.5,77.6 (Park)".
                String uri = "http://maps.google.com/maps?q=loc:" + String.valueOf(favourite_placesArrayList.get(position).getPlace_latitude()) + "," + String.valueOf( favourite_placesArrayList.get(position).getPlace_longitude() )+ " (" + placename + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Names the Google Maps activity explicitly, so the link opens in that app rather
                // than in an app picker.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the RecyclerView pool only hands a holder back
        // to the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return favourite_placesArrayList.size();
    }

    /**
     * Looks up the row's views once per holder; onBindViewHolder fills them in for each position.
     */
    public class MyViewholder extends RecyclerView.ViewHolder {
        TextView text_place_name, text_place_fav, text_place_checked_male, text_place_checked_female, text_place_distance;
        RatingBar place_rating;
        ImageView img_fav_nearby, img_checkedIn, text_place_map, text_place_call;
        ImageView text_place_share;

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
        }
    }

    public interface onFavClickListener {
        void onFavClickFav(int position,String fav_unfav,String fav_count,String place_id);

    }

    public interface onCheckedInFromFavClickListener {
        void onCheckedInFromFav(String place_id,String checked_status,int male_count,int female_count);

    }

    /**
     * Builds and queues a check-in ("1") or check-out ("0") request for the place at this
     * position. Both kinds carry the stored access key, user id and secret key from preferences.
     */
    private void callApiCheckedIn(int position, String operation) {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest favAndCheckedInRequest = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            // A check-in sends the full place record, with null location and contact number passed
            // through InputValidator.validateString and an empty place type. A check-out sends
            // only the user, the place and the status.
            if (operation.equalsIgnoreCase("1")) {
                favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
                favAndCheckedInRequest.setPlace_id(favourite_placesArrayList.get(position).getPlace_id());
                favAndCheckedInRequest.setPlace_name(favourite_placesArrayList.get(position).getPlace_name());
                favAndCheckedInRequest.setPlace_type("");
                favAndCheckedInRequest.setPlace_rating(String.valueOf(favourite_placesArrayList.get(position).getPlace_rating()));
                favAndCheckedInRequest.setPlace_location(InputValidator.validateString(favourite_placesArrayList.get(position).getLocation()));
                favAndCheckedInRequest.setPlace_latitude(String.valueOf(favourite_placesArrayList.get(position).getPlace_latitude()));
                favAndCheckedInRequest.setPlace_longitude(String.valueOf(favourite_placesArrayList.get(position).getPlace_longitude()));
                favAndCheckedInRequest.setPlace_number(InputValidator.validateString(favourite_placesArrayList.get(position).getContact_number()));
                favAndCheckedInRequest.setStatus("1");
                favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            } else {
                favAndCheckedInRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
                favAndCheckedInRequest.setPlace_id(favourite_placesArrayList.get(position).getPlace_id());
                favAndCheckedInRequest.setStatus("0");
                favAndCheckedInRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            }
            // The "checkedInUser" tag sent here is the one onResponse switches on. QUEUE hands the
            // request to the wrapper's queue instead of running it directly.
            webserviceWrapper.addOrCallRequest("checkedInUser", Request.Method.POST, favAndCheckedInRequest, ResponseHandler.class,
                    this.getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            // When there is no connection, no request is made and currentOperation and
            // currentPosition keep the values just set.
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onResponse(String tag, Object response) {
        switch (tag) {
            case "checkedInUser":
                // A null response is ignored, so the row keeps its old state.
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    // A status of "1" means success. Any other status shows the server message and
                    // leaves the list unchanged.
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        User user=(User) PrefData.getObjectPreference(context,"user",User.class);
                        favourite_placesArrayList.get(currentPosition).setFemale_count(responseHandler.getFemale_count());
                        favourite_placesArrayList.get(currentPosition).setMale_count(responseHandler.getMale_count());
                        // Writes the new check-in state using the same encoding as binding: a
                        // check-out stores "1" and a check-in stores "0".
                        if (currentOperation == 0) {
                            favourite_placesArrayList.get(currentPosition).setIs_checkin("1");
                        } else {
                            favourite_placesArrayList.get(currentPosition).setIs_checkin("0");
                        }
                        // When another row still shows as checked in, it is checked out locally
                        // and the user's gender count there is lowered by one. For example, if row
                        // 2 had male_count 5 and a user with gender 0 checks in at row 4, row 2
                        // becomes "1" with male_count 4.
                        if(isAnyPreviousCheckIn && checkedInPos != currentPosition && favourite_placesArrayList.get(checkedInPos).getIs_checkin().equals("0")){
                            favourite_placesArrayList.get(checkedInPos).setIs_checkin("1");
                            // A gender value of 0 decrements the male count; any other value
                            // decrements the female count.
                            if(user.getGender()==0){
                                favourite_placesArrayList.get(checkedInPos).setMale_count(favourite_placesArrayList.get(checkedInPos).getMale_count()-1);
                            }else{
                                favourite_placesArrayList.get(checkedInPos).setFemale_count(favourite_placesArrayList.get(checkedInPos).getFemale_count()-1);
                            }
                        }
                        // The hosting context must implement onCheckedInFromFavClickListener. It
                        // receives the place id, the operation as "0" or "1", and the counts from
                        // the server.
                        onCheckedInFromFavClickListener = (onCheckedInFromFavClickListener) context;
                        onCheckedInFromFavClickListener.onCheckedInFromFav(favourite_placesArrayList.get(currentPosition).getPlace_id(),String.valueOf(currentOperation),responseHandler.getMale_count(),responseHandler.getFemale_count());
                        // The full rebind refreshes the icons and counts and recomputes
                        // checkedInPos and isAnyPreviousCheckIn from the updated items.
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String tag, Exception error, String message) { }
}
