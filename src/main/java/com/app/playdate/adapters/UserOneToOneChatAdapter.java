/*
 * Binds a conversation's chat messages, held in Realm results, to RecyclerView rows. Each row is
 * shown either as a text bubble or as an audio tile, on the local user's side or the other party's
 * side. The side is chosen by comparing each message's sender id with the user id read from
 * preferences when the adapter is built. Audio tiles act as a small download state machine:
 * tapping a pending item starts a download through the shared download wrapper and records its id,
 * tapping an in-progress item cancels it, and tapping a finished item hands the local file to an
 * external player. Each status change is written to Realm inside a transaction and followed by
 * notifyItemChanged, so the row is rebound with its new state.
 */
package com.app.playdate.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.socket.model.SocketChatModel;
import com.app.playdate.utility.DateConstants;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.DownloadWrapper;
import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

public class UserOneToOneChatAdapter extends RecyclerView.Adapter<UserOneToOneChatAdapter.MyViewholder> {

    Context context;
    /**
     * Supplies every row; positions used in binding, in arrayDownloadIds and in the click handlers
     * all index into this list, and Realm objects from it can only be modified inside a realm
     * transaction.
     */
    RealmResults<SocketChatModel> chatModelRealmResultsList;
    Bitmap bitmap;
    private LayoutInflater layoutInflater;
    private Realm realm;
    String profilePicReceiver, ownProfPic;
    /**
     * Filled in the constructor from saved preferences and compared case-insensitively with each
     * message's sender id to decide which side a row belongs to.
     */
    private String userId = "";
    private DownloadWrapper downloadWrapper;
    /**
     * Maps an adapter position to the id returned by downloadWrapper.downloadFile for that row's
     * audio, so the in-progress branch can cancel the same download; starting again at a position
     * replaces the stored id.
     */
    public SparseArray<Long> arrayDownloadIds = new SparseArray<>();
    private MediaPlayer mediaPlayer;
    DateConstants dateConstants;
    private User user;

