/*
 * Switches the camera flash on as a torch and off again through the legacy Camera API. turnOn and
 * turnOff only queue tasks on a single-thread executor, so the camera work runs off the caller's
 * thread, one task at a time, in call order. A turn-on opens the camera when needed and records
 * whether it has a usable flash. A turn-off sets the flash mode to off, stops the preview and
 * releases the camera. mCamera and mIsFlashAvailable are read and written only by the queued
 * tasks.
 */
package com.js.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FlashSwitch {
    private static class FlashLightOnTask implements Runnable {
        private final FlashSwitch mFlash;

        FlashLightOnTask(FlashSwitch flash) {
            mFlash = flash;
        }

        @Override
        public void run() {
            mFlash.processTurnOn();
        }
    }

    private static class FlashLightOffTask implements Runnable {
        private final FlashSwitch mFlash;

        FlashLightOffTask(FlashSwitch flash) {
            mFlash = flash;
        }

        @Override
        public void run() {
            mFlash.processTurnOff();
        }
    }

    /**
     * One core thread, at most one thread and an unbounded queue, so tasks never run in parallel
     * and none are rejected for lack of room.
     */
    private final Executor mExecutor
            = new ThreadPoolExecutor(
            1,
            1,
            0,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private Camera mCamera;
    private boolean mIsFlashAvailable = true;

    public void turnOn() {
        mExecutor.execute(new FlashLightOnTask(this));
    }

    public void turnOff() {
        mExecutor.execute(new FlashLightOffTask(this));
    }

    /**
     * Checks the device feature through the package manager and never touches the camera.
     */
    public static boolean isHasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private static boolean isFlashAvailable(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        boolean result = false;

        if(parameters.getFlashMode() == null)
        {
            result = false;
        }
        else
        {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            // Flash counts as usable when a current mode is reported and at least one supported
            // mode is something other than a lone "off": [off] gives false, while [off, torch] or
            // [auto] give true.
            result = (supportedFlashModes != null)
                    && !supportedFlashModes.isEmpty()
                    && ((supportedFlashModes.size() != 1)
                    || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
        }

        return result;
    }

    private void processTurnOn() {
        // The camera is opened on a turn-on when it is not open, and a turn-off releases it.
        // Availability is checked each time it is opened.
        if (mCamera == null) {
            mCamera = Camera.open();
            mIsFlashAvailable = isFlashAvailable(mCamera);
        }

        if(mIsFlashAvailable) {
            Camera.Parameters parameters = mCamera.getParameters();
            Log.e("prefix", "prefix | lighter is on");

            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            // When the camera lists any supported preview sizes, the first one is applied together
            // with the torch mode.
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

            if(previewSizes.size() != 0) {
                Camera.Size previewSize = previewSizes.get(0);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            mCamera.setParameters(parameters);
            // The parameters are applied before startPreview, so the preview starts with the torch
            // mode set.
            mCamera.startPreview();
        }
    }

    private void processTurnOff() {
        if (mCamera != null && mIsFlashAvailable) {
            Camera.Parameters parameters = mCamera.getParameters();
            Log.e("prefix", "prefix | lighter is on");
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

            if(previewSizes.size() != 0) {
                Camera.Size previewSize = previewSizes.get(0);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            mCamera.setParameters(parameters);
            // The preview stops before the release, and clearing mCamera makes the next turn-on
            // open the camera again and re-check the flash.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
