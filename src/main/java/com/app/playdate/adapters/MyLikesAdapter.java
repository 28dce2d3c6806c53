/*
 * Lists users who liked or poked the current user. Each row has a name, a picture and an action
 * label, and the label's text decides what a tap does. Tapping "poke back" or "like back" sends a
 * SendFriendRequest through WebserviceWrapper. Tapping "matched" opens a one-to-one chat with that
 * user. The adapter is also the webservice callback, so responses to its requests come back to its
 * own onResponse.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.UserOneToOneChatActivity;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.LikesPokes;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyLikesAdapter extends RecyclerView.Adapter<MyLikesAdapter.myViewHolder>
        implements WebserviceResponse {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<LikesPokes> likesPokesArrayList;
    WebserviceWrapper webserviceWrapper;
    /**
     * A value of "poke" (any case) makes new rows start with the poke back label; any other value
     * gives like back.
     */
    String likeOrPoke = "";

    public MyLikesAdapter(Context context, ArrayList<LikesPokes> likesPokesArrayList, String likeOrPoke) {
        this.likesPokesArrayList = new ArrayList<>();
        this.context = context;
        this.likesPokesArrayList = likesPokesArrayList;
        layoutInflater = LayoutInflater.from(context);
        // Passing this makes the adapter receive the wrapper's responses and errors.
        webserviceWrapper = new WebserviceWrapper(context, this);

        this.likeOrPoke = likeOrPoke;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever rebound to the same
        // position, and a label changed on one row does not carry over to another user's row
        // through recycling.
        return position;
    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same layout; only the holder instances differ.
        return new myViewHolder(layoutInflater.inflate(R.layout.item_list_of_friend_list, parent, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull final myViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.text_find_member_user_name.setText(likesPokesArrayList.get(position).getUser_name());

        // The placeholder drawable is shown while loading and on failure, with automatic disk
        // caching and high request priority.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);
        // A null or empty picture name loads the placeholder through Glide, which also replaces
        // any earlier request on this image view.
        if (likesPokesArrayList.get(position).getProfile_picture() != null && !likesPokesArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {
            Glide.with(context).
                    load(WebConstants.URL_PROFILE_PICTURE_PATH + likesPokesArrayList.get(position).getProfile_picture()).apply(options)
                    .thumbnail(0.9f).into(holder.img_find_member_prof);

        } else {
            Glide.with(context).load(R.drawable.user_placeholder).apply(options).thumbnail(0.9f)
                    .into(holder.img_find_member_prof);
        }

        // Status 2 shows matched. Other statuses keep the label set in the holder's constructor or
        // by an earlier tap, since nothing here resets it.
        if (likesPokesArrayList.get(position).getStatus() == 2) {
            holder.text_unfrd.setText(R.string.matched);
        }

        // The label's current text, compared case-insensitively with the string resources, chooses
        // the action; a label matching none of the three does nothing.
        holder.text_unfrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.text_unfrd.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.poke_back))) {
                    // "4" is sent for poke back and "5" for like back. Once it is sent, the label
                    // changes to matched right away, without waiting for the response; offline
                    // nothing is sent and the label stays.
                    callApiSendLikePoke("4", likesPokesArrayList.get(position).getBy_user_id());
                    if (Utility.isConnected(context)) holder.text_unfrd.setText(R.string.matched);
                } else if (holder.text_unfrd.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.like_back))) {
                    callApiSendLikePoke("5", likesPokesArrayList.get(position).getBy_user_id());
                    if (Utility.isConnected(context)) holder.text_unfrd.setText(R.string.matched);
                } else if (holder.text_unfrd.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.matched))) {
                    // The chat screen gets the user name, the full picture URL or an empty string,
                    // the liker's id from by_user_id, and isRequest set to true.
                    Intent intent = new Intent(context, UserOneToOneChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("UserName", likesPokesArrayList.get(position).getUser_name());

                    if (likesPokesArrayList.get(position).getProfile_picture() != null && !likesPokesArrayList.get(position).getProfile_picture().equalsIgnoreCase(""))
                        bundle.putString("ProfilePicture",WebConstants.URL_PROFILE_PICTURE_PATH + likesPokesArrayList.get(position).getProfile_picture());
                    else
                        bundle.putString("ProfilePicture","");

                    bundle.putInt("UserId",likesPokesArrayList.get(position).getBy_user_id());
                    bundle.putBoolean("isRequest",true);

                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

    }

    /**
     * Builds the request from stored preferences: access key, own user id, secret key and the
     * saved "user" object. That object must exist, since its names are read without a null check.
     */
    private void callApiSendLikePoke(String status, int toUserId) {

        if (Utility.isConnected(context)) {
            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            // The target is the user who did the liking or poking, converted to text, for example
            // 42 becomes "42".
            commonRequest.setTo_userid(String.valueOf(toUserId));
            commonRequest.setStatus(status);
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            // The sender's display name is sent as "first last".
            commonRequest.setUser_name(user.getFirst_name() + " " + user.getLast_name());

            // "SendFriendRequest" is the key onResponse switches on; the request is queued as a
            // POST and parsed into a ResponseHandler.
            webserviceWrapper.addOrCallRequest("SendFriendRequest", Request.Method.POST, commonRequest,
                    ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            // Offline, nothing is sent and only an alert is shown.
            Utility.alertOffline(context);
        }
    }

    @Override
    public int getItemCount() {
        return likesPokesArrayList.size();
    }

    @Override
    public void onResponse(String method, Object response) {
        // Responses are told apart by the method name given to addOrCallRequest; a null response
        // is skipped.
        switch (method) {
            case "SendFriendRequest":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {

                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String method, Exception error, String errors) {

    }

    /**
     * Each holder hides the block button, sets its starting label from likeOrPoke and sizes the
     * picture once, when it is created.
     */
    public class myViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_find_member_prof;
        TextView text_find_member_user_name, text_block, text_unfrd;

        public myViewHolder(View itemView) {
            super(itemView);
            img_find_member_prof = itemView.findViewById(R.id.img_find_member_prof);
            text_find_member_user_name = itemView.findViewById(R.id.text_find_member_user_name);
            text_block = itemView.findViewById(R.id.text_block);
            text_unfrd = itemView.findViewById(R.id.text_unfrd);
            text_block.setVisibility(View.GONE);
            if (likeOrPoke.equalsIgnoreCase("poke"))
                text_unfrd.setText(R.string.poke_back);
            else
                text_unfrd.setText(R.string.like_back);

            setUpProfilePicSize();

        }

        /**
         * The picture's parent must be a LinearLayout for this cast. It takes 13% of the screen:
         * 1080 x 1920 gives 1920 * 13 / 100 = 249 high and 1080 * 13 / 100 = 140 wide, truncated.
         */
        private void setUpProfilePicSize() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_find_member_prof
                    .getLayoutParams();
            layoutParams.height = getDeviceHeight(context) * 13 / 100;
            layoutParams.width = getDeviceWidth(context) * 13 / 100;
            img_find_member_prof.setLayoutParams(layoutParams);
        }

        /**
         * Screen height in pixels from the context's display metrics; the width helper below reads
         * widthPixels the same way.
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
}
