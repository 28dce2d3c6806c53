/*
 * Shows a fixed-order list of venue labels, each with an icon and a check mark; the chosen label
 * is stored as a single string in preferences under venue_list, so at most one is remembered. Each
 * bind re-reads that preference and checks the row whose label matches it. A tap toggles the row,
 * stores or clears the label, then casts the context to onVenuesClickListener and reports the tap.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.utility.PrefData;

import java.util.ArrayList;

public class VenuesAdapter extends RecyclerView.Adapter<VenuesAdapter.MyViewholder> {
    private Context context;
    /**
     * The labels shown; their count sets the number of rows.
     */
    private ArrayList<String> strings = new ArrayList<>();

    private ArrayList<String> stringVenues = new ArrayList<>();
    private ArrayList<String> stringVenuesHidden = new ArrayList<>();

    /**
     * Static, so one list is shared by every instance of this adapter.
     */
    public static ArrayList<Drawable> drawables = new ArrayList<>();
    private LayoutInflater layoutInflater;

    private onVenuesClickListener venuesClickListener;
    private String activePos;
    private String selectedVenues = "";
    private String selectedVenuesHidden = "";

    public VenuesAdapter(Context context, ArrayList<String> strings) {
        this.context = context;
        this.strings = strings;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_venues, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewholder holder, @SuppressLint("RecyclerView") final int position) {
        holder.text_venues.setText(strings.get(position));

        // Read on every bind, so a row bound after a tap elsewhere reflects the latest saved
        // label.
        selectedVenues = PrefData.getStringPrefs(context, "venue_list");

        // Cleared first so a reused holder does not keep a check from its previous bind.
        holder.img_venues_check.setActivated(false);
        if (selectedVenues != null) {
            // A row is checked when its label equals the saved value, ignoring case; every other
            // row is un-checked, so only the saved choice shows as selected.
            if (strings.get(position).equalsIgnoreCase(selectedVenues)) {
                holder.img_venues_check.setActivated(true);
            }
        }


        holder.linear_venue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle follows the check mark, not the preference: tapping an unchecked row
                // saves its label over any earlier choice, and tapping a checked one stores null.
                // Other rows' check marks are not refreshed here, since no notify call is made, so
                // they change only when rebound.
                if (holder.img_venues_check.isActivated()) {
                    holder.img_venues_check.setActivated(false);
                    PrefData.setStringPrefs(context, "venue_list", null);
                } else {
                    holder.img_venues_check.setActivated(true);
                    PrefData.setStringPrefs(context, "venue_list", strings.get(position));
                }

                // The context must implement onVenuesClickListener or every tap throws
                // ClassCastException; the listener gets the two lists, the tapped position and
                // activePos as the adapter holds them.
                venuesClickListener = (onVenuesClickListener) context;
                venuesClickListener.onVenuesClick(stringVenues, stringVenuesHidden, position, activePos);
            }
        });

        // Icons follow the position, not the label, so the order of the labels must match these
        // ten icons; positions 10 and above get no icon set here.
        if (position == 0) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_restaurant);
        } else if (position == 1) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_stadium);
        } else if (position == 2) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_nightclub);
        } else if (position == 3) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_college);
        } else if (position == 4) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_hotel);
        } else if (position == 5) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_beach);
        } else if (position == 6) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_bar);
        } else if (position == 7) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_amusement);
        } else if (position == 8) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_lounges);
        } else if (position == 9) {
            holder.img_venue_prof.setImageResource(R.drawable.ic_gym);
        }

    }

    /**
     * Returning the position gives every row its own view type, so holders are reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    public interface onVenuesClickListener {
        void onVenuesClick(ArrayList<String> list, ArrayList<String> listHidden, int position, String venueActivePos);
    }

    public class MyViewholder extends RecyclerView.ViewHolder {
        ImageView img_venues_check, img_venue_prof;
        TextView text_venues;
        LinearLayout linear_venue;

        public MyViewholder(@NonNull View itemView) {
            super(itemView);
            this.text_venues = itemView.findViewById(R.id.text_venues);
            this.img_venues_check = itemView.findViewById(R.id.img_venues_check);
            this.img_venue_prof = itemView.findViewById(R.id.img_venue_prof);
            this.linear_venue = itemView.findViewById(R.id.linear_venue_adapter);
        }
    }
}
