/*
 * Shows a paged list of nearby members and lets the user choose which genders the list includes.
 * onCreate reads the stored user and ticks the two checkboxes from its gender preference, then
 * initGlobal requests the first page and adds a scroll listener that asks for the next page when
 * the last row comes into view. A change to either checkbox sends a preference code ("0", "1" or
 * "2") to the server; once the server accepts it, the code is saved in the stored user and the
 * list is rebuilt from offset zero. Every reply arrives in onResponse, keyed by service name,
 * which appends pages and updates the offset and the isLoading and isLastPage flags that gate
 * further page requests.
 */
package com.app.playdate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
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

public class FindMembersActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {
    private static final String TAG = "FindMembersActivity";
    ImageView img_back_arr;
    TextView tvToolbarTitleProfile;
    private FindMembersAdapter findMembersAdapter;
    /**
     * Passed to the adapter in setRecyclerView; rows change only through addAll and clear here,
     * and each is followed by notifyDataSetChanged.
     */
    private ArrayList<NearBy_Members> nearByMembersList = new ArrayList<>();
    private Context mContext;
    private AlertDialog customProgressDialog;
    private WebserviceWrapper webserviceWrapper;
    RecyclerView recycler_find_members;
    /**
     * Holds the code the listeners compute: "0" when only male is ticked, "1" when only female is
     * ticked, "2" when both are ticked.
     */
    private String genderPrefString;
    CheckBox radio_female, radio_male;
    User user;
    private boolean isLoading;
    private boolean isLastPage = false;
    /**
     * Must match limit1 and is the step in onResponse; a page with fewer than PAGE_SIZE members
     * ends paging.
     */
    private int PAGE_SIZE = 30;
    /**
     * Offset sent with each page request; starts at 0, grows by PAGE_SIZE after each non-empty
     * page and returns to 0 when a new preference is accepted.
     */
    int limit = 0;
    /**
     * Sent unchanged with every page request.
     */
    int limit1 = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_members);
        setUpControls();
        // The boxes are ticked before initGlobal attaches their listeners, so restoring the stored
        // state sends no preference request.
        try {
            user = (User) PrefData.
                    getObjectPreference(this, "user", User.class);
            if (user.getGender_preference() == 0) {
                radio_male.setChecked(true);
            } else if (user.getGender_preference() == 1) {
                radio_female.setChecked(true);
            } else {
                radio_male.setChecked(true);
                radio_female.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Seeds the code from the stored number, so a stored 2 becomes "2".
        genderPrefString = String.valueOf(user.getGender_preference());
        mContext = this;
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        recycler_find_members = findViewById(R.id.recycler_find_members);
        img_back_arr = findViewById(R.id.img_back_arr);
        radio_female = findViewById(R.id.radio_female);
        radio_male = findViewById(R.id.radio_male);
        tvToolbarTitleProfile.setText(getResources().getString(R.string.find_members));
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        setRecyclerView();
    }

    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(this, this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(this).build();
        callApiGetFindMemberList();
        // Loads the next page when the last row becomes visible.
        recycler_find_members.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recycler_find_members.getLayoutManager().getChildCount();
                int totalItemCount = recycler_find_members.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler_find_members.getLayoutManager()).findFirstVisibleItemPosition();
                if (!isLoading && !isLastPage) {
                    // For example, with 30 rows loaded, the first visible row at 22 and 8 rows on
                    // screen, 22 + 8 = 30 >= 30 triggers a load; fewer than PAGE_SIZE rows means
                    // the first page was already short, so nothing is requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= PAGE_SIZE) {
                        callApiGetFindMemberList();

                    }
                }
            }
        });

        radio_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // When male is ticked, the code is "2" if female is also ticked and "0"
                    // otherwise.
                    if (radio_female.isChecked()) {
                        genderPrefString = "2";
                    } else {
                        genderPrefString = "0";
                    }
                } else {
                    // Unticking male while female stays ticked leaves "1"; setChecked(false) on a
                    // box that is already unchecked does not fire the listener again.
                    if (radio_female.isChecked()) {
                        genderPrefString = "1";
                        radio_male.setChecked(false);
                    } else {
                        // Re-ticking male keeps at least one box ticked; this fires the listener
                        // again with isChecked true, which sets "0" and sends it before this call
                        // reaches its own request below.
                        radio_male.setChecked(true);
                        Toast.makeText(mContext, "You must have to select at least one option.", Toast.LENGTH_SHORT).show();
                    }
                }
                callApiSetGenderPreference(genderPrefString);
            }
        });

        // Mirrors the male listener: "1" for female alone, "2" for both, "0" once only male
        // remains ticked.
        radio_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (radio_male.isChecked()) {
                        genderPrefString = "2";
                    } else {
                        genderPrefString = "1";
                    }
                } else {
                    if (radio_male.isChecked()) {
                        genderPrefString = "0";
                        radio_female.setChecked(false);
                    } else {
                        radio_female.setChecked(true);
                        Toast.makeText(mContext, "You must have to select at least one option.", Toast.LENGTH_SHORT).show();
                    }
                }
                callApiSetGenderPreference(genderPrefString);
            }
        });
    }

    /**
     * Shows no progress dialog; the request carries the access key, user id and secret key from
     * preferences plus the code, and onResponse handles the reply under "setGenderPreference".
     */
    private void callApiSetGenderPreference(String status) {
        if (Utility.isConnected(this)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs
                    (this, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
            commonRequest.setGender(status);
            commonRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));

            webserviceWrapper.addOrCallRequest("setGenderPreference", Request.Method.POST,
                    commonRequest, ResponseHandler.class, this.getClass().getName(),
                    null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(this);
        }
    }

    private void callApiGetFindMemberList() {
        // This local copy of the stored user shadows the field and supplies the coordinates; once
        // a new preference is accepted, the stored copy has already been rewritten.
        User user = (User) PrefData.getObjectPreference(FindMembersActivity.this, "user", User.class);
        if (Utility.isConnected(FindMembersActivity.this)) {
            customProgressDialog.show();
            // Cleared by a non-null getFindMembers response or a failed request, which keeps the
            // scroll listener from requesting the same page twice.
            isLoading = true;
            FavoritePlacesRequest favoritePlacesRequest = new FavoritePlacesRequest(PrefData.getStringPrefs
                    (this, "accessKey"));
            favoritePlacesRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
            // For the second page this sends limit "30" and limit1 "30"; for the first page it
            // sends "0" and "30".
            favoritePlacesRequest.setLimit(String.valueOf(limit));
            favoritePlacesRequest.setLimit1(String.valueOf(limit1));
            favoritePlacesRequest.setLatitude(String.valueOf(user.getLatitude()));
            favoritePlacesRequest.setLongitude(String.valueOf(user.getLongitude()));
            favoritePlacesRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));

            webserviceWrapper.addOrCallRequest("getFindMembers", Request.Method.POST,
                    favoritePlacesRequest, ResponseHandler.class, this.getClass().getName(),
                    null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(FindMembersActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arr:
                // Returns the same result extra as a back press.
                Intent iBack = new Intent();
                iBack.putExtra("changeFlag", false);
                setResult(Activity.RESULT_OK, iBack);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent iBack = new Intent();
        iBack.putExtra("changeFlag", false);
        setResult(Activity.RESULT_OK, iBack);
        super.onBackPressed();
    }

    private void setRecyclerView() {
        findMembersAdapter = new FindMembersAdapter(this, nearByMembersList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_find_members.setLayoutManager(layoutManager);
        recycler_find_members.setAdapter(findMembersAdapter);
    }

    @Override
    public void onResponse(String serviceType, Object response) {
        // The dialog is cancelled for every reply, including preference replies, which never
        // showed it.
        customProgressDialog.cancel();
        switch (serviceType) {
            case "getFindMembers":
                if (response != null) {
                    isLoading = false;
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        if (responseHandler.getNearBy_members() != null && responseHandler.getNearBy_members().size() > 0) {
                            // The male and female counts from the reply become the checkbox
                            // labels.
                            radio_male.setText(String.valueOf(responseHandler.getMale_count()));
                            radio_female.setText(String.valueOf(responseHandler.getFemale_count()));
                            recycler_find_members.setVisibility(View.VISIBLE);
                            // After two full pages, limit is 60, and the next scroll request
                            // starts there.
                            limit = limit + PAGE_SIZE;
                            nearByMembersList.addAll(responseHandler.getNearBy_members());
                            findMembersAdapter.notifyDataSetChanged();
                            // A page of, say, 12 members is shorter than 30, so the scroll
                            // listener stops asking.
                            if (responseHandler.getNearBy_members().size() < PAGE_SIZE) {
                                isLastPage = true;
                            }
                        } else {
                            // An empty page at offset 0 hides the list; an empty page at a later
                            // offset leaves the rows already loaded on screen.
                            if (limit == 0) {
                                recycler_find_members.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A status other than "1" stops paging and hides the list.
                        isLastPage = true;
                        recycler_find_members.setVisibility(View.GONE);
                    }
                }
                break;
            case "setGenderPreference":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // The preference is stored only once the server accepts it, then the
                        // member list is requested again from the first page.
                        user.setGender_preference(Integer.parseInt(genderPrefString));
                        PrefData.setObjectPreference(FindMembersActivity.this, "user", user);
                        limit = 0;
                        isLastPage = false;
                        nearByMembersList.clear();
                        findMembersAdapter.notifyDataSetChanged();
                        callApiGetFindMemberList();
                    } else {
                        Toast.makeText(this, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(String serviceType, Exception error, String errorMessage) {
        customProgressDialog.cancel();
        // Only page requests set isLoading, so only their failure clears it here.
        if (serviceType.equals("getFindMembers")) {
            isLoading = false;
        }
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests registered under this class name, which every addOrCallRequest call
        // here passes as its tag.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    /**
     * Calls ancestor
     *
     * @see Activity#dispatchTouchEvent(MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Hides the soft keyboard when a touch lands outside the focused text field, then
            // always passes the event on.
            View v = getCurrentFocus();
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (v instanceof EditText) {
                    if (!v
                            .getClass()
                            .getName()
                            .startsWith("android.webkit.")) {
                        int scrcoords[] = new int[2];
                        v.getLocationOnScreen(scrcoords);
                        // Converts screen coordinates into the view's parent coordinates: with the
                        // view at screen x 100 and left 20, a raw x of 50 gives 50 + 20 − 100 =
                        // −30, which is below left, so the keyboard is hidden.
                        float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                        float y = ev.getRawY() + v.getTop() - scrcoords[1];

                        if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
                                || y > v.getBottom()) {
                            ((InputMethodManager) FindMembersActivity.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            (FindMembersActivity.this
                                                    .getWindow().getDecorView()
                                                    .getApplicationWindowToken()),
                                            0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }
}
