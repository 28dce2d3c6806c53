/*
 * Binds a list of recent-conversation rows to a RecyclerView, each showing the other user's name,
 * avatar, a relative timestamp, an unread-count badge and a preview of the last message.
 * onBindViewHolder reads every value from the caller's list by position and attaches two click
 * handlers per row. Tapping the row opens the one-to-one chat screen with the row's data packed
 * into a Bundle, while tapping the avatar adds a profile fragment to the host activity's frame
 * container. Both handlers treat rows with user status 3 specially: they go ahead only when the
 * row's by-user id equals the signed-in user, read from preferences under userId, and otherwise
 * show a "no longer available" dialog.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.UserOneToOneChatActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.socket.model.SocketChatModel;
import com.app.playdate.socket.model.SocketRecentChatListModel;
import com.app.playdate.utility.DateConstants;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class UserRecentChatListAdapter extends RecyclerView.Adapter<UserRecentChatListAdapter.MyViewholder> {
    public static String messageCount;
    /**
     * The list is held by reference, so changes the caller makes to it appear here only after the
     * adapter is notified and rows rebind.
     */
    ArrayList<SocketRecentChatListModel> arrayRecentChatList;
    boolean isUpdated = false;
    DateConstants dateConstants;
    private Context context;
    private LayoutInflater layoutInflater;
    private String TAG = UserRecentChatListAdapter.class.getSimpleName();
    private WebserviceWrapper webserviceWrapper;
    private RealmResults<SocketChatModel> arraylistChat;
    private Realm realm;
    private OnClickOfDeleteMessagesListener mListener;
    private String blockStatus = "0";
    /**
     * Set back to zero when a chat is opened from a status-3 row.
     */
    private int count;
    /**
     * Overwritten on every bind, so it holds the position most recently bound, not the row the
     * user last touched.
     */
    private int pos = 0;

    /**
     * The context is used for preference reads, starting activities and building dialogs, and the
     * avatar handler casts it to HostActivity, so it must be that activity for avatar taps to
     * work.
     */
    public UserRecentChatListAdapter(Context context, ArrayList<SocketRecentChatListModel> arrayRecentChatList, Realm realm) {
        this.context = context;
        this.arrayRecentChatList = arrayRecentChatList;
        this.layoutInflater = LayoutInflater.from(context);
        this.dateConstants = DateConstants.getInstance(context);
        this.realm = realm;
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewholder(layoutInflater.inflate(R.layout.item_recent_chats, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewholder holder, @SuppressLint("RecyclerView") final int position) {
        pos = position;
        // Badge visibility and preview colour are reset before the checks below because a reused
        // holder may still carry the badge or highlight from its previous bind.
        holder.textCounter.setVisibility(View.INVISIBLE);
        holder.textRecentChatLastMessage.setTextColor(context.getResources().getColor(R.color.black));
        // The row's creation date is passed along with the pattern it is written in.
        holder.text_msg_date.setText(dateConstants.getTimeDiffString(arrayRecentChatList.get(position).getCreated_date(), "yyyy-MM-dd HH:mm:ss"));

        // A count of zero leaves the badge invisible; any other count, for example 4, shows the
        // text "4".
        if (arrayRecentChatList.get(position).getUnread_msg_count() != 0) {
            Log.d("dvvv", "onBindViewHolder: " + arrayRecentChatList.get(position).getUnread_msg_count());
            holder.textCounter.setVisibility(View.VISIBLE);
            holder.textCounter.setText(String.valueOf(arrayRecentChatList.get(position).getUnread_msg_count()));
        }

        // Message types other than text and media leave the preview text as the holder last had
        // it.
        if (arrayRecentChatList.get(position).getMessage_type().equalsIgnoreCase(Global.MESSAGE_TEXT)) {
            // The preview is highlighted only when the signed-in user is the receiver and the
            // status is not 3; outgoing messages and status-3 incoming ones keep the black set
            // above.
            if (arrayRecentChatList.get(position).getReceiver_id().equalsIgnoreCase(PrefData.getStringPrefs(context, "userId"))) {

                if (arrayRecentChatList.get(position).getStatus() == 3) {
                    holder.textRecentChatLastMessage.setText(arrayRecentChatList.get(position).getMessage());
                } else {
                    holder.textRecentChatLastMessage.setTextColor(context.getResources().getColor(R.color.blue_toolbar));
                    holder.textRecentChatLastMessage.setText(arrayRecentChatList.get(position).getMessage());
                }
            } else {
                holder.textRecentChatLastMessage.setText(arrayRecentChatList.get(position).getMessage());
            }

        } else if (arrayRecentChatList.get(position).getMessage_type().equalsIgnoreCase(Global.MESSAGE_MEDIA)) {

            // Media previews always read "new media"; only the colour varies, turning white for an
            // incoming message whose status is not 3.
            if (arrayRecentChatList.get(position).getReceiver_id().equalsIgnoreCase(PrefData.getStringPrefs(context, "userId"))) {

                if (arrayRecentChatList.get(position).getStatus() == 3) {
                    holder.textRecentChatLastMessage.setText("new media");
                } else {
                    holder.textRecentChatLastMessage.setTextColor(context.getResources().getColor(R.color.white));
                    holder.textRecentChatLastMessage.setText("new media");
                }

            } else {
                holder.textRecentChatLastMessage.setText("new media");
            }

        }

        // The user name is written only when the first name is non-null; otherwise the holder
        // keeps the name it already showed.
        if (arrayRecentChatList.get(position).getFirst_name() != null) {
            holder.textRecentChatUserName.setText(arrayRecentChatList.get(position).getUser_name());
        }

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);

        // A null or empty picture name loads the placeholder drawable directly; otherwise the name
        // is appended to the profile-picture base URL.
        if (arrayRecentChatList.get(position).getProfile_picture() != null
                && !arrayRecentChatList.get(position).getProfile_picture().equalsIgnoreCase("")) {
            // thumbnail(0.9f) has Glide also load the same image at 90% size and show it first if
            // it is ready sooner.
            Glide.with(context)
                    .load(WebConstants.URL_PROFILE_PICTURE_PATH + arrayRecentChatList.get(position).getProfile_picture())
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(holder.imgProPicRecentChat);
        } else {
            Glide.with(context)
                    .load(R.drawable.user_placeholder)
                    .apply(options)
                    .thumbnail(0.9f)
                    .into(holder.imgProPicRecentChat);
        }

        // The handler captures this bind's position, so if the list changes without a rebind, the
        // index can point at a different entry.
        holder.linear_chat_user_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (arrayRecentChatList.get(position).getUser_status() == 3) {

                    // A status-3 row opens the chat only for the signed-in user whose id matches
                    // the row's by-user id; anyone else gets the dialog.
                    if (PrefData.getStringPrefs(context, "userId").equals(arrayRecentChatList.get(position).getBy_user_id())) {

                        Intent intent = new Intent(context, UserOneToOneChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("UserName", arrayRecentChatList.get(position).getUser_name());
                        bundle.putInt("status", arrayRecentChatList.get(position).getStatus());

                        if (arrayRecentChatList.get(position).getProfile_picture() != null
                                && !arrayRecentChatList.get(position).getProfile_picture().equalsIgnoreCase("")) {
                            bundle.putString("ProfilePicture", WebConstants.URL_PROFILE_PICTURE_PATH + arrayRecentChatList.get(position).getProfile_picture());
                        } else {
                            bundle.putString("ProfilePicture", "");
                        }

                        // parseInt throws NumberFormatException if the user id is not a decimal
                        // integer, and the chat is then not started.
                        bundle.putInt("UserId", Integer.parseInt(arrayRecentChatList.get(position).getUser_id()));


                        // This path resets the counter and, unlike the non-3 path below, puts no
                        // "position" extra in the bundle.
                        count = 0;
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("This profile is no longer available.");
                        builder.setCancelable(true);
                        builder.setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {

                    // Rows whose user status is not 3 open the chat directly and also pass the
                    // adapter position under "position".
                    Intent intent = new Intent(context, UserOneToOneChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("UserName", arrayRecentChatList.get(position).getUser_name());
                    bundle.putInt("status", arrayRecentChatList.get(position).getStatus());

                    if (arrayRecentChatList.get(position).getProfile_picture() != null
                            && !arrayRecentChatList.get(position).getProfile_picture().equalsIgnoreCase("")) {
                        bundle.putString("ProfilePicture", WebConstants.URL_PROFILE_PICTURE_PATH + arrayRecentChatList.get(position).getProfile_picture());
                    } else {
                        bundle.putString("ProfilePicture", "");
                    }

                    bundle.putInt("UserId", Integer.parseInt(arrayRecentChatList.get(position).getUser_id()));
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }
        });

        //Click event on Profile Picture of User in Recent Chat
        holder.imgProPicRecentChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same status-3 gate as the row click decides whether the profile fragment is
                // shown.
                if (arrayRecentChatList.get(position).getUser_status() == 3) {

                    if (PrefData.getStringPrefs(context, "userId").equals(arrayRecentChatList.get(position).getBy_user_id())) {

                        ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                        ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                                add(R.id.frame_container, AttendeeProfileFragment.newInstance(Integer.valueOf(arrayRecentChatList.get(position).getUser_id()),
                                        arrayRecentChatList.get(position).getProfile_picture(),
                                        arrayRecentChatList.get(position).getFirst_name(),
                                        arrayRecentChatList.get(position).getLast_name(),
                                        arrayRecentChatList.get(position).getUser_name(), 0)).
                                addToBackStack(TAG).commit();

                    } else {

                        // Because the dialog is cancelable, back or an outside touch dismisses it
                        // as well as the Ok button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("This profile is no longer available.");
                        builder.setCancelable(true);
                        builder.setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {
                    ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                    ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                            add(R.id.frame_container, AttendeeProfileFragment.newInstance(Integer.valueOf(arrayRecentChatList.get(position).getUser_id()),
                                    arrayRecentChatList.get(position).getProfile_picture(),
                                    arrayRecentChatList.get(position).getFirst_name(),
                                    arrayRecentChatList.get(position).getLast_name(),
                                    arrayRecentChatList.get(position).getUser_name(), 0)).
                            addToBackStack(TAG).commit();
                }
            }
        });

    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position and creates one per distinct position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arrayRecentChatList.size();
    }

    /**
     * Callback carrying a user id and a row position; the mListener field is typed to it.
     */
    public interface OnClickOfDeleteMessagesListener {
        void OnClickOfDeleteMessages(String userID, int position);
    }

    /**
     * Inner, not static, so the holder can read the adapter's context when sizing the avatar.
     */
    public class MyViewholder extends RecyclerView.ViewHolder {

        ImageView imgProPicRecentChat;
        TextView textRecentChatLastMessage, textRecentChatUserName, textCounter, text_msg_date;
        LinearLayout linear_chat_user_item_click;
        ContentLoadingProgressBar progress_round_recentChat;

        public MyViewholder(@NonNull View itemView) {
            super(itemView);
            imgProPicRecentChat = itemView.findViewById(R.id.imgProPicRecentChat);
            textRecentChatLastMessage = itemView.findViewById(R.id.textRecentChatLastMessage);
            textRecentChatUserName = itemView.findViewById(R.id.textRecentChatUserName);
            textCounter = itemView.findViewById(R.id.textCounter);
            text_msg_date = itemView.findViewById(R.id.text_msg_date);
            linear_chat_user_item_click = itemView.findViewById(R.id.linear_chat_user_item_click);
            progress_round_recentChat = itemView.findViewById(R.id.progress_round_recentChat);

            // The avatar size is set once when the holder is created, not on each bind.
            setUpProfilePicSize();
        }

        private void setUpProfilePicSize() {
            // The cast requires the avatar's parent to be a RelativeLayout; any other parent
            // throws ClassCastException here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgProPicRecentChat.getLayoutParams();

            // Multiplying before dividing keeps integer precision: a 1920-pixel-tall display gives
            // 1920 * 10 / 100 = 192, and the width uses the same height-based value so the avatar
            // stays square.
            params.height = getDeviceHeight(context) * (10) / 100;
            params.width = getDeviceHeight(context) * (10) / 100;

            imgProPicRecentChat.setLayoutParams(params);
        }


        /**
         * heightPixels is the display height in the current orientation, so the avatar is smaller
         * on holders created in landscape.
         */
        public int getDeviceHeight(Context context)
        {
            Resources resources = context.getResources();
            return resources.getDisplayMetrics().heightPixels;
        }
    }

}
