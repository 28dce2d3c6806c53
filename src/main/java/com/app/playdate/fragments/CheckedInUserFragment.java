/*
 * Shows the members checked in at one place in a RecyclerView, split into two lists by gender and
 * switchable between a three-column grid and a one-column list. newInstance stores the place id in
 * the arguments, and onCreateView locks portrait. setUpControls then wires the four image buttons,
 * installs an empty grid over the list that matches the toggle, and queues one getCheckedInFriends
 * request. onResponse fills nearBy_members and the two gender lists, then refreshes the current
 * adapter. Taps on the layout tabs and the gender toggle rebuild the layout manager and adapter
 * from two pieces of view state: which tab is activated and whether the toggle is activated.
 */
package com.app.playdate.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.adapters.GridListFriendsAdapter;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.RequestObject.FavAndCheckedInRequest;
import com.app.playdate.ws.ResponseObject.NearBy_Members;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

/**
 * Receives web service results through WebserviceResponse and taps on its image buttons through
 * its own onClick.
 */
public class CheckedInUserFragment extends Fragment implements WebserviceResponse, View.OnClickListener {
    private static final String TAG = CheckedInUserFragment.class.getSimpleName();
    private Context context;
    RecyclerView rvFriends;
    ImageView img_list_layout, img_grid_layout, img_toggle_frds, img_back_arr;
    TextView tvToolbarTitle;
    /**
     * The place id of the most recent newInstance call. Each instance queries the id kept in its
     * own arguments.
     */
    public static String googlePlaceId;
    /**
     * Replaced, not reconfigured, on each layout change: 3 spans for the grid and 1 span for the
     * list.
     */
    private GridLayoutManager gridLayoutManager;
    GridListFriendsAdapter gridListFriendsAdapter;
    /**
     * Every member from successful responses, kept before the gender split.
     */
    ArrayList<NearBy_Members> nearBy_members = new ArrayList<>();
    /*Objects*/
    private WebserviceWrapper webserviceWrapper;
    /**
     * Members whose getGender() is 0; shown while img_toggle_frds is not activated.
     */
    ArrayList<NearBy_Members> maleFriendsList = new ArrayList<NearBy_Members>();
    /**
     * Members with any other gender value; shown while img_toggle_frds is activated.
     */
    ArrayList<NearBy_Members> femaleFriendsList = new ArrayList<NearBy_Members>();
    boolean isGrid =  true;

    public CheckedInUserFragment() {
    }

    public static CheckedInUserFragment newInstance(String google_place_id) {
        CheckedInUserFragment fragment = new CheckedInUserFragment();
        // The id goes into the fragment's arguments, so another instance or a restore keeps it.
        googlePlaceId = google_place_id;
        Bundle args = new Bundle();
        args.putString("google_place_id", google_place_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checked_in_user, container, false);
        // Requests portrait on the host activity each time the view is created.
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // context must be set before setUpControls, which builds the WebserviceWrapper with it and
        // checks connectivity with it.
        context = getActivity();
        setUpControls(view);
        return view;
    }

