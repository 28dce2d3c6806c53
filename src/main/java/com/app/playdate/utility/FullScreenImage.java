/*
 * Shows a swipeable pager of User_Media items passed in through the launching intent, and lets the
 * viewer share, delete or report the item on screen. initView reads the list and starting position
 * from the intent and picks the Delete or Report label by comparing the starting item's owner with
 * the "userId" preference. Delete and report requests both go through one WebserviceWrapper, and
 * their replies come back to onResponse, keyed by action name. A successful delete removes the
 * item from arrayList and sets isImageDeleted, so leaving the screen hands the shortened list back
 * to the caller.
 */
package com.app.playdate.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.adapters.ViewPagerAdapter;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User_Media;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FullScreenImage extends AppCompatActivity implements View.OnClickListener, WebserviceResponse {

    ViewPager viewPager;

    ViewPagerAdapter pager_adpter;

    Context mContext;

    RelativeLayout rl_parent;

    /**
     * Index of the first item shown. It comes from the "image_pos" extra, or is 0 when the intent
     * has no extras.
     */
    int pos;

    ImageView img_back, img_share, img_delete, img_cancel;

    TextView txt_title, txt_status, txt_capturedBy, txt_createdDate, txt_latLong, txt_imgSize;

    RelativeLayout rl_details;

    LinearLayout ll_image;

    boolean isBackground = false;

    String locationName;

    String userId;

    /**
     * Backs the pager. It starts empty and is replaced by the "arrayList" extra, so it is null if
     * the bundle lacks that key.
     */
    ArrayList<User_Media> arrayList = new ArrayList<>();

    private String TAG = FullScreenImage.class.getSimpleName();

    /**
     * Set only by a successful delete. onBackPressed checks it to decide whether to return the
     * updated list through setResultData.
     */
    private boolean isImageDeleted = false;

    /**
     * Built in initView with this activity as the listener. Both the delete and report calls go
     * through it, with replies arriving in onResponse or onErrorResponse.
     */
    private WebserviceWrapper webserviceWrapper;

    private String user_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewpager_image);
        mContext = this;

        // initToolbar is empty, so all setup happens in initView, which must run after
        // setContentView because it looks up views in that layout.
        initToolbar();
        initView();
    }

    /**
     * this method is used to initialization components which is declared in layout
     */
    public void initView() {
        rl_parent = findViewById(R.id.rl_parent);
        viewPager = findViewById(R.id.pager_book_deatils);
        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        ll_image = findViewById(R.id.ll_image);
        rl_details = findViewById(R.id.rl_details);
        img_cancel = findViewById(R.id.img_cancel);
        txt_status = findViewById(R.id.txt_status);
        txt_capturedBy = findViewById(R.id.txt_capturedby);
        txt_createdDate = findViewById(R.id.txt_createddate);
        txt_latLong = findViewById(R.id.txt_latlong);
        txt_imgSize = findViewById(R.id.txt_imgsize);

        // Starts with the image pane shown and the details pane hidden. The img_cancel click
        // restores this same state.
        ll_image.setVisibility(View.VISIBLE);
        rl_details.setVisibility(View.GONE);

        img_cancel.setOnClickListener(FullScreenImage.this);
        img_share.setOnClickListener(FullScreenImage.this);
        img_delete.setOnClickListener(FullScreenImage.this);
        txt_status.setOnClickListener(FullScreenImage.this);
        webserviceWrapper = new WebserviceWrapper(FullScreenImage.this, this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // The position and user id are read straight from the intent, while the list is read
            // from the extras bundle as a Serializable cast to ArrayList<User_Media>.
            pos = getIntent().getIntExtra("image_pos", 0);
            user_id = getIntent().getStringExtra("user_id");
            arrayList = (ArrayList<User_Media>) bundle.getSerializable("arrayList");
            pager_adpter = new ViewPagerAdapter(FullScreenImage.this, arrayList);
            viewPager.setAdapter(pager_adpter);
            // pos must be a valid index into arrayList, because it also picks the item whose owner
            // decides the label below.
            viewPager.setCurrentItem(pos);

        } else {
            pos = 0;
        }

        if (arrayList != null && arrayList.size() > 0) {

            // Only the starting item sets the label. If its owner id equals the "userId"
            // preference parsed as an integer, the label offers Delete, otherwise Report.
            // Integer.valueOf throws NumberFormatException if that preference is missing or not
            // numeric.
            if (arrayList.get(pos).getUser_id() == Integer.valueOf(PrefData.getStringPrefs(FullScreenImage.this, "userId"))) {
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setText(R.string.delete);
            } else {
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setText(R.string.report);
            }
        }
    }

    public void initToolbar() {
    }

    /**
     * Handles clicks from the four views registered in initView.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_cancel:
                ll_image.setVisibility(View.VISIBLE);
                ll_image.setClickable(true);

                rl_details.setVisibility(View.GONE);
                break;

            case R.id.img_share:
                initShareIntent();
                break;

            // The delete icon and the status label share one path. Ownership of the item on screen
            // now, not the starting item, chooses between delete and report. Nothing happens when
            // the list is null or empty.
            case R.id.img_delete:
            case R.id.txt_status:
                if (arrayList != null && arrayList.size() > 0) {
                    if (arrayList.get(viewPager.getCurrentItem()).getUser_id() == Integer.valueOf(PrefData.getStringPrefs(FullScreenImage.this, "userId"))) {
                        callDeleteMediaApi(viewPager.getCurrentItem());
                        break;
                    } else {
                        callReportMediaApi(viewPager.getCurrentItem());
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Reports the media at pos, sending its owner as to_userid, an empty reason and report type
     * "2". The request is handed to the wrapper with call type QUEUE under the action "ReportApi".
     * When offline, only the offline alert appears.
     */
    private void callReportMediaApi(int pos) {
        if (Utility.isConnected(FullScreenImage.this)) {
            CommonRequest userRequest = new CommonRequest(PrefData.getStringPrefs(FullScreenImage.this, "accessKey"));
            userRequest.setUser_id(PrefData.getStringPrefs(FullScreenImage.this, "userId"));
            userRequest.setTo_userid(String.valueOf(arrayList.get(pos).getUser_id()));
            userRequest.setMedia_id(String.valueOf(arrayList.get(pos).getId()));
            userRequest.setReason("");
            userRequest.setReport_type("2");
            userRequest.setSecret_key(PrefData.getStringPrefs(FullScreenImage.this, "secretKey"));

            webserviceWrapper.addOrCallRequest("ReportApi", Request.Method.POST, userRequest,
                    ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

        } else {
            Utility.alertOffline(FullScreenImage.this);
        }
    }

    /**
     * Requests deletion of the media at pos for the signed-in user. The action name
     * "deleteOwnMedia" is what onResponse matches before it updates the list.
     */
    private void callDeleteMediaApi(int pos) {

        if (Utility.isConnected(FullScreenImage.this)) {
            CommonRequest userRequest = new CommonRequest(PrefData.getStringPrefs(FullScreenImage.this, "accessKey"));
            userRequest.setUser_id(PrefData.getStringPrefs(FullScreenImage.this, "userId"));
            userRequest.setMedia_id(String.valueOf(arrayList.get(pos).getId()));
            userRequest.setSecret_key(PrefData.getStringPrefs(FullScreenImage.this, "secretKey"));

            webserviceWrapper.addOrCallRequest("deleteOwnMedia", Request.Method.POST, userRequest,
                    ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

        } else {
            Utility.alertOffline(FullScreenImage.this);
        }
    }

    /**
     * <h>initShareIntent</h>
     * <p>
     * This  method will initiate the share dialog to current media.
     * </p>
     */
    private void initShareIntent() {
        // Takes the pager child at the current index and reads the bitmap from its ImageView with
        // id img. The cast requires that drawable to be a BitmapDrawable.
        View view = viewPager.getChildAt(viewPager.getCurrentItem());
        ImageView imageView = view.findViewById(R.id.img);
        Bitmap imageToShare = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Nothing is shared when the drawable holds no bitmap.
        if (imageToShare != null) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(imageToShare)
                    .build();
            ShareMediaContent dialogInfo = new ShareMediaContent.Builder()
                    .addMedium(photo)
                    .build();
            ShareDialog dialog = new ShareDialog(this);
            // In AUTOMATIC mode the share SDK picks how to present the dialog.
            dialog.show(dialogInfo, ShareDialog.Mode.AUTOMATIC);
        }
    }



    /**
     * Inserts the bitmap into the device's MediaStore images with the title "Title" and parses the
     * returned content URI string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Asks PackageManager for the package's info. A NameNotFoundException means the package is not
     * installed, so the method returns false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    @Override
    public void onBackPressed() {

        // A result is set only after a successful delete, so the caller gets the shortened list.
        // Otherwise the activity finishes without setting a result.
        if (isImageDeleted) {
            setResultData();
        }

        super.onBackPressed();
    }

    @Override
    public void onResponse(String action, Object object) {

        // Both actions treat status "1" (any case) as success. On failure the server message is
        // still shown.
        switch (action) {
            case "deleteOwnMedia":

                if (object != null) {
                    try {
                        ResponseHandler response = (ResponseHandler) object;
                        if (response.getStatus().equalsIgnoreCase("1")) {

                            isImageDeleted = true;

                            Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                            // The index removed is the pager's current item when the reply
                            // arrives, not the pos that was passed to callDeleteMediaApi.
                            arrayList.remove(viewPager.getCurrentItem());

                            viewPager.setCurrentItem(viewPager.getCurrentItem());
                            // Setting the adapter again makes the pager rebuild its pages from the
                            // shortened list.
                            viewPager.setAdapter(pager_adpter);
                            pager_adpter.notifyDataSetChanged();

                            // When the last item is gone the screen closes through onBackPressed.
                            // Because isImageDeleted is now true, that call also returns the list.
                            if (arrayList.size() <= 0 || arrayList == null)
                                onBackPressed();

                        } else {
                            Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception while handling the reply is only printed to standard
                        // output.
                        System.out.println("TAG --> " + e.getMessage());
                    }
                }

                break;
            case "ReportApi":

                if (object != null) {
                    ResponseHandler responseHandler = (ResponseHandler) object;

                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {

                        Toast.makeText(FullScreenImage.this, responseHandler.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FullScreenImage.this, responseHandler.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                break;

        }
    }

    @Override
    public void onErrorResponse(String action, Exception e, String error) {
        // A failed request of either action only shows the exception message as a toast.
        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the current list under the "arrayList" extra and uses Global.KEY_DELETE_MEDIA as the
     * result code, so the caller can detect a delete from the code alone.
     */
    private void setResultData() {
        Intent intent = new Intent();
        intent.putExtra("arrayList", arrayList);
        setResult(Global.KEY_DELETE_MEDIA, intent);
    }
}
