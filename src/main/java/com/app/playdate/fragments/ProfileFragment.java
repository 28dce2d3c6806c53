/*
 * Shows the signed-in user's own profile: it fetches their profile info and a paged list of their
 * media from the web service, and lets them switch the media between grid and list, check out of a
 * place, and open related screens. onViewCreated binds the views, then initGlobal builds the web
 * service wrapper and a three-column adapter over the shared user_mediaArrayList, and requests
 * both the user info and the first media page. Replies arrive in onResponse, keyed by request
 * name. Each non-empty media page advances limit by PAGE_SIZE and reinstalls the end-of-scroll
 * listener, which asks for the next page while isLoading is clear. The user record is saved in
 * preferences under "user" and drawn by setDataOnUI; onDestroy cancels requests by the class name
 * that every request here is tagged with.
 */
package com.app.playdate.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.EditProfileActivity;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.activity.MyLikePokeActivity;
import com.app.playdate.activity.SettingActivity;
import com.app.playdate.adapters.GridListAttendeeMediaAdapter;
import com.app.playdate.utility.EndlessParentScrollListener;
import com.app.playdate.utility.FullScreenImage;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.InputValidator;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.ResponseObject.Places;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.ResponseObject.User_Media;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, WebserviceResponse, FriendListFragment.onUpdateProfileListener, GridListAttendeeMediaAdapter.OnGridItemClick {

    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Becomes true after onPageSelected has done its one full reload; after that, onPageSelected
     * only redraws the user stored in preferences.
     */
    boolean isDateUpdated = false;
    /**
     * Offset of the next media page to request. It starts at 0 and grows by PAGE_SIZE after each
     * non-empty page. A reply that arrives while it is 0 replaces the list instead of appending to
     * it.
     */
    int limit = 0;
    NestedScrollView nestedScrollview;
    String checkedInStatus;
    Places placess;
    private Context context;
    private WebserviceWrapper webserviceWrapper;
    private LinearLayout linear_male_frd;
    private LinearLayout linear_female_frd;
    private LinearLayout linear_current_loc;
    private ImageView img_grid_layout;
    private ImageView img_list_layout;
    private ImageView imgSetting;
    private ImageView img_prof_pic;
    private ImageView img_checkedIn_de;
    private RecyclerView rvOwnMedia;
    private GridListAttendeeMediaAdapter gridListMediaAdapter;
    private TextView textOwnLastCheckedIn, textOwnBio, textOwnLastLoc, textEditProfile,
            txtCheckIn, textOwnMaleFrd, textOwnFemaleFrd, textOwnName, text_my_like, text_my_poke, tvToolbarTitleProfile;
    /**
     * The one list the adapter draws from. It is changed in place so that notifyDataSetChanged
     * shows the new items. onPageSelected swaps in a new list, and must then build a new adapter
     * around it.
     */
    private ArrayList<User_Media> user_mediaArrayList = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private int maleFrd, femaleFrd;
    private boolean isLastPage = false;
    /**
     * Must match the page size sent in callApiGetOwnMedia ("10"). For example, a reply of 10 items
     * moves limit from 0 to 10, and a later reply of 4 items marks the last page.
     */
    private int PAGE_SIZE = 10;
    /**
     * Set when a media request is sent. It is cleared when a non-null getOwnMedia response or an
     * error for it arrives. While it is set, scrolling to the end sends no further request.
     */
    private boolean isLoading;
    /**
     * Side length in pixels of one grid cell, worked out once in initGlobal and passed to every
     * adapter built here.
     */
    private int imageGridSize;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Kept as a field because most later calls use it. The friend-list clicks also cast it to
        // HostActivity, so the host must be that activity.
        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpControls(view);
        // Must run after setUpControls, because initGlobal uses the views it binds.
        initGlobal();
    }

    private void setUpControls(View view) {
        tvToolbarTitleProfile = view.findViewById(R.id.tvToolbarTitleProfile);
        tvToolbarTitleProfile.setText(getResources().getString(R.string.profile));
        img_list_layout = view.findViewById(R.id.img_list_layout);
        linear_current_loc = view.findViewById(R.id.linear_current_loc);
        imgSetting = view.findViewById(R.id.img_setting);
        img_grid_layout = view.findViewById(R.id.img_grid_layout);
        rvOwnMedia = view.findViewById(R.id.rvOwnMedia);
        textOwnLastCheckedIn = view.findViewById(R.id.textOwnLastCheckedIn);
        textOwnBio = view.findViewById(R.id.textOwnBio);
        textOwnLastLoc = view.findViewById(R.id.textOwnLastLoc);
        textEditProfile = view.findViewById(R.id.textEditProfile);
        txtCheckIn = view.findViewById(R.id.txtCheckIn);
        textOwnFemaleFrd = view.findViewById(R.id.textOwnFemaleFrd);
        textOwnMaleFrd = view.findViewById(R.id.textOwnMaleFrd);
        textOwnName = view.findViewById(R.id.textOwnName);
        nestedScrollview = view.findViewById(R.id.nestedScrollview);
        linear_female_frd = view.findViewById(R.id.linear_female_frd);
        linear_male_frd = view.findViewById(R.id.linear_male_frd);
        text_my_like = view.findViewById(R.id.text_my_like);
        text_my_poke = view.findViewById(R.id.text_my_poke);
        img_prof_pic = view.findViewById(R.id.img_own_prof_pic);
        img_checkedIn_de = view.findViewById(R.id.img_checkedIn_de);
        imgSetting.setVisibility(View.VISIBLE);
        img_checkedIn_de.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        img_grid_layout.setOnClickListener(this);
        img_list_layout.setOnClickListener(this);
        textEditProfile.setOnClickListener(this);
        linear_female_frd.setOnClickListener(this);
        linear_male_frd.setOnClickListener(this);
        text_my_poke.setOnClickListener(this);
        text_my_like.setOnClickListener(this);
        placess = new Places();
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(context, this);

        // The grid button starts active. onClick checks isActivated so that the layout is rebuilt
        // only on a real switch.
        img_grid_layout.setActivated(true);
        img_grid_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
        // Nested scrolling is turned off so the outer NestedScrollView does the scrolling. For
        // this reason the paging listener is set on that scroll view and not on the RecyclerView.
        rvOwnMedia.setNestedScrollingEnabled(false);
        rvOwnMedia.setHasFixedSize(false);

//        Calculate size of each grid image of RecyclerView
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width minus 15 px of spacing, split over three columns. For example, 1080 px
        // gives (1080 − 15) / 3 = 355 px.
        imageGridSize = (displayMetrics.widthPixels - 5 * 3) / 3;

//        Set Layout
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvOwnMedia.setLayoutManager(gridLayoutManager);
        gridListMediaAdapter = new GridListAttendeeMediaAdapter(getActivity(), this, Global.ADAPTER_GRID, user_mediaArrayList, imageGridSize);
        rvOwnMedia.setAdapter(gridListMediaAdapter);
        gridListMediaAdapter.notifyDataSetChanged();

        setUpProfilePicSize();
        // No scroll listener is installed here. The first one is set after the first non-empty
        // media page, after a media error, or when the layout is toggled.
        callApiGetOwnUserInfo();

        isLastPage = false;
        limit = 0;
        callApiGetOwnMedia(limit);
    }

    private void setUpProfilePicSize() {
        LinearLayout.LayoutParams mImageLayout = (LinearLayout.LayoutParams) img_prof_pic.getLayoutParams();
        // Sizes by integer percentage of the screen. On a 1920×1080 display this gives a height of
        // 1920·15/100 = 288 px and a width of 1080·20/100 = 216 px.
        mImageLayout.height = (getDeviceHeight(context) * 15) / 100;
        mImageLayout.width = (getDeviceWidth(context) * 20) / 100;
        img_prof_pic.setLayoutParams(mImageLayout);
    }

    public int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the profile again on every resume, so changes made on screens started from here
        // show up on return.
        callApiGetOwnUserInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the profile only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            callApiGetOwnUserInfo();
        }
    }

    /**
     * Checks the user out of their stored place by sending status "0" with that place's id.
     */
    private void callCheckedIdApi() {
        if (Utility.isConnected(context)) {
            User user = (User) PrefData.getObjectPreference(context, "user", User.class);
            FavAndCheckedInRequest request = new FavAndCheckedInRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));
            request.setPlace_id(user.getPlace_id());
            request.setStatus("0");
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            webserviceWrapper.addOrCallRequest("checkedInUser", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

            // The local check-in is cleared straight away, without waiting for the reply. The
            // reply only hides txtCheckIn.
            user.setCheckedInPlace("");
            PrefData.setObjectPreference(context, "user", user);
            textOwnLastCheckedIn.setText("");
            img_checkedIn_de.setVisibility(View.GONE);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_checkedIn_de:
                callCheckedIdApi();
                break;

            case R.id.img_grid_layout:
                // Rebuilds only when switching away from list. Both branches reinstall the scroll
                // listener, because gridLayout and listLayout replace gridLayoutManager and the
                // old listener still holds the previous manager.
                if (!img_grid_layout.isActivated()) {
                    img_grid_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
                    img_grid_layout.setActivated(true);
                    img_list_layout.setActivated(false);
                    img_list_layout.setBackground(null);
                    gridLayout();
                }
                setScrollListener();
                break;

            case R.id.img_list_layout:
                if (!img_list_layout.isActivated()) {
                    img_list_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
                    img_list_layout.setActivated(true);
                    img_grid_layout.setActivated(false);
                    img_grid_layout.setBackground(null);
                    listLayout();
                }
                setScrollListener();
                break;

            case R.id.img_setting:
                // Marks the grid button active again before leaving the screen, without rebuilding
                // the adapter.
                manageGridTab();
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;

            // Opens the female friend list ("1") over frame_container, which is made visible
            // first. The status string matches the one onUpdateProfile gets back, where "1" lowers
            // the female count.
            case R.id.linear_female_frd:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context)
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frame_container, FriendListFragment.newInstance("1", null), TAG)
                        .addToBackStack(HomeFragment.class.getSimpleName())
                        .commit();
                break;

            // Male friend list, status "0". This matches the male branch of onUpdateProfile.
            case R.id.linear_male_frd:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context)
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frame_container, FriendListFragment.newInstance("0", null), TAG)
                        .addToBackStack(HomeFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.textEditProfile:
                manageGridTab();
                Intent intent1 = new Intent(context, EditProfileActivity.class);
                startActivity(intent1);
                break;

            case R.id.text_my_like:
                manageGridTab();
                Intent intentLike = new Intent(context, MyLikePokeActivity.class);
                Bundle bundlel = new Bundle();
                // The same activity is opened for likes and pokes. Only the "status" extra, "like"
                // or "poke", differs.
                bundlel.putString("status", "like");
                intentLike.putExtras(bundlel);
                startActivity(intentLike);
                break;
            case R.id.text_my_poke:
                manageGridTab();
                Intent intentpoke = new Intent(context, MyLikePokeActivity.class);
                Bundle bundlep = new Bundle();
                bundlep.putString("status", "poke");
                intentpoke.putExtras(bundlep);
                startActivity(intentpoke);
                break;
        }
    }

    //open media detail
    @Override
    public void onItemClick(int position, ArrayList<User_Media> mediaList) {
        // An exception, such as a position outside mediaList, is caught and printed, and nothing
        // is opened.
        try {
            //open media detail screen
            Intent intent = new Intent(context, FullScreenImage.class);
            intent.putExtra("image_pos", position);
            intent.putExtra("arrayList", mediaList);
            intent.putExtra("user_id", mediaList.get(position).getUser_id());
            // Request code 100 is not checked on return. onActivityResult looks only at the result
            // code.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            System.out.println("TAG --> " + e.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the viewer reports a deletion, the list it returns replaces the shown list. limit
        // is left unchanged.
        if (resultCode == Global.KEY_DELETE_MEDIA && data != null) {
            try {
                ArrayList<User_Media> mediaList = (ArrayList<User_Media>) data.getSerializableExtra("arrayList");
                if (mediaList != null) {
                    user_mediaArrayList.clear();
                    user_mediaArrayList.addAll(mediaList);
                    gridListMediaAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                System.out.println("TAG --> " + e.getMessage());
            }
        }
    }

    //scroll listener
    public void setScrollListener() {
        // Each call replaces the previous listener and ties the new one to the current
        // gridLayoutManager. onLoadMore ignores its page argument and pages with the limit field
        // instead.
        nestedScrollview.setOnScrollChangeListener(new EndlessParentScrollListener(gridLayoutManager) {
//            Called when scroll reaches end
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isLoading) {
                    callApiGetOwnMedia(limit);
                }
            }
        });
    }

    //fetch a page of own media starting at offset
    private void callApiGetOwnMedia(int offset) {
        // When offline, isLoading is not set, so the next scroll to the end tries again.
        if (Utility.isConnected(context)) {
            isLoading = true;
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
            // setLimit carries the offset and setLimit1 the page size. The third page, for
            // example, is sent as offset 20, size 10.
            commonRequest.setLimit(String.valueOf(offset));
            commonRequest.setLimit1("10");
            commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));

            webserviceWrapper.addOrCallRequest(
                    "getOwnMedia",
                    Request.Method.POST,
                    commonRequest,
                    ResponseHandler.class,
                    getClass().getName(),
                    null,
                    WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(context);
        }
    }

    /**
     * Restarts paging from offset 0. Because limit is 0 when the reply arrives, that reply
     * replaces the current list.
     */
    public void updateUserMedia() {
        limit = 0;
        isLoading = true;
        callApiGetOwnMedia(limit);
    }

    /**
     * Three-column grid over the same list. Replacing gridLayoutManager is why callers reinstall
     * the scroll listener afterwards.
     */
    private void gridLayout() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvOwnMedia.setLayoutManager(gridLayoutManager);
        gridListMediaAdapter = new GridListAttendeeMediaAdapter(getActivity(), this, Global.ADAPTER_GRID, user_mediaArrayList, imageGridSize);
        rvOwnMedia.setAdapter(gridListMediaAdapter);
    }

    /**
     * List mode is a one-column GridLayoutManager, so the scroll listener keeps working with the
     * same manager type.
     */
    private void listLayout() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rvOwnMedia.setLayoutManager(gridLayoutManager);
        gridListMediaAdapter = new GridListAttendeeMediaAdapter(getActivity(), this, Global.ADAPTER_LIST, user_mediaArrayList, imageGridSize);
        rvOwnMedia.setAdapter(gridListMediaAdapter);
    }

    private void manageGridTab() {
        if (img_list_layout.isActivated()) {
            img_list_layout.setActivated(false);
            img_list_layout.setBackground(null);
            img_grid_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
            img_grid_layout.setActivated(true);
        }
    }

    private void callApiGetOwnUserInfo() {
        try {
            // Any exception thrown while building or sending the request is caught and printed.
            if (Utility.isConnected(getBaseActivity())) {
                CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
                commonRequest.setUser_id(PrefData.getStringPrefs(context, "userId"));
                commonRequest.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
                webserviceWrapper.addOrCallRequest(
                        "getOwnUserInfo",
                        Request.Method.POST,
                        commonRequest,
                        ResponseHandler.class,
                        getClass().getName(),
                        null,
                        WebserviceWrapper.WebserviceCallType.PARALLEL);

            } else {
                Utility.alertOffline(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String requestName, Exception error, String errorMsg) {
        // Only media errors are handled. Errors for the other two requests are ignored.
        if (requestName.equals("getOwnMedia")) {
            // The next scroll to the end asks for the same page again.
            isLoading = false;
            setScrollListener();
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String requestName, Object object) {
        switch (requestName) {
            case "getOwnUserInfo":
                if (object != null) {
                    ResponseHandler responseHandler = (ResponseHandler) object;
                    // Needs status "1" and a non-empty user list. The first user is saved under
                    // "user", where callCheckedIdApi and onPageSelected read it back.
                    if (responseHandler.getStatus().equalsIgnoreCase("1") && responseHandler.getObjuser() != null && responseHandler.getObjuser().size() > 0) {
                        User user = responseHandler.getObjuser().get(0);
                        PrefData.setObjectPreference(getActivity(), "user", user);
                        setDataOnUI(user);
                    }
                }
                break;

            case "checkedInUser":
                if (object != null) {
                    ResponseHandler responseHandler = (ResponseHandler) object;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // A successful check-out hides the check-in label.
                        txtCheckIn.setVisibility(View.GONE);
                    }
                }
                break;

            case "getOwnMedia":
                if (object != null) {
                    // Cleared only for a non-null reply. A null reply leaves isLoading set, and
                    // onLoadMore stays blocked until another request clears it.
                    isLoading = false;
                    ResponseHandler responseHandler = (ResponseHandler) object;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        try {
                            if (responseHandler.getUserMedia() != null && responseHandler.getUserMedia().size() > 0) {
                                // Worked trace: the first page of 10 clears the list and fills 10
                                // items, and limit becomes 10. A next page of 4 appends to make
                                // 14, limit becomes 20, and isLastPage is set.
                                if (limit == 0) {
                                    user_mediaArrayList.clear();
                                }
                                user_mediaArrayList.addAll(responseHandler.getUserMedia());
                                gridListMediaAdapter.notifyDataSetChanged();
                                limit += PAGE_SIZE;

                                //Manage Scroll Listener
                                if (responseHandler.getUserMedia().size() < PAGE_SIZE)
                                    isLastPage = true;
                                // Reinstalled so the listener tracks the current layout manager
                                // once the new items are laid out.
                                setScrollListener();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-"1" status ends paging. On the first page it also empties the
                        // list, so no items from an earlier load stay on screen. A "1" status with
                        // no media changes nothing: limit does not advance and no listener is set.
                        isLastPage = true;
                        if (limit == 0) {
                            user_mediaArrayList.clear();
                            gridListMediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    private void setDataOnUI(User user) {
        textOwnName.setText(InputValidator.validateString(user.getUser_name()));

        // Counts are compared as text after being set, so a value of −1 is shown as "0".
        textOwnMaleFrd.setText(String.valueOf(user.getTotal_male()));
        textOwnFemaleFrd.setText(String.valueOf(user.getTotal_female()));

        if (textOwnFemaleFrd.getText().toString().equals("-1"))
            textOwnFemaleFrd.setText("0");

        if (textOwnMaleFrd.getText().toString().equals("-1"))
            textOwnMaleFrd.setText("0");

        if (user.getBio() != null && user.getBio().length() > 0) {
            textOwnBio.setText(user.getBio());
            textOwnBio.setVisibility(View.VISIBLE);
        } else {
            textOwnBio.setVisibility(View.GONE);
        }
        // The location row shows only when hide_current_location is 0.
        if (user.getHide_current_location() == 0) {
            linear_current_loc.setVisibility(View.VISIBLE);
            textOwnLastLoc.setText(InputValidator.validateString(user.getLocation()));
        } else {
            linear_current_loc.setVisibility(View.GONE);
        }
        textOwnLastCheckedIn.setText(InputValidator.validateString(user.getCheckedInPlace()));

//        Get User Checked In Place
        if (user.getCheckedInPlace() != null && !user.getCheckedInPlace().isEmpty()) {
            img_checkedIn_de.setVisibility(View.VISIBLE);
            img_checkedIn_de.setActivated(true);
            txtCheckIn.setVisibility(View.VISIBLE);
        } else {
            img_checkedIn_de.setVisibility(View.GONE);
            txtCheckIn.setVisibility(View.GONE);
        }

//        Get User Profile Image
        if (user.getProfile_picture() != null && !user.getProfile_picture().equalsIgnoreCase("")) {
            // Loads the picture from the profile path plus the file name. On failure it falls back
            // to the placeholder. Both callbacks return false, which leaves Glide's own handling
            // in place. With no picture, the view keeps whatever image it already had.
            Glide.with(context)
                    .load(WebConstants.URL_PROFILE_PICTURE_PATH + user.getProfile_picture())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            img_prof_pic.setImageResource(R.drawable.user_placeholder);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(img_prof_pic);
        }
    }

    @Override
    public void onUpdateProfile(String status) {
        if (status.equalsIgnoreCase("0")) {//Deduct "male_count" if status is male
            // Lowers the shown count by one, parsing the current text. For example, "3" becomes
            // "2". This relies on setDataOnUI having written a plain integer.
            textOwnMaleFrd.setText(String.valueOf(Integer.parseInt(textOwnMaleFrd.getText().toString()) - 1));
        } else if (status.equalsIgnoreCase("1")) {//Deduct "female_count" if status is female
            textOwnFemaleFrd.setText(String.valueOf(Integer.parseInt(textOwnFemaleFrd.getText().toString()) - 1));
        }
    }

    /**
     * The first call, with no media load in flight, reloads everything into a fresh list and grid
     * adapter. Later calls, and calls during a load, only redraw the stored user. Both paths
     * scroll back to the top.
     */
    public void onPageSelected(int position) {
        try {
            if (!isDateUpdated && !isLoading) {
                callApiGetOwnUserInfo();
                // A new list object, so the adapter below must be built around it. The old adapter
                // still points at the previous list.
                user_mediaArrayList = new ArrayList<>();

//            Set New Grid Adapter
                gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                rvOwnMedia.setLayoutManager(gridLayoutManager);
                gridListMediaAdapter = new GridListAttendeeMediaAdapter(getActivity(), this, Global.ADAPTER_GRID, user_mediaArrayList, imageGridSize);
                rvOwnMedia.setAdapter(gridListMediaAdapter);
                gridListMediaAdapter.notifyDataSetChanged();

                isLastPage = false;
                limit = 0;
                callApiGetOwnMedia(limit);
                isDateUpdated = true;
            } else {
                // Reads the user saved by the last successful getOwnUserInfo reply.
                setDataOnUI((User) PrefData.getObjectPreference(getActivity(), "user", User.class));
            }
            nestedScrollview.scrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests sent under this class name, so their replies no longer
        // arrive in onResponse.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }
}
