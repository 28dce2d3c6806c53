/*
 * Shows the user's notifications, fetched in pages of 20 through "getListOfNotification".
 * Selecting the page builds a new adapter over a fresh list, resets the offset to 0 and requests
 * the first page. Scrolling to the end requests the next offset, but only while no request is in
 * flight and the last page has not been reached. Each successful reply appends its rows and
 * advances limit by PAGE_SIZE. A short or empty page, or a status other than "1", sets isLastPage.
 */
package com.app.playdate.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.adapters.NotificationAdapter;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.Notifications;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;

import java.util.ArrayList;

public class NotificationFragment extends Fragment implements WebserviceResponse {

    private static final String TAG = NotificationFragment.class.getSimpleName();

    EndlessRecyclerView recyclerNotifications;
    TextView tvToolbarTitle;
    TextView text_no_data;
    private Context context;
    private WebserviceWrapper webserviceWrapper;
    /**
     * Shown before each request and cancelled in both reply callbacks.
     */
    private AlertDialog customProgressDialog;
    private ArrayList<Notifications> notificationArrayList = new ArrayList<>();
    private NotificationAdapter notificationAdapter;

    //Pagination Count
    private boolean isLastPage = false;
    /**
     * True from the moment a request is sent until a non-null reply or an error arrives; while
     * true, the scroll listener sends nothing.
     */
    private boolean isLoading;
    /**
     * Equal to the fixed limit1 of "20" sent with each request, so a page with fewer rows than
     * this is taken to be the last one.
     */
    private int PAGE_SIZE = 20;
    /**
     * The offset of the next page to request: 0, then 20, 40 and so on.
     */
    private int limit = 0;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(getActivity()).build();
        setUpControls(view);
    }

    private void setUpControls(View view) {

        recyclerNotifications = view.findViewById(R.id.recycler_notifications);
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle);
        text_no_data = view.findViewById(R.id.text_no_data);
        tvToolbarTitle.setText(getResources().getString(R.string.notification));
        webserviceWrapper = new WebserviceWrapper(context, this);


    }

    private void callApiGetNotifications(int limit) {
        if (Utility.isConnected(context)) {
            // Set before the request so that scroll events during the call do not send another;
            // when offline, isLoading is left as it was.
            isLoading = true;
            CommonRequest request = new CommonRequest(PrefData.getStringPrefs(context, "accessKey"));
            request.setUser_id(PrefData.getStringPrefs(context, "userId"));
            // Sends the current offset as limit and a fixed page size of "20" as limit1.
            request.setLimit(String.valueOf(limit));
            request.setLimit1("20");
            request.setSecret_key(PrefData.getStringPrefs(context, "secretKey"));
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("getListOfNotification", Request.Method.POST, request, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(context);
        }
    }

    private void setRecyclerView() {

        // A new adapter is built on every selection because onPageSelected replaces
        // notificationArrayList and the adapter must hold the new list; item clicks do nothing.
        notificationAdapter = new NotificationAdapter(context, notificationArrayList, new NotificationAdapter.ItemClickInterface() {
            @Override
            public void ItemClick(int pos) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerNotifications.setLayoutManager(layoutManager);
        recyclerNotifications.setAdapter(notificationAdapter);
        recyclerNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerNotifications.getLayoutManager().getChildCount();
                int totalItemCount = recyclerNotifications.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerNotifications.getLayoutManager()).findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    // For example, with 20 rows, 8 of them visible and the first visible at
                    // position 12, 12 + 8 = 20 ≥ 20 and 20 ≥ PAGE_SIZE, so the page at limit 20 is
                    // requested. A list shorter than 20 rows never triggers a load.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= PAGE_SIZE) {

                        callApiGetNotifications(limit);

                    }
                }
            }
        });
    }

    @Override
    public void onResponse(String key, Object response) {

        // The dialog is cancelled before the key is checked, so it closes for any reply key.
        customProgressDialog.cancel();

        switch (key) {
            case "getListOfNotification":

                if (response != null) {
                    isLoading= false;
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {

                        if (responseHandler.getNotifications() != null && responseHandler.getNotifications().size() > 0) {

                            recyclerNotifications.setVisibility(View.VISIBLE);
                            text_no_data.setVisibility(View.GONE);

                            notificationArrayList.addAll(responseHandler.getNotifications());
                            notificationAdapter.notifyDataSetChanged();

                            // For example, a page of 13 rows marks the last page, yet limit still
                            // advances by a full PAGE_SIZE below.
                            if(responseHandler.getNotifications().size() < PAGE_SIZE){
                                isLastPage = true;
                            }

                            // Advances by PAGE_SIZE rather than by the number of rows received.
                            limit+= PAGE_SIZE;

                        } else {
                            // An empty page after earlier pages keeps the rows already shown and
                            // ends paging. Only an empty first page shows the server message.
                            if(limit == 0){
                                recyclerNotifications.setVisibility(View.GONE);
                                text_no_data.setVisibility(View.VISIBLE);
                                text_no_data.setText(responseHandler.getMessage());
                            } else {
                                isLastPage = true;
                            }
                        }

                    } else {
                        // Any status other than "1" ends paging and hides the list behind the
                        // server message, even if earlier pages were already shown.
                        isLastPage = true;

                        recyclerNotifications.setVisibility(View.GONE);
                        text_no_data.setVisibility(View.VISIBLE);
                        text_no_data.setText(responseHandler.getMessage());
                    }
                }
                break;
        }

    }

    @Override
    public void onErrorResponse(String key, Exception error, String errorMessage) {

        // The dialog is dismissed and isLoading cleared, so the next scroll asks again.
        customProgressDialog.cancel();
        isLoading = false;

    }

    public void onPageSelected(int position) {

        // A fresh list is created and paging is reset before setRecyclerView, so the new adapter
        // receives this new list.
        notificationArrayList = new ArrayList<>();
        isLastPage = false;

        setRecyclerView();

        // limit is reset to 0 before the first request, so the fetch starts again from the first
        // page.
        limit= 0;
        callApiGetNotifications(limit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }


}
