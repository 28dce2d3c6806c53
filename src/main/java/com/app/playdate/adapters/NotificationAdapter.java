/*
 * Shows the signed-in user's notifications in a list and lets them answer friend requests in
 * place. Each bound row shows a name, the time since the notification and a photo, plus either
 * accept/reject buttons or a message, depending on the notification type. Accepting or rejecting
 * removes the row at once and posts a request through the WebserviceWrapper. The reply comes back
 * to onResponse or onErrorResponse, and on an error the one remembered row is put back. Tapping a
 * photo opens a profile fragment inside the hosting activity, and tapping a row is passed to the
 * ItemClickInterface given by the caller.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.utility.DateConstants;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Notifications;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Adapter for the notifications list
 */

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewholder> implements WebserviceResponse {
    /**
     * The constructor stores the caller's list reference, so the removals and reinsertions below
     * change the caller's list too.
     */
    public ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    private String TAG = NotificationAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater layoutInflater;
    private WebserviceWrapper webserviceWrapper;
    DateConstants dateConstants;
    private int count;
    /**
     * Read once from preferences in the constructor; its first and last name go into every accept
     * and reject request.
     */
    User user;
    private ItemClickInterface itemClickInterface;
    // The row last accepted or rejected, put back if its request fails.
    private Notifications removedNotification;
    /**
     * Only one removal is held. A second accept or reject before the first reply overwrites these
     * fields, and onErrorResponse restores only the latest row.
     */
    private int removedPos;

    public NotificationAdapter(Context context, ArrayList<Notifications> notificationsArrayList, ItemClickInterface itemClickInterface) {
        this.context = context;
        this.notificationsArrayList = notificationsArrayList;
        this.itemClickInterface = itemClickInterface;
        this.layoutInflater = LayoutInflater.from(context);
        this.user = (User) PrefData.getObjectPreference(context, "user", User.class);
        webserviceWrapper = new WebserviceWrapper(context, this);
        dateConstants = DateConstants.getInstance(context);
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the same layout.
        return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewholder holder, @SuppressLint("RecyclerView") final int position) {
        holder.text_notification_user_name.setText(notificationsArrayList.get(position).getUser_name());
        // The modified date is parsed with this pattern and shown as the time elapsed since then.
        holder.text_notification_time.setText(dateConstants.getTimeDiffString(notificationsArrayList.get(position).getModified_date(), "yyyy-MM-dd HH:mm:ss"));

        RequestOptions options = new RequestOptions().placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).priority(Priority.HIGH);
        // A null or empty picture name falls back to the placeholder. Otherwise the name is
        // appended to the profile picture base path.
        if (notificationsArrayList.get(position).getProfile_picture() != null && !notificationsArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {
            Glide.with(context).load(WebConstants.URL_PROFILE_PICTURE_PATH + notificationsArrayList.get(position).getProfile_picture()).apply(options).thumbnail(0.9f).into(holder.img_notification);
        } else {
            Glide.with(context).load(R.drawable.user_placeholder).apply(options).thumbnail(0.9f).into(holder.img_notification);
        }

        // Both optional parts are hidden first, so a rebound holder does not keep the previous
        // state. Any type other than 1 to 4 leaves both hidden.
        holder.linear_hide_frd_relation.setVisibility(View.GONE);
        holder.text_notification_user_action.setVisibility(View.GONE);
        // Type 1 shows the accept/reject row. Types 2, 3 and 4 all show the server's message text.
        if (notificationsArrayList.get(position).getNotification_type() == 1) {
            holder.linear_hide_frd_relation.setVisibility(View.VISIBLE);
        } else if (notificationsArrayList.get(position).getNotification_type() == 2) {
            holder.text_notification_user_action.setVisibility(View.VISIBLE);
            holder.text_notification_user_action.setText(notificationsArrayList.get(position).getNotification_message());
        } else if (notificationsArrayList.get(position).getNotification_type() == 3) {
            holder.text_notification_user_action.setVisibility(View.VISIBLE);
            holder.text_notification_user_action.setText(notificationsArrayList.get(position).getNotification_message());
        } else if (notificationsArrayList.get(position).getNotification_type() == 4) {
            holder.text_notification_user_action.setVisibility(View.VISIBLE);
            holder.text_notification_user_action.setText(notificationsArrayList.get(position).getNotification_message());
        }
        holder.text_notification_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //this API is work for Approve a friend request
                // status == 2 (In approve friend request status send 2.)
                // The row's position is read at tap time; the friend id is read before the item is
                // removed, and the row leaves the list at once.
                int pos = holder.getAdapterPosition();
                callAPIAcceptRequest("2", notificationsArrayList.get(pos).getUser_id());
                removedPos = pos;
                removedNotification = notificationsArrayList.remove(pos);
                notifyItemRemoved(pos);
                holder.linear_hide_frd_relation.setVisibility(View.GONE);
            }
        });

        holder.text_notification_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //this API is work for Reject request of Friendship request
                // status == 7 (User can reject friend request send 7.)
                // Same order as accept.
                int pos = holder.getAdapterPosition();
                callAPIRejectRequest("7", notificationsArrayList.get(pos).getUser_id());
                removedPos = pos;
                removedNotification = notificationsArrayList.remove(pos);
                notifyItemRemoved(pos);
                holder.linear_hide_frd_relation.setVisibility(View.GONE);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This passes the position captured when the row was bound, not the holder's
                // current adapter position as accept and reject use.
                itemClickInterface.ItemClick(position);
            }
        });

    }

    /**
     * Reject puts the friend in user_id and the signed-in user in to_userid, the reverse of
     * accept. It is sent under the "UnBlockUser" name, which is how onResponse tells the reply
     * apart.
     */
    private void callAPIRejectRequest(String status, int friend_id) {
        if (Utility.isConnected(context)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setStatus(status);
            request.setTo_userid(PrefData.getStringPrefs(context, "userId"));
            request.setUser_id(String.valueOf(friend_id));
            request.setUser_name(user.getFirst_name() + " " + user.getLast_name());
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            //send the request object to the web service (method 1 = POST)
            webserviceWrapper.addOrCallRequest("UnBlockUser", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * Accept puts the signed-in user in user_id and the friend in to_userid, and is sent as
     * "SendFriendRequest". When offline, only the offline alert is shown and no request is queued.
     */
    private void callAPIAcceptRequest(String status, int friend_id) {
        if (Utility.isConnected(context)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));
            request.setStatus(status);
            request.setTo_userid(String.valueOf(friend_id));
            request.setUser_name(user.getFirst_name() + " " + user.getLast_name());
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            //send the request object to the web service (method 1 = POST)
            webserviceWrapper.addOrCallRequest("SendFriendRequest", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public int getItemCount() {
        return notificationsArrayList.size();
    }

    @Override
    public void onResponse(String WebServiceName, Object resultObj) {
        // On status "1" the whole list is redrawn. Any other status shows the server's message, but
        // the item stays removed from the list. A null result does nothing.
        switch (WebServiceName) {
            // Replies to reject requests arrive under this name.
            case "UnBlockUser":
                if (resultObj != null) {
                    ResponseHandler reactHandler = (ResponseHandler) resultObj;
                    if (reactHandler.getStatus().equalsIgnoreCase("1")) {
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, reactHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // Replies to accept requests arrive under this name.
            case "SendFriendRequest":
                if (resultObj != null) {
                    ResponseHandler reactHandler = (ResponseHandler) resultObj;
                    if (reactHandler.getStatus().equalsIgnoreCase("1")) {
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, reactHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }
    }

    @Override
    public void onErrorResponse(String WebServiceName, Exception exception, String errorMessage) {
        // The request failed, so the accepted or rejected row goes back where it was.
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        if (removedNotification != null) {
            // The index is clamped because the list may have shrunk since the removal. For
            // example, a row removed at 5 with 3 rows left goes back at index 3, the end of the
            // list.
            removedPos = Math.min(removedPos, notificationsArrayList.size());
            notificationsArrayList.add(removedPos, removedNotification);
            removedNotification = null;
            notifyItemInserted(removedPos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    /**
     * The caller implements this to handle a tap on a whole row.
     */
    public interface ItemClickInterface {
        void ItemClick(int position);
    }

    public class MyViewholder extends RecyclerView.ViewHolder {
        TextView text_notification_title, text_notification_time, text_notification_user_action, text_notification_user_name, text_notification_accept, text_notification_reject;
        ImageView img_notification;
        ContentLoadingProgressBar progress_round_notification;
        LinearLayout linear_welcome_noti, linear_hide_frd_relation;

        public MyViewholder(View itemView) {
            super(itemView);
            text_notification_title = itemView.findViewById(R.id.text_notification_title);
            text_notification_time = itemView.findViewById(R.id.text_notification_time);
            text_notification_user_action = itemView.findViewById(R.id.text_notification_user_action);
            text_notification_user_name = itemView.findViewById(R.id.text_notification_user_name);
            text_notification_accept = itemView.findViewById(R.id.text_notification_accept);
            text_notification_reject = itemView.findViewById(R.id.text_notification_reject);
            img_notification = itemView.findViewById(R.id.img_notification);
            progress_round_notification = itemView.findViewById(R.id.progress_round_notification);
            linear_welcome_noti = itemView.findViewById(R.id.linear_welcome_noti);
            linear_hide_frd_relation = itemView.findViewById(R.id.linear_hide_frd_relation);

            // Sizing runs once per holder, when the holder is created, not on every bind.
            setUpProfilePicSize();

            // The context must be a HostActivity, or the cast throws. The handler reads the
            // current adapter position, shows frame_container, adds the profile fragment to it and
            // puts it on the back stack under TAG, so Back removes it.
            img_notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                    ((HostActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.frame_container, AttendeeProfileFragment.newInstance(notificationsArrayList.get(getAdapterPosition()).getUser_id(), notificationsArrayList.get(getAdapterPosition()).getProfile_picture(), notificationsArrayList.get(getAdapterPosition()).getFirst_name(), notificationsArrayList.get(getAdapterPosition()).getLast_name(), notificationsArrayList.get(getAdapterPosition()).getUser_name(), 0)).addToBackStack(TAG).commit();
                }
            });
        }

        // size the profile image to 13% of the screen height and width
        private void setUpProfilePicSize() {
            // The cast requires the image's parent to be a RelativeLayout, or a ClassCastException
            // is thrown.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_notification.getLayoutParams();
            // Integer division truncates, and the sizes are raw pixels. On a 1080x1920 screen the
            // width is 1080*13/100 = 140 and the height is 1920*13/100 = 249, so the image is
            // square only on a square screen.
            layoutParams.height = (getDeviceHeight(context) * 13) / 100;
            layoutParams.width = (getDeviceWidth(context) * 13) / 100;
            img_notification.setLayoutParams(layoutParams);
        }

        public int getDeviceHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        public int getDeviceWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
    }
}
