/*
 * Binds a list of Friend_List records to rows that show each friend's avatar and user name, with
 * block and un-friend actions. Each holder is built once per row type. Its constructor sizes the
 * avatar from the screen, decides whether the action strip shows, and wires the clicks;
 * onBindViewHolder only fills the text and image for a position. Block and un-friend taps are sent
 * to the hosting Context, which must implement onStatusClickLisener. Avatar taps open a profile
 * fragment inside HostActivity, so the Context must also be a HostActivity.
 */
package com.app.playdate.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.fragments.ProfileFragment;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.Friend_List;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.MyViewholder> {

    private Context context;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list
     * directly and shows changes only after the caller notifies the adapter.
     */
    private ArrayList<Friend_List> friendListArrayList = new ArrayList();
    /**
     * Used as the back-stack name for the profile fragments added when an avatar is tapped.
     */
    private String TAG = FriendListAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    /**
     * Callers never supply this; each action click assigns it by casting the Context, so a Context
     * that does not implement the interface throws ClassCastException on the first tap.
     */
    private onStatusClickLisener onStatusClickLisener;
    WebserviceWrapper webserviceWrapper;
    /**
     * Id of the user whose friends are listed, compared with the stored userId to decide whether
     * the block and un-friend strip is shown. A null or empty value treats the list as the
     * logged-in user's own.
     */
    String frdOfUserID;

    public interface onStatusClickLisener {
        // 3 block, 8 un-friend
        void onStatusAction(int statusAction, int adapterPosition);
    }

    /**
     * The same Context feeds the inflater, the image loader, the listener cast and the
     * HostActivity cast, so all of them depend on what is passed here.
     */
    public FriendListAdapter(Context context, ArrayList<Friend_List> friendListArrayList, String frdOfUserID) {
        this.context = context;
        this.friendListArrayList = friendListArrayList;
        layoutInflater = LayoutInflater.from(context);
        this.frdOfUserID = frdOfUserID;
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_friend_list, viewGroup, false));
    }

    /**
     * Sets the user name and loads the avatar. A non-empty profile_picture is appended to
     * URL_PROFILE_PICTURE_PATH; a null or empty one loads the placeholder drawable. Either way the
     * image view is overwritten, so no picture from an earlier row remains.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewholder viewholder, final int position) {
        viewholder.text_find_member_user_name.setText(friendListArrayList.get(position).getUser_name());
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);
        if (friendListArrayList.get(position).getProfile_picture() != null &&
                !friendListArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {
            Glide.with(context)
                    .load(WebConstants.URL_PROFILE_PICTURE_PATH + friendListArrayList.get(position).getProfile_picture())
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(viewholder.img_find_member_prof);
        } else {
            Glide.with(context)
                    .load(R.drawable.user_placeholder)
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(viewholder.img_find_member_prof);
        }

    }

    @Override
    public int getItemCount() {
        Log.d("nipl", "getItemCount: " + friendListArrayList.size());
        return friendListArrayList.size();
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position, and onCreateViewHolder runs for each new row that comes on screen.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewholder extends RecyclerView.ViewHolder {
        CircleImageView img_find_member_prof;
        TextView text_find_member_user_name;
        LinearLayout linear_frd_status;
        TextView text_block, text_unfrd;

        public MyViewholder(View itemView) {
            super(itemView);
            img_find_member_prof = itemView.findViewById(R.id.img_find_member_prof);
            text_find_member_user_name = itemView.findViewById(R.id.text_find_member_user_name);
            linear_frd_status = itemView.findViewById(R.id.linear_frd_status);
            text_block = itemView.findViewById(R.id.text_block);
            text_unfrd = itemView.findViewById(R.id.text_unfrd);
            // Visibility is decided once per holder, not per bind. For example, frdOfUserID "12"
            // with stored userId "12" shows the strip. With "15" the strip is INVISIBLE, which
            // still keeps its space in the row.
            if (frdOfUserID != null && !frdOfUserID.equalsIgnoreCase("")) {
                if (frdOfUserID.equalsIgnoreCase(PrefData.getStringPrefs(context, "userId"))) {
                    linear_frd_status.setVisibility(View.VISIBLE);
                } else {
                    linear_frd_status.setVisibility(View.INVISIBLE);
                }
            } else {
                linear_frd_status.setVisibility(View.VISIBLE);
            }

            text_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so the index passed on matches the
                    // row's current place even if items shifted after binding.
                    onStatusClickLisener = (onStatusClickLisener) context;
                    onStatusClickLisener.onStatusAction(3, getAdapterPosition());
                }
            });
            text_unfrd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStatusClickLisener = (onStatusClickLisener) context;
                    onStatusClickLisener.onStatusAction(8, getAdapterPosition());
                }
            });
            // The chosen fragment is added on top of frame_container, which is made visible first,
            // and pushed onto the back stack under TAG so that Back removes it again.
            img_find_member_prof.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                    // Compares the friend's numeric id with the stored userId parsed as an int. A
                    // match opens the user's own ProfileFragment. Otherwise it opens an
                    // AttendeeProfileFragment built from that friend's id, picture, first, last
                    // and user name, with 0 as the final argument.
                    if (friendListArrayList.get(getAdapterPosition()).getId() == Integer.parseInt(PrefData.getStringPrefs(context, "userId"))) {
                        ((HostActivity) context)
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.frame_container,
                                        ProfileFragment.newInstance()
                                )
                                .addToBackStack(TAG)
                                .commit();
                    } else {
                        ((HostActivity) context)
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.frame_container,
                                        AttendeeProfileFragment.newInstance(friendListArrayList.get(getAdapterPosition()).getId(),
                                                friendListArrayList.get(getAdapterPosition()).getProfile_picture(),
                                                friendListArrayList.get(getAdapterPosition()).getFirst_name(),
                                                friendListArrayList.get(getAdapterPosition()).getLast_name(),
                                                friendListArrayList.get(getAdapterPosition()).getUser_name(),
                                                0
                                        )
                                )
                                .addToBackStack(TAG)
                                .commit();
                    }
                }
            });
            // The avatar size depends only on the screen, so it is set once here rather than on
            // every bind.
            setUpProfilePicSize();
        }

        /**
         * Sizes the avatar to 13% of screen height and 13% of screen width. On a 1080 by 1920
         * screen that is 1920*13/100 = 249 px tall and 1080*13/100 = 140 px wide, because integer
         * division drops the fractions. The cast requires the avatar's parent to be a
         * LinearLayout.
         */
        private void setUpProfilePicSize() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_find_member_prof.getLayoutParams();
            layoutParams.height = ((getDeviceHeight(context) * 13) / 100);
            layoutParams.width = ((getDeviceWidth(context) * 13) / 100);
            img_find_member_prof.setLayoutParams(layoutParams);
        }

        /**
         * Reads the full display height in pixels from the Context's resources on each call;
         * getDeviceWidth does the same for the width.
         */
        private int getDeviceHeight(Context context) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            return metrics.heightPixels;
        }

        private int getDeviceWidth(Context context) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            return metrics.widthPixels;
        }

    }
}
