package com.imagealgorithmlab.barcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SymbologyData;

import java.io.IOException;

/**
 * Stand-in for the outside decode engine's camera glue, which can't be had here: a plain camera on
 * android.hardware.Camera that hands each preview frame, while decoding, to the DecodeEngine
 * stand-in and each result to the callback.
 */
public class DecoderLibrary implements Camera.PreviewCallback {

    public enum CameraType {
        BackFacing, FrontFacing
    }

    public enum Resolution {
        Resolution_352x288(352, 288), Resolution_640x480(640, 480),
        Resolution_1280x720(1280, 720), Resolution_1920x1080(1920, 1080);

        final int width;
        final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface DecoderLibraryCallBack {
        void receivedDecodedData(SymbologyData data);
    }

    private static DecoderLibrary sharedObject;

    private final SurfaceView cameraPreview;
    private DecoderLibraryCallBack callback;
    private CameraType cameraType = CameraType.BackFacing;
    private Resolution resolution = Resolution.Resolution_640x480;
    private Camera camera;
    private volatile boolean decoding;

    private DecoderLibrary(Context context) {
        cameraPreview = new SurfaceView(context);
    }

    public static synchronized DecoderLibrary sharedObject(Context context) {
        if (sharedObject == null) {
            sharedObject = new DecoderLibrary(context);
        }
        return sharedObject;
    }

    public void setCallback(DecoderLibraryCallBack callback) {
        this.callback = callback;
    }

    public View getCameraPreview() {
        return cameraPreview;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public void setPreviewResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public synchronized void startCameraPreview() {
        if (camera == null) {
            camera = Camera.open(cameraType == CameraType.BackFacing ? 0 : 1);
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(resolution.width, resolution.height);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(cameraPreview.getHolder());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public synchronized void stopCameraPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void startDecoding() {
        decoding = true;
    }

    public void stopDecoding() {
        decoding = false;
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public synchronized void switchTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        if (decoding && callback != null) {
            SymbologyData data = DecodeEngine.decode(frame, resolution.width, resolution.height);
            if (data != null) {
                callback.receivedDecodedData(data);
            }
        }
    }
}
