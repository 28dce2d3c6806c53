/*
 * Runs a full-screen camera inside the host activity. It shows a live preview, takes a photo or
 * records a clip of up to ten seconds, and passes the saved file and thumbnail paths back to the
 * host through onCustomCameraCaptureListener before popping itself. The old Camera API drives
 * everything, and only one Camera is open at a time: any method that switches facing or mode first
 * releases the current camera, then reopens it by id and reapplies the torch state kept in
 * flashmode. Recording unlocks that camera for a MediaRecorder, and releasing the recorder relocks
 * it. Photo JPEG bytes are rotated, written and compressed on a background AsyncTask, so the
 * hand-off to the host happens in onPostExecute. Runtime permission checks gate each action, and
 * onRequestPermissionsResult picks up the flow again once a request is answered.
 */
package com.app.playdate.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.utility.MyCameraSurfaceView;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceProgressListener;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.app.playdate.ws.model.CommonViewFileObject;
import com.app.playdate.ws.model.CommonViewInfo;
import com.app.playdate.ws.model.RequestObject;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Host activities must implement onCustomCameraCaptureListener, because each finished capture
 * casts the context to it. They must also be a HostActivity, which the fragment uses to hide tabs
 * and open the gallery picker.
 */
public class CameraDemoFrag extends Fragment implements View.OnClickListener, WebserviceResponse, WebserviceProgressListener, MediaRecorder.OnInfoListener {
    FrameLayout myCameraPreview, fl_parent;
    ImageView img_logo, img_flip, img_capture, img_flash;
    TextView txt_video, txt_photo, txt_videoTimer;
    LinearLayout ll_gallery;
    Animation mAnimation;
    Context mContext;
    static int STORAGE_REQ_CODE = 1;
    static int CAMERA_REQ_CODE = 2;
    static int AUDIO_REQ_CODE = 3;
    static int VIDEO_STORAGE_REQ_CODE = 4;
    static int LOCATION_REQ_CODE = 5;
    /**
     * True while the torch is meant to be on; the camera is reopened on each switch, and every
     * reopen reapplies this flag.
     */
    private boolean flashmode = false;
    /**
     * Changed only by findFrontFacingCamera and findBackFacingCamera, so it tracks the facing of
     * the last camera id that was found.
     */
    boolean cameraFront = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; updateTimer reposts itself
     * here once a second while a clip records.
     */
    private Handler handler = new Handler();
    private Camera myCamera;
    private MyCameraSurfaceView myCameraSurfaceView;
    /**
     * Static, so it is shared by every instance. It gates the capture button and the mode tabs: it
     * is cleared after a photo is requested and set again by saveVideoTask.
     */
    public static boolean safeToTakePicture;
    /**
     * Serves as both MediaRecorder.setOrientationHint and the rotation applied to photo bytes: 90
     * for a back camera, 270 for a front one.
     */
    int orientationHint;
    /**
     * True in photo mode, false in video mode; it decides what the capture button does.
     */
    private boolean isCamera;
    private String global_mediaPath;
    private String mediaPath;
    private Bitmap capturedBitmap;
    /**
     * Wall-clock start of the current recording; updateTimer subtracts it from the current time.
     */
    private Long startTime;
    private ProgressBar progressBar;
    public int REQ_PINLOCATION = 100;
    String locationId = null;
    private Intent serviceIntent;
    String userId;
    onCustomCameraCaptureListener onCustomCameraCaptureListener;
    private AlertDialog customProgressDialog;
    private WebserviceWrapper webserviceWrapper;
    private String TAG = CameraDemoFrag.class.getSimpleName();
    private MediaRecorder mediaRecorder;
    private String global_thumbPath;
    boolean mBound = false;
    /**
     * Set by prepareMediaRecorder for each new clip and read afterwards by stopRecording,
     * saveVideoThumb and getVideoTime.
     */
    private String global_videopath;
    private String global_videoThumb;
    /**
     * Set before startRecording is called, so the timer and the UI treat a recording as running
     * even before the recorder starts; startRecording clears it again if preparation fails.
     */
    boolean isRecording;


