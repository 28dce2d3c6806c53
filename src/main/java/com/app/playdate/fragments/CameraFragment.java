/*
 * Lets the user pick or capture one photo or video, preview it and post it with a caption as a
 * multipart upload. A click opens either CameraDemoFrag in the host's frame_container or the media
 * picker. The chosen item comes back through onActivityResult or onCustomCamera, and both of these
 * fill the two parallel path lists and turn Post on. Post calls callApiUploadMedia, which queues a
 * request through webserviceWrapper with this fragment as the listener. onResponse then resets the
 * screen and deletes local copies once the upload succeeds. customProgressDialog is shown before
 * slow work and cancelled in each completion path, and both it and the wrapper exist only after
 * initGlobal has run.
 */
package com.app.playdate.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.dialogs.ImagePickerDialog;
import com.app.playdate.utility.PathHelper;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.helper.WebserviceProgressListener;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.app.playdate.ws.model.CommonViewFileObject;
import com.app.playdate.ws.model.CommonViewInfo;
import com.app.playdate.ws.model.RequestObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Serves as the click listener for the four tappable views, as the receiver of web service results
 * and progress, and as the target for the image picker dialog's source choice.
 */
public class CameraFragment extends Fragment implements View.OnClickListener, WebserviceResponse, WebserviceProgressListener, ImagePickerDialog.OnImagePickerListener {

    private static final String TAG = CameraFragment.class.getSimpleName();
    /**
     * Replaced with a new one-entry list on every CAPTURED_IMAGE result.
     */
    ArrayList<String> capturedImagePaths = new ArrayList<>();
    EditText editMediaCaption;
    LinearLayout linearCameraDialog, linear_camera_frag, linear_gallery_frag;
    ImageView imgOwnProfile, imgUploadFromHere;
    TextView textPost, tvToolbarTitle;
    private WebserviceWrapper webserviceWrapper;

    private AlertDialog customProgressDialog;
    private Context context;
    private String strMediaFileName;
    /**
     * The request codes 1 to 5 are distinct, because onActivityResult and
     * onRequestPermissionsResult route only by comparing against them.
     */
    public final static int CAPTURED_IMAGE = 1;
    /**
     * Set just before a capture intent is launched and read back when its CAPTURED_IMAGE result
     * arrives, so it must be assigned before startActivityForResult.
     */
    private Uri cameraFileUri;
    private Intent[] intentArray;
    public final static int PERMISSION_REQUEST_CODE = 2, REQUEST_CODE_PICKER_STORAGE = 3;

    /**
     * Passed to ImagePicker as the origin list of already chosen images.
     */
    private ArrayList<Image> Uplodimages = new ArrayList<>();
    public static final int REQUEST_CODE_PICKER = 4;
    public static final int MEDIA_PICKER_SELECT = 5;
    /**
     * Holds the latest media picker result; only index 0 is read, since the picker is opened for a
     * single photo or video.
     */
    private List<MediaItem> mMediaSelectedList;

    /**
     * Each time a new selection arrives these two lists are cleared together and then given one
     * entry each, or left empty with Post off, so the upload always reads index 0 of both.
     */
    ArrayList<String> arrayListImageFilePath = new ArrayList<>();
    ArrayList<String> arrayListVideoThumbFilePath = new ArrayList<>();

    public CameraFragment() {
    }

    public static CameraFragment newInstance() {
        CameraFragment camFragment = new CameraFragment();
        return camFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // context is stored here, before onViewCreated runs, because setUpControls, setProfilePic
        // and the size helpers all read it.
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        this.context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen is locked to portrait, so the percentage sizes below are computed for a
        // portrait layout.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The views must be looked up first; initGlobal then creates the wrapper and the progress
        // dialog that later clicks and results rely on.
        setUpControls(view);
        initGlobal();
    }


    private void initGlobal() {
        webserviceWrapper = new WebserviceWrapper(context, this);
        // One dialog is built and reused for compression, preview loading and upload.
        customProgressDialog = new CustomProgressDialog.Builder()
                .setContext(getActivity())
                .build();
        ((HostActivity) getActivity()).showTabs();

    }

