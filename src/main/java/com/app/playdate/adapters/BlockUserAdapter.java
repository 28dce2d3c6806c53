/*
 * Lists the users the signed-in user has blocked, each row showing a user name and a round profile
 * picture, and lets a tap on the row's unblock area lift the block. A tap removes the row at once
 * and queues an unblock POST through the WebserviceWrapper, which reports back to this adapter's
 * onResponse or onErrorResponse under the "UnBlockUser" type. The removed row and its index are
 * kept in shared fields so a failed request can put it back; only the latest removal is held,
 * since each new tap overwrites them.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Blocked_User;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Acts as its own web-service listener, so the results of the requests it starts arrive in the two
 * callback methods below.
 */
public class BlockUserAdapter extends RecyclerView.Adapter<BlockUserAdapter.MyViewholder> implements WebserviceResponse {

    private Context context;
    private LayoutInflater layoutInflater;
    private WebserviceWrapper webserviceWrapper;
    /**
     * The constructor replaces this empty list with the caller's own list object, so the removals
     * and reinsertions made here change the caller's data too.
     */
    private ArrayList<Blocked_User> blocked_userArrayList = new ArrayList<>();
    // The row last unblocked, put back if its request fails.
    private Blocked_User removedUser;
    private int removedPos;

    public BlockUserAdapter(Context context, ArrayList<Blocked_User> blocked_userArrayList) {
        this.context = context;
        this.blocked_userArrayList = blocked_userArrayList;
        layoutInflater = LayoutInflater.from(context);
        // Passing this adapter as the listener routes every response of this wrapper back to
        // onResponse and onErrorResponse.
        webserviceWrapper = new WebserviceWrapper(context, BlockUserAdapter.this);
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_block_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewholder holder, @SuppressLint("RecyclerView") int position) {

        // The placeholder and the error image are the same drawable, so a failed download looks
        // the same as a user with no picture.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);

        holder.text_block_user_name.setText(blocked_userArrayList.get(position).getUser_name());

        // A null or empty picture name loads the bundled placeholder; otherwise the name is
        // appended to the profile picture base path. thumbnail(0.9f) has Glide first show the
        // image at 90% of its target size while the full image loads.
        if (blocked_userArrayList.get(position).getProfile_picture() != null && !blocked_userArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {

            Glide.with(context)
                    .load(WebConstants.URL_PROFILE_PICTURE_PATH + blocked_userArrayList.get(position).getProfile_picture())
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(holder.img_block_user_prof);
        } else {
            Glide.with(context)
                    .load(R.drawable.user_placeholder)
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(holder.img_block_user_prof);
        }

        holder.linear_unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position at click time; the row leaves the list at once.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The id is read before the row is removed, because after remove(pos) the same
                // index would point at the next user.
                callApiUnblockUser(blocked_userArrayList.get(pos).getTo_user_id());
                removedPos = pos;
                removedUser = blocked_userArrayList.remove(pos);
                notifyItemRemoved(pos);
            }
        });
    }

    private void callApiUnblockUser(int user_id) {

        if (Utility.isConnected(context)) {

            // The access key, user id and secret key all come from stored preferences, so they
            // must be saved before this list is used.
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));

            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setTo_userid(String.valueOf(user_id));
            commonRequest.setStatus("6");
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            // The "UnBlockUser" tag is the value onResponse switches on to recognise this reply.
            webserviceWrapper.addOrCallRequest("UnBlockUser", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

        } else {
            Utility.alertOffline(context);
        }

    }

    @Override
    public int getItemCount() {
        return blocked_userArrayList.size();
    }

    @Override
    public void onResponse(String WebServiceType, Object response) {
        switch (WebServiceType) {

            case "UnBlockUser":
                if (response != null) {

                    ResponseHandler unblockUser = (ResponseHandler) response;
                    if (unblockUser.getStatus().equalsIgnoreCase("1")) {

                        Toast.makeText(context, unblockUser.getMessage(), Toast.LENGTH_LONG).show();

                        // The row was already taken out at click time, so this only redraws the
                        // rows that remain.
                        notifyDataSetChanged();
                    } else {

                        Toast.makeText(context, unblockUser.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String WebServiceType, Exception error, String message) {
        // The request failed, so the user is still blocked and the row goes back where it was.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        if (removedUser != null) {
            // Clamping keeps the index in range if the list shrank in the meantime: a row removed
            // from index 4, when the list now holds 2 rows, goes back at index 2, the end.
            removedPos = Math.min(removedPos, blocked_userArrayList.size());
            blocked_userArrayList.add(removedPos, removedUser);
            removedUser = null;
            notifyItemInserted(removedPos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewholder extends RecyclerView.ViewHolder {

        TextView text_block_user_name;
        CircleImageView img_block_user_prof;
        LinearLayout linear_unblock;

        public MyViewholder(View itemView) {
            super(itemView);

            linear_unblock = itemView.findViewById(R.id.linear_unblock);
            text_block_user_name = itemView.findViewById(R.id.text_block_user_name);
            img_block_user_prof = itemView.findViewById(R.id.img_block_user_prof);

            setUpProfilePicSize();

        }

        /**
         * Sizes the picture to 13% of the screen height and 13% of its width using integer
         * division, so a 1080x1920 screen gives 140 wide by 249 high. The cast requires the
         * picture's parent in the row layout to be a LinearLayout.
         */
        private void setUpProfilePicSize() {
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img_block_user_prof.getLayoutParams();
            imgParams.height = getDeviceHeight(context) * 13 / 100;
            imgParams.width = getDeviceWidth(context) * 13 / 100;
            img_block_user_prof.setLayoutParams(imgParams);
        }

        private int getDeviceWidth(Context context) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.widthPixels;
        }

        private int getDeviceHeight(Context context) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.heightPixels;
        }
    }
}
