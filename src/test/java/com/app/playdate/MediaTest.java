/*
 * Covers posting, viewing, deleting, sharing and reporting profile media through the real
 * HostActivity. Three shadows replace device behaviour: PhotoCamera returns a prepared JPEG,
 * Recorder writes a clip and its metadata on stop, and StrictRecorder enforces recorder state and
 * fails on demand. Each test logs Ann in through login() with whatever media the seed adds, then
 * drives the Camera tab at index 2 or the Profile tab at index 4. Results are checked against
 * files fetched back from the server's image and thumbnail URLs. The picker, viewer and player
 * activities are built by hand from the intents the host starts, and their results are fed back
 * with receiveResult.
 */
package com.app.playdate;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.AttendeeProfileFragment;
import com.app.playdate.fragments.CameraDemoFrag;
import com.app.playdate.utility.FullScreenImage;
import com.app.playdate.utility.FullScreenVideoView;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.PrefData;
import com.app.playdate.ws.ResponseObject.User_Media;
import com.app.playdate.ws.WebConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The device camera: hands the JPEG bytes that a real sensor would give (ShadowCamera gives none). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow itself; each test sets it before the
         * camera is used.
         */
        static byte[] jpeg;
        /**
         * Robolectric fills this with the Camera the shadow belongs to, which is passed back to
         * the callback.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            // Only the JPEG callback runs, at once and on the calling thread. The shutter and raw
            // callbacks are never called.
            picture.onPictureTaken(jpeg, camera);
        }
    }

    /** The device recorder: leaves a short clip (and its frame for the thumbnail) where the app asked. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Gallery tests also write these bytes into Pictures, so picked and recorded clips have
         * the same content.
         */
        static final byte[] CLIP = "....ftypmp42 ten seconds".getBytes();

        @Implementation
        protected void stop() {
            // The base stop runs first, then the bytes go to the path the app gave as output file.
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), CLIP);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            // Registers 320 x 240, a duration of 2000 ms and a frame at 1,000,000 microseconds
            // (one second) for that path. The app's thumbnail code then finds a frame 320 pixels
            // wide.
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
    }

    /** A device recorder's own rules: it starts only once prepared, and a stop before any frame is written throws. */
    @Implements(MediaRecorder.class)
    public static class StrictRecorder extends ShadowMediaRecorder {
        /**
         * Static, so a test can make the next prepare fail and read the latest recorder's state
         * without holding the shadow.
         */
        static boolean prepares = true;
        static StrictRecorder last;

        @Implementation
        protected void prepare() {
            // Set before the possible throw, so last also refers to a recorder whose prepare
            // failed.
            last = this;
            if (!prepares) throw new IllegalStateException("camera busy");
            super.prepare();
        }

        @Implementation
        protected void start() {
            if (getState() != STATE_PREPARED) throw new IllegalStateException("start before prepare");
            super.start();
        }

        @Implementation
        protected void stop() {
            // The base stop still runs before the throw, so whatever the shadow records for a stop
            // is kept when the app catches the error.
            super.stop();
            throw new RuntimeException("stop failed: no frames yet");
        }
    }

    private StandInServer server;
    private int ann, bob;

    @After
    public void clear() {
        // Camera info and this static flag can outlive a test. The flag must start false so the
        // check in openInAppCamera reflects this test's own preview.
        ShadowCamera.clearCameraInfo();
        CameraDemoFrag.safeToTakePicture = false;
    }

    @Test
    public void aMediaWithoutAnUploadDateShowsNoUploadTime() {
        // An empty upload date gives an empty string rather than an error.
        assertEquals("", com.app.playdate.utility.DateConstants.getLastSeen("", "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Native graphics give real image decoding and scaling, which the pixel sizes asserted below
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postAPhotoThenAVideoFromTheGallery() throws Exception {
        HostActivity host = login();
        // 3200 x 2400, so the served size shows how far the app scaled the picture down.
        byte[] original = jpeg(3200, 2400);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.write(new File(pictures, "beach.jpg").toPath(), original);
        View camera = tab(host, 2);
        TextView post = camera.findViewById(R.id.textPost);
        // Post stays off until something has been picked.
        assertFalse(post.isEnabled());

        camera.findViewById(R.id.imgUploadFromHere).performClick();
        // The upload button opens a chooser dialog, and its gallery entry starts the picker that
        // pick() answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.textGallery).performClick();
        pick(host, "beach.jpg");
        TestSupport.waitFor("Post enabled", post::isEnabled);

        // The caption mixes accents and markup characters; postAndOpen checks that it comes back
        // unchanged.
        User_Media posted = postAndOpen(host, camera, "À la plage & <café>");
        assertEquals("Image", posted.getMedia_type());
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(get(WebConstants.URL_IMAGE_PATH + posted.getMedia_name())));
        // 1600 x 1200 is half of each side of the 3200 x 2400 original.
        assertEquals("compressed (sampled down towards 800 px)", 1600, served.getWidth());
        assertEquals(1200, served.getHeight());
        assertNotNull(get(WebConstants.URL_THUMB_PATH + posted.getThumbnail_image()));
        assertFalse("off until something new is picked", post.isEnabled());

        File clip = new File(pictures, "clip.mp4");
        Files.write(clip.toPath(), Recorder.CLIP);
        // Registers a frame for the picked clip's Uri so the app can make its thumbnail.
        ShadowMediaMetadataRetriever.addFrame(host, Uri.fromFile(clip), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        tab(host, 2).findViewById(R.id.linear_gallery_frag).performClick();
        pick(host, "clip.mp4");
        // Deleting the clip between pick and post makes the upload fail. The file is written back
        // before the second post.
        Files.delete(clip.toPath());
        post.performClick();
        assertFalse("the failed upload closes its dialog", ShadowDialog.getLatestDialog().isShowing());
        Files.write(clip.toPath(), Recorder.CLIP);
        post.performClick();
        TestSupport.waitFor("the Profile tab", () -> host.viewPager.getCurrentItem() == 4);
        // Two items now: the photo and the clip.
        profileGrid(host, 2, false);
        assertTrue("the user's own clip stays in Pictures", clip.exists());
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void takeAPhotoWithTheInAppCameraAndPostIt() throws Exception {
        // 1600 x 1200, landscape.
        PhotoCamera.jpeg = jpeg(1600, 1200);
        View camera = openInAppCamera();
        HostActivity host = (HostActivity) camera.getContext();
        CameraDemoFrag demo = (CameraDemoFrag) host.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // With PhotoCamera in place, this tap hands over the JPEG straight away.
        demo.getView().findViewById(R.id.img_capture).performClick();
        TextView post = camera.findViewById(R.id.textPost);
        TestSupport.waitFor("the photo back on the Camera tab", post::isEnabled);
        // Taking the photo closes the camera fragment and returns to the Camera tab with Post
        // enabled.
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.frame_container));

        User_Media posted = postAndOpen(host, camera, "Selfie");
        assertEquals("Image", posted.getMedia_type());
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(get(WebConstants.URL_IMAGE_PATH + posted.getMedia_name())));
        // Width and height are swapped from the 1600 x 1200 capture.
        assertEquals("turned upright", 1200, served.getWidth());
        assertEquals(1600, served.getHeight());
    }

    @Test
    @Config(shadows = Recorder.class)
    public void recordAVideoWithTheInAppCameraAndPostIt() throws Exception {
        View camera = openInAppCamera();
        CameraDemoFrag demo = videoCamera(camera);
        // The first tap starts recording and the second stops it, which makes Recorder write the
        // clip.
        demo.getView().findViewById(R.id.img_capture).performClick();
        demo.getView().findViewById(R.id.img_capture).performClick();
        TextView post = camera.findViewById(R.id.textPost);
        TestSupport.waitFor("the clip back on the Camera tab", post::isEnabled);
        assertEquals("the tabs show again", View.GONE, ((HostActivity) camera.getContext()).frame_container.getVisibility());

        User_Media posted = postAndOpen((HostActivity) camera.getContext(), camera, "Ten seconds");
        assertEquals("Video", posted.getMedia_type());
        // The uploaded video is the recorder's bytes unchanged, and its thumbnail is the 320-pixel
        // frame Recorder registered.
        assertArrayEquals(Recorder.CLIP, get(WebConstants.URL_IMAGE_PATH + posted.getMedia_name()));
        assertEquals(320, ImageIO.read(new ByteArrayInputStream(get(WebConstants.URL_THUMB_PATH + posted.getThumbnail_image()))).getWidth());
    }

    @Test
    public void viewMyMediaFullScreenAndDeleteOne() throws Exception {
        byte[] photo = jpeg(40, 30);
        // Two of Ann's items: a photo with caption one and a clip with caption two.
        HostActivity host = login(s -> {
            s.addMedia(ann, "a.jpg", photo, "one");
            s.addMedia(ann, "b.mp4", "....ftypmp42 clip".getBytes(), "two");
        });
        RecyclerView grid = profileGrid(host, 2, false);

        // Position 0 holds the clip captioned two. After the delete below only one is left, and
        // the file of mine.get(0) is no longer served.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_media_item).performClick();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(host).getNextStartedActivityForResult();
        // Copied before the viewer runs, so the media names are kept after the deletion.
        ArrayList<User_Media> mine = new ArrayList<>((ArrayList<User_Media>) opened.intent.getSerializableExtra("arrayList"));
        // Built from a parcelled copy of the intent.
        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, parcelled(opened.intent)).setup().get();
        TextView status = viewer.findViewById(R.id.txt_status);
        // Own media shows Delete in the status line; someone else's shows Report.
        assertEquals(viewer.getString(R.string.delete), status.getText().toString());
        viewer.findViewById(R.id.img_delete).performClick();
        // The toast marks the server's answer to the delete.
        TestSupport.waitFor("the delete answer", () -> ShadowToast.getTextOfLatestToast() != null);
        viewer.onBackPressed();
        // Leaving the viewer returns KEY_DELETE_MEDIA with the list left after the delete.
        assertEquals(Global.KEY_DELETE_MEDIA, Shadows.shadowOf(viewer).getResultCode());
        ArrayList<User_Media> left = (ArrayList<User_Media>) Shadows.shadowOf(viewer).getResultIntent().getSerializableExtra("arrayList");
        assertEquals(1, left.size());
        assertEquals("one", left.get(0).getMedia_caption());
        // Handing the result to the host must shrink the grid to one item without a reload.
        Shadows.shadowOf(host).receiveResult(opened.intent, Global.KEY_DELETE_MEDIA, parcelled(Shadows.shadowOf(viewer).getResultIntent()));
        assertEquals(1, grid.getAdapter().getItemCount());
        // After a reload from the server the remaining item is the photo, so the play badge is
        // hidden.
        View kept = profileGrid(host, 1, true).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("no play badge on the photo", View.GONE, kept.findViewById(R.id.img_video_icon).getVisibility());
        // The server no longer serves the deleted file but still serves the other.
        assertNull(get(WebConstants.URL_IMAGE_PATH + mine.get(0).getMedia_name()));
        assertNotNull(get(WebConstants.URL_IMAGE_PATH + mine.get(1).getMedia_name()));
    }

    @Test
    public void aVideoOfMinePlaysFullScreenAndATapClosesIt() throws Exception {
        HostActivity host = login(s -> s.addMedia(ann, "clip.mp4", "....ftypmp42 clip".getBytes(), "clip"));
        profileGrid(host, 1, false).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_media_item).performClick();
        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        // Tapping the picture of a video starts the player with the file's server URL.
        viewer.findViewById(R.id.img).performClick();

        Intent play = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertTrue(play.getStringExtra("URL").startsWith(WebConstants.URL_IMAGE_PATH));
        assertNotNull(get(play.getStringExtra("URL")));
        FullScreenVideoView player = Robolectric.buildActivity(FullScreenVideoView.class, play).setup().get();
        // One tap on the video closes the player.
        player.findViewById(R.id.videoview).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void shareAndReportSomeoneElsesMediaItemLeavesItInPlace() throws Exception {
        HostActivity host = login();
        // Media added after login belongs to Bob, so it appears only in his profile.
        server.addMedia(bob, "c.jpg", jpeg(40, 30), "bob's");
        // The profile fragment is added straight into the host's container, which is made visible
        // first, with a back-stack entry.
        host.frame_container.setVisibility(View.VISIBLE);
        host.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, AttendeeProfileFragment.newInstance(bob, "",
                "Bob", "Ray", "bob_ray", 0)).addToBackStack(null).commit();
        TestSupport.idle();
        RecyclerView grid = host.findViewById(R.id.rvAttendeeMedia);
        TestSupport.waitFor("bob's media", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        // measure(0, 0) is UNSPECIFIED in both directions, so the grid takes its full content size
        // before the layout binds its rows.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_media_item).performClick();

        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        User_Media item = ((ArrayList<User_Media>) opened.getSerializableExtra("arrayList")).get(0);
        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, opened).setup().get();
        // Waits for the photo to be set in the image view before sharing.
        TestSupport.waitFor("the photo", () -> ((ImageView) viewer.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        viewer.findViewById(R.id.img_share).performClick();
        // The share is checked through its log line, which must end with the media count.
        assertTrue("shared", ShadowLog.getLogsForTag("ShareDialog").stream().anyMatch(log -> log.msg.endsWith("(1 media)")));
        TextView status = viewer.findViewById(R.id.txt_status);
        assertEquals(viewer.getString(R.string.report), status.getText().toString());
        // Tapping the Report status sends a report for this item.
        status.performClick();
        TestSupport.waitFor("the report answer", () -> "Thank you, your report has been sent".equals(ShadowToast.getTextOfLatestToast()));
        viewer.onBackPressed();
        // A report changes nothing, so the viewer returns RESULT_CANCELED and the file is still
        // served.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(viewer).getResultCode());
        assertNotNull(get(WebConstants.URL_IMAGE_PATH + item.getMedia_name()));
    }

    @Test
    public void theInAppCamerasGalleryButtonOpensThePickerAndACancelledPickLeavesPostOff() {
        View camera = openInAppCamera();
        HostActivity host = (HostActivity) camera.getContext();
        // The gallery button inside the camera closes the camera fragment and starts the picker.
        host.findViewById(R.id.ll_gallery).performClick();
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        // A cancelled pick with no data must leave Post disabled.
        Shadows.shadowOf(host).receiveResult(Shadows.shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse("nothing picked, nothing to post", camera.findViewById(R.id.textPost).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickThatCannotBeReadClosesItsDialogAndLeavesPostOff() throws Exception {
        HostActivity host = login();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Text bytes under a .jpg name: the picker offers the file, but it cannot be decoded.
        Files.write(new File(pictures, "broken.jpg").toPath(), "not a picture".getBytes());
        // A clip with no frame registered, so no thumbnail can be made from it.
        Files.write(new File(pictures, "clip.mp4").toPath(), Recorder.CLIP);
        View camera = tab(host, 2);
        TextView post = camera.findViewById(R.id.textPost);
        camera.findViewById(R.id.linear_gallery_frag).performClick();
        pick(host, "broken.jpg");
        assertFalse("the dialog closes when compression fails", ShadowDialog.getLatestDialog().isShowing());

        camera.findViewById(R.id.linear_gallery_frag).performClick();
        pick(host, "clip.mp4");
        assertFalse("no frame, nothing to post", post.isEnabled());

        camera.findViewById(R.id.linear_gallery_frag).performClick();
        // A picker result whose single entry maps to no file path.
        ArrayList<String> unresolvable = new ArrayList<>(java.util.Arrays.asList("content://media/external/images/media/99#image"));
        Shadows.shadowOf(host).receiveResult(Shadows.shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picked", unresolvable));
        assertFalse("no path, nothing to post", post.isEnabled());
    }

    @Test
    @Config(shadows = Recorder.class)
    public void thePhotoTabWhileRecordingKeepsTheClip() {
        View camera = openInAppCamera();
        CameraDemoFrag demo = videoCamera(camera);
        // Recording starts; switching to photo mode must stop it and keep the clip for posting.
        demo.getView().findViewById(R.id.img_capture).performClick();
        demo.getView().findViewById(R.id.txt_photo).performClick();
        TextView post = camera.findViewById(R.id.textPost);
        TestSupport.waitFor("the clip back on the Camera tab", post::isEnabled);
    }

    @Test
    @Config(shadows = StrictRecorder.class)
    public void aRecordingThatCannotStartOrStopFreesTheRecorder() throws Exception {
        View camera = openInAppCamera();
        HostActivity host = (HostActivity) camera.getContext();
        View capture = videoCamera(camera).getView().findViewById(R.id.img_capture);
        java.nio.file.Path storage = Environment.getExternalStorageDirectory().toPath();
        // The new storage root lies under a regular temp file, so no folder can be created in it
        // and preparing the recorder fails.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("sd", "").resolve("sd"));
        capture.performClick();
        assertEquals("no folder for the clip", "Fail in prepareMediaRecorder()!\n - Ended -", ShadowToast.getTextOfLatestToast());
        // Storage is restored so the next tap can prepare and start.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        capture.performClick();
        assertEquals("the next tap records", ShadowMediaRecorder.STATE_RECORDING, StrictRecorder.last.getState());

        // StrictRecorder's stop throws. The app must report the clip as unsaved and still release
        // the recorder.
        capture.performClick();
        assertEquals("Video Not saved", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, StrictRecorder.last.getState());
        // One tap with a failing prepare, then one that works. The following tap must record, so
        // the failure left nothing held.
        StrictRecorder.prepares = false;
        capture.performClick();
        StrictRecorder.prepares = true;
        capture.performClick();
        assertEquals("the next tap records", ShadowMediaRecorder.STATE_RECORDING, StrictRecorder.last.getState());
        // Going back while recording releases the recorder at once.
        host.onBackPressed();
        TestSupport.idle();
        assertEquals("left at once", ShadowMediaRecorder.STATE_RELEASED, StrictRecorder.last.getState());
    }

    @Test
    public void aFailedPageOfMyMediaIsAskedForAgainOnTheNextScroll() {
        // Twelve items against a first page of ten.
        HostActivity host = login(s -> { for (int i = 1; i <= 12; i++) s.addMedia(ann, "photo " + i); });
        profileGrid(host, 10, false);
        android.support.v4.widget.NestedScrollView scroll = host.findViewById(R.id.nestedScrollview);
        // A 100-pixel-high viewport makes the content scrollable, so scrolling far down reaches
        // the end that asks for the next page.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 100);
        // The server fails getOwnMedia calls until the set is cleared, and the app shows the
        // ServerError toast.
        server.failing.add("getOwnMedia");
        scroll.scrollTo(0, 100000);
        TestSupport.waitFor("the failure shown", () -> "ServerError".equals(ShadowToast.getTextOfLatestToast()));
        server.failing.clear();
        // Scrolling back to the top and down again reaches the end a second time, so the failed
        // page is requested again.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        profileGrid(host, 12, false);
    }

    // ---------------------------------------------------------------- helpers

    private HostActivity login() {
        return login(s -> { });
    }

    /** Seeds ann and bob (and whatever else), then logs ann in. */
    private HostActivity login(java.util.function.Consumer<StandInServer> seed) {
        // A new server for each login. Ann and Bob are created before the seed so it can add media
        // under their ids.
        server = TestSupport.server();
        ann = server.addUser("ann@example.com", "secret1", "Ann", "Lee", "ann_lee", 1, "1-1-1990", 40.7128, -74.0060);
        bob = server.addUser("bob@example.com", "secret2", "Bob", "Ray", "bob_ray", 0, "1-1-1988", 40.7128, -74.0060);
        // Seeding before HostActivity starts means the profile's first load already sees the
        // media.
        seed.accept(server);
        HostActivity host = Robolectric.buildActivity(HostActivity.class, TestSupport.loginByEmail("ann@example.com", "secret1")).setup().get();
        TestSupport.waitFor("the profile", () -> ((TextView) host.findViewById(R.id.textOwnName)).getText().toString().contains("ann_lee"));
        return host;
    }

    /** Logs in, opens the Camera tab and its in-app camera on a device with one back camera, whose preview surface comes up. */
    private View openInAppCamera() {
        // Permissions are granted up front so the app asks for none at runtime.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0, facing back, is the only camera the app can find.
        ShadowCamera.addCameraInfo(0, back);
        HostActivity host = login();
        View camera = tab(host, 2);

        camera.findViewById(R.id.linear_camera_frag).performClick();
        TestSupport.idle();
        CameraDemoFrag demo = (CameraDemoFrag) host.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        FrameLayout preview = demo.getView().findViewById(R.id.layout);
        // The preview SurfaceView is the last child of the layout.
        SurfaceView surface = (SurfaceView) preview.getChildAt(preview.getChildCount() - 1);
        // Robolectric's surface holder only records callbacks, so surfaceCreated is called by hand
        // to start the preview.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue("the preview runs", CameraDemoFrag.safeToTakePicture);
        return camera;
    }

    /** Turns the in-app camera to video, on a camcorder with a high-quality profile. */
    private CameraDemoFrag videoCamera(View camera) {
        // A QUALITY_HIGH profile of 640 x 480 video for camera 0, so the app's recorder setup
        // finds one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 4000000, 30, 640, 480, 2, 64000, 44100, 1));
        CameraDemoFrag demo = (CameraDemoFrag) ((HostActivity) camera.getContext()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Switches the camera fragment to video before any capture.
        demo.getView().findViewById(R.id.txt_video).performClick();
        return demo;
    }

    private static View tab(HostActivity host, int index) {
        ((android.support.design.widget.TabLayout) host.findViewById(R.id.tabs)).getTabAt(index).select();
        TestSupport.idle();
        // The page's view, read after the tab switch has been idled through.
        return ((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(index).getView();
    }

    /** Answers the media picker the tab started by tapping the entry of that name. */
    private static void pick(HostActivity host, String name) {
        // The intent the host started for a result. The picker is built from it, and its result is
        // handed back to the host.
        Intent pick = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(vn.tungdx.mediapicker.activities.MediaPickerActivity.class, pick).setup().get();
        // The picker's list is the first child of its content view, and its adapter holds the
        // entry names.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // getPosition finds the entry by its name in the adapter.
        Shadows.shadowOf(list).performItemClick(((ArrayAdapter<String>) list.getAdapter()).getPosition(name));
        Shadows.shadowOf(host).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    /** Types the caption, posts, and opens the new item from the Profile tab the app switches to. */
    private static User_Media postAndOpen(HostActivity host, View camera, String caption) {
        ((EditText) camera.findViewById(R.id.editMediaCaption)).setText(caption);
        camera.findViewById(R.id.textPost).performClick();
        // Posting switches the host to the Profile tab at index 4.
        TestSupport.waitFor("the Profile tab", () -> host.viewPager.getCurrentItem() == 4);
        // The new item is the only one, at position 0.
        RecyclerView grid = profileGrid(host, 1, false);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_media_item).performClick();
        Intent opened = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        User_Media item = ((ArrayList<User_Media>) opened.getSerializableExtra("arrayList")).get(0);
        assertEquals(caption, item.getMedia_caption());
        // The item must belong to the logged-in user, by the userId the app saved.
        assertEquals(Integer.parseInt(PrefData.getStringPrefs(host, "userId")), item.getUser_id());
        return item;
    }

    private static RecyclerView profileGrid(HostActivity host, int count, boolean reload) {
        Fragment profile = ((FragmentPagerAdapter) host.viewPager.getAdapter()).getItem(4);
        // A reload asks the server again instead of relying on what the fragment holds.
        if (reload) {
            ((com.app.playdate.fragments.ProfileFragment) profile).updateUserMedia();
        }
        RecyclerView grid = profile.getView().findViewById(R.id.rvOwnMedia);
        TestSupport.waitFor(count + " media on the Profile tab", () -> grid.getAdapter().getItemCount() == count);
        // measure(0, 0) means UNSPECIFIED in both directions, so every row is measured before the
        // layout binds them.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Intents cross activities as parcels: the viewer gets its own copy of the list, as on a device. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the intent just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The copy's extras need a class loader that knows User_Media to read the list back.
        copy.setExtrasClassLoader(MediaTest.class.getClassLoader());
        return copy;
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of exactly the given size, encoded as JPEG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A 404 returns null, which lets callers check that a file is no longer served.
        if (connection.getResponseCode() == 404) return null;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
