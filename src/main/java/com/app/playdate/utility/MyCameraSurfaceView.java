/*
 * Camera preview surface: it starts or restarts the preview on the held camera whenever the
 * surface is created or changes, tracks whether the surface exists, and sets CameraDemoFrag's
 * static picture flag once a preview starts.
 */
package com.app.playdate.utility;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.playdate.fragments.CameraDemoFrag;

public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview cannot attach to the holder
     * outside that window.
     */
    private boolean surfaceReady;

    public MyCameraSurfaceView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    // Restarts the preview on the given camera; once it runs a picture may be taken.
    public void refreshCamera(Camera camera) {
        // The camera is kept even when the surface is not ready, so surfaceCreated later starts
        // the latest one.
        this.camera = camera;
        if (!surfaceReady || camera == null) {
            return;
        }
        try {
            // Stopping first lets a changed surface be attached again; a failure here is ignored.
            camera.stopPreview();
        } catch (Exception e) {
            // the preview was not running
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            CameraDemoFrag.safeToTakePicture = true;
        } catch (Exception e) {
            // On failure the picture flag is left as it was.
            Debug.e("MyCameraSurfaceView", "" + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        refreshCamera(camera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera(camera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
