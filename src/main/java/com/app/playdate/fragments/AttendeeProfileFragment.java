/*
 * Shows a user's profile, either another user's or the signed-in user's own, and loads that user's
 * media in pages into a grid or a list. It also sends friend, like, poke, block, unblock, reject
 * and report actions to the web service. The profile to show comes from static fields that
 * newInstance sets, so newInstance must run before the view is created. onCreateView builds the
 * views and starts two parallel loads, user info and block status. A successful user info answer
 * builds the media adapter and asks for the first media page, and later pages are asked for by the
 * scroll listener. Each request carries this class name as its tag, answers are handled in
 * onResponse or onErrorResponse by method name, and status, blockStatus, likeBoolean and
 * pokeBoolean hold what the next tap reads.
 */
package com.app.playdate.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.EditProfileActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.MyLikePokeActivity;
import com.app.playdate.activity.UserOneToOneChatActivity;
import com.app.playdate.adapters.GridListAttendeeMediaAdapter;
import com.app.playdate.utility.Debug;
import com.app.playdate.utility.EndlessParentScrollListener;
import com.app.playdate.utility.FullScreenImage;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Friend_Status;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.ResponseObject.User_Media;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AttendeeProfileFragment extends Fragment implements View.OnClickListener, WebserviceResponse, GridListAttendeeMediaAdapter.OnGridItemClick {

    /**
     * Used as the fragment tag when friend lists are added on top of this fragment.
     */
    private static final String TAG = AttendeeProfileFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance, and each newInstance call replaces it for any
     * fragment already showing. Every request in this class reads it as the profile's user id.
     */
    public static int attendeeUserId;
    /**
     * A file name, not a URL. WebConstants.URL_PROFILE_PICTURE_PATH is prefixed to it before it
     * goes to the chat screen.
     */
    public static String Profile_picture = "";
    TextView textmaleFrd, textfemaleFrd, textmutualFrd;
    TextView textUserName, textAttendeeLocation, textCheckedIn, textBio, textFrdStatus;
    TextView text_my_like, text_my_poke, text_block_menu, text_report_menu, text_send_msg_menu;
    TextView text_like, text_poke, text_notification_reject, text_notification_accept, text_no_data;
    TextView textEditProfile, tvToolbarTitleProfile, tvToolbarRight;
    /**
     * Static like attendeeUserId, and used in the unblock prompts and as the chat title extra.
     */
    public static String userName;
    ImageView imgSetting, img_prof_pic;
    LinearLayout linear_current_loc, linear_male_frd, linear_female_frd,
            linear_mutual_frd, linear_menu, linear_attendee_main, linear_new_req,l2;
    NestedScrollView nestedScrollview;
    /**
     * True from the moment a media page is requested until its answer or error arrives. The scroll
     * listener reads it so that it does not stack page requests.
     */
    private boolean isLoading;
    private Context context;
    private ImageView img_back_arr, img_grid_layout, img_list_layout;
    private LinearLayout toolbar;
    RecyclerView rvAttendeeMedia;
    ArrayList<User> attendeeUserArrayList = new ArrayList<>();
    ArrayList<Friend_Status> friend_statusArrayList = new ArrayList<>();
    ArrayList<User_Media> user_mediaArrayList = new ArrayList<>();
    private int imageGridSize;
    private int imageListWSize;
    private int imageListHSize;
    private int maleFrd;
    private int femaleFrd;
    private GridListAttendeeMediaAdapter gridListMediaAdapter;
    private SharedPreferences sharedpreferences;
    private AlertDialog customProgressDialog;
    WebserviceWrapper webserviceWrapper;
    private GridLayoutManager gridLayoutManager;
    /**
     * Offset of the next media page. It grows by PAGE_SIZE for each non-empty page, so it only
     * stays 0 while nothing has loaded, and getOwnMedia uses that 0 to show the empty-state text.
     */
    int limit = 0;
    /**
     * Static and set only by newInstance. The back arrow reads it to choose between an async pop
     * and hiding the host container.
     */
    private static int flags;
    /**
     * Block status from CheckBlock, as a string. The like and poke taps treat "3" as blocked and
     * ask to unblock first. A successful UnBlockUser answer sets it to "6".
     */
    private String blockStatus = "0";
    private boolean isLastPage = false;
    /**
     * Page size. It is sent as limit1, and it is the step by which limit grows.
     */
    private int PAGE_SIZE = 10;
    /**
     * Whether the current user has already liked or poked this profile. The next tap on like sends
     * "6" when true and "5" when false, and the next tap on poke sends "7" when true and "4" when
     * false.
     */
    private boolean likeBoolean, pokeBoolean;
    /**
     * The code the friend-status button sends when tapped, or "10" to open chat instead. It stays
     * null while no friend status has set it, and a tap is then ignored.
     */
    private String status;

    /**
     * Only the static fields are set; the limit and secreatKey arguments are not stored anywhere.
     * The profile therefore follows the most recent newInstance call, not the instance returned.
     */
    public static AttendeeProfileFragment newInstance(int id, String profile_pic, String limit, String secreatKey, String name, int flags) {
        AttendeeProfileFragment attendeeProfileFragment = new AttendeeProfileFragment();
        attendeeUserId = id;
        Profile_picture = profile_pic;
        userName = name;
        AttendeeProfileFragment.flags = flags;
        return attendeeProfileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendee_profile, container, false);
        // Locks the host activity to portrait while this fragment is showing, so the screen-size
        // values measured in setUpControls stay valid.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = getActivity();
        // Must exist before initGlobal runs, because the requests it starts call
        // customProgressDialog.show().
        customProgressDialog = new CustomProgressDialog.Builder().setContext(getActivity()).build();
        setUpControls(view);
        initGlobal();
        // Lets onCreateOptionsMenu and onOptionsItemSelected below be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initGlobal() {
        // The wrapper reports back to this fragment, so every answer lands in onResponse or
        // onErrorResponse.
        webserviceWrapper = new WebserviceWrapper(context, this);
        tvToolbarRight.setText(getResources().getString(R.string.block));
        text_block_menu.setText(getResources().getString(R.string.block));
        // Precondition: the "userId" preference must hold a decimal int, or parseInt throws. The
        // like, poke, friend-status, mutual-friend and l2 views start hidden in the layout and are
        // shown only when viewing someone else, so the own profile never offers them.
        if (attendeeUserId != Integer.parseInt(PrefData.getStringPrefs(context, "userId"))) {
            textFrdStatus.setVisibility(View.VISIBLE);
            text_like.setVisibility(View.VISIBLE);
            text_poke.setVisibility(View.VISIBLE);
            linear_mutual_frd.setVisibility(View.VISIBLE);
            l2.setVisibility(View.VISIBLE);
        }

        // Both loads are PARALLEL calls. The media list is not requested here, because its adapter
        // needs the user info first; the getOwnUserInfo answer asks for it.
        callApiGetAttendeeInfo();
        loadBlockStatus();
    }

    private void loadBlockStatus() {
        if (Utility.isConnected(context)) {
            // Sends the signed-in user as by_user_id and the profile as to_user_id. The answer
            // only updates blockStatus and changes no view.
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setBy_user_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setTo_user_id(attendeeUserId);
            webserviceWrapper.addOrCallRequest("CheckBlock", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else
            Utility.alertOffline(context);
    }

    public void setScrollListener() {
        // The listener captures the current gridLayoutManager. The manager is replaced on every
        // grid/list switch, so this must be called again after each switch, which onClick does; it
        // is also re-registered after each page and after a failed page.
        nestedScrollview.setOnScrollChangeListener(new EndlessParentScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Skips a new page while one is in flight. isLoading is cleared when a non-null
                // getOwnMedia response arrives or the request fails.
                if (!isLoading) {
                    callApiGetAttendeeMedia(limit);
                }
            }
        });
    }

    private void callApiGetAttendeeMedia(int limit) {
        if (Utility.isConnected(context)) {
            // Set before the request is sent, so a scroll event that arrives while the page is in
            // flight is ignored by onLoadMore.
            isLoading = true;
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(String.valueOf(attendeeUserId));
            // The offset goes in limit and the page size in limit1. For example, the third page is
            // sent as limit 20 and limit1 10.
            commonRequest.setLimit(String.valueOf(limit));
            commonRequest.setLimit1(PAGE_SIZE + "");
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            // Any answer, not just this one, cancels the dialog at the top of onResponse.
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("getOwnMedia", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else
            Utility.alertOffline(context);
    }

    private void callApiGetAttendeeInfo() {
        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(String.valueOf(attendeeUserId));
            commonRequest.setMy_user_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            customProgressDialog.show();
            // The answer fills attendeeUserArrayList, which the grid and list adapters and
            // setDataOnUI all read at index 0.
            webserviceWrapper.addOrCallRequest("getOwnUserInfo", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else
            Utility.alertOffline(context);
    }

    /**
     * Binds every view, routes clicks to onClick, and measures the screen once to get the media
     * tile sizes that each adapter build reuses.
     */
    private void setUpControls(View view) {
        img_grid_layout = view.findViewById(R.id.img_grid_layout);
        img_list_layout = view.findViewById(R.id.img_list_layout);
        text_like = view.findViewById(R.id.text_like);
        text_poke = view.findViewById(R.id.text_poke);
        l2 = view.findViewById(R.id.l2);
        text_my_like = view.findViewById(R.id.text_my_like);
        text_my_poke = view.findViewById(R.id.text_my_poke);
        text_no_data = view.findViewById(R.id.text_no_data);
        nestedScrollview = view.findViewById(R.id.nestedScrollview);
        linear_menu = view.findViewById(R.id.linear_menu);
        textfemaleFrd = view.findViewById(R.id.textfemaleFrd);
        linear_new_req = view.findViewById(R.id.linear_new_req);
        text_notification_accept = view.findViewById(R.id.text_notification_accept);
        text_notification_reject = view.findViewById(R.id.text_notification_reject);
        linear_attendee_main = view.findViewById(R.id.linear_attendee_main);
        textmaleFrd = view.findViewById(R.id.textmaleFrd);
        textUserName = view.findViewById(R.id.textUserName);
        tvToolbarTitleProfile = view.findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = view.findViewById(R.id.img_back_arr);
        tvToolbarRight = view.findViewById(R.id.tvToolbarRight);
        imgSetting = view.findViewById(R.id.img_setting);
        textAttendeeLocation = view.findViewById(R.id.textAttendeeLocation);
        textBio = view.findViewById(R.id.textBio);
        textCheckedIn = view.findViewById(R.id.textCheckedIn);
        textFrdStatus = view.findViewById(R.id.textFrdStatus);
        textEditProfile = view.findViewById(R.id.textEditProfile);
        rvAttendeeMedia = view.findViewById(R.id.rvAttendeeMedia);
        linear_current_loc = view.findViewById(R.id.linear_current_loc);
        linear_male_frd = view.findViewById(R.id.linear_male_frd);
        linear_female_frd = view.findViewById(R.id.linear_female_frd);
        linear_mutual_frd = view.findViewById(R.id.linear_mutual_frd);
        textmutualFrd = view.findViewById(R.id.textmutualFrd);
        img_prof_pic = view.findViewById(R.id.img_prof_pic);
        text_block_menu = view.findViewById(R.id.text_block_menu);
        text_report_menu = view.findViewById(R.id.text_report_menu);
        text_send_msg_menu = view.findViewById(R.id.text_send_msg_menu);
        text_like.setOnClickListener(this);
        text_poke.setOnClickListener(this);
        text_my_like.setOnClickListener(this);
        text_my_poke.setOnClickListener(this);
        textFrdStatus.setOnClickListener(this);
        textEditProfile.setOnClickListener(this);
        img_grid_layout.setOnClickListener(this);
        img_list_layout.setOnClickListener(this);
        img_back_arr.setOnClickListener(this);
        tvToolbarRight.setOnClickListener(this);
        linear_female_frd.setOnClickListener(this);
        linear_mutual_frd.setOnClickListener(this);
        linear_male_frd.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        linear_attendee_main.setOnClickListener(this);

        text_block_menu.setOnClickListener(this);
        text_report_menu.setOnClickListener(this);
        text_send_msg_menu.setOnClickListener(this);
        text_notification_accept.setOnClickListener(this);
        text_notification_reject.setOnClickListener(this);

        img_back_arr.setVisibility(View.VISIBLE);
        imgSetting.setVisibility(View.VISIBLE);
        // The toolbar block button is hidden, but its text is still the block/unblock state that
        // the menu's block item checks.
        tvToolbarRight.setVisibility(View.GONE);

        imgSetting.setImageResource(R.drawable.ic_menu_icon);
        // Grid starts active, matching the grid adapter that the user info answer builds.
        // manageTab relies on exactly one of the two buttons being active.
        img_grid_layout.setActivated(true);

        img_grid_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
        // The list scrolls inside the NestedScrollView, so the scroll view, not the RecyclerView,
        // drives the endless-scroll listener.
        rvAttendeeMedia.setNestedScrollingEnabled(false);
        rvAttendeeMedia.setHasFixedSize(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Three tiles per row with 15 px kept aside. On a screen 1080 px wide, (1080 - 15) / 3 =
        // 355 px per tile.
        imageGridSize = (displayMetrics.widthPixels - 15) / 3;

        int gridWidth = getResources().getDisplayMetrics().widthPixels / 3;

        // List mode uses the full screen width and a third of its height. On a 1080 × 1920 screen
        // that is 1080 × 640 px.
        imageListWSize = getResources().getDisplayMetrics().widthPixels;
        imageListHSize = getResources().getDisplayMetrics().heightPixels / 3;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu only appears because onCreateView called setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Get item selected and do the operations
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item1 and item2 only show a toast; any other id is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.item1:
                Toast.makeText(getActivity(), "Calls Icon Click", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.item2:
                Toast.makeText(getActivity(), "Clear call log", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //unblock user api call
    private void callApiUnblockUser(int to_id) {
        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setTo_userid(String.valueOf(to_id));
            // This path always sends status "6", with the signed-in user as user_id and the
            // profile as to_userid. The success answer's request_status "6" branch puts the block
            // labels back.
            commonRequest.setStatus("6");
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            customProgressDialog.show();
            // State changes go out as QUEUE calls, while the profile and media loads use PARALLEL.
            webserviceWrapper.addOrCallRequest("UnBlockUser", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else
            Utility.alertOffline(context);
    }

    private void manageGridTab() {
        // Only changes the two buttons' look and activated state. It does not rebuild the adapter,
        // so the list stays in whichever layout it had.
        if (img_list_layout.isActivated()) {
            img_list_layout.setActivated(false);
            img_list_layout.setBackground(null);
            img_grid_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
            img_grid_layout.setActivated(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three friend-count tiles differ only in the first argument to
            // FriendListFragment: "0" for the male tile, "1" for the female tile and "2" for the
            // mutual tile. Each shows the host's frame_container first, because the list is added
            // into it.
            case R.id.linear_male_frd:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = ((HostActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // add, not replace, so this fragment stays underneath and its state is intact when
                // the list is popped.
                fragmentTransaction.add(R.id.frame_container, FriendListFragment.newInstance("0", String.valueOf(attendeeUserId)), TAG);
                // The entry is named after HomeFragment. Popping by that name would also remove
                // this entry.
                fragmentTransaction.addToBackStack(HomeFragment.class.getSimpleName());
                fragmentTransaction.commit();
                break;
            case R.id.linear_female_frd:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager1 = ((HostActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                fragmentTransaction1.add(R.id.frame_container, FriendListFragment.newInstance("1", String.valueOf(attendeeUserId)), TAG);
                fragmentTransaction1.addToBackStack(HomeFragment.class.getSimpleName());
                fragmentTransaction1.commit();
                break;
            case R.id.linear_mutual_frd:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager2 = ((HostActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                fragmentTransaction2.add(R.id.frame_container, FriendListFragment.newInstance("2", String.valueOf(attendeeUserId)), TAG);
                fragmentTransaction2.addToBackStack(HomeFragment.class.getSimpleName());
                fragmentTransaction2.commit();
                break;
            case R.id.img_back_arr:
                // With flags 1, back returns to the venue details underneath. Otherwise it hides
                // the host container and pops synchronously.
                if (flags == 1) {
                    getFragmentManager().popBackStack();
                } else {
                    ((HostActivity) context).frame_container.setVisibility(View.GONE);
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                break;

            case R.id.img_grid_layout:
                // Nothing to lay out until the profile has loaded. manageTab flips both buttons,
                // unless this one is already active, before the adapter is rebuilt.
                if (attendeeUserArrayList.isEmpty())
                    break;
                // The tapped button is switched on only if it was off, and manageTab flips both
                // buttons together so that exactly one stays active. The adapter is rebuilt either
                // way.
                if (!img_grid_layout.isActivated())
                    manageTab();
                gridLayout();
                setScrollListener();
                break;

            case R.id.img_list_layout:
                if (attendeeUserArrayList.isEmpty())
                    break;
                if (!img_list_layout.isActivated())
                    manageTab();
                listLayout();
                setScrollListener();
                break;

            case R.id.tvToolbarRight:
                // The button's text is the block state: while it reads "block", tapping sends "3";
                // otherwise it sends the unblock code "6" through callApiDeleteOperations.
                if (tvToolbarRight.getText().toString().equalsIgnoreCase(context.getString(R.string.block))) {
                    callApiSendFriendRequest("3");
                } else {
                    callApiDeleteOperations("6");
                }
                break;
            case R.id.text_my_like:
                // The grid tab is re-highlighted before leaving for another screen; the media
                // layout is left as it is.
                manageGridTab();
                Intent nextIntent = new Intent(context, MyLikePokeActivity.class);
                Bundle args = new Bundle();
                // MyLikePokeActivity reads the "status" extra, "like" here and "poke" below, to
                // choose which list it shows.
                args.putString("status", "like");
                nextIntent.putExtras(args);
                startActivity(nextIntent);
                break;
            case R.id.text_my_poke:
                manageGridTab();
                Intent nextIntentPoke = new Intent(context, MyLikePokeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("status", "poke");
                nextIntentPoke.putExtras(bundle);
                startActivity(nextIntentPoke);
                break;

            case R.id.linear_attendee_main:
                break;

            case R.id.textEditProfile:
                manageGridTab();
                startActivity(new Intent(context, EditProfileActivity.class));
                break;

            case R.id.text_like:
                // Likes are refused while CheckBlock reported "3". The dialog's Unblock button
                // calls UnBlockUser, and a success sets blockStatus to "6", so the next tap goes
                // through.
                if (blockStatus.equals("3")) {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
                    alertDialog.setMessage("Unblock " + userName + " to tap a like.");
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callApiUnblockUser(attendeeUserId);
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    android.support.v7.app.AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    // "6" withdraws an existing like and "5" adds one. The answer's request_status
                    // of the same value flips likeBoolean and the label.
                    if (likeBoolean) {
                        callApiSendFriendRequest("6");
                    } else {
                        callApiSendFriendRequest("5");
                    }
                }
                break;

            case R.id.text_poke:
                // Same guard as like, with the wink wording.
                if (blockStatus.equals("3")) {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
                    alertDialog.setMessage("Unblock " + userName + " to tap a wink.");
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callApiUnblockUser(attendeeUserId);
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    android.support.v7.app.AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    // "7" withdraws a poke and "4" sends one; the answer flips pokeBoolean and the
                    // label.
                    if (pokeBoolean) {
                        callApiSendFriendRequest("7");
                    } else {
                        callApiSendFriendRequest("4");
                    }
                }
                break;

            case R.id.textFrdStatus:
                if (status != null && status.length() > 0) {
                    // "10" means the users are friends, so the tap opens chat. Any other code is
                    // sent back as is. For example, with status "1" a tap sends "1", the answer's
                    // request_status "1" sets status to "8", and the next tap sends "8", whose
                    // answer resets status to "1".
                    if (status.equalsIgnoreCase("10")) {
                        Intent nextIntent1 = new Intent(context, UserOneToOneChatActivity.class);
                        Bundle args1 = new Bundle();
                        args1.putString("UserName", userName);
                        // A null or empty picture is passed as an empty string instead of the bare
                        // URL prefix.
                        if (Profile_picture != null && !Profile_picture.equalsIgnoreCase("")) {
                            args1.putString("ProfilePicture", WebConstants.URL_PROFILE_PICTURE_PATH + Profile_picture);
                        } else {
                            args1.putString("ProfilePicture", "");
                        }
                        args1.putInt("UserId", attendeeUserId);
                        args1.putBoolean("isRequest", true);
                        nextIntent1.putExtras(args1);
                        context.startActivity(nextIntent1);
                    } else
                        callApiSendFriendRequest(status);
                }
                break;

            case R.id.img_setting:
                // The settings icon only toggles the overflow menu's visibility. Each action's
                // answer hides the menu again.
                if (linear_menu.getVisibility() == View.VISIBLE) {
                    linear_menu.setVisibility(View.GONE);
                } else {
                    linear_menu.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.text_block_menu:
                // Same block/unblock choice as the hidden toolbar button, read from that button's
                // text.
                if (tvToolbarRight.getText().toString().equalsIgnoreCase(context.getString(R.string.block))) {
                    callApiSendFriendRequest("3");
                } else {
                    callApiDeleteOperations("6");
                }
                break;

            case R.id.text_report_menu:
                callReportMediaApi();
                break;

            case R.id.text_notification_reject:
                // Reject goes through the UnBlockUser endpoint with code "7". A success answer
                // whose request_status is "7" hides the request row and shows the send-request
                // label again.
                callApiDeleteOperations("7");
                break;

            case R.id.text_notification_accept:
                // status is set to "2" before sending, so the field already matches the accept
                // that is in flight.
                status = "2";
                callApiSendFriendRequest(status);
                break;

            case R.id.text_send_msg_menu:
                // Opens chat straight from the menu with the same extras as the friend-status
                // button, and then closes the menu.
                Intent nextIntent11 = new Intent(context, UserOneToOneChatActivity.class);
                Bundle args11 = new Bundle();
                args11.putString("UserName", userName);
                if (Profile_picture != null && !Profile_picture.equalsIgnoreCase("")) {
                    args11.putString("ProfilePicture", WebConstants.URL_PROFILE_PICTURE_PATH + Profile_picture);
                } else {
                    args11.putString("ProfilePicture", "");
                }
                args11.putInt("UserId", attendeeUserId);
                args11.putBoolean("isRequest", true);
                nextIntent11.putExtras(args11);
                context.startActivity(nextIntent11);
                linear_menu.setVisibility(View.GONE);
                break;
        }
    }

    //    media item onClick
    @Override
    public void onItemClick(int position, ArrayList<User_Media> mediaArrayList) {
        try {
            Intent intent = new Intent(context, FullScreenImage.class);
            intent.putExtra("image_pos", position);
            // The whole list goes through the Serializable putExtra overload, so every User_Media
            // in it must be serializable for the intent to be sent.
            intent.putExtra("arrayList", mediaArrayList);
            intent.putExtra("user_id", mediaArrayList.get(position).getUser_id());
            // Any exception while building the intent, such as a position outside the list, is
            // printed and the tap is dropped.
            startActivityForResult(intent, 100);

        } catch (Exception e) {
            System.out.println("TAG --> " + e.getMessage());
        }

    }

    // report call Api
    private void callReportMediaApi() {
        if (Utility.isConnected(context)) {
            // Both to_userid (string) and to_user_id (int) carry the profile id. Report type "1"
            // is sent with an empty media id and an empty reason.
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setTo_userid(String.valueOf(attendeeUserId));
            commonRequest.setTo_user_id(attendeeUserId);
            commonRequest.setMedia_id("");
            commonRequest.setReport_type("1");
            commonRequest.setReason("");
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("ReportApi", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    //unblock, notification reject
    private void callApiDeleteOperations(String status) {
        if (Utility.isConnected(context)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            // The direction is the reverse of callApiUnblockUser: the profile is user_id and the
            // signed-in user is to_userid. The request is still sent to UnBlockUser.
            commonRequest.setUser_id(String.valueOf(attendeeUserId));
            commonRequest.setTo_userid(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setStatus(status);
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("UnBlockUser", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    private void gridLayout() {
        // Three columns. The adapter is rebuilt over the same user_mediaArrayList, so pages loaded
        // so far are kept; it needs attendeeUserArrayList to be non-empty, which the onClick guard
        // makes sure of.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvAttendeeMedia.setLayoutManager(gridLayoutManager);
        gridListMediaAdapter = new GridListAttendeeMediaAdapter(getActivity(), this, Global.ADAPTER_GRID, user_mediaArrayList, imageGridSize, attendeeUserArrayList.get(0).getProfile_picture(), attendeeUserArrayList.get(0).getUser_name(), imageListWSize, imageListHSize);
        rvAttendeeMedia.setAdapter(gridListMediaAdapter);
        gridListMediaAdapter.notifyDataSetChanged();
    }

    private void listLayout() {
        // One column with the list-mode adapter. The tile size sets are the same as in grid mode.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rvAttendeeMedia.setLayoutManager(gridLayoutManager);
        gridListMediaAdapter = new GridListAttendeeMediaAdapter(getActivity(), this, Global.ADAPTER_LIST, user_mediaArrayList, imageGridSize, attendeeUserArrayList.get(0).getProfile_picture(), attendeeUserArrayList.get(0).getUser_name(), imageListWSize, imageListHSize);
        rvAttendeeMedia.setAdapter(gridListMediaAdapter);
        gridListMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Each button is flipped on its own. It is called only when the tapped button is off, so with
     * the grid on, tapping the list turns the grid off and the list on.
     */
    private void manageTab() {

        if (img_grid_layout.isActivated()) {
            img_grid_layout.setActivated(false);
            img_grid_layout.setBackground(null);
        } else {
            img_grid_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
            img_grid_layout.setActivated(true);
        }
        if (img_list_layout.isActivated()) {
            img_list_layout.setActivated(false);
            img_list_layout.setBackground(null);
        } else {
            img_list_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
            img_list_layout.setActivated(true);
        }
    }

    @Override
    public void onResponse(String method, Object response) {
        // Cancels the shared dialog on every answer, even while another parallel request is still
        // pending.
        customProgressDialog.cancel();
        switch (method) {
            case "getOwnUserInfo":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        if (responseHandler.getObjuser() != null && responseHandler.getObjuser().size() > 0) {
                            // A fresh list, so at most one user info answer's users are held.
                            // Index 0 is the profile shown.
                            attendeeUserArrayList = new ArrayList<>();
                            attendeeUserArrayList.addAll(responseHandler.getObjuser());
                            // The adapter must exist before callApiGetAttendeeMedia, because the
                            // getOwnMedia answer calls notifyDataSetChanged on it. It always
                            // resets the view to grid mode.
                            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                            rvAttendeeMedia.setLayoutManager(gridLayoutManager);
                            gridListMediaAdapter = new GridListAttendeeMediaAdapter(getActivity(), this, Global.ADAPTER_GRID, user_mediaArrayList, imageGridSize, attendeeUserArrayList.get(0).getProfile_picture(), attendeeUserArrayList.get(0).getUser_name(), imageListWSize, imageListHSize);
                            rvAttendeeMedia.setAdapter(gridListMediaAdapter);
                            gridListMediaAdapter.notifyDataSetChanged();
                            callApiGetAttendeeMedia(limit);
                        }

                        // The response can arrive after the fragment is detached. setDataOnUI
                        // needs getResources and a user, so it is skipped then.
                        if (getActivity() != null && attendeeUserArrayList.size() > 0) {
                            setDataOnUI(attendeeUserArrayList);
                        }
                    }else {
                        showProfileNotExist();
                    }
                }
                break;
            case "UnBlockUser":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // Set on any success, whether it was an unblock or a reject, so the like
                        // and poke guards stop prompting.
                        blockStatus="6";
                        if (responseHandler.getRequest_status().equalsIgnoreCase("6")) {
                            tvToolbarRight.setText(getResources().getString(R.string.block));
                            text_block_menu.setText(getResources().getString(R.string.block));
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("7")) {
                            linear_new_req.setVisibility(View.GONE);
                            textFrdStatus.setVisibility(View.VISIBLE);
                            textFrdStatus.setText(getResources().getString(R.string.send_frd_req));
                            status = "1";
                        }
                    } else
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case "getOwnMedia":
                if (response != null) {
                    // Cleared only when an answer object is present. A null answer leaves
                    // isLoading true, so onLoadMore stops asking for pages.
                    isLoading = false;
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // The empty-state text appears only when the very first page (limit 0) is
                        // empty. An empty later page keeps what is already shown.
                        if (responseHandler.getUserMedia() != null && responseHandler.getUserMedia().size() > 0) {
                            text_no_data.setVisibility(View.GONE);
                            // Pages are appended to the same list the adapter holds, so
                            // notifyDataSetChanged is enough and no new adapter is needed.
                            user_mediaArrayList.addAll(responseHandler.getUserMedia());
                            gridListMediaAdapter.notifyDataSetChanged();
                            // Grows by PAGE_SIZE, not by the number of items returned. Pages of 10
                            // and then 7 leave limit at 20, and isLastPage is set by the short
                            // page.
                            limit = limit + PAGE_SIZE;
                            if (responseHandler.getUserMedia().size() < PAGE_SIZE)
                                isLastPage = true;

                            // Re-registered after every non-empty page, bound to the current
                            // gridLayoutManager.
                            setScrollListener();
                        } else if (limit == 0) {
                            text_no_data.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // A failed status also marks the last page. The empty-state text is shown
                        // only if nothing has been loaded yet.
                        isLastPage = true;
                        if (limit == 0) {
                            text_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case "SendFriendRequest":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // Each request_status value names which action succeeded, and the matching
                        // branch updates the label and the state the next tap reads. Unknown
                        // values change nothing but still close the menu.
                        if (responseHandler.getRequest_status().equalsIgnoreCase("1")) {
                            textFrdStatus.setText(getResources().getString(R.string.cancel_frd_req));
                            status = "8";
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("2")) {
                            linear_new_req.setVisibility(View.GONE);
                            textFrdStatus.setVisibility(View.VISIBLE);
                            textFrdStatus.setText(getResources().getString(R.string.message));
                            status = "10";
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("3")) {
                            tvToolbarRight.setText(getResources().getString(R.string.unblock));
                            text_block_menu.setText(getResources().getString(R.string.unblock));
                            // After a successful block, every back stack entry is popped and the
                            // tabs are shown, so the user leaves this profile.
                            manageBlockUserForMessage();
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("5")) {
                            text_like.setText(getResources().getString(R.string.liked));
                            likeBoolean = true;
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("6")) {
                            text_like.setText(getResources().getString(R.string.like));
                            likeBoolean = false;
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("4")) {
                            text_poke.setText(getResources().getString(R.string.poked));
                            pokeBoolean = true;
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("7")) {
                            text_poke.setText(getResources().getString(R.string.poke));
                            pokeBoolean = false;
                        } else if (responseHandler.getRequest_status().equalsIgnoreCase("8")) {
                            textFrdStatus.setText(getResources().getString(R.string.send_frd_req));
                            status = "1";
                        }
                        // Closed on both success and failure, because any of these actions may
                        // have been started from the menu.
                        linear_menu.setVisibility(View.GONE);

                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                        linear_menu.setVisibility(View.GONE);
                    }

                }
                break;
            case "ReportApi":
                if (response != null) {

                    ResponseHandler handler = (ResponseHandler) response;
                    if (handler.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(context, handler.getMessage(), Toast.LENGTH_SHORT).show();
                        linear_menu.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, handler.getMessage(), Toast.LENGTH_SHORT).show();
                        linear_menu.setVisibility(View.GONE);
                    }

                }
                break;
            case "CheckBlock":
                if (response != null) {
                    ResponseHandler handler = (ResponseHandler) response;
                    if (handler.getStatus().equalsIgnoreCase("1")) {
                        // Each entry overwrites blockStatus, so the last entry's value wins. An
                        // empty list leaves the earlier value, "0" at start.
                        for (int i = 0; i < handler.getGetBlockUsers().size(); i++) {
                            blockStatus = String.valueOf(handler.getGetBlockUsers().get(i).getBlock_status());
                        }

                    }
                }
                break;
        }
    }

    private void showProfileNotExist() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialog.setMessage("This profile is no longer available.");
        // Not cancelable, so the user must press Ok, which pops this fragment off the back stack.
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getFragmentManager().popBackStack();
            }
        });

        android.support.v7.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    // pop all back stack entries when the user is blocked
    private void manageBlockUserForMessage() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            // popBackStack is asynchronous, so the count is read once up front and that many pops
            // are queued, one per entry.
            int backStackCount = fragmentManager.getBackStackEntryCount();
            // Any exception, such as context not being a HostActivity, is logged and the tabs are
            // left as they are.
            for (int i = 0; i < backStackCount; i++) {
                fragmentManager.popBackStack();
            }
            ((HostActivity) context).frame_container.setVisibility(View.GONE);
            ((HostActivity) context).showTabs();
        } catch (Exception e) {
            Debug.e("HostActivity", "removeFragmentFromBack()  Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Fills the header from the first user in the list and sets status, likeBoolean and
     * pokeBoolean from that user's flags.
     */
    private void setDataOnUI(ArrayList<User> userArrayList) {
        textUserName.setText(InputValidator.validateString(userArrayList.get(0).getUser_name()));
        textmaleFrd.setText(InputValidator.validateString(String.valueOf(userArrayList.get(0).getTotal_male())));
        textfemaleFrd.setText(InputValidator.validateString(String.valueOf(userArrayList.get(0).getTotal_female())));
        textmutualFrd.setText(InputValidator.validateString(String.valueOf(userArrayList.get(0).getTotal_mutual())));

        tvToolbarTitleProfile.setText(userArrayList.get(0).getUser_name());

        // 0 means the location may be shown; any other value hides the location row.
        if (userArrayList.get(0).getHide_current_location() == 0) {
            linear_current_loc.setVisibility(View.VISIBLE);
            textAttendeeLocation.setText(InputValidator.validateString(userArrayList.get(0).getLocation()));
        } else
            linear_current_loc.setVisibility(View.GONE);

        // A null or empty bio hides the bio view instead of showing blank text.
        if (userArrayList.get(0).getBio() != null && userArrayList.get(0).getBio().length() > 0)
            textBio.setText(InputValidator.validateString(userArrayList.get(0).getBio()));
        else
            textBio.setVisibility(View.GONE);

        textCheckedIn.setText(InputValidator.validateString(userArrayList.get(0).getCheckedInPlace()));

        // Maps friend_status to a label and the code the button will send: 0 gives "1" (send a
        // request), 1 gives "8" (cancel it), 3 gives "10" (open chat). Values 4 and 5 change
        // labels only and leave status as it was.
        if (userArrayList.get(0).getFriend_status() == 0) {
            textFrdStatus.setText(getResources().getString(R.string.send_frd_req));
            status = "1";
        } else if (userArrayList.get(0).getFriend_status() == 1) {
            textFrdStatus.setText(getResources().getString(R.string.cancel_frd_req));
            status = "8";
        } else if (userArrayList.get(0).getFriend_status() == 2) {
            // 2 shows the accept/reject row and hides the single friend-status button.
            linear_new_req.setVisibility(View.VISIBLE);
            textFrdStatus.setVisibility(View.GONE);
        } else if (userArrayList.get(0).getFriend_status() == 3) {
            textFrdStatus.setText(getResources().getString(R.string.message));
            status = "10";
        } else if (userArrayList.get(0).getFriend_status() == 4) {
            textFrdStatus.setText("Blocked");
        } else if (userArrayList.get(0).getFriend_status() == 5) {
            textFrdStatus.setText(getResources().getString(R.string.block));
            tvToolbarRight.setText(getResources().getString(R.string.block));
            text_block_menu.setText(getResources().getString(R.string.block));
        }

        if (userArrayList.get(0).getLike() == 1) {
            likeBoolean = true;
            text_like.setText(R.string.liked);
        } else {
            likeBoolean = false;
            text_like.setText(R.string.like);
        }

        if (userArrayList.get(0).getPoke() == 1) {
            pokeBoolean = true;
            text_poke.setText(R.string.poked);
        } else {
            pokeBoolean = false;
            text_poke.setText(R.string.poke);
        }

        // Shared by both loads below. The placeholder covers loading, failure and users without a
        // picture.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);


        if (userArrayList.get(0).getProfile_picture() != null && !userArrayList.get(0).getProfile_picture().equalsIgnoreCase("")) {
            // The stored file name is prefixed with the picture path. thumbnail(0.9f) first shows
            // a copy at 90% of the full size.
            Glide.with(context).load(WebConstants.URL_PROFILE_PICTURE_PATH + userArrayList.get(0).getProfile_picture()).apply(requestOptions).thumbnail(0.9f).into(img_prof_pic);
        } else {
            Glide.with(context).load(R.drawable.user_placeholder).apply(requestOptions).thumbnail(0.9f).into(img_prof_pic);
        }
    }

    /**
     * Fills the header from a separate Friend_Status list instead of the user's own friend_status.
     * The friend counts come from the maleFrd and femaleFrd fields, and the title uses the first
     * name.
     */
    private void setDataOnUI(ArrayList<User> userArrayList, ArrayList<Friend_Status> statusArrayList) {
        textUserName.setText(InputValidator.validateString(userArrayList.get(0).getUser_name()));
        textmaleFrd.setText(String.valueOf(maleFrd));
        textfemaleFrd.setText(String.valueOf(femaleFrd));

        tvToolbarTitleProfile.setText(userArrayList.get(0).getFirst_name());

        if (userArrayList.get(0).getHide_current_location() == 0)
            textAttendeeLocation.setText(InputValidator.validateString(userArrayList.get(0).getLocation()));
        else
            linear_current_loc.setVisibility(View.GONE);

        if (userArrayList.get(0).getBio() != null && userArrayList.get(0).getBio().length() > 0)
            textBio.setText(InputValidator.validateString(userArrayList.get(0).getBio()));
        else
            textBio.setVisibility(View.GONE);

        textCheckedIn.setText(InputValidator.validateString(userArrayList.get(0).getCheckedInPlace()));

        // Precondition: the "userId" preference must be numeric, or valueOf throws.
        int loginUserId = Integer.valueOf(PrefData.getStringPrefs(context, "userId"));

        if (statusArrayList != null && statusArrayList.size() > 0) {
            // Only the first status entry is read, and its direction is compared against the
            // signed-in user. For example, by_user_id equal to that user with status 1 gives the
            // sent label and status "0", while to_user_id equal to that user with status 1 gives
            // the accept label and status "2".
            if (statusArrayList.get(0).getBy_user_id() == loginUserId && statusArrayList.get(0).getStatus() == 2) {
                textFrdStatus.setText(getResources().getString(R.string.message));
            } else if (statusArrayList.get(0).getBy_user_id() == loginUserId && statusArrayList.get(0).getStatus() == 1) {
                textFrdStatus.setText(getResources().getString(R.string.request_sent));
                status = "0";
            } else if (statusArrayList.get(0).getTo_user_id() == loginUserId && statusArrayList.get(0).getStatus() == 1) {
                textFrdStatus.setText(getResources().getString(R.string.accept_request));
                status = "2";
            } else if (statusArrayList.get(0).getTo_user_id() == loginUserId && statusArrayList.get(0).getStatus() == 2) {
                textFrdStatus.setText(getResources().getString(R.string.message));
            } else if (statusArrayList.get(0).getBy_user_id() == loginUserId && statusArrayList.get(0).getStatus() == 3) {
                textFrdStatus.setText(getResources().getString(R.string.block));
                tvToolbarRight.setText(getResources().getString(R.string.block));
                text_block_menu.setText(getResources().getString(R.string.block));
            }
        } else {
            // A null or empty status list is treated as no relationship: the send-request label
            // and status "1".
            textFrdStatus.setText(getResources().getString(R.string.send_frd_req));
            status = "1";
        }
    }

    @Override
    public void onErrorResponse(String method, Exception error, String message) {
        // Every failure closes the shared dialog, whichever request it was.
        customProgressDialog.cancel();
        // A failed media page may be asked for again on the next scroll, so a fresh listener is
        // registered as after each page.
        if (method.equals("getOwnMedia")) {
            isLoading = false;
            setScrollListener();
        }
        // Messages are shown only while attached, and only for connection failures. Other errors
        // are not shown to the user.
        if (getActivity() != null && isAdded()) {
            String errorMessage = "";
            if (error instanceof NoConnectionError) {
                errorMessage = error.getMessage();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //    send friend request, like, poke or block
    private void callApiSendFriendRequest(String status) {
        if (Utility.isConnected(context)) {
            // The stored user supplies the display name sent with the request, as first and last
            // name joined by a space.
            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            commonRequest.setTo_userid(String.valueOf(attendeeUserId));
            commonRequest.setStatus(status);
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            commonRequest.setUser_name(user.getFirst_name() + " " + user.getLast_name());
            // No progress dialog is shown for these actions, although an answer still cancels the
            // shared one.
            webserviceWrapper.addOrCallRequest("SendFriendRequest", Request.Method.POST, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else
            Utility.alertOffline(context);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each request above is added with this class name as its tag, so this cancels all of them
        // once the fragment is destroyed.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }
}