    private void setUpControls(View view) {
        linearCameraDialog = view.findViewById(R.id.linear_camera_dialog);
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle);
        linear_camera_frag = view.findViewById(R.id.linear_camera_frag);
        linear_gallery_frag = view.findViewById(R.id.linear_gallery_frag);
        imgOwnProfile = view.findViewById(R.id.img_own_prof_pic);
        imgUploadFromHere = view.findViewById(R.id.imgUploadFromHere);
        editMediaCaption = view.findViewById(R.id.editMediaCaption);
        textPost = view.findViewById(R.id.textPost);

        tvToolbarTitle.setText(getResources().getString(R.string.camera));

        linear_camera_frag.setOnClickListener(this);
        linear_gallery_frag.setOnClickListener(this);
        imgUploadFromHere.setOnClickListener(this);
        textPost.setOnClickListener(this);

        // Each view is sized as a percentage of the screen's pixel dimensions.
        setUpCameraDialogSize();
        setUpImageViewSize();
        setUpUploadImageSize();
        setProfilePic();
    }

    private void setProfilePic() {
        User user = (User) PrefData.getObjectPreference(context, "user", User.class);

        // Both caching layers are off, so a changed profile picture is fetched again on each call,
        // including the call from onResume. The placeholder covers both loading and error.
        RequestOptions requestOptions = new RequestOptions().
                placeholder(R.drawable.user_placeholder).
                error(R.drawable.user_placeholder).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                skipMemoryCache(true).
                priority(Priority.HIGH);

        // A null or empty picture name loads the placeholder drawable instead of building a URL.
        if (user.getProfile_picture() != null && !user.getProfile_picture().equalsIgnoreCase("")) {
            Glide.with(context).load(WebConstants.URL_PROFILE_PICTURE_PATH + user.getProfile_picture()).apply(requestOptions).thumbnail(0.9f).into(imgOwnProfile);
        } else {
            Glide.with(context).load(R.drawable.user_placeholder).apply(requestOptions).thumbnail(0.9f).into(imgOwnProfile);
        }
    }

    private void setUpUploadImageSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                imgUploadFromHere.getLayoutParams();
        // Multiplying before dividing keeps integer precision. For example, a height of 1920 px
        // gives 40 * 1920 / 100 = 768 px, whereas 40 / 100 would be 0.
        layoutParams.height = 40 * getDeviceHeight(context) / 100;
        imgUploadFromHere.setLayoutParams(layoutParams);
    }

    private void setUpImageViewSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                imgOwnProfile.getLayoutParams();
        // With a 1080 x 1920 screen this gives 12 * 1920 / 100 = 230 px high (230.4 truncated) and
        // 15 * 1080 / 100 = 162 px wide.
        layoutParams.height = 12 * getDeviceHeight(context) / 100;
        layoutParams.width = 15 * getDeviceWidth(context) / 100;
        imgOwnProfile.setLayoutParams(layoutParams);
    }

    private void setUpCameraDialogSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                linearCameraDialog.getLayoutParams();
        // With a 1080 x 1920 screen the dialog area is 576 px high and 648 px wide.
        layoutParams.height = 30 * getDeviceHeight(context) / 100;
        layoutParams.width = 60 * getDeviceWidth(context) / 100;
        linearCameraDialog.setLayoutParams(layoutParams);
    }

    /**
     * Returns raw pixels from the resources' current display metrics, not density-independent
     * units.
     */
    public int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The container is made visible before CameraDemoFrag replaces its content. The
            // transaction goes on the back stack under TAG, so Back returns to the previous
            // content.
            case R.id.linear_camera_frag:
                ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
                ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                        replace(R.id.frame_container, CameraDemoFrag.newInstance()).addToBackStack(TAG).
                        commit();
                break;
            case R.id.linear_gallery_frag:
                // The picker allows one photo or one video, with 10000 passed as the maximum video
                // duration and nothing preselected.
                MediaOptions mediaOptions = new MediaOptions.Builder().canSelectBothPhotoVideo()
                        .canSelectMultiPhoto(false).canSelectMultiVideo(false).setMaxVideoDuration(10000).setMediaListSelected(null).build();
                clearImages();
                // Opening the picker with the fragment sends the result to this fragment's
                // onActivityResult as MEDIA_PICKER_SELECT.
                MediaPickerActivity.open(CameraFragment.this, MEDIA_PICKER_SELECT, mediaOptions);
                break;
            case R.id.imgUploadFromHere:
                // The user's choice of source comes back as a string through OnImagePicker.
                ImagePickerDialog imagePickerDialog = new ImagePickerDialog(context);
                imagePickerDialog.show();

                break;
            case R.id.textPost:
                // Reads index 0 of both lists, so a selection must already be stored when Post is
                // tapped.
                callApiUploadMedia(arrayListImageFilePath, arrayListVideoThumbFilePath);
                break;
        }
    }

    @Override
    public void OnImagePicker(String source) {
        // The match on "camera" ignores case, and any other source opens the gallery picker. Here
        // CameraDemoFrag is added on top of the container's content rather than replacing it as
        // the camera tile does.
        if (source.equalsIgnoreCase("camera")) {
            ((HostActivity) context).frame_container.setVisibility(View.VISIBLE);
            ((HostActivity) context).getSupportFragmentManager().beginTransaction().
                    add(R.id.frame_container, CameraDemoFrag.newInstance()).addToBackStack(TAG).
                    commit();
        } else {
            MediaOptions mediaOptions = new MediaOptions.Builder().canSelectBothPhotoVideo()
                    .canSelectMultiPhoto(false).canSelectMultiVideo(false).setMaxVideoDuration(10000).setMediaListSelected(null).build();
            clearImages();
            MediaPickerActivity.open(CameraFragment.this, MEDIA_PICKER_SELECT, mediaOptions);
        }
    }

    public void onPageSelected(int position) {

    }

    /**
     * Configures the image picker with a limit of count images, preselected from Uplodimages. Its
     * result arrives under REQUEST_CODE_PICKER.
     */
    private void start(int count) {
        ImagePicker.create(this)
                .folderMode(true)
                .folderTitle("Folder")
                .imageTitle("Tap to select")
                .single()
                .multi()
                .limit(count)
                .showCamera(false)
                .imageDirectory("Camera")
                .origin(Uplodimages)
                .start(REQUEST_CODE_PICKER);
    }

    /**
     * From API 23 on, the camera permission is checked first and storage second. A missing
     * permission is requested, and the flow continues in onRequestPermissionsResult. On older
     * versions no runtime check is needed.
     */
    private void takeImageFromCamera() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkPermissionForCamera()) {
                if (checkPermissionForStorage()) {
                    Intent imageCaptureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    Intent videoCaptureIntent = new Intent(
                            MediaStore.ACTION_VIDEO_CAPTURE);
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

                    // The image and video capture intents are offered together as the chooser's
                    // initial choices.
                    intentArray = new Intent[]{imageCaptureIntent, videoCaptureIntent};
                    chooserIntent.putExtra(Intent.EXTRA_TITLE,
                            "Choose an action");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            intentArray);
                    startActivityForResult(chooserIntent, CAPTURED_IMAGE);
                } else {
                    requestPermissionStorage();
                }
            } else {
                requestPermission();
            }
        } else {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // sets the output image file
            cameraFileUri = Uri.fromFile(new File(getImageName(strMediaFileName)));
            // EXTRA_OUTPUT asks the camera app to write the full-size image to this file. The same
            // URI is kept in cameraFileUri so the result can be resolved to a path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    cameraFileUri);
            intent.putExtra("return-data", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAPTURED_IMAGE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile picture each time the fragment resumes, since caching is off, and
        // hides any open keyboard.
        setProfilePic();
        Utility.hideKeyboard(getActivity());
    }

    private boolean checkPermissionForStorage() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    private void requestPermissionStorage() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PICKER_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granting the camera permission leads to a storage check, and granting storage launches
        // the capture. An empty grantResults array, as when the request is cancelled, counts as
        // denied, and a denial asks for the same permission again.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermissionForStorage()) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // sets the output image file
                        cameraFileUri = Uri.fromFile(new File(getImageName(strMediaFileName)));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                cameraFileUri);
                        intent.putExtra("return-data", true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, CAPTURED_IMAGE);
                    } else {
                        requestPermissionStorage();
                    }

                } else {
                    requestPermission();
                }
                break;
            // Storage is only ever requested after the camera check has passed, so this branch
            // launches the capture without checking the camera again.
            case REQUEST_CODE_PICKER_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // sets the output image file
                    cameraFileUri = Uri.fromFile(new File(getImageName(strMediaFileName)));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            cameraFileUri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, CAPTURED_IMAGE);
                } else {
                    requestPermissionStorage();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((HostActivity) getActivity()).showTabs();
        if (requestCode == REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK && data != null) {

        } else if (requestCode == CAPTURED_IMAGE) {

            // A capture result is stored only in capturedImagePaths, not in the upload lists, so it
            // cannot be posted from here.
            try {
                // A fresh list keeps only the latest capture. If resolving the path throws, the
                // error is printed and the list stays empty.
                capturedImagePaths = new ArrayList<>();
                capturedImagePaths.add(getRealPathFromURI(cameraFileUri));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == MEDIA_PICKER_SELECT && resultCode == Activity.RESULT_OK && data != null) {
            // Post is turned on before the selection is inspected, and the check at the end of
            // this branch turns it off again if nothing was stored.
            textPost.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
            textPost.setEnabled(true);
            textPost.setTextColor(context.getResources().getColor(R.color.white));
            mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);

            if (data != null) {
                Log.e("path-> ", mMediaSelectedList.get(0).getPathOrigin(context));


                if (mMediaSelectedList.get(0).getUriOrigin().toString().contains("image")) {
                    arrayListImageFilePath.clear();
                    arrayListVideoThumbFilePath.clear();
                    // A null path shows a toast and leaves both lists empty.
                    final String path = PathHelper.getPath(getActivity(), mMediaSelectedList.get(0).getUriOrigin());

                    if (path != null) {
                        // The dialog stays up during compression and preview loading. It is
                        // cancelled by either Glide callback or by the catch block.
                        customProgressDialog.show();
                        File file = new File(path);
                        try {
                            // Writes a JPEG copy, bounded by 800 by 800 at quality 85, into the
                            // app directory returned by Utility. onResponse later deletes this
                            // copy because of that parent directory.
                            File thumb = new Compressor(getActivity())
                                    .setMaxWidth(800)
                                    .setMaxHeight(800)
                                    .setQuality(85)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(Utility.getFlowyzeAppDirectory().getAbsolutePath())
                                    .compressToFile(file);
                            // Returning false from both callbacks lets Glide still handle the
                            // drawable or the error itself; the listener only cancels the dialog.
                            Glide.with(getActivity()).load(thumb.getAbsolutePath()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    customProgressDialog.cancel();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    customProgressDialog.cancel();

                                    return false;
                                }
                            }).into(imgUploadFromHere);

                            // The paths are stored as soon as the preview load starts, without
                            // waiting for it. An image is paired with an empty thumbnail path so
                            // index 0 of both lists stays aligned.
                            arrayListImageFilePath.add(thumb.getAbsolutePath());
                            arrayListVideoThumbFilePath.add("");
                        } catch (Exception e) {
                            e.printStackTrace();
                            customProgressDialog.cancel();
                            // If compression fails, the original file is previewed and uploaded
                            // instead. Because it is outside the app directory, onResponse leaves
                            // it in place.
                            Glide.with(getActivity()).load(file.getAbsolutePath()).into(imgUploadFromHere);
                            arrayListImageFilePath.add(file.getAbsolutePath());
                            arrayListVideoThumbFilePath.add("");
                        }
                    } else {
                        Toast.makeText(context, "Image not found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The video thumbnail is taken from the original file path, not from the
                    // content URI.
                    Bitmap bMap = createVideoThumbnail(context, Uri.fromFile(new File(mMediaSelectedList.get(0).getPathOrigin(context))));
                    // A null bitmap clears the preview.
                    imgUploadFromHere.setImageBitmap(bMap);

                    arrayListImageFilePath.clear();
                    arrayListVideoThumbFilePath.clear();
                    // A video the retriever cannot read gives no thumbnail and is not kept.
                    if (bMap != null) {
                        arrayListImageFilePath.add(mMediaSelectedList.get(0).getPathOrigin(context));
                        // The thumbnail is saved as a new gallery image and then resolved to a
                        // file path. onResponse deletes that file after success without checking
                        // its directory.
                        arrayListVideoThumbFilePath.add(getRealPathFromURI(getImageUri(context, bMap)));
                    } else {
                        Toast.makeText(context, "Video not found", Toast.LENGTH_SHORT).show();
                    }
                }
                // Nothing usable was picked, so Post goes off again.
                if (arrayListImageFilePath.isEmpty()) {
                    textPost.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
                    textPost.setEnabled(false);
                    textPost.setTextColor(context.getResources().getColor(R.color.grey));
                }
            }
        }
    }

    /**
     * MediaStore.Images.Media.insertImage stores the bitmap as a new gallery image titled "Title"
     * and returns its content URI as a string, which is parsed here.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the frame closest to 1 microsecond into the video, which is effectively its first
     * frame, or null when the retriever throws a RuntimeException. The retriever is released on
     * both paths. Being static, the method touches no fragment state.
     */
    public static Bitmap createVideoThumbnail(Context contextGlobal, Uri srcUri) {
        final Bitmap bitmap;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(contextGlobal, srcUri);
            bitmap = retriever.getFrameAtTime(1);
            return bitmap;
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file or a video file at a filesystem error.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
    }

    private void clearImages() {

    }

    /**
     * When offline it only shows an alert and sends nothing. Otherwise the text fields are the
     * stored user id and keys, an upload count fixed at 1, and the caption. The two file fields
     * come from index 0 of each list, so for an image the thumbnail entry is the empty path.
     */
    private void callApiUploadMedia(ArrayList<String> arrayListImageFilePath, ArrayList<String> arrayListVideoThumbFilePath) {
        if (Utility.isConnected(context)) {
            customProgressDialog.show();
            RequestObject requestObject = new RequestObject();
            ArrayList<CommonViewInfo> listInfos = new ArrayList<>();
            listInfos.add(new CommonViewInfo("user_id", PrefData.getStringPrefs(context, "userId")));
            listInfos.add(new CommonViewInfo("no_of_upload_image", 1));
            listInfos.add(new CommonViewInfo("access_key", PrefData.getStringPrefs(context, "accessKey")));
            listInfos.add(new CommonViewInfo("secret_key", PrefData.getStringPrefs(context, "secretKey")));
            listInfos.add(new CommonViewInfo("media_caption", editMediaCaption.getText().toString()));


            ArrayList<CommonViewInfo> listMedia = new ArrayList<>();
            listMedia.add(new CommonViewInfo("user_media[]", new CommonViewFileObject(arrayListImageFilePath.get(0), 0l)));
            listMedia.add(new CommonViewInfo("thumb_image[]", new CommonViewFileObject(arrayListVideoThumbFilePath.get(0), 0l)));
            requestObject.setArrayParams(listInfos);
            requestObject.setArrayFiles(listMedia);
            Log.d(TAG, "callApiUploadMedia: " + arrayListImageFilePath.get(0));
            Log.d(TAG, "callApiUploadMedia: " + arrayListVideoThumbFilePath.get(0));
            // The tag getClass().getName() is the same one onDestroy uses to cancel the queue. The
            // reply reaches onResponse or onErrorResponse under the service type
            // "addMediaToProfile".
            webserviceWrapper.addOrCallMultiPartRequest("addMediaToProfile", requestObject, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE, this);
        } else {
            Utility.alertOffline(context);
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String imagePath = cursor.getString(index);
            cursor.close();
            return imagePath;
        }
    }

    @Override
    public void onErrorResponse(String serviceType, Exception error, String message) {
        // A failure only hides the dialog. The selection, caption and Post button are kept, so the
        // user can tap Post again.
        customProgressDialog.cancel();
    }

    @Override
    public void onResponse(String serviceType, Object response) {
        // The dialog is cancelled for every service type before the switch.
        customProgressDialog.cancel();
        switch (serviceType) {
            case "addMediaToProfile":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    // A status of "1" means success. Only then are the caption, the preview and
                    // Post reset, and the app's own copies at index 0 deleted.
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                        editMediaCaption.setText("");
                        imgUploadFromHere.setImageResource(R.drawable.ic_caption_media);
                        textPost.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
                        textPost.setEnabled(false);
                        textPost.setTextColor(context.getResources().getColor(R.color.grey));
                        if (arrayListImageFilePath.size() > 0) {
                            File file = new File(arrayListImageFilePath.get(0));
                            // Only a file whose parent is the app directory is deleted, such as
                            // the compressed copy, so an original gallery file chosen after a
                            // failed compression is kept.
                            if (file.exists() && file.getParentFile().equals(Utility.getFlowyzeAppDirectory())) {
                                file.delete();
                            }
                        }
                        if (arrayListVideoThumbFilePath.size() > 0) {
                            File file = new File(arrayListVideoThumbFilePath.get(0));
                            // For an image, the thumbnail entry is the empty path, so it names no
                            // existing file and nothing is deleted.
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        ((HostActivity) getActivity()).redirectToProfileScreen();
                    } else {
                        Toast.makeText(context, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onProgressResponse(long bytesDownloadReceived, long totalBytesReceived, long totalBytes) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests queued under the same tag that callApiUploadMedia uses.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
    }

    /**
     * The two Utility directory getters are called for their effect before the path is built, and
     * their return values are ignored. The result is the external storage root, then IMAGE_DIR,
     * then the prefix, then ".jpg"; for a prefix of "pic" it ends in "pic.jpg".
     */
    public static String getImageName(String imagePrefix) {
        Utility.getFlowyzeAppDirectory();
        Utility.getFlowyzeAppImageDirectory();
        return (Environment.getExternalStorageDirectory() + Utility.IMAGE_DIR + imagePrefix + ".jpg");
    }

    /**
     * Takes a captured item from outside this fragment and replaces the current selection with
     * index 0 of each list. It then enables Post and shows a preview: the image itself when the
     * type is "image", ignoring case, and the thumbnail otherwise.
     */
    public void onCustomCamera(String image_or_video, ArrayList<String> imgPath, ArrayList<String> thumbPath) {
        Log.e("path-> ", imgPath.get(0));

        ((HostActivity) getActivity()).showTabs();
        arrayListImageFilePath.clear();
        arrayListVideoThumbFilePath.clear();
        arrayListImageFilePath.add(imgPath.get(0));
        arrayListVideoThumbFilePath.add(thumbPath.get(0));

        imgUploadFromHere.invalidate();
        // The old preview is cleared first, so if decodeFile returns null for an unreadable file
        // the view stays empty rather than showing the previous item.
        imgUploadFromHere.setImageBitmap(null);
        imgUploadFromHere.setImageResource(0);
        textPost.setBackground(getResources().getDrawable(R.drawable.blue_rounded_bg));
        textPost.setEnabled(true);
        textPost.setTextColor(context.getResources().getColor(R.color.white));
        if (image_or_video.equalsIgnoreCase("image")) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath.get(0));
            imgUploadFromHere.setImageBitmap(bitmap);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(thumbPath.get(0));
            imgUploadFromHere.setImageBitmap(bitmap);
        }
    }
}