    public UserOneToOneChatAdapter(Context context, RealmResults<SocketChatModel> chatModelRealmResultsList, Realm realm, String profilePicReceiver, DownloadWrapper downloadWrapper) {
        this.context = context;
        this.chatModelRealmResultsList = chatModelRealmResultsList;
        this.profilePicReceiver = profilePicReceiver;
        this.realm = realm;
        layoutInflater = LayoutInflater.from(context);
        this.downloadWrapper = downloadWrapper;
        dateConstants = DateConstants.getInstance(context);
        // Both values are read once here; the view holder constructor dereferences user, so a
        // saved user object must exist before any row is created.
        userId = InputValidator.validateString(PrefData.getStringPrefs(context, "userId"));
        user = (User) PrefData.getObjectPreference(context,
                "user", User.class);
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // The viewType argument is not used: every row inflates the same layout containing both
        // sides' text and audio variants, and binding decides which one is visible.
        return new MyViewholder(layoutInflater.inflate(R.layout.user_row_one_to_one_chat, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewholder viewholder, @SuppressLint("RecyclerView") final int position) {

        // All four variants are hidden first because a holder can be rebound, for example after
        // notifyItemChanged; without this reset a layout shown by an earlier bind would stay
        // visible beside the new one.
        viewholder.layoutReceiver.setVisibility(View.GONE);
        viewholder.layoutSender.setVisibility(View.GONE);

        viewholder.layoutSenderAudio.setVisibility(View.GONE);
        viewholder.layoutReceiverAudio.setVisibility(View.GONE);
        // With a null or empty list nothing is made visible and the row stays blank.
        if (chatModelRealmResultsList != null && chatModelRealmResultsList.size() > 0) {

            if (chatModelRealmResultsList.get(position).getMessage_type().equalsIgnoreCase(Global.MESSAGE_MEDIA)) {

                if (userId.equalsIgnoreCase(chatModelRealmResultsList.get(position).getSender_id())) {

                    // A media type equal to "0" skips this block, so every layout stays hidden and
                    // the message gets an empty row.
                    if (!chatModelRealmResultsList.get(position).getMedia_type().equalsIgnoreCase("0")) {
                        viewholder.layoutSenderAudio.setVisibility(View.VISIBLE);
                        viewholder.textSenderMediaMsgTime.setText(dateConstants.getTimeDiffString(chatModelRealmResultsList.get(position).getCreated_date(), "yyyy-MM-dd HH:mm:ss"));
                        // download status: "5" downloading, "6" downloaded, "7" not downloaded
                        switch (chatModelRealmResultsList.get(position).getDownload_status()) {
                            // Pending shows the tap icon without a progress bar, in progress swaps
                            // the icon for the progress bar, and success shows the play icon; a
                            // status matching no case leaves both views as they were.
                            case Global.DOWNLOAD_PENDING:
                                viewholder.progressBarSender.setVisibility(View.GONE);
                                viewholder.audioSender.setVisibility(View.VISIBLE);
                                break;
                            case Global.DOWNLOAD_IN_PROGRESS:
                                viewholder.progressBarSender.setVisibility(View.VISIBLE);
                                viewholder.audioSender.setVisibility(View.GONE);
                                break;
                            case Global.DOWNLOAD_SUCCESS:
                                viewholder.progressBarSender.setVisibility(View.GONE);
                                viewholder.audioSender.setVisibility(View.VISIBLE);
                                viewholder.audioSender.setImageResource(R.drawable.ic_play);
                                break;
                        }
                    }

                } else {

                    if (!chatModelRealmResultsList.get(position).getMedia_type().equalsIgnoreCase("0")) {

                        viewholder.layoutReceiverAudio.setVisibility(View.VISIBLE);
                        viewholder.textReceiverMediaMsgTime.setText(dateConstants.getTimeDiffString(chatModelRealmResultsList.get(position).getCreated_date(), "yyyy-MM-dd HH:mm:ss"));
                        // Same status-to-view mapping as the sender tile, applied to the
                        // receiver's progress bar and icon.
                        switch (chatModelRealmResultsList.get(position).getDownload_status()) {
                            case Global.DOWNLOAD_PENDING:
                                viewholder.progressBarReceiver.setVisibility(View.GONE);
                                viewholder.imgaudioReceiver.setVisibility(View.VISIBLE);
                                break;
                            case Global.DOWNLOAD_IN_PROGRESS:
                                viewholder.progressBarReceiver.setVisibility(View.VISIBLE);
                                viewholder.imgaudioReceiver.setVisibility(View.GONE);
                                break;
                            case Global.DOWNLOAD_SUCCESS:
                                viewholder.progressBarReceiver.setVisibility(View.GONE);
                                viewholder.imgaudioReceiver.setVisibility(View.VISIBLE);
                                viewholder.imgaudioReceiver.setImageResource(R.drawable.ic_play);
                                break;
                        }

                    }
                }

            } else {
                // Text rows: the local user's own messages go in the sender bubble and all others
                // in the receiver bubble, with the body passed through validateString before
                // display.
                if (userId.equalsIgnoreCase(chatModelRealmResultsList.get(position).getSender_id())) {
                    viewholder.layoutSender.setVisibility(View.VISIBLE);
                    viewholder.textSender.setText(InputValidator.validateString(chatModelRealmResultsList.get(position).getMessage()));
                    viewholder.textSenderMsgTime.setText(dateConstants.getTimeDiffString(chatModelRealmResultsList.get(position).getCreated_date(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    viewholder.layoutReceiver.setVisibility(View.VISIBLE);
                    viewholder.textReciver.setText(InputValidator.validateString(chatModelRealmResultsList.get(position).getMessage()));
                    viewholder.textReceiverMsgTime.setText(dateConstants.getTimeDiffString(chatModelRealmResultsList.get(position).getCreated_date(), "yyyy-MM-dd HH:mm:ss"));
                }
            }
        }

        // A new listener is set on every bind so it captures this bind's position; the row is read
        // again at tap time, so the status it switches on is the one stored in Realm at that
        // moment.
        viewholder.audioSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only audio media rows react; a tap on a row of any other type does nothing.
                if (chatModelRealmResultsList.get(position).getMessage_type().equalsIgnoreCase(Global.MESSAGE_MEDIA) && chatModelRealmResultsList.get(position).getMedia_type().equalsIgnoreCase(Global.AUDIO)) {
                    switch (chatModelRealmResultsList.get(position).getDownload_status()) {
                        case Global.DOWNLOAD_SUCCESS:
                            playAudio(new File(chatModelRealmResultsList.get(position).getDownload_file_path()));
                            break;
                        case Global.DOWNLOAD_IN_PROGRESS:
                            // The id is looked up by position; when none was recorded, only the
                            // status is reset and no download is cancelled.
                            Long downloadId = arrayDownloadIds.get(position);
                            if (downloadId != null) {
                                downloadWrapper.cancelDownload(new long[]{downloadId});
                            }
                            // Managed Realm objects can only be changed inside a transaction;
                            // notifyItemChanged then rebinds the row so it shows the icon instead
                            // of the progress bar.
                            realm.beginTransaction();
                            chatModelRealmResultsList.get(position).setDownload_status(Global.DOWNLOAD_PENDING);
                            realm.commitTransaction();
                            notifyItemChanged(position);
                            break;
                        case Global.DOWNLOAD_PENDING:
                            // The URL is URL_AUDIO_PATH followed by the message's media name; the
                            // returned id is stored under this position before the status becomes
                            // in progress, so the in-progress branch can find it.
                            arrayDownloadIds.put(position, downloadWrapper.downloadFile(WebConstants.URL_AUDIO_PATH + chatModelRealmResultsList.get(position).getMedia_name()));
                            realm.beginTransaction();
                            chatModelRealmResultsList.get(position).setDownload_status(Global.DOWNLOAD_IN_PROGRESS);
                            realm.commitTransaction();
                            notifyItemChanged(position);
                            break;
                    }
                }


            }
        });

        // Receiver-side copy of the sender tap handler, with the same transitions between pending,
        // in progress and success.
        viewholder.imgaudioReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatModelRealmResultsList.get(position).getMessage_type().equalsIgnoreCase(Global.MESSAGE_MEDIA) && chatModelRealmResultsList.get(position).getMedia_type().equalsIgnoreCase(Global.AUDIO)) {
                    switch (chatModelRealmResultsList.get(position).getDownload_status()) {
                        case Global.DOWNLOAD_SUCCESS:
                            playAudio(new File(chatModelRealmResultsList.get(position).getDownload_file_path()));
                            break;
                        case Global.DOWNLOAD_IN_PROGRESS:
                            Long downloadId = arrayDownloadIds.get(position);
                            if (downloadId != null) {
                                downloadWrapper.cancelDownload(new long[]{downloadId});
                            }
                            realm.beginTransaction();
                            chatModelRealmResultsList.get(position).setDownload_status(Global.DOWNLOAD_PENDING);
                            realm.commitTransaction();
                            notifyItemChanged(position);
                            break;
                        case Global.DOWNLOAD_PENDING:
                            arrayDownloadIds.put(position, downloadWrapper.downloadFile(WebConstants.URL_AUDIO_PATH + chatModelRealmResultsList.get(position).getMedia_name()));
                            realm.beginTransaction();
                            chatModelRealmResultsList.get(position).setDownload_status(Global.DOWNLOAD_IN_PROGRESS);
                            realm.commitTransaction();
                            notifyItemChanged(position);
                            break;
                    }
                }
            }
        });

    }


    @Override
    public int getItemCount() {

        // The row count is the current size of the results, so the list must be set before the
        // RecyclerView asks for it.
        return chatModelRealmResultsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a pooled holder is only
        // handed back to the position it was created for, and the avatars loaded in its
        // constructor stay matched to that row.
        return position;
    }

    /**
     * Holds every view of the shared row layout; its constructor also sizes the four avatar images
     * and loads their pictures once, since binding does not touch them.
     */
    public class MyViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textReciver, textSender;
        FrameLayout layoutSender, layoutReceiver;
        RelativeLayout layoutSenderAudio, layoutReceiverAudio;
        ImageView audioSender;
        ImageView imgaudioReceiver;
        public ProgressBar progressBarReceiver;
        public ProgressBar progressBarSender;
        TextView textReceiverMediaMsgTime;
        TextView textSenderMediaMsgTime;
        ImageView imgProfAudioReceiver, imgProfAudio;
        TextView textSenderMsgTime, textReceiverMsgTime;
        ImageView img_prof_pic_receiver, img_prof_pic_sender;

        public MyViewholder(@NonNull View itemView) {
            super(itemView);

            textReciver = itemView.findViewById(R.id.textReciver);
            textSender = itemView.findViewById(R.id.textSender);
            layoutSender = itemView.findViewById(R.id.layoutSender);
            layoutReceiver = itemView.findViewById(R.id.layoutReceiver);
            layoutSenderAudio = itemView.findViewById(R.id.layoutSenderAudio);
            layoutReceiverAudio = itemView.findViewById(R.id.layoutReceiverAudio);
            img_prof_pic_receiver = itemView.findViewById(R.id.img_prof_pic_receiver);
            textReceiverMsgTime = itemView.findViewById(R.id.textReceiverMsgTime);
            textSenderMsgTime = itemView.findViewById(R.id.textSenderMsgTime);
            textSenderMediaMsgTime = itemView.findViewById(R.id.textSenderMediaMsgTime);
            textReceiverMediaMsgTime = itemView.findViewById(R.id.textReceiverMediaMsgTime);
            img_prof_pic_sender = itemView.findViewById(R.id.img_prof_pic_sender);
            audioSender = itemView.findViewById(R.id.audioSender);
            imgaudioReceiver = itemView.findViewById(R.id.imgaudioReceiver);
            imgProfAudio = itemView.findViewById(R.id.imgProfAudio);
            imgProfAudioReceiver = itemView.findViewById(R.id.imgProfAudioReceiver);
            progressBarReceiver = itemView.findViewById(R.id.progressBarReceiver);
            progressBarSender = itemView.findViewById(R.id.progressBarSender);
            setUpSenderprofPic();
            setUpReceiverprofPic();
            // The local user's picture is a file name appended to URL_PROFILE_PICTURE_PATH and
            // goes into both the text and audio sender avatars; a null or empty name leaves the
            // layout's own image.
            if (user.getProfile_picture() != null && !user.getProfile_picture().equalsIgnoreCase("")) {
                Glide.with(context).load(WebConstants.URL_PROFILE_PICTURE_PATH + user.getProfile_picture()).into(img_prof_pic_sender);
            }

            if (user.getProfile_picture() != null && !user.getProfile_picture().equalsIgnoreCase("")) {
                Glide.with(context).load(WebConstants.URL_PROFILE_PICTURE_PATH + user.getProfile_picture()).into(imgProfAudio);
            }

            // The other party's picture string is loaded as given, with no base path added, into
            // both receiver avatars.
            if (profilePicReceiver != null && !profilePicReceiver.equalsIgnoreCase("")) {
                Glide.with(context).load(profilePicReceiver).into(img_prof_pic_receiver);
            }

            if (profilePicReceiver != null && !profilePicReceiver.equalsIgnoreCase("")) {
                Glide.with(context).load(profilePicReceiver).into(imgProfAudioReceiver);
            }
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {


            }
        }

        /**
         * The cast to RelativeLayout.LayoutParams requires both sender avatars to sit directly in
         * a RelativeLayout in the row layout; otherwise a ClassCastException is thrown.
         */
        private void setUpSenderprofPic() {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    img_prof_pic_sender.getLayoutParams();
            // Each avatar is sized to 10 percent of the screen in each direction using integer
            // math: a 1080 by 1920 pixel screen gives 1920 * 10 / 100 = 192 pixels high and 1080 *
            // 10 / 100 = 108 wide, so the avatar follows the screen's proportions rather than
            // being square.
            layoutParams.height = getDeviceHeight(context) * 10 / 100;
            layoutParams.width = getDeviceWidth(context) * 10 / 100;
            img_prof_pic_sender.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams audioLayoutParams = (RelativeLayout.LayoutParams)
                    imgProfAudio.getLayoutParams();
            audioLayoutParams.height = getDeviceHeight(context) * 10 / 100;
            audioLayoutParams.width = getDeviceWidth(context) * 10 / 100;
            imgProfAudio.setLayoutParams(audioLayoutParams);

        }

        /**
         * Receiver counterpart of setUpSenderprofPic, applying the same 10 percent sizing and the
         * same RelativeLayout requirement to both receiver avatars.
         */
        private void setUpReceiverprofPic() {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    img_prof_pic_receiver.getLayoutParams();
            layoutParams.height = getDeviceHeight(context) * 10 / 100;
            layoutParams.width = getDeviceWidth(context) * 10 / 100;
            img_prof_pic_receiver.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams audioLayoutParams = (RelativeLayout.LayoutParams)
                    imgProfAudioReceiver.getLayoutParams();
            audioLayoutParams.height = getDeviceHeight(context) * 10 / 100;
            audioLayoutParams.width = getDeviceWidth(context) * 10 / 100;
            imgProfAudioReceiver.setLayoutParams(audioLayoutParams);

        }

        /**
         * Height and width both come from the display metrics of the context's resources, in
         * pixels.
         */
        public int getDeviceHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        public int getDeviceWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

    }

    /**
     * Rebinds all rows at once, so every visible status, time label and bubble is redrawn from the
     * current results.
     */
    public void updateArray() {
        notifyDataSetChanged();
    }

    private void playAudio(File file) {
        // The file is exposed as a content URI through FileProvider with the package name plus
        // ".provider" as authority; that authority must match a provider declared in the manifest
        // whose paths cover the file, or getUriForFile throws IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intenttoOpen = new Intent(Intent.ACTION_VIEW);
        intenttoOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intenttoOpen.setDataAndType(path, "audio/*");
        context.startActivity(intenttoOpen);
    }

}