    public CameraDemoFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.camerademo_activity, container, false);
        // The preview and the recording use a fixed 90-degree display orientation, which only fits
        // a portrait screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = getActivity();
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * The camera and recorder are freed on every pause so other apps can use them, and onResume
     * opens them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // With no clip running, there is only a camera, and perhaps a prepared recorder, to free.
        if (!isRecording) {
            releaseMediaRecorder();
            releaseCamera();
        } else {
            // stop throws when nothing was recorded yet, as a second after starting.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "" + e.getMessage());
            }
            releaseMediaRecorder();
            releaseCamera();
            // The flag and the timer are reset so the UI is back in its idle state when the
            // fragment returns.
            isRecording = false;
            handler.removeCallbacks(updateTimer);
            txt_videoTimer.setText("00:00:00");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((HostActivity) getActivity()).hideTabs();
        // A null camera means onPause released it, or it was never opened. The permission check
        // does not request anything here, so a denied camera leaves the screen without a preview.
        if (myCamera == null) {
            if (checkForCameraPermission()) {
                // The surface view is built only once; on later resumes the existing view is kept
                // and handed a fresh camera by flipBtwCameraVideo.
                if (myCameraSurfaceView == null)
                    intializeCameraPreview();
                // Reopens the camera whose facing matches cameraFront and reapplies the torch, so
                // a resume keeps the facing the user chose before.
                flipBtwCameraVideo();
            }
        }

    }

    /**
     * Binds the views and sets the starting state, which is photo mode with nothing recording. If
     * camera permission is already granted it builds the preview; if not, CameraPermissoin
     * requests it and onRequestPermissionsResult builds the preview later.
     */
    public void initView(View view) {


        ((HostActivity) getActivity()).hideTabs();
        webserviceWrapper = new WebserviceWrapper(getContext(), this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(getActivity()).build();
        isCamera = true;
        isRecording = false;
        progressBar = view.findViewById(R.id.progressBar);
        // A fade from fully opaque to transparent over 400 ms.
        mAnimation = new AlphaAnimation(1, 0);
        mAnimation.setDuration(400);
        mAnimation.setInterpolator(new LinearInterpolator());
        fl_parent = view.findViewById(R.id.fl_parent);
        txt_video = view.findViewById(R.id.txt_video);
        txt_photo = view.findViewById(R.id.txt_photo);
        txt_video.setOnClickListener(this);
        txt_photo.setOnClickListener(this);
        txt_photo.setBackgroundResource(R.drawable.shape_edit_profile_active);
        txt_video.setBackgroundResource(R.drawable.shape_edit_profile);
        myCameraPreview = view.findViewById(R.id.layout);
        img_logo = view.findViewById(R.id.img_logo);
        txt_videoTimer = view.findViewById(R.id.txt_videotimer);
        ll_gallery = view.findViewById(R.id.ll_gallery);
        ll_gallery.setOnClickListener(this);
        img_flip = view.findViewById(R.id.img_flipcamera);
        img_capture = view.findViewById(R.id.img_capture);
        img_flash = view.findViewById(R.id.img_flash);
        img_flip.setOnClickListener(this);
        img_capture.setOnClickListener(this);
        img_flash.setOnClickListener(this);
        // Keeps the screen awake while the preview is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The flip button is shown only when a second camera exists to switch to.
        if (Camera.getNumberOfCameras() > 1) {
            img_flip.setVisibility(View.VISIBLE);
        }
        // The flash toggle is hidden on devices that report no flash.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            img_flash.setVisibility(View.GONE);
        }
        if (CameraPermissoin()) {
            intializeCameraPreview();
        }
    }

    /**
     * Opens the default camera and attaches a new preview view for it to the preview container. A
     * failed open shows a toast, but the view is still built and added.
     */
    private void intializeCameraPreview() {
        myCamera = getCameraInstance();

        if (myCamera == null) {
            Toast.makeText(mContext, "Failed to open Camera", Toast.LENGTH_LONG).show();
        }
        myCameraSurfaceView = new MyCameraSurfaceView(mContext, myCamera);
        myCameraPreview.addView(myCameraSurfaceView);
    }


    /**
     * Camera.open() with no id opens the first back-facing camera. If it returns null or throws,
     * the setDisplayOrientation call fails inside the try, so the method returns null and
     * orientationHint is left unchanged.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
            c.setDisplayOrientation(90);
            orientationHint = 90;
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Log.e(TAG, "" + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Returns the id of the first front-facing camera, or -1 if there is none. On a match it also
     * sets orientationHint to 270 and cameraFront to true; on -1 both fields keep their values.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        //get number of cameras
        int numberOfCams = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCams; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                orientationHint = 270;
                cameraFront = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Mirror of findFrontFacingCamera for the back camera. On a match it sets orientationHint to
     * 90 and cameraFront to false.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        //Find the total number of cameras available
        int numberOfCams = Camera.getNumberOfCameras();
        //Find the ID of the back-facing (main) camera
        for (int i = 0; i < numberOfCams; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                orientationHint = 90;
                cameraFront = false;
                break;
            }
        }
        return cameraId;
    }


    /**
     * Dispatches every tap on the screen. Capture, photo and video taps do nothing while
     * safeToTakePicture is false, so a photo cannot be requested twice before the first one is
     * saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_capture:
                if (safeToTakePicture) {
                    if (isCamera) {
                        if (checkForCameraPermission()) {
                            if (checkForStoragePermission()) {
                                takeImage();
                                // Cleared right after the request, so a second tap is ignored
                                // while the JPEG is saved; SaveImageTask then closes the fragment.
                                safeToTakePicture = false;
                            } else {
                                Toast.makeText(mContext, "Storage permission is not granted to save image", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Camera permission is not granted", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (checkForCameraPermission()) {
                            if (checkForStoragePermission()) {
                                if (checkForAudioPermission()) {
                                    // In video mode the capture button toggles. A second tap stops
                                    // the clip and hands it to the host, and the first tap starts
                                    // the timer and the recorder.
                                    if (isRecording) {

                                        isRecording = false;
                                        handler.removeCallbacks(updateTimer);
                                        stopRecording();
                                    } else {

                                        // The flag, the start time and the first tick are set
                                        // before startRecording; if preparation fails,
                                        // startRecording undoes the flag and the timer.
                                        isRecording = true;
                                        startTime = System.currentTimeMillis();
                                        handler.removeCallbacks(updateTimer);
                                        handler.postDelayed(updateTimer, 1000);
                                        startRecording();
                                    }
                                } else {
                                    Toast.makeText(mContext, "Audio permission is not granted ", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, "Storage permission is not granted to save Video", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(mContext, "Camera permission is not granted", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
            // Pops this fragment first and then asks the host to open its gallery picker with the
            // "gallery" source.
            case R.id.ll_gallery:
                getActivity().onBackPressed();
                ((HostActivity) mContext).OnImagePicker("gallery");
                break;
            // flashOnButton flips flashmode only after the parameters are applied, so the icon
            // picked here always matches the state that took effect.
            case R.id.img_flash: {
                flashOnButton();
                if (flashmode) {
                    img_flash.setImageResource(R.drawable.img_flash_icon_yellow);
                } else {
                    img_flash.setImageResource(R.drawable.img_flash_icon_off);
                }
            }
            break;
            case R.id.img_flipcamera: {
                switchCamera();
            }
            break;
            // Switching to photo mode reopens the camera before stopping any clip that is running.
            // Because flipBtwCameraVideo skips its work while isRecording is true, a running clip
            // keeps its camera until stopRecording runs.
            case R.id.txt_photo: {
                if (safeToTakePicture) {
                    img_logo.setVisibility(View.VISIBLE);
                    txt_videoTimer.setVisibility(View.GONE);
                    img_capture.setImageResource(R.drawable.img_click_camera);
                    txt_photo.setBackgroundResource(R.drawable.shape_edit_profile_active);
                    txt_video.setBackgroundResource(R.drawable.shape_edit_profile);
                    flipBtwCameraVideo();
                    // A running recording is stopped and handed off, as a tap on capture would.
                    if (isRecording) {
                        handler.removeCallbacks(updateTimer);
                        isRecording = false;
                        stopRecording();
                    }

                    if (!isCamera) {
                        isCamera = true;
                    }

                }
            }
            break;
            // Each check here requests a missing permission. Audio is asked for first; once it is
            // granted, the AUDIO_REQ_CODE branch of onRequestPermissionsResult switches the mode
            // if storage is already granted. Otherwise a later tap requests storage with
            // VIDEO_STORAGE_REQ_CODE, and that result switches the mode.
            case R.id.txt_video:
                if (safeToTakePicture) {
                    if (checkForCameraPermission()) {
                        if (AudioPermission()) {
                            if (StoragePermission(VIDEO_STORAGE_REQ_CODE)) {
                                img_logo.setVisibility(View.GONE);
                                txt_videoTimer.setVisibility(View.VISIBLE);
                                txt_videoTimer.setText("00:00:00");
                                img_capture.setImageResource(R.drawable.img_record_video_red);
                                txt_photo.setBackgroundResource(R.drawable.shape_edit_profile);
                                txt_video.setBackgroundResource(R.drawable.shape_edit_profile_active);
                                flipBtwCameraVideo();
                                if (isCamera) {
                                    isCamera = false;
                                }
                            }

                        }
                    }
                }

                break;
        }
    }


    /**
     * Flipping is ignored during a recording, and also when the device has only one camera.
     */
    private void switchCamera() {
        if (!isRecording) {
            int switchCameraSupport = Camera.getNumberOfCameras();
            if (switchCameraSupport > 1)
            {
            releaseCamera();
            chooseCamera();}
            else
            Log.e(TAG,"camerasNumber is not greateer than one");
        }
    }

    /**
     * Toggles facing: if the front camera is active it opens the back one, and if not it opens the
     * front one. The find methods update cameraFront and orientationHint as a side effect. If no
     * camera of the wanted facing exists, the old camera stays released and myCamera keeps a
     * reference to it.
     */
    public void chooseCamera() {
        if (CameraPermissoin()) {
            if (cameraFront) {
                int cameraId = findBackFacingCamera();
                if (cameraId >= 0) {
                    Log.d("findBackFacingCamera", "" + cameraId);
                    //open the backFacingCamera
                    myCamera = Camera.open(cameraId);
                    // lock() confirms that this process holds the camera, in case an earlier
                    // recorder left it unlocked.
                    myCamera.lock();
                    myCamera.setDisplayOrientation(90);
                    myCameraSurfaceView.refreshCamera(myCamera);
                    // Only the back path reapplies the saved torch state; the front path below
                    // shows the flash icon as off but leaves flashmode unchanged.
                    if (flashmode) {
                        img_flash.setImageResource(R.drawable.img_flash_icon_yellow);
                    } else {
                        img_flash.setImageResource(R.drawable.img_flash_icon_off);
                    }
                    try {
                        Camera.Parameters p = myCamera.getParameters();
                        p.setFlashMode(flashmode ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                        myCamera.setParameters(p);
                    } catch (Exception e) {
                        // Camera is not available (in use or does not exist)
                        Log.e(TAG, "" + e.getMessage());
                    }
                }


            } else {
                int cameraId = findFrontFacingCamera();
                if (cameraId >= 0) {
                    Log.d("findFrontFacingCamera", "" + cameraId);
                    //open the frontFacingCamera
                    myCamera = Camera.open(cameraId);
                    myCamera.lock();
                    myCamera.setDisplayOrientation(90);
                    myCameraSurfaceView.refreshCamera(myCamera);
                    img_flash.setImageResource(R.drawable.img_flash_icon_off);
                }
            }
        }
    }

    /**
     * Reopens the camera with the current facing, so mode switches and resumes start from a fresh
     * camera. It does nothing during a recording, because the recorder owns the camera then. If no
     * matching camera id is found, myCamera stays null and the flash step fails inside its try.
     */
    public void flipBtwCameraVideo() {
        if (!isRecording) {
            releaseCamera();
            if (cameraFront) {
                int cameraId = findFrontFacingCamera();
                if (cameraId >= 0) {
                    //open the frontFacingCamera
                    myCamera = Camera.open(cameraId);
                    myCamera.lock();
                    myCamera.setDisplayOrientation(90);
                    myCameraSurfaceView.refreshCamera(myCamera);
                }
            } else {
                int cameraId = findBackFacingCamera();
                if (cameraId >= 0) {
                    //open the backFacingCamera
                    myCamera = Camera.open(cameraId);
                    myCamera.lock();
                    myCamera.setDisplayOrientation(90);
                    myCameraSurfaceView.refreshCamera(myCamera);

                }
            }
            // The torch is reapplied after every reopen, because a new Camera object starts with
            // its default flash mode.
            try {
                Camera.Parameters p = myCamera.getParameters();
                p.setFlashMode(flashmode ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                myCamera.setParameters(p);
            } catch (Exception e) {
                // Camera is not available (in use or does not exist)
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Toggles the torch. The mode is chosen from the current flag: on means OFF is sent, off means
     * TORCH is sent. The flag flips only if setParameters does not throw.
     */
    private void flashOnButton() {
        if (myCamera != null) {
            try {
                Camera.Parameters param = myCamera.getParameters();
                // The torch mode keeps the light on continuously, which suits both the preview and
                // recording.
                param.setFlashMode(flashmode ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                myCamera.setParameters(param);
                flashmode = !flashmode;
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Frees the camera and clears the reference, even when release() throws, so later code sees
     * null and opens it anew.
     */
    private void releaseCamera() {
        try {
            if (myCamera != null) {
                myCamera.release(); // release the camera for other applications
                myCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.toString());
            myCamera = null;
        }
    }

    /**
     * Dims and disables the capture button and shows progress while the picture is taken. Nothing
     * here restores them, because SaveImageTask closes the fragment when it finishes.
     */
    private void takeImage() {
        progressBar.setVisibility(View.VISIBLE);
        img_capture.setAlpha(0.5f);
        img_capture.setEnabled(false);
        // With null shutter and raw callbacks, only the JPEG callback runs, and it receives the
        // encoded bytes.
        myCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    // Decoding, rotating and writing the image happen off the UI thread, on the
                    // shared thread pool.
                    new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The camera stops its preview after takePicture, so the preview is restarted
                    // even if starting the task fails.
                    camera.startPreview();
                }
            }
        });

    }

    /**
     * Reacts to the ten-second limit set in prepareMediaRecorder, and stops and hands off the clip
     * just as a second tap would.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        //Record when MAX_DURATION is reached
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
            isRecording = false;
            handler.removeCallbacks(updateTimer);
            stopRecording();
        }
    }

    /**
     * Starts the recorder once prepareMediaRecorder succeeds. On failure the recorder was already
     * released to null, so the null check skips start() and the flags set by onClick are undone.
     */
    public void startRecording() {
        if (!prepareMediaRecorder()) {
            Toast.makeText(mContext, "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG).show();
            isRecording = false;
            handler.removeCallbacks(updateTimer);
        }
        if (mediaRecorder != null) {
            mediaRecorder.start();
            isRecording = true;
        }


    }

    /**
     * Builds a MediaRecorder on the current camera and gives it a new output file. It returns
     * false, with the recorder released, when the folder cannot be made or prepare() fails.
     * MediaRecorder requires these calls in this order: setCamera after unlock, sources before
     * setProfile, and the output file and preview surface before prepare.
     */
    private boolean prepareMediaRecorder() {
        if (myCamera == null) {
            myCamera = getCameraInstance();
        }
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked so the recorder's media process can use it;
            // releaseMediaRecorder locks it again.
            myCamera.unlock();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        mediaRecorder.setCamera(myCamera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Applies the high-quality profile of camera id 0: format, codecs, frame size, frame rate
        // and audio settings.
        mediaRecorder.setProfile(CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH));
        // Called after setProfile, so this bitrate of 690000 bits per second replaces the one the
        // profile set.
        mediaRecorder.setVideoEncodingBitRate(690000);
        // When the 10000 ms limit is reached, MediaRecorder stops by itself and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
        mediaRecorder.setMaxDuration(10000); // Set max duration 10 sec.
        mediaRecorder.setOnInfoListener(this);
        File mediaStorageDir;
        // Either branch picks the same PlayDate folder under the external storage root.
        if (Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/PlayDate");
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/PlayDate");
        }
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                //Failed to create directory
                Toast.makeText(getActivity(), "Video Not saved", Toast.LENGTH_SHORT).show();
                releaseMediaRecorder();
                return false;
            }
        }
        Date date = new Date();
        // The 17-digit timestamp runs down to milliseconds, so each clip gets its own file name.
        // The video is written as "PlayDate<stamp>video.mp4" and its thumbnail as
        // "video_thumbPlayDate<stamp>.jpg" in the same folder.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String imageFileName = "PlayDate" + timeStamp;
        global_videopath = mediaStorageDir.getAbsolutePath() + File.separator + imageFileName + "video.mp4";
        global_videoThumb = mediaStorageDir.getAbsolutePath() + File.separator + "video_thumb" + imageFileName + ".jpg";
        mediaRecorder.setOutputFile(global_videopath);
        // The recorder draws its preview on the same surface view that shows the camera.
        mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());
        // The hint is 90 or 270, set by the last camera lookup, so players rotate the clip
        // upright.
        mediaRecorder.setOrientationHint(orientationHint); //or we can set 270
        try {
            mediaRecorder.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Steps run in this order. Stop the recorder, release it (which relocks the camera), free the
     * camera, reopen a preview, write the thumbnail, then hand both paths to the host and leave.
     * MediaRecorder.stop() throws a RuntimeException when no valid data was recorded. That
     * exception, or a host that does not implement onCustomCameraCaptureListener, lands in the
     * catch, which frees the recorder, relocks the camera and says the video was not saved.
     */
    public void stopRecording() {
        try {
            mediaRecorder.stop();
            releaseMediaRecorder();
            releaseCamera();
            isRecording = false;
            txt_videoTimer.setText("00:00:00");
            flipBtwCameraVideo();
            saveVideoThumb();
            // Before Honeycomb, execute() already ran tasks in parallel. From Honeycomb on it runs
            // them one at a time, so the thread pool is named explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new saveVideoTask().execute();
            } else {
                new saveVideoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            Log.e("videomedia path->", global_videopath);
            Log.e("videomedia thumb path->", global_videoThumb);
            ArrayList<String> mediaPaths = new ArrayList<>();
            mediaPaths.add(global_videopath);
            ArrayList<String> thumbPaths = new ArrayList<>();
            thumbPaths.add(global_videoThumb);
            // The host gets one-element lists, which is the shape onCustomCameraCaptureListener
            // uses for both photos and videos.
            onCustomCameraCaptureListener = (onCustomCameraCaptureListener) mContext;
            onCustomCameraCaptureListener.onCustomCamera("video", mediaPaths, thumbPaths);
            getActivity().onBackPressed();

        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            releaseMediaRecorder();
            Toast.makeText(mContext, "Video Not saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the JPEG bytes into a rotated, compressed file. The original is written full size to
     * the image folder, then compressed to at most 800x800 at quality 85 in the app folder, and
     * the original is deleted. It returns the compressed path, or whatever mediaPath held before
     * if any step threw.
     */
    public class SaveImageTask extends AsyncTask<byte[], Integer, String> {
        /**
         * Photos have no separate thumbnail, so the host receives an empty string in the thumbnail
         * list.
         */
        String thumbPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(byte[]... data) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
                // rotate to match the camera orientation
                Matrix matrix = new Matrix();
                // The picture bytes come out in sensor orientation. With a back camera they are
                // turned 90 degrees, so a 1600x1200 frame becomes a 1200x1600 portrait bitmap.
                matrix.postRotate(orientationHint);
                // rotate bitmap
                capturedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                // The unrotated decode is no longer needed once the rotated copy exists.
                bitmap.recycle();
                // save original image
                File imagesFolder = Utility.getFlowyzeAppImageDirectory();
                if (!imagesFolder.exists()) {
                    if (!imagesFolder.mkdirs()) {
                        Log.e("Image not saved", "Image not saved");
                        return null;

                    }
                }
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                String imageFileName = "PlayDate" + timeStamp + "Image.jpg";
                String path = imagesFolder.getAbsolutePath() + File.separator + imageFileName;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(path);
                    // Use the compress method on the BitMap object to write image to the OutputStream
                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // compress original file
                File file = new File(path);
                // Compressor reads the saved original and writes a scaled JPEG whose sides fit
                // within 800 pixels. For example, a 1200x1600 portrait comes out at about 600x800.
                File compressedFile = new Compressor(getActivity())
                        .setMaxWidth(800)
                        .setMaxHeight(800)
                        .setQuality(85)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(Utility.getFlowyzeAppDirectory().getAbsolutePath())
                        .compressToFile(file);
                mediaPath = compressedFile.getAbsolutePath();
                thumbPath = "";
                // delete original file from SD card
                file.delete();

                //deleting parent folder of original file
                imagesFolder = Utility.getFlowyzeAppImageDirectory();
                // File.delete on a folder only succeeds when the folder is empty, so this removes
                // the image folder only if the original was the last file in it.
                imagesFolder.delete();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return mediaPath;
        }

        /**
         * Runs on the UI thread. It passes the path to the host, which must implement
         * onCustomCameraCaptureListener or the cast throws, then pops this fragment.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ArrayList<String> mediaPaths = new ArrayList<>();
            mediaPaths.add(s);
            ArrayList<String> thumbPaths = new ArrayList<>();
            thumbPaths.add(thumbPath);
            onCustomCameraCaptureListener = (onCustomCameraCaptureListener) mContext;
            onCustomCameraCaptureListener.onCustomCamera("image", mediaPaths, thumbPaths);
            getActivity().onBackPressed();
        }
    }

    /**
     * Its only work is to reopen capture by setting safeToTakePicture to true; stopRecording
     * starts it after the thumbnail is written.
     */
    public class saveVideoTask extends AsyncTask<byte[], Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(byte[]... data) {

            try {
                safeToTakePicture = true;
            } catch (Exception ex) {
                Log.e(TAG, "" + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public void saveThumbToGallery(String videoPath, String ImageFileName) {
    }

    /**
     * Writes a 320x320 JPEG at quality 40 from a frame of the finished clip to global_videoThumb;
     * the scale ignores aspect ratio. If no frame can be read, the null bitmap makes
     * createScaledBitmap throw, and the exception reaches the catch in stopRecording.
     */
    public void saveVideoThumb() {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(global_videopath,
                MediaStore.Video.Thumbnails.MINI_KIND);
        Bitmap mybm = Bitmap.createScaledBitmap(bitmap, 320, 320, false);

        File f = new File(global_videoThumb);
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(f);
            mybm.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset() and release() free the recorder, and the field is nulled so later null checks skip
     * it. The camera is relocked only if the recorder existed, since prepareMediaRecorder unlocked
     * it for the recorder.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset(); // Clear recorder configuration
            mediaRecorder.release(); // Release the recorder object
            mediaRecorder = null;
            if (myCamera != null)
                myCamera.lock(); // Lock camera for later use
        }
    }

    /**
     * Below Android 6.0 (API 23), permissions are granted at install time, so every check in this
     * group returns true there.
     */
    public boolean isLocationPermissoinGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int location = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (location == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Check only: unlike CameraPermissoin, it never shows a request dialog.
     */
    public boolean checkForCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Check only; StoragePermission is the version that requests.
     */
    public boolean checkForStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Same check as AudioPermission, and it also requests RECORD_AUDIO with AUDIO_REQ_CODE when
     * the permission is missing.
     */
    public boolean checkForAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAudioPermission = getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasAudioPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQ_CODE);
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Checks the camera permission and, if it is missing, requests it with CAMERA_REQ_CODE. The
     * grant is handled in onRequestPermissionsResult, which builds the preview.
     */
    public boolean CameraPermissoin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks the storage permission and requests it with the given code if missing.
     *
     * @return true if the permission is granted
     */
    public boolean StoragePermission(int requestCode) {
        // The request code tells onRequestPermissionsResult what to do: STORAGE_REQ_CODE has no
        // follow-up, while VIDEO_STORAGE_REQ_CODE switches the screen to video mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Checks the audio permission and requests it if missing.
     *
     * @return true if the permission is granted
     */
    public boolean AudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAudioPermission = getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasAudioPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQ_CODE);
                return false;
            }
        } else {
            return true;
        }

    }


    /**
     * Each request asks for a single permission, so only grantResults[0] is read. An empty array,
     * as when a request is cancelled, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (requestCode == CAMERA_REQ_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Builds the preview that initView could not build before the grant. After
                    // that, storage is requested so photos can be saved.
                    intializeCameraPreview();
                    if (myCamera == null) {
                        flipBtwCameraVideo();
                    }
                    StoragePermission(STORAGE_REQ_CODE);
                }

            } else if (requestCode == STORAGE_REQ_CODE) {
                int resultCamera = grantResults[0];
            } else if (requestCode == VIDEO_STORAGE_REQ_CODE) {
                // Finishes the tap on the video tab that was waiting for storage, with the same UI
                // changes as the txt_video case in onClick.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    img_logo.setVisibility(View.GONE);
                    txt_videoTimer.setVisibility(View.VISIBLE);
                    txt_videoTimer.setText("00:00:00");
                    img_capture.setImageResource(R.drawable.img_record_video_red);
                    txt_photo.setBackgroundResource(R.drawable.shape_edit_profile);
                    txt_video.setBackgroundResource(R.drawable.shape_edit_profile_active);
                    flipBtwCameraVideo();
                    if (isCamera) {
                        isCamera = false;
                    }

                }

            } else if (requestCode == AUDIO_REQ_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // checkForAudioPermission passes here because audio was just granted.
                    // checkForStoragePermission does not request, so if storage is still missing
                    // the mode stays as it is until the video tab is tapped again.
                    if (checkForCameraPermission()) {
                        if (checkForAudioPermission()) {
                            if (checkForStoragePermission()) {
                                img_logo.setVisibility(View.GONE);
                                txt_videoTimer.setVisibility(View.VISIBLE);
                                txt_videoTimer.setText("00:00:00");
                                img_capture.setImageResource(R.drawable.img_record_video_red);
                                txt_photo.setBackgroundResource(R.drawable.shape_edit_profile);
                                txt_video.setBackgroundResource(R.drawable.shape_edit_profile_active);
                                flipBtwCameraVideo();
                                if (isCamera) {
                                    isCamera = false;
                                }
                            }
                        }
                    }
                }

            } else if (requestCode == LOCATION_REQ_CODE) {

            }

        }
    }

    /**
     * Shows the elapsed recording time as hours, minutes and seconds and reposts itself every
     * second until its callbacks are removed. For example, 75500 ms since startTime shows
     * "00:01:15".
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
            // startTime is a boxed Long and is unboxed here; onClick sets it before the first tick
            // is posted.
            long millis = System.currentTimeMillis() - startTime;
            int hours = (int) (millis / (1000 * 60 * 60));
            Long minutes = (millis / 1000) / 60;
            Long seconds = (millis / 1000) % 60;
            String time = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            txt_videoTimer.setText(time);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Reads the length of the last clip by opening it with MediaPlayer and formats it like
     * updateTimer. For example, a duration of 9400 ms gives 0 hours, 9 whole seconds and
     * "00:00:09".
     */
    public String getVideoTime() {
        MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(global_videopath));
        int duration = mp.getDuration();
        mp.release();
        int hours = duration / (1000 * 60 * 60);
        int totalSeconds = duration / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Implemented by the host activity. Type is "image" or "video", and both lists hold one entry
     * each.
     */
    public interface onCustomCameraCaptureListener {
        void onCustomCamera(String type, ArrayList<String> paths, ArrayList<String> thumb);
    }

    /**
     * Reads the whole file into memory and returns it as Base64. DEFAULT mode adds a line break
     * after every 76 output characters, and every 3 input bytes become 4 characters.
     */
    public String fileToBase64(String filePath) {
        String fileBase64 = "";
        File file = new File(filePath);
        InputStream inputStream = null;
        byte[] fileBytes = null;
        //encode base64 string
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        int read = 0;
        // Reads in chunks of 8192 bytes until read() returns -1.
        byte[] bytes = new byte[8192];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            while ((read = inputStream.read(bytes)) != -1) {
                os.write(bytes, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        fileBytes = os.toByteArray();
        fileBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);
        return fileBase64;
    }

    /**
     * Factory with no arguments; the fragment keeps no arguments bundle.
     */
    public static CameraDemoFrag newInstance() {
        CameraDemoFrag fragment = new CameraDemoFrag();
        return fragment;
    }

    /**
     * Media upload api is calling here
     *
     * @param path      paths of the media files to upload
     * @param thumbPath paths of the matching thumbnails
     */
    private void callApiUploadMedia(final ArrayList<String> path, final ArrayList<String> thumbPath) {
        // Without a connection, only the offline alert is shown and nothing is queued.
        if (Utility.isConnected(getContext())) {

            customProgressDialog.show();
            RequestObject requestObject = new RequestObject();
            ArrayList<CommonViewInfo> arrformdata = new ArrayList<>();
            // The user id and the two keys come from saved preferences under "userId", "accessKey"
            // and "secretKey".
            arrformdata.add(new CommonViewInfo("user_id", PrefData.getStringPrefs(getContext(), "userId")));
            // The count field carries the size of the whole path list.
            arrformdata.add(new CommonViewInfo("no_of_upload_image", path.size()));
            arrformdata.add(new CommonViewInfo("access_key", PrefData.getStringPrefs(getContext(), "accessKey")));
            arrformdata.add(new CommonViewInfo("secret_key", PrefData.getStringPrefs(getContext(), "secretKey")));
            ArrayList<CommonViewInfo> arrfiles = new ArrayList<>();
            // Only the first media path and the first thumbnail path are attached as files, so an
            // empty list throws IndexOutOfBoundsException here.
            arrfiles.add(new CommonViewInfo("user_media[]", new CommonViewFileObject(path.get(0), 0L)));
            arrfiles.add(new CommonViewInfo("thumb_image[]", new CommonViewFileObject(thumbPath.get(0), 0L)));
            requestObject.setArrayParams(arrformdata);
            requestObject.setArrayFiles(arrfiles);
            // The request is queued under this class name, which lets onDestroy cancel it. Its
            // tag, "addMediaToProfile", is what onResponse matches.
            webserviceWrapper.addOrCallMultiPartRequest("addMediaToProfile",
                    requestObject,
                    ResponseHandler.class,
                    getClass().getName(),
                    null, WebserviceWrapper.WebserviceCallType.QUEUE, this);
        } else {
            Utility.alertOffline(getContext());
        }
    }


    @Override
    public void onResponse(String tag, Object response) {
        // The progress dialog closes on every response, before the tag is checked.
        this.customProgressDialog.cancel();
        if (tag.equals("addMediaToProfile") && response != null) {
            ResponseHandler responseHandler = (ResponseHandler) response;
            // Status "1" is compared case-insensitively, and the server message is shown as a
            // toast in both outcomes.
            if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                Toast.makeText(getContext(), responseHandler.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), responseHandler.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued upload started by this fragment, so no response comes back after it
        // is destroyed.
        webserviceWrapper.cancelRequestQueue(getClass().getName());

    }

    @Override
    public void onErrorResponse(String tag, Exception error, String msg) {

    }

    @Override
    public void onProgressResponse(long bytesWritten, long totalSize, long totalFinished) {

    }
}
