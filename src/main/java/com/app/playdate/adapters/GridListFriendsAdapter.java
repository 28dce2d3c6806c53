/*
 * Shows nearby members in a RecyclerView either as grid cells or as list rows, with one layout
 * mode shared by every item. getItemViewType reports that mode, so onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder dispatches on the same mode to the grid or list
 * binder. Each binder fills in the name, loads the profile picture with Glide and attaches a click
 * listener. The listener shows the host activity's fragment container and adds either the user's
 * own profile or an attendee profile on top of it, on the back stack. setListingtype switches the
 * mode and makes every visible row rebind.
 */
package com.app.playdate.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.fragments.HomeFragment;
import com.app.playdate.fragments.ProfileFragment;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.NearBy_Members;
import com.app.playdate.ws.WebConstants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class GridListFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the back-stack name for the profile transactions added on click; it holds
     * HomeFragment's simple name, not this adapter's.
     */
    private String TAG = HomeFragment.class.getSimpleName();
    // 0 = grid, 1 = list
    int list_type = -1;

    private Context context;
    /**
     * Held by reference, not copied: the item count, the bound data and the click handlers all
     * read this list at the time they run, so the caller's changes show only after a notify call.
     */
    private ArrayList<NearBy_Members> nearBy_membersArrayList;

    /**
     * list_type is expected to be Global.ADAPTER_GRID or Global.ADAPTER_LIST, because both view
     * creation and binding switch on exactly those two values.
     */
    public GridListFriendsAdapter(Context context, int list_type, ArrayList<NearBy_Members> nearBy_membersArrayList) {
        this.context = context;
        this.nearBy_membersArrayList = nearBy_membersArrayList;
        this.list_type = list_type;
    }

    /**
     * Because getItemViewType reports the new mode for every position, notifyDataSetChanged makes
     * the RecyclerView build holders of the new layout rather than rebind holders of the old one.
     */
    public void setListingtype(int list_type) {
        this.list_type = list_type;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if viewType matches neither constant, and that null is what gets returned.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case Global.ADAPTER_GRID:
                view = LayoutInflater.from(context).inflate(R.layout.item_checked_in_grid, parent, false);
                viewHolder = new MyGridViewHolder(view);
                break;
            case Global.ADAPTER_LIST:
                view = LayoutInflater.from(context).inflate(R.layout.item_checked_in_list, parent, false);
                viewHolder = new MyListViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so all rows share one layout at a time, and it
        // changes only through setListingtype.
        return list_type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatching on list_type instead of on the holder's class works because the holder was
        // created for the type getItemViewType returned, which is this same list_type; the casts
        // depend on that match.
        switch (list_type) {
            case Global.ADAPTER_GRID:
                bindDataGrid((MyGridViewHolder) holder, position);
                break;
            case Global.ADAPTER_LIST:
                bindDataList((MyListViewHolder) holder, position);
                break;

        }

    }

    /**
     * Grid cells show the member's user name, while list rows show the first and last name.
     */
    private void bindDataGrid(final MyGridViewHolder holder, final int position) {
        holder.text_find_member_user_name.setText(nearBy_membersArrayList.get(position).getUser_name());

        // The same drawable serves as the placeholder while loading and as the error image if the
        // load fails. AUTOMATIC lets Glide pick the disk cache, and HIGH priority moves these
        // loads ahead of lower-priority requests.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);
        // A null or empty picture name loads the placeholder resource through Glide instead of
        // setting it directly, so the new request replaces any request still running on this
        // recycled image view.
        if (nearBy_membersArrayList.get(position).getProfile_picture() != null && !nearBy_membersArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {
            // The URL is the base picture path plus the member's stored file name. thumbnail(0.9f)
            // first shows a copy at 90% of the target size.
            Glide.with(context).
                    load(WebConstants.URL_PROFILE_PICTURE_PATH + nearBy_membersArrayList.get(position).getProfile_picture()).apply(options)
                    .thumbnail(0.9f).into(holder.img_checkedIn_prof);

        } else {
            Glide.with(context).load(R.drawable.user_placeholder).apply(options).thumbnail(0.9f)
                    .into(holder.img_checkedIn_prof);
        }

        // A new listener is set on every bind and captures the position of this bind, so it reads
        // whichever member sits at that index in the list when the tap happens.
        holder.linear_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                // The stored "userId" preference must parse as an integer, or parseInt throws on
                // tap. Tapping your own entry opens ProfileFragment. Any other member opens
                // AttendeeProfileFragment, built from that member's id, picture, names and user
                // name plus 0. The fragment is added over frame_container rather than replacing
                // it, and the back stack entry under TAG lets Back remove it. The context must be
                // a HostActivity for these casts.
                if (nearBy_membersArrayList.get(position).getId() == Integer.parseInt(PrefData.getStringPrefs(context, "userId"))) {
                    ((HostActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frame_container, ProfileFragment.newInstance())
                            .addToBackStack(TAG)
                            .commit();
                } else {
                    ((HostActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frame_container, AttendeeProfileFragment.
                                    newInstance(nearBy_membersArrayList.get(position).getId(),
                                            nearBy_membersArrayList.get(position).getProfile_picture(),
                                            nearBy_membersArrayList.get(position).getFirst_name(),
                                            nearBy_membersArrayList.get(position).getLast_name(),
                                            nearBy_membersArrayList.get(position).getUser_name(), 0
                                            ))
                            .addToBackStack(TAG)
                            .commit();
                }
            }
        });
    }


    /**
     * First and last name are joined with one space; for example "Ann" and "Lee" show as "Ann
     * Lee".
     */
    private void bindDataList(final MyListViewHolder holder, final int position) {
        holder.text_find_member_user_name.setText(nearBy_membersArrayList.get(position).getFirst_name() + " " + nearBy_membersArrayList.get(position).getLast_name());

        // Unlike the grid, this branch sets no RequestOptions and relies on the listener below to
        // show the placeholder on failure.
        if (nearBy_membersArrayList.get(position).getProfile_picture() != null && !nearBy_membersArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {
            Glide.with(context)
                    .load(WebConstants.URL_PROFILE_PICTURE_PATH + nearBy_membersArrayList.get(position).getProfile_picture())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Sets the placeholder directly on the row's image view.
                            holder.img_checkedIn_prof.setImageResource(R.drawable.user_placeholder);
                            // Returning true keeps Glide's own failure handling, which has no error
                            // drawable to show, from clearing the placeholder just set.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into the view
                            // itself.
                            return false;
                        }
                    }).into(holder.img_checkedIn_prof);
        } else {
            // Clearing drops a request still loading the picture of the member this row showed
            // before.
            Glide.with(context).clear(holder.img_checkedIn_prof);
            holder.img_checkedIn_prof.setImageResource(R.drawable.user_placeholder);
        }

        // Same navigation as the grid cell: your own profile or an attendee profile, added over
        // frame_container and put on the back stack.
        holder.linear_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                if (nearBy_membersArrayList.get(position).getId() == Integer.parseInt(PrefData.getStringPrefs(context, "userId"))) {
                    ((HostActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frame_container, ProfileFragment.newInstance())
                            .addToBackStack(TAG)
                            .commit();
                } else {
                    ((HostActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frame_container, AttendeeProfileFragment.
                                    newInstance(nearBy_membersArrayList.get(position).getId(),
                                            nearBy_membersArrayList.get(position).getProfile_picture(),
                                            nearBy_membersArrayList.get(position).getFirst_name(),
                                            nearBy_membersArrayList.get(position).getLast_name(),
                                            nearBy_membersArrayList.get(position).getUser_name(), 0
                                    ))
                            .addToBackStack(TAG)
                            .commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so the count follows its current size.
        return nearBy_membersArrayList.size();
    }


    /**
     * Holder for grid cells; its picture is sized to 17% of the screen's height and width.
     */
    public class MyGridViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_checkedIn_prof;
        private TextView text_find_member_user_name;
        LinearLayout linear_user;

        private MyGridViewHolder(View itemView) {
            super(itemView);

            text_find_member_user_name = itemView.findViewById(R.id.text_find_member_user_name);
            img_checkedIn_prof = itemView.findViewById(R.id.img_checkedIn_prof);
            linear_user = itemView.findViewById(R.id.linear_user);

            setUpProfilePicSize();
        }

        /**
         * The parent of the image must be a LinearLayout for this cast. Multiplying before
         * dividing keeps the integer result close: a 1080 x 1920 pixel screen gives 1920 * 17 /
         * 100 = 326 high and 1080 * 17 / 100 = 183 wide, with the fraction truncated.
         */
        private void setUpProfilePicSize() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_checkedIn_prof
                    .getLayoutParams();
            layoutParams.height = getDeviceHeight(context) * 17 / 100;
            layoutParams.width = getDeviceWidth(context) * 17 / 100;
            img_checkedIn_prof.setLayoutParams(layoutParams);
        }

        /**
         * Full display height in pixels, taken from the context's display metrics.
         */
        private int getDeviceHeight(Context context) {
            Resources resources = context
                    .getResources();
            DisplayMetrics metrics = resources
                    .getDisplayMetrics();
            return metrics.heightPixels;
        }

        private int getDeviceWidth(Context context) {
            Resources resources = context
                    .getResources();
            DisplayMetrics metrics = resources
                    .getDisplayMetrics();
            return metrics.widthPixels;
        }
    }


    /**
     * Holder for list rows; its picture takes 10% of the screen, so 1080 x 1920 gives 192 high and
     * 108 wide.
     */
    public class MyListViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_checkedIn_prof;
        private TextView text_find_member_user_name;
        LinearLayout linear_user;

        private MyListViewHolder(View itemView) {
            super(itemView);

            text_find_member_user_name = itemView.findViewById(R.id.text_find_member_user_name);
            img_checkedIn_prof = itemView.findViewById(R.id.img_checkedIn_prof);
            linear_user = itemView.findViewById(R.id.linear_user);

            setUpProfilePicSize();
        }

        /**
         * The cast requires the picture's parent to be a LinearLayout; the result truncates toward
         * zero, as in the grid holder.
         */
        private void setUpProfilePicSize() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_checkedIn_prof
                    .getLayoutParams();
            layoutParams.height = getDeviceHeight(context) * 10 / 100;
            layoutParams.width = getDeviceWidth(context) * 10 / 100;
            img_checkedIn_prof.setLayoutParams(layoutParams);
        }

        private int getDeviceHeight(Context context) {
            Resources resources = context
                    .getResources();
            DisplayMetrics metrics = resources
                    .getDisplayMetrics();
            return metrics.heightPixels;
        }

        private int getDeviceWidth(Context context) {
            Resources resources = context
                    .getResources();
            DisplayMetrics metrics = resources
                    .getDisplayMetrics();
            return metrics.widthPixels;
        }
    }


}
