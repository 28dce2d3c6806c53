/*
 * Shows a list of checked-in members, each with a user name and a round profile picture, and opens
 * a profile when a row is tapped. The list passed in is bound as it is. Each click reads the
 * member at the holder's current position and adds a profile fragment to the HostActivity's frame
 * container, pushing it onto the back stack, so the context must be a HostActivity.
 */
package com.app.playdate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.fragments.ProfileFragment;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.NearBy_Members;
import com.app.playdate.ws.WebConstants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CheckedInFriendsAdapter extends RecyclerView.Adapter<CheckedInFriendsAdapter.MyViewholder> {

    /**
     * This tag is used only as the back stack entry name for the fragments added on click.
     */
    private String TAG = FriendListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<NearBy_Members> nearByMembersArrayList;

    public CheckedInFriendsAdapter(Context context, ArrayList<NearBy_Members> nearByMembersArrayList) {
        this.context = context;
        this.nearByMembersArrayList = nearByMembersArrayList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_checked_in_frds, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewholder holder, int position) {

        holder.text_find_member_user_name.setText(nearByMembersArrayList.get(position).getUser_name());

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);

        // A null or empty picture name shows the bundled placeholder; otherwise the name is
        // appended to the profile picture base path.
        if (nearByMembersArrayList.get(position).getProfile_picture() != null && !nearByMembersArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {

            Glide.with(context)
                    .load(WebConstants.URL_PROFILE_PICTURE_PATH + nearByMembersArrayList.get(position).getProfile_picture())
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(holder.img_find_member_prof);

        } else {

            Glide.with(context)
                    .load(R.drawable.user_placeholder)
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(holder.img_find_member_prof);
        }
    }

    @Override
    public int getItemCount() {
        return nearByMembersArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    public class MyViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text_find_member_user_name;
        CircleImageView img_find_member_prof;

        public MyViewholder(View itemView) {
            super(itemView);
            // The whole row is the click target, and this holder's onClick handles it.
            itemView.setOnClickListener(this);

            img_find_member_prof = itemView.findViewById(R.id.img_find_member_prof);
            text_find_member_user_name = itemView.findViewById(R.id.text_find_member_user_name);

        }

        @Override
        public void onClick(View view) {

            ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);

            // A tap on the signed-in user's own row opens ProfileFragment; any other member opens
            // AttendeeProfileFragment with that member's id, picture, first and last name and user
            // name. The stored user id is parsed as an int for this check, so it must be numeric.
            // Both fragments are added rather than replaced, so the current content stays
            // underneath and going back pops the fragment off.
            if (nearByMembersArrayList.get(getAdapterPosition()).getId() == Integer.parseInt(PrefData.getStringPrefs(context, "userId"))) {

                ((HostActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, ProfileFragment.newInstance()).addToBackStack(TAG).commit();

            } else {

                ((HostActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, AttendeeProfileFragment.newInstance(nearByMembersArrayList.get(getAdapterPosition()).getId(), nearByMembersArrayList.get(getAdapterPosition()).getProfile_picture(), nearByMembersArrayList.get(getAdapterPosition()).getFirst_name(), nearByMembersArrayList.get(getAdapterPosition()).getLast_name(), nearByMembersArrayList.get(getAdapterPosition()).getUser_name(), 1)).addToBackStack(TAG).commit();
            }
        }
    }
}
