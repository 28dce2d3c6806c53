/*
 * Shows the signed-in user's likes or pokes in one paged list, picking the mode from the "status"
 * extra: "poke" in any case selects pokes, anything else likes. initGlobal sets the title, builds
 * the adapter, wrapper and progress dialog, sends the first request and adds a scroll listener
 * that asks for more. Requests carry an offset (limit) and a page size of 30 and go out as
 * "getPokedList" or "getLikedList"; onResponse handles each tag by appending to the shared list,
 * advancing the offset and switching between the list and the no-data text. isLoading and
 * isLastPage gate the listener so it waits for the current page and stops after a short or failed
 * one.
 */
package com.app.playdate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.adapters.MyLikesAdapter;
import com.app.playdate.adapters.MyPokesAdapter;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.LikesPokes;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;

import java.util.ArrayList;

public class MyLikePokeActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    private static final String TAG = "MyLikePokeActivity";
    private Context mContext;
    private AlertDialog customProgressDialog;
    private WebserviceWrapper webserviceWrapper;
    RecyclerView recycler_frd_list;
    ImageView img_back_arr;
    /**
     * True from sending a request until onResponse or onErrorResponse; stays false offline because
     * nothing is sent.
     */
    private boolean isLoading;
    private MyLikesAdapter myLikesAdapter;
    private MyPokesAdapter myPokesAdapter;

    TextView tvToolbarTitleProfile,text_no_data;
    private ArrayList<LikesPokes> likesPokesArrayList = new ArrayList<>();
    /**
     * Read once in initGlobal; it picks the title, the adapter mode and the endpoint of each
     * request.
     */
    String listType;
    LinearLayout linearSearch;
    /**
     * Set after a short page or a status other than "1"; never reset on this screen.
     */
    private boolean isLastPage = false;
    /**
     * Must match the "30" sent as limit1; it is also the step added to limit per page.
     */
    private int PAGE_SIZE = 30;
    /**
     * Offset sent as limit; grows by PAGE_SIZE per non-empty page, giving 0, 30, 60 and so on.
     */
    private int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frd_list);
        mContext = this;
        setUpControls();
        initGlobal();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        recycler_frd_list = findViewById(R.id.recycler_frd_list);
        img_back_arr = findViewById(R.id.img_back_arr);
        text_no_data = findViewById(R.id.text_no_data);
        linearSearch = findViewById(R.id.linearSearch);
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        // The shared layout's search bar is hidden on this screen.
        linearSearch.setVisibility(View.GONE);
    }

    private void initGlobal() {
        listType = getIntent().getStringExtra("status");
        // The "status" extra must be present; the match ignores case, so "Poke" also selects
        // pokes.
        if (listType.equalsIgnoreCase("poke"))
            tvToolbarTitleProfile.setText(getResources().getString(R.string.my_pokes));
        else
            tvToolbarTitleProfile.setText(getResources().getString(R.string.my_likes));

        // The adapter must be set, and the wrapper and dialog built, before the call below, which
        // shows the dialog and queues through the wrapper.
        setRecyclerView();
        webserviceWrapper = new WebserviceWrapper(this, this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(this).build();
        callApiGetLikePokeList(listType);


        recycler_frd_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recycler_frd_list.getLayoutManager().getChildCount();
                int totalItemCount = recycler_frd_list.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler_frd_list.getLayoutManager())
                        .findFirstVisibleItemPosition();

                if (!isLoading) {
                    if (!isLastPage) {
                        // E.g. 60 items with 52 first and 8 visible gives 52 + 8 = 60 >= 60, so
                        // offset 60 is requested; fewer than 30 items never triggers paging.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0
                                && totalItemCount >= PAGE_SIZE) {
                            callApiGetLikePokeList(listType);
                        }
                    }
                }
            }
        });

    }

    private void callApiGetLikePokeList(String listType) {
        if (Utility.isConnected(this)) {
            // Set before queuing so scrolling during the call does not send a second page request.
            isLoading = true;
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            // Always the signed-in user's own id; this screen never loads another user's list.
            commonRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
            commonRequest.setLimit(String.valueOf(limit));
            commonRequest.setLimit1("30");
            commonRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            customProgressDialog.show();
            // Uses the same case-insensitive test as the title, so the tag sent matches a case in
            // onResponse.
            if (listType.equalsIgnoreCase("poke"))
                webserviceWrapper.addOrCallRequest("getPokedList", Request.Method.POST,
                        commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
            else
                webserviceWrapper.addOrCallRequest("getLikedList", Request.Method.POST,
                    commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
        } else {
            Utility.alertOffline(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_arr:
                finish();
                break;
        }
    }

    private void setRecyclerView() {
        // Likes and pokes both fill this one list and adapter; listType is passed so the
        // adapter gets the mode.
        myLikesAdapter = new MyLikesAdapter(this, likesPokesArrayList, listType);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_frd_list.setLayoutManager(mLayoutManager);
        recycler_frd_list.setAdapter(myLikesAdapter);
    }

    @Override
    public void onResponse(String requestTag, Object response) {
        // Dismissed for every tag before the switch, including a null response.
        customProgressDialog.cancel();
        switch (requestTag) {
            case "getLikedList":
                // Cleared before the null check so a null response still lets scrolling request
                // again.
                isLoading = false;
                if (response == null)
                    return;
                ResponseHandler commonResponseModel = (ResponseHandler) response;
                if (commonResponseModel.getStatus().equalsIgnoreCase("1")) {
                    if (commonResponseModel.getLikesList() != null && commonResponseModel.getLikesList().size() > 0) {
                        // Showing the list and hiding the no-data text here restores the view if
                        // it had been hidden.
                        recycler_frd_list.setVisibility(View.VISIBLE);
                        text_no_data.setVisibility(View.GONE);
                        // E.g. a first page of 30 makes limit 30; a second page of 5 makes the
                        // list 35, limit 60, and ends paging.
                        limit += PAGE_SIZE;
                        likesPokesArrayList.addAll(commonResponseModel.getLikesList());
                        myLikesAdapter.notifyDataSetChanged();
                        if (commonResponseModel.getLikesList().size() < PAGE_SIZE) {
                            isLastPage = true;
                        }
                    } else if (limit == 0) {
                        recycler_frd_list.setVisibility(View.GONE);
                        text_no_data.setText(commonResponseModel.getMessage());
                    }
                } else {
                    // Any status but "1" ends paging, hides the list including earlier pages, and
                    // shows the server message as the no-data text.
                    isLastPage = true;
                    recycler_frd_list.setVisibility(View.GONE);
                    text_no_data.setText(commonResponseModel.getMessage());
                }
                break;
            // Mirrors the likes case but reads getPokeList; both append to the same list and
            // refresh the same adapter.
            case "getPokedList":
                isLoading = false;
                if (response == null)
                    return;
                ResponseHandler commonResponsePoke = (ResponseHandler) response;
                if (commonResponsePoke.getStatus().equalsIgnoreCase("1")) {
                    if (commonResponsePoke.getPokeList() != null && commonResponsePoke.getPokeList().size() > 0) {
                        recycler_frd_list.setVisibility(View.VISIBLE);
                        text_no_data.setVisibility(View.GONE);
                        limit += PAGE_SIZE;
                        likesPokesArrayList.addAll(commonResponsePoke.getPokeList());
                        myLikesAdapter.notifyDataSetChanged();
                        if (commonResponsePoke.getPokeList().size() < PAGE_SIZE) {
                            isLastPage = true;
                        }
                    } else if (limit == 0) {
                        recycler_frd_list.setVisibility(View.GONE);
                        text_no_data.setText(commonResponsePoke.getMessage());
                    }
                } else {
                    isLastPage = true;
                    recycler_frd_list.setVisibility(View.GONE);
                    text_no_data.setText(commonResponsePoke.getMessage());
                }
                break;

        }
    }

    @Override
    public void onErrorResponse(String requestTag, Exception exception, String message) {
        customProgressDialog.cancel();
        isLoading = false;
        // isLastPage is untouched here, so scrolling to the end again retries the same offset.
        Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the class name each request was queued under in callApiGetLikePokeList.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            View v = getCurrentFocus();
            if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                    (v instanceof EditText) && !v.getClass().getName().startsWith("android.webkit.")) {
                int[] scrcoords = new int[2];
                v.getLocationOnScreen(scrcoords);
                // Moves raw screen coordinates into the parent's space by removing the view's
                // screen origin and adding its left/top, so they compare with its bounds.
                float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                float y = ev.getRawY() + v.getTop() - scrcoords[1];
                if ((x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()))
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed so the event still reaches super below.
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }
}
