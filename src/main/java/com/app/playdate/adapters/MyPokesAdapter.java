package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Friend_List;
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

/**
 * Friend rows with block and unfriend actions. The adapter is its own web service listener, so the
 * results of both calls arrive in onResponse.
 */
public class MyPokesAdapter extends RecyclerView.Adapter<MyPokesAdapter.MyViewholder> implements WebserviceResponse {
    private ArrayList<Friend_List> friendListArrayList = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;
    WebserviceWrapper webserviceWrapper;
    // The row last blocked or unfriended, put back if its request fails.
    private Friend_List removedFriend;
    private int removedPos;

    public MyPokesAdapter(Context context, ArrayList<Friend_List> friendListArrayList) {
        this.context = context;
        this.friendListArrayList = friendListArrayList;
        this.layoutInflater = LayoutInflater.from(context);
        webserviceWrapper = new WebserviceWrapper(context, this);
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewholder(layoutInflater.inflate(R.layout.item_list_of_friend_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewholder holder, @SuppressLint("RecyclerView") final int position) {
        holder.text_find_member_user_name.setText(friendListArrayList.get(position).getUser_name());

        RequestOptions options = new RequestOptions().placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).priority(Priority.HIGH);
        // A null or empty picture name loads the placeholder drawable directly, so no URL is built
        // from the base path alone.
        if (friendListArrayList.get(position).getProfile_picture() != null && !friendListArrayList.get(position).getProfile_picture().equalsIgnoreCase("")) {
            // thumbnail(0.9f) first shows a 90%-size copy of the same image while the full one
            // loads.
            Glide.with(context).load(WebConstants.URL_PROFILE_PICTURE_PATH + friendListArrayList.get(position).getProfile_picture()).apply(options).thumbnail(0.9f).into(holder.img_find_member_prof);
        } else {
            Glide.with(context).load(R.drawable.user_placeholder).apply(options).thumbnail(0.9f).into(holder.img_find_member_prof);
        }

        holder.text_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // block the user and remove them from the list
                callApiBlock(position);
                // callApiBlock reads the friend id at this position, so it must run before the
                // removal. The position is the one captured at bind time. notifyDataSetChanged
                // rebinds every row, so later clicks capture the shifted positions. Offline nothing
                // is sent, so the row stays.
                if (Utility.isConnected(context)) {
                    removedPos = position;
                    removedFriend = friendListArrayList.remove(position);
                    notifyDataSetChanged();
                }
            }
        });

        holder.text_unfrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as block: the friend id is read before the row goes. The row is
                // removed only when the call is sent, and put back if it fails.
                callApiUnFriend(position);
                if (Utility.isConnected(context)) {
                    removedPos = position;
                    removedFriend = friendListArrayList.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Unfriend goes through the UnBlockUser service with the friend as user_id and the current
     * user as to_userid. This is the reverse of callApiBlock.
     */
    private void callApiUnFriend(int position) {
        //if internet connection available then call api otherwise show alert
        if (Utility.isConnected(context)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(String.valueOf(friendListArrayList.get(position).getId()));
            request.setTo_userid(PrefData.getStringPrefs(context, "userId"));
            // set status 8 for unfriend
            request.setStatus("8");
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            //send the request object to the web service (method 1 = POST)
            webserviceWrapper.addOrCallRequest("UnBlockUser", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * Block goes through the SendFriendRequest service with status 3, the current user as user_id
     * and the friend as to_userid. The stored user supplies the display name.
     */
    private void callApiBlock(int position) {
        //if internet connection available then call api otherwise show alert
        if (Utility.isConnected(context)) {
            User user = (User) PrefData.getObjectPreference(context, "user", User.class);

            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));
            request.setTo_userid(String.valueOf(friendListArrayList.get(position).getId()));
            request.setStatus("3");
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            request.setUser_name(user.getFirst_name() + " " + user.getLast_name());

            //send the request object to the web service (method 1 = POST)
            webserviceWrapper.addOrCallRequest("SendFriendRequest", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public int getItemCount() {
        return friendListArrayList.size();
    }

    @Override
    public void onResponse(String WebServiceName, Object resultObj) {
        // A message appears only when the server status is "1". Other statuses and null results
        // give the user no feedback; errors are handled in onErrorResponse.
        switch (WebServiceName) {
            case "SendFriendRequest":
                if (resultObj != null) {
                    ResponseHandler reactHandler = (ResponseHandler) resultObj;
                    if (reactHandler.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(context, reactHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case "UnBlockUser":
                if (resultObj != null) {
                    ResponseHandler reactHandler = (ResponseHandler) resultObj;
                    if (reactHandler.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(context, reactHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }
    }

    @Override
    public void onErrorResponse(String WebServiceName, Exception exception, String errorMessage) {
        // The request failed, so the blocked or unfriended row goes back where it was.
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        if (removedFriend != null) {
            friendListArrayList.add(Math.min(removedPos, friendListArrayList.size()), removedFriend);
            removedFriend = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Each position reports its own view type, so RecyclerView only hands a holder back to a row
     * with the same position number.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewholder extends RecyclerView.ViewHolder {
        CircleImageView img_find_member_prof;
        TextView text_find_member_user_name, text_block, text_unfrd;

        public MyViewholder(View itemView) {
            super(itemView);

            img_find_member_prof = itemView.findViewById(R.id.img_find_member_prof);
            text_find_member_user_name = itemView.findViewById(R.id.text_find_member_user_name);
            text_block = itemView.findViewById(R.id.text_block);
            text_unfrd = itemView.findViewById(R.id.text_unfrd);
        }
    }
}