    private void setUpControls(View view) {
        // The wrapper gets this fragment as its WebserviceResponse, so results come back to
        // onResponse or onErrorResponse.
        webserviceWrapper = new WebserviceWrapper(context, this);
        rvFriends = view.findViewById(R.id.rvFriends);
        img_list_layout = view.findViewById(R.id.img_list_layout);
        img_grid_layout = view.findViewById(R.id.img_grid_layout);
        img_toggle_frds = view.findViewById(R.id.img_toggle_frds);
        img_back_arr = view.findViewById(R.id.img_back_arr);

        img_grid_layout.setOnClickListener(this);
        img_list_layout.setOnClickListener(this);
        img_toggle_frds.setOnClickListener(this);
        img_back_arr.setOnClickListener(this);

        img_back_arr.setVisibility(View.VISIBLE);
        // Grid mode is the start state, with three spans to match the grid tab activated below.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvFriends.setLayoutManager(gridLayoutManager);
        // A recreated view asks again, so the lists start empty.
        nearBy_members.clear();
        maleFriendsList.clear();
        femaleFriendsList.clear();
        // The female list is used when the toggle is activated and the male list otherwise, the
        // same rule that gridLayout, listLayout and onClick follow.
        if (img_toggle_frds.isActivated()) {
            gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_GRID,femaleFriendsList );
            rvFriends.setAdapter(gridListFriendsAdapter);
        } else {
            gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_GRID,maleFriendsList);
            rvFriends.setAdapter(gridListFriendsAdapter);
        }
        // manageTab flips each tab on its own, so the two tabs stay opposite only if they start
        // opposite, as they do when the list tab starts not activated.
        img_grid_layout.setActivated(true);
        img_grid_layout.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));

        // The request goes out only after an adapter is set, so onResponse always has an adapter
        // to notify.
        callApiGetCheckedInFriends();
    }

    /**
     * Builds the request from the stored accessKey, userId and secretKey preferences plus the
     * place id from the arguments. When offline it shows an alert and sends nothing, which leaves
     * the lists empty.
     */
    private void callApiGetCheckedInFriends() {
        if (Utility.isConnected(context)) {
            FavAndCheckedInRequest request = new FavAndCheckedInRequest(PrefData.getStringPrefs(context,"accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context,"userId"));
            request.setPlace_id(getArguments().getString("google_place_id"));
            request.setSecret_key(PrefData.getStringPrefs(context,"secretKey"));
            // The tag getClass().getName() is the same one onDestroy passes to cancelRequestQueue.
            webserviceWrapper.addOrCallRequest("getCheckedInFriends",Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(context);
        }
    }

    @Override
    public void onResponse(String requestName, Object response) {
        switch (requestName) {
            case "getCheckedInFriends":
                if (response != null) {
                    ResponseHandler handler = (ResponseHandler) response;
                    if (handler.getStatus().equalsIgnoreCase("1")) {
                        if (handler.getNearBy_members() != null && handler.getNearBy_members().size() > 0) {
                            // Results are appended to the lists, which setUpControls empties
                            // before each request.
                            nearBy_members.addAll(handler.getNearBy_members());

                            // Gender 0 goes to the male list and any other value to the female
                            // list; for example, genders 0, 1, 0 give two male entries and one
                            // female entry.
                            for (int i = 0; i < handler.getNearBy_members().size(); i++) {
                                if (handler.getNearBy_members().get(i).getGender() == 0){
                                    maleFriendsList.add(handler.getNearBy_members().get(i));
                                }else {
                                    femaleFriendsList.add(handler.getNearBy_members().get(i));
                                }
                            }
                            Log.e("size of female ", femaleFriendsList.size()+"");
                            Log.e("size of male ", maleFriendsList.size()+"");
                            // Both lists are filled before one notify on whichever adapter is
                            // current.
                            gridListFriendsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(context, handler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String requestName, Exception error, String errorMessage) {
        // The same short toast is shown whatever the request name.
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_grid_layout: {
                // manageTab flips both tabs' activated state and background before the layout is
                // rebuilt, unless the tapped tab is already the active one.
                if (!img_grid_layout.isActivated())
                    manageTab();
                gridLayout();
            }
            break;
            case R.id.img_list_layout: {
                if (!img_list_layout.isActivated())
                    manageTab();
                listLayout();
            }
            break;
            case R.id.img_toggle_frds: {
                // The toggle flips first, and then the layout follows the grid tab: an activated
                // grid gives 3 spans with ADAPTER_GRID, otherwise 1 span with ADAPTER_LIST.
                // Turning the toggle off shows the male list and turning it on shows the female
                // list.
                if (img_toggle_frds.isActivated()) {
                    img_toggle_frds.setActivated(false);
                    if (img_grid_layout.isActivated()) {
                        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                        rvFriends.setLayoutManager(gridLayoutManager);
                        gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_GRID, maleFriendsList);
                        rvFriends.setAdapter(gridListFriendsAdapter);
                        gridListFriendsAdapter.notifyDataSetChanged();
                    } else {
                        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                        rvFriends.setLayoutManager(gridLayoutManager);
                        gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_LIST, maleFriendsList);
                        rvFriends.setAdapter(gridListFriendsAdapter);
                        gridListFriendsAdapter.notifyDataSetChanged();
                    }
                } else {
                    img_toggle_frds.setActivated(true);
                    if (img_grid_layout.isActivated()) {
                        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                        rvFriends.setLayoutManager(gridLayoutManager);
                        gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_GRID, femaleFriendsList);
                        rvFriends.setAdapter(gridListFriendsAdapter);
                        gridListFriendsAdapter.notifyDataSetChanged();
                    } else {
                        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                        rvFriends.setLayoutManager(gridLayoutManager);
                        gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_LIST, femaleFriendsList);
                        rvFriends.setAdapter(gridListFriendsAdapter);
                        gridListFriendsAdapter.notifyDataSetChanged();
                    }

                }
            }
            break;
            case R.id.img_back_arr: {
                ((HostActivity) context).frame_container.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
            break;
            default:
                break;
        }
    }
    /**
     * Rebuilds a 3-span grid with ADAPTER_GRID over the list picked by the toggle, whichever tab
     * state manageTab has just left.
     */
    private void gridLayout() {
        if (img_toggle_frds.isActivated()){
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            rvFriends.setLayoutManager(gridLayoutManager);
            gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_GRID,femaleFriendsList );
            rvFriends.setAdapter(gridListFriendsAdapter);
            gridListFriendsAdapter.notifyDataSetChanged();

        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            rvFriends.setLayoutManager(gridLayoutManager);
            gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_GRID,maleFriendsList);
            rvFriends.setAdapter(gridListFriendsAdapter);
            gridListFriendsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Works like gridLayout but with 1 span and ADAPTER_LIST, so each member gets a full row.
     */
    private void listLayout() {
        if (img_toggle_frds.isActivated()){
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            rvFriends.setLayoutManager(gridLayoutManager);
            gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_LIST,femaleFriendsList );
            rvFriends.setAdapter(gridListFriendsAdapter);
            gridListFriendsAdapter.notifyDataSetChanged();
        }else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            rvFriends.setLayoutManager(gridLayoutManager);
            gridListFriendsAdapter = new GridListFriendsAdapter(getActivity(), Global.ADAPTER_LIST,maleFriendsList );
            rvFriends.setAdapter(gridListFriendsAdapter);
            gridListFriendsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips each tab's activated state, setting the rounded background when a tab turns on and
     * clearing it when it turns off. onClick calls it only when the tapped tab is inactive, so
     * starting from grid active and list inactive, one call leaves list active and grid inactive.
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
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag that callApiGetCheckedInFriends passed to addOrCallRequest.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }
}
