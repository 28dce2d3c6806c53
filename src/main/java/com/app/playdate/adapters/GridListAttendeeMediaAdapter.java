/*
 * Shows a user's media items either as a grid of thumbnails or as a full-width feed-style list,
 * switching between them through list_type. That single value is both the view type reported for
 * every row and the switch in onBindViewHolder. Images load from URL_IMAGE_PATH; other media show
 * a play icon and a thumbnail from URL_THUMB_PATH, and empty names fall back to a placeholder
 * drawable. Tapping an item passes its position and the whole list to an OnGridItemClick callback.
 * In list mode each row also shows a poster name and avatar, taken from the stored logged-in user
 * or from the attendee values.
 */
package com.app.playdate.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.fragments.HomeFragment;
import com.app.playdate.utility.DateConstants;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.ResponseObject.User_Media;
import com.app.playdate.ws.WebConstants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class GridListAttendeeMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the tapped position together with the adapter's list, so the receiver can open the
     * item among the others.
     */
    public interface OnGridItemClick {
        void onItemClick(int pos, ArrayList<User_Media> userMediaArraylist);
    }

    private OnGridItemClick onItemClick;
    private Context context;
    /**
     * Must equal Global.ADAPTER_GRID or Global.ADAPTER_LIST for rows to get a matching holder and
     * be bound.
     */
    int list_type = -1;
    private ArrayList<User_Media> userMediaArrayList;
    /**
     * Edge length in pixels that grid images are resized to fit within.
     */
    int imageWidthSize;
    int imageHeightSize;
    private String TAG = HomeFragment.class.getSimpleName();
    private DateConstants dateConstants;
    /**
     * Logged-in user read from preferences under "user"; its name and picture head list rows when
     * the media is the user's own.
     */
    User user;
    /**
     * Used in list rows when the media belongs to someone else. Only the second constructor sets
     * these, so with the first they stay null: the name shows empty and the avatar falls back to
     * the placeholder.
     */
    String attendeeProfilePicture;
    String attendeeUserName;

    /**
     * notifyDataSetChanged is needed because getItemViewType now reports the new type for every
     * position, which makes RecyclerView create holders with the matching layout.
     */
    public void setListingtype(int type) {
        list_type = type;
        notifyDataSetChanged();
    }

    /**
     * Enables stable ids, which getItemId supplies from the position.
     */
    public GridListAttendeeMediaAdapter(Context context, OnGridItemClick onItemClick, int type, ArrayList<User_Media> userMediaArrayList, int imageSize) {
        this.context = context;
        this.onItemClick = onItemClick;
        this.userMediaArrayList = userMediaArrayList;
        list_type = type;
        imageWidthSize = imageSize;
        setHasStableIds(true);
        dateConstants = DateConstants.getInstance(context);
        user = (User) PrefData.getObjectPreference(context, "user", User.class);
    }

    /**
     * imageSize becomes the grid edge length. A failure while reading the stored user is caught
     * and printed, leaving user null.
     */
    public GridListAttendeeMediaAdapter(Context context, OnGridItemClick onItemClick, int type, ArrayList<User_Media> userMediaArrayList, int imageSize, String attendeeProfilePicture, String attendeeUserName, int imageWidthSize, int imageHeightSize) {
        this.context = context;
        this.onItemClick = onItemClick;
        this.userMediaArrayList = userMediaArrayList;
        list_type = type;
        this.imageWidthSize = imageSize;
        setHasStableIds(true);
        this.attendeeProfilePicture = attendeeProfilePicture;
        this.attendeeUserName = attendeeUserName;
        dateConstants = DateConstants.getInstance(context);
        try {
            user = (User) PrefData.getObjectPreference(context, "user", User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * viewType is always list_type. It selects item_media_grid with MyGridViewHolder or
     * item_media_list with MyListViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case Global.ADAPTER_GRID:
                view = LayoutInflater.from(context).inflate(R.layout.item_media_grid, parent, false);
                holder = new MyGridViewHolder(view);
                break;
            case Global.ADAPTER_LIST:
                view = LayoutInflater.from(context).inflate(R.layout.item_media_list, parent, false);
                holder = new MyListViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return list_type;
    }

    /**
     * Casts the holder by list_type, which matches because the holder was created from the same
     * value through getItemViewType.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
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
     * fitCenter with override decodes each image to fit within imageWidthSize by imageWidthSize
     * pixels; for example, 360 gives a bitmap no larger than 360 by 360.
     */
    private void bindDataGrid(MyGridViewHolder holder, final int position) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ph_feed)
                .error(R.drawable.ph_feed)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter()
                .override(imageWidthSize, imageWidthSize)
                .priority(Priority.HIGH);

        // Any media type other than "Image", compared without regard to case, is handled as video:
        // the play icon shows and the thumbnail is loaded instead of the media file.
        if (userMediaArrayList.get(position).getMedia_type().equalsIgnoreCase("Image")) {
            holder.img_video_icon.setVisibility(View.GONE);
            if (userMediaArrayList.get(position).getMedia_name() != null && !userMediaArrayList.get(position).getMedia_name().equalsIgnoreCase("")) {
                Glide.with(context)
                        .load(WebConstants.URL_IMAGE_PATH + userMediaArrayList.get(position).getMedia_name())
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            } else {
                Glide.with(context)
                        .load(R.drawable.ph_feed)
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            }
        } else {
            holder.img_video_icon.setVisibility(View.VISIBLE);
            if (userMediaArrayList.get(position).getThumbnail_image() != null &&
                    !userMediaArrayList.get(position).getThumbnail_image().equalsIgnoreCase("")) {
                Glide.with(context)
                        .load(WebConstants.URL_THUMB_PATH + userMediaArrayList.get(position).getThumbnail_image())
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            } else {
                Glide.with(context)
                        .load(R.drawable.ph_feed)
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            }
        }
        // The listener captures the position from this bind and is reset on every bind, so a
        // recycled view never reports the previous item's position.
        holder.linear_media_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(position, userMediaArrayList);
                }
            }
        });
    }

    /**
     * Unlike the grid, this also fills the caption through InputValidator.validateString. It
     * passes the creation time, in the pattern yyyy-MM-dd HH:mm:ss, to DateConstants.getLastSeen.
     */
    private void bindDataList(MyListViewHolder holder, final int position) {

        holder.textMediaCaption.setText(InputValidator.validateString(userMediaArrayList.get(position).getMedia_caption()));
        holder.textUploadTime.setText(DateConstants.getLastSeen(userMediaArrayList.get(position).getCreated_date(), "yyyy-MM-dd HH:mm:ss"));

        // Has no override or fitCenter, so the displayed size comes from the image view that
        // setUpMediaSize sized.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ph_feed)
                .error(R.drawable.ph_feed)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);

        if (userMediaArrayList.get(position).getMedia_type().equalsIgnoreCase("Image")) {
            holder.img_video_icon.setVisibility(View.GONE);
            if (userMediaArrayList.get(position).getMedia_name() != null && !userMediaArrayList.get(position).getMedia_name().equalsIgnoreCase("")) {
                Glide.with(context)
                        .load(WebConstants.URL_IMAGE_PATH + userMediaArrayList.get(position).getMedia_name())
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            } else {
                Glide.with(context)
                        .load(R.drawable.ph_feed)
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            }
        } else {
            holder.img_video_icon.setVisibility(View.VISIBLE);
            if (userMediaArrayList.get(position).getThumbnail_image() != null &&
                    !userMediaArrayList.get(position).getThumbnail_image().equalsIgnoreCase("")) {
                Glide.with(context)
                        .load(WebConstants.URL_THUMB_PATH + userMediaArrayList.get(position).getThumbnail_image())
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            } else {
                Glide.with(context)
                        .load(R.drawable.ph_feed)
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(holder.img_media);
            }
        }

        holder.linear_media_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(position, userMediaArrayList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return userMediaArrayList.size();
    }

    /**
     * The id is the position, so an item's id follows its index in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row holder for list mode. Besides the media, it shows a header with a poster name and
     * avatar, filled once when the holder is created.
     */
    private class MyListViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout linear_media_item;
        private ImageView img_media;
        private ImageView img_video_icon, imgProfilePic;
        private TextView textUName, textMediaCaption, textUploadTime;
        String profilePicString = "";

        private MyListViewHolder(View view) {
            super(view);
            img_media = view.findViewById(R.id.img_media);
            img_video_icon = view.findViewById(R.id.img_video_icon);
            linear_media_item = view.findViewById(R.id.linear_media_item);
            textMediaCaption = view.findViewById(R.id.textMediaCaption);
            textUploadTime = view.findViewById(R.id.textUploadTime);
            textUName = view.findViewById(R.id.textUName);
            imgProfilePic = view.findViewById(R.id.imgProfilePic);
            // Sizes are set once per holder from screen metrics. The header below is filled here
            // rather than on bind. Only item 0 is checked, and it exists because holders are
            // created only for rows present; its owner decides the name and avatar for every row.
            // The stored userId is parsed with Integer.valueOf and unboxed for the comparison.
            setUpMediaSize();
            setUpProfilePicSize();

            // Own media shows the logged-in user's details, otherwise the attendee's
            if (userMediaArrayList.get(0).getUser_id() == Integer.valueOf(PrefData.getStringPrefs(context, "userId"))) {
                profilePicString = user.getProfile_picture();
                textUName.setText(user.getUser_name());
            } else {
                profilePicString = attendeeProfilePicture;
                textUName.setText(attendeeUserName);
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .priority(Priority.HIGH);

            // A null or empty picture loads the placeholder drawable; otherwise the name is
            // appended to URL_PROFILE_PICTURE_PATH.
            if (profilePicString != null && !profilePicString.equalsIgnoreCase("")) {
                Glide.with(context)
                        .load(WebConstants.URL_PROFILE_PICTURE_PATH + profilePicString)
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(imgProfilePic);
            } else {
                Glide.with(context)
                        .load(R.drawable.user_placeholder)
                        .apply(options)
                        .thumbnail(0.9f)
                        .into(imgProfilePic);
            }
        }

        /**
         * Sets img_media to 48% of screen height and full screen width. On a 1080 by 1920 screen
         * that is 1920*48/100 = 921 px tall and 1080*100/100 = 1080 px wide. The cast requires
         * img_media's parent in item_media_list to be a ConstraintLayout.
         */
        private void setUpMediaSize() {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) img_media.getLayoutParams();
            layoutParams.height = ((getDeviceHeight(context) * 48) / 100);
            layoutParams.width = ((getDeviceWidth(context) * 100) / 100);
            img_media.setLayoutParams(layoutParams);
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

        /**
         * Sets the avatar to 12% of screen height and 15% of width. On 1080 by 1920 that is
         * 1920*12/100 = 230 px tall and 1080*15/100 = 162 px wide. The avatar's parent must be a
         * LinearLayout.
         */
        private void setUpProfilePicSize() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgProfilePic.getLayoutParams();
            layoutParams.height = ((getDeviceHeight(context) * 12) / 100);
            layoutParams.width = ((getDeviceWidth(context) * 15) / 100);
            imgProfilePic.setLayoutParams(layoutParams);
        }
    }

    /**
     * Grid cells hold only the image, the play icon and the tappable container. Their image size
     * comes from the loader's override, not from layout params.
     */
    private class MyGridViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linear_media_item;
        private ImageView img_media;
        private ImageView img_video_icon;

        private MyGridViewHolder(View view) {
            super(view);
            img_media = view.findViewById(R.id.img_media);
            img_video_icon = view.findViewById(R.id.img_video_icon);
            linear_media_item = view.findViewById(R.id.linear_media_item);
        }
    }
}
