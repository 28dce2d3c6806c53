/*
 * Shows nearby members in a paged vertical list and lets the user pick which genders to see,
 * saving that choice to the server. The view setup builds the list and its scroll listener, then
 * loads the stored user, ticks the gender checkboxes to match and asks for the first page. Every
 * server answer comes back to onResponse, keyed by request name. A member page is filtered by the
 * stored preference and appended, and the offset moves on. A saved preference is written back to
 * the stored user, and the list is then rebuilt from offset zero. The offset, the loading and
 * last-page flags, the member list and the preference string are shared across these paths.
 */
package com.app.playdate.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.adapters.FindMembersAdapter;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.RequestObject.FavoritePlacesRequest;
import com.app.playdate.ws.ResponseObject.NearBy_Members;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class FindMemberFragment extends BaseFragment implements View.OnClickListener, WebserviceResponse {
    private static final String TAG = "FindMemberFragment";
    TextView tvToolbarTitleProfile;
    RecyclerView recycler_find_members;
    ImageView img_back_arr;
    private Context mContext;
    private WebserviceWrapper webserviceWrapper;
    private AlertDialog customProgressDialog;
    private FindMembersAdapter findMembersAdapter;
    /**
     * True from the moment a member page is sent until a reply or error arrives, so the scroll
     * listener cannot send a second page request meanwhile.
     */
    private boolean isLoading;
    /**
     * This same list instance is given to the adapter in setRecyclerView; onResponse appends to it
     * and clears it, then notifies the adapter.
     */
    private ArrayList<NearBy_Members> nearByMembersList=new ArrayList<>();
    /**
     * Set once a page comes back short, empty or with a failed status; it stops further
     * scroll-triggered loads until a preference change resets it.
     */
    private boolean isLastPage = false;
    private int PAGE_SIZE = 30;
    /**
     * Row offset sent to the server; it goes 0, 30, 60 and so on, one PAGE_SIZE per non-empty
     * page.
     */
    int limit = 0;
    /**
     * Page length sent with each request; it never changes, so it stays equal to PAGE_SIZE.
     */
    int limit1 = 30;
    private onCheckedInClickListener onCheckedInClickListener;
    User user;
    CheckBox radio_female, radio_male;
    /**
     * Holds "0" for male only, "1" for female only, or "2" for both; it is sent to the server and
     * parsed back into the stored user once the server accepts it.
     */
    private String genderPrefString;

    TextView text_no_data;

    public FindMemberFragment() {
    }

    public static FindMemberFragment newInstance() {
        FindMemberFragment fragment = new FindMemberFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_find_members, container, false);
        // Locks the host activity to portrait while this screen is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = getActivity();
        setUpControls(rootView);
        initGlobal();
        return rootView;
    }

    private void setUpControls(View rootView) {
        tvToolbarTitleProfile = rootView.findViewById(R.id.tvToolbarTitleProfile);
        recycler_find_members = rootView.findViewById(R.id.recycler_find_members);
        img_back_arr = rootView.findViewById(R.id.img_back_arr);

        radio_female = rootView.findViewById(R.id.radio_female);
        radio_male = rootView.findViewById(R.id.radio_male);

        text_no_data = rootView.findViewById(R.id.text_no_data);


            tvToolbarTitleProfile.setText(getResources().getString(R.string.find_members));
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        setRecyclerView();
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(mContext, this);
        // The stored user is read into a field here, because the setGenderPreference reply later
        // updates this same object and saves it.
        customProgressDialog = new CustomProgressDialog.Builder().setContext(getActivity()).build();
        user = (User) PrefData.getObjectPreference(getContext(), "user", User.class);

        // 0 = male, 1 = female, anything else = both
        if (user.getGender_preference() == 0) {
            radio_male.setChecked(true);
        } else if (user.getGender_preference() == 1) {
            radio_female.setChecked(true);
        } else {
            radio_male.setChecked(true);
            radio_female.setChecked(true);
        }
        // Seeds the string from the stored value, so a stored 2 gives "2" before either box is
        // touched.
        FindMemberFragment.this.genderPrefString = String.valueOf(user.getGender_preference());

        // The checkboxes are ticked before their listeners are attached below, so this setup sends
        // no preference request; only the member list is requested.
        callApiGetFindMemberList();


        // Works out the new preference from both boxes, for example male ticked while female is
        // already ticked gives "2", and sends it on every change.
        radio_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (radio_female.isChecked()) {
                        FindMemberFragment.this.genderPrefString = "2";
                    } else {
                        FindMemberFragment.this.genderPrefString = "0";
                    }
                } else {
                    if (radio_female.isChecked()) {
                        FindMemberFragment.this.genderPrefString = "1";
                        radio_male.setChecked(false);
                    } else {
                        // Re-ticking here enters this listener again with isChecked true, so the
                        // string becomes "0" before the call below; at least one box always stays
                        // ticked.
                        radio_male.setChecked(true);
                        Toast.makeText(mContext, "You must have to select atleast one option.", Toast.LENGTH_SHORT).show();
                    }
                }
                callApiSetGenderPreference(FindMemberFragment.this.genderPrefString);
            }
        });

        // Mirrors the male listener with the roles swapped: female alone gives "1", both give "2",
        // and unticking female while male is ticked gives "0".
        radio_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (radio_male.isChecked()) {
                        FindMemberFragment.this.genderPrefString = "2";
                    } else {
                        FindMemberFragment.this.genderPrefString = "1";
                    }
                } else {
                    if (radio_male.isChecked()) {
                        FindMemberFragment.this.genderPrefString = "0";
                        radio_female.setChecked(false);
                    } else {
                        // Re-entering with isChecked true turns the string into "1", so the female
                        // box cannot be left as the only one cleared.
                        radio_female.setChecked(true);
                        Toast.makeText(mContext, "You must have to select at least one option.", Toast.LENGTH_SHORT).show();
                    }
                }
                callApiSetGenderPreference(FindMemberFragment.this.genderPrefString);
            }

        });


    }

    private void callApiSetGenderPreference(final String genderPrefString) {
        if (Utility.isConnected(mContext)) {
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(mContext, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(mContext, "userId"));
            request.setGender(genderPrefString);
            request.setSecret_key(PrefData.getStringPrefs(mContext, "secretKey"));
            // Tagged with the class name, so onDestroy can cancel it along with the member
            // requests.
            webserviceWrapper.addOrCallRequest("setGenderPreference", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the host's fragment container before popping back, so the container does not
            // stay visible over the host screen.
            case R.id.img_back_arr:
                ((HostActivity) mContext).frame_container.setVisibility(View.GONE);
                ((HostActivity) getActivity()).onBackPressed();
                break;
        }
    }

    /**
     * Sends one page request, using the current offset and the position saved in the stored user.
     * When offline it only shows the alert and leaves isLoading as it was.
     */
    private void callApiGetFindMemberList() {
        try {
            User user;
            user = (User) PrefData.getObjectPreference(mContext,
                    "user", User.class);
            if (Utility.isConnected(mContext)) {
                // Raised before the request is built, so the scroll listener is blocked even while
                // the progress dialog opens.
                isLoading = true;

                FavoritePlacesRequest request = new FavoritePlacesRequest(PrefData.getStringPrefs(mContext, "accessKey"));
                request.setUser_id(PrefData.getStringPrefs(mContext, "userId"));
                request.setLimit(String.valueOf(limit));
                request.setLimit1(String.valueOf(limit1));
                request.setLatitude(String.valueOf(user.getLatitude()));
                request.setLongitude(String.valueOf(user.getLongitude()));
                request.setSecret_key(PrefData.getStringPrefs(mContext, "secretKey"));
                customProgressDialog.show();
                // Queued under the class name, so onDestroy can cancel it; the reply arrives in
                // onResponse or onErrorResponse as "getFindMembers".
                webserviceWrapper.addOrCallRequest("getFindMembers", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

            } else {
                Utility.alertOffline(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRecyclerView() {
        findMembersAdapter = new FindMembersAdapter(mContext,nearByMembersList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycler_find_members.setLayoutManager(layoutManager);
        recycler_find_members.setAdapter(findMembersAdapter);
        // Worked example: 8 visible rows starting at position 22 with 30 items gives 8 + 22 >= 30,
        // so the next page is requested.
        recycler_find_members.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recycler_find_members.getLayoutManager();
                // The next page is asked for once the last row shows, until a short page came.
                if (!isLoading && !isLastPage && manager.getChildCount() + manager.findFirstVisibleItemPosition() >= manager.getItemCount()
                        && manager.findFirstVisibleItemPosition() >= 0) {
                    callApiGetFindMemberList();
                }
            }
        });
    }


    @Override
    public void onResponse(String requestName, Object object) {
        // The progress dialog is closed for every reply, including preference replies, which never
        // opened it.
        customProgressDialog.cancel();
        switch (requestName) {
            case "getFindMembers":
                if (object != null) {
                    // The flag is cleared only when a reply object arrives, so the next scroll can
                    // load another page.
                    isLoading = false;
                    ResponseHandler responseHandler = (ResponseHandler) object;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        if (responseHandler.getNearBy_members() != null && responseHandler.getNearBy_members().size() > 0) {
                            recycler_find_members.setVisibility(View.VISIBLE);
                            text_no_data.setVisibility(View.GONE);
                            User user = (User) PrefData.getObjectPreference(getBaseActivity(), "user", User.class);
                            ArrayList<NearBy_Members> nearByList = responseHandler.getNearBy_members();

                            // The checkbox labels show the server's male and female totals instead
                            // of static text.
                            radio_male.setText(String.valueOf(responseHandler.getMale_count()));
                            radio_female.setText(String.valueOf(responseHandler.getFemale_count()));

                            // preference 2 means both genders; otherwise keep only matching members
                            for (int i = 0; i < nearByList.size(); i++) {
                                if (user.getGender_preference() == 2) {
                                    nearByMembersList.add(nearByList.get(i));
                                } else {
                                    if (nearByList.get(i).getGender() == user.getGender_preference())
                                        nearByMembersList.add(nearByList.get(i));
                                }
                            }
                            // The offset moves by the number of rows the server sent, not by how
                            // many passed the filter; for example, 30 rows with 12 kept still
                            // moves it from 0 to 30.
                            limit = limit + PAGE_SIZE;
                            findMembersAdapter.notifyDataSetChanged();

                            // A short page means the server has nothing further; for example, 17
                            // rows returned marks the list complete.
                            if (responseHandler.getNearBy_members().size() < PAGE_SIZE) {
                                isLastPage = true;
                            }
                        } else {
                            // An empty first page shows the server's message in place of the list;
                            // an empty later page only ends paging and keeps the rows already
                            // shown.
                            if (limit == 0) {
                                recycler_find_members.setVisibility(View.GONE);
                                text_no_data.setVisibility(View.VISIBLE);
                                text_no_data.setText(responseHandler.getMessage());

                            } else {
                                isLastPage = true;
                            }
                        }
                    } else {
                        // A failed status ends paging and replaces the list with the server's
                        // message, even if earlier pages were already shown.
                        isLastPage = true;
                        recycler_find_members.setVisibility(View.GONE);
                        text_no_data.setVisibility(View.VISIBLE);
                        text_no_data.setText(responseHandler.getMessage());

                    }
                }
                break;

            case "setGenderPreference":
                if (object != null) {
                    try {
                        ResponseHandler response = (ResponseHandler) object;
                        if (response.getStatus().equalsIgnoreCase("1")) {
                            // The value is applied only after the server accepts it, then saved
                            // under "user" so later pages filter by the new choice.
                            user.setGender_preference(Integer.parseInt(genderPrefString));
                            PrefData.setObjectPreference(mContext, "user", user);
                            Log.d("nipl", "yes: ");

                                // The list accumulates across pages, so the offset and items are
                                // reset before fetching again under the new preference. A first
                                // page still pending is left to answer alone, as it is filtered by
                                // the stored preference when it arrives.
                                if (!(isLoading && limit == 0)) {
                                    limit = 0;
                                    isLastPage = false;
                                    nearByMembersList.clear();
                                    callApiGetFindMemberList();
                                }
                        } else {
                            // On refusal the stored preference and the list stay as they were, but
                            // the checkboxes keep whatever the user last ticked.
                            Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }


    }

    @Override
    public void onErrorResponse(String requestName, Exception error, String message) {
        customProgressDialog.cancel();
        if (requestName.equals("getFindMembers")) {
            // Only a failed member request clears the loading flag, so scrolling can retry that
            // page at the same offset.
            isLoading = false;
        }
        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending request tagged with this class name, so no reply reaches the
        // fragment after it is destroyed.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    public interface onCheckedInClickListener {
        void onCheckedInFav(String place_id, String status, int male_count, int female_count);
    }

}
