/*
 * Lists nearby members, each with a user name and a round profile picture loaded by Glide. Each
 * avatar is sized to a fixed share of the screen. Tapping a member adds a profile fragment into
 * HostActivity's frame container: the user's own profile when the member id matches the stored
 * userId, otherwise the attendee profile built from the member's fields.
 */
package com.app.playdate.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.fragments.FindMemberFragment;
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

public class FindMembersAdapter extends RecyclerView.Adapter<FindMembersAdapter.MyViewholder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<NearBy_Members> nearByMembersArrayList = new ArrayList<>();
    /**
     * Used as the back-stack name for the profile fragments added below; it is taken from
     * FindMemberFragment's class name.
     */
    private String TAG = FindMemberFragment.class.getSimpleName();


    public FindMembersAdapter(Context context, ArrayList<NearBy_Members> nearByMembersArrayList) {
        this.context = context;
        // The empty list set in the field declaration is replaced by the caller's list, and the
        // adapter reads that list directly.
        this.nearByMembersArrayList = nearByMembersArrayList;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_find_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewholder holder, int position) {
        holder.text_find_member_user_name.setText(nearByMembersArrayList.get(position).getUser_name());

        // The placeholder serves both while loading and on error, so a failed download still shows
        // the default avatar.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);
        // Only a non-null, non-empty picture name is loaded, by adding it to
        // WebConstants.URL_PROFILE_PICTURE_PATH. Otherwise the placeholder drawable is loaded
        // directly.
        if (nearByMembersArrayList.get(position).getProfile_picture() != null && !nearByMembersArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {

            // thumbnail(0.9f) first shows a copy at 90% of the full size while the full image
            // loads.
            Glide.with(context).
                    load(WebConstants.URL_PROFILE_PICTURE_PATH + nearByMembersArrayList.get(position).getProfile_picture())
                    .apply(requestOptions)
                    .thumbnail(0.9f)
                    .into(holder.img_find_member_prof);
        } else {
            Glide.with(context).
                    load(R.drawable.user_placeholder)
                    .apply(requestOptions)
                    .thumbnail(0.9f).into(holder.img_find_member_prof);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        Log.d("nipl", "getItemViewType: "+nearByMembersArrayList.size());
        return nearByMembersArrayList.size();
    }

    public class MyViewholder extends RecyclerView.ViewHolder {
        CircleImageView img_find_member_prof;
        TextView text_find_member_user_name;
        LinearLayout linear_find_member;

        public MyViewholder(View itemView) {
            super(itemView);
            img_find_member_prof = itemView.findViewById(R.id.img_find_member_prof);
            text_find_member_user_name = itemView.findViewById(R.id.text_find_member_user_name);
            linear_find_member = itemView.findViewById(R.id.linear_find_member);
            setUpProfilePicSize();
            // The listener is attached once per holder and reads getAdapterPosition() at click
            // time, so it follows the holder's current row instead of a fixed position.
            linear_find_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                    // The stored userId must be an integer string, since Integer.parseInt is
                    // applied to it before the comparison.
                    if (nearByMembersArrayList.get(getAdapterPosition()).getId() == Integer.parseInt(PrefData.getStringPrefs(context, "userId"))) {
                        ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                                add(R.id.frame_container, ProfileFragment.newInstance()).
                                addToBackStack(TAG).commit();
                    } else {
                        ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                                add(R.id.frame_container, AttendeeProfileFragment.newInstance(nearByMembersArrayList.get(getAdapterPosition()).getId(),
                                        nearByMembersArrayList.get(getAdapterPosition()).getProfile_picture(), nearByMembersArrayList.get(getAdapterPosition()).getFirst_name(),
                                        nearByMembersArrayList.get(getAdapterPosition()).getLast_name(), nearByMembersArrayList.get(getAdapterPosition()).getUser_name(), 0)).
                                addToBackStack(TAG).commit();
                    }
                }
            });
        }

        /**
         * Sets the avatar height to 13% of the screen height and its width to 13% of the screen
         * width, rounded down. On a 1080 by 1920 screen that gives 140 wide by 249 high. The
         * image's layout params must be RelativeLayout.LayoutParams for the cast to succeed.
         */
        private void setUpProfilePicSize() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_find_member_prof.getLayoutParams();
            layoutParams.height = getDeviceHeight(context) * 13 / 100;
            layoutParams.width = getDeviceWidth(context) * 13 / 100;
            img_find_member_prof.setLayoutParams(layoutParams);
        }

        private int getDeviceHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        private int getDeviceWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
    }
}
