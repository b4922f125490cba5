package com.dallafen.scansdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SymbologyData;
import com.imagealgorithmlab.barcode.SymbologySettingItem;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BarcodePicker implements DecoderLibrary.DecoderLibraryCallBack {

    private final Context context;
    private DecoderLibrary mDecoderLibrary;
    private DecodeCallback decodeCallback;
    private View cameraPreview;
    private boolean previewing;

    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 1200;
    private static final int MAX_FRAME_HEIGHT = 675;

    private static final String TAG = "SCAN"
            + BarcodePicker.class.getSimpleName();

    public enum PrewviewResolution {
        Resolution_352x288, Resolution_640x480, Resolution_1280x720, Resolution_1920x1080
    }

    private boolean hasLicense = false;

    /**
     * Constructs a new BarcodePicker object for use within your application.
     * The context param is typically the "this" object within the calling
     * activity that is created.
     * <p>
     * After creating the BarcodePicker, you MUST call openCamera().
     */
    public BarcodePicker(Context context) {
        super();
        hasLicense = true;
        this.context = context;
        // The engine is initialized before the manufacturer check, so it is already set up even
        // when the constructor then throws.
        DecodeEngine.init(context, "YOUR_DECODE_ENGINE_KEY");
        Log.d(TAG, DecodeEngine.getDecodeLibVersion());
         // Construction fails with IllegalArgumentException on any device whose manufacturer
         // string is not exactly "UBX" (case-sensitive).
         if (!Build.MANUFACTURER.equals("UBX")) {
            throw new IllegalArgumentException("This device no permission to run Barcode Scanner SDK.");
         }
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    /**
     * Names are passed straight to the engine; the values in Symbologies are the strings it
     * accepts.
     */
    public synchronized void setSymbologiesEnable(String... name) {
        DecodeEngine.setCodeTypeOn(name);
    }

    public synchronized void setSymbologiesDisable(String... name) {
        DecodeEngine.setCodeTypeOff(name);

    }

    /**
     * @return All symbologies the scanner SDK currently supports or currently
     * be decoded.
     */
    public List<SymbologyItem> getDefaultSymbologies() {
        // Returns null when the engine gives no list; null entries in the engine list are skipped,
        // so the result may be shorter.
        SymbologySettingItem[] symItem = DecodeEngine.GetCodeTypeList();

        List<SymbologyItem> symLists = null;
        if (symItem == null) {
            return null;
        } else {
            symLists = new ArrayList<SymbologyItem>();
            for (int i = 0; i < symItem.length; i++) {
                if (symItem[i] != null) {
                    SymbologyItem sym = new SymbologyItem();
                    sym.setName(symItem[i].getName());
                    // Only an engine value of exactly 1 counts as enabled.
                    sym.setEnable(symItem[i].getValue() == 1);
                    symLists.add(sym);
                }
            }

            return symLists;
        }
    }

    /**
     * Open the Default(rear-facing) Camera Device
     */
    public synchronized void openCamera() throws IOException {
        // Defaults to camera id 0 (rear-facing) at 640x480.
        openCamera(0, PrewviewResolution.Resolution_640x480);

    }

    /**
     * Open the Camera Device; camera id 0 selects the rear-facing camera,
     * any other id the front-facing one.
     */
    public synchronized void openCamera(int cameraId, PrewviewResolution previewResolution)
            throws IOException {

        // Only the first call configures the camera; later calls are ignored until releaseCamera()
        // clears mDecoderLibrary, so another id or resolution needs a release first.
        if (mDecoderLibrary == null) {
            try {
                mDecoderLibrary = DecoderLibrary.sharedObject(this.context);
                mDecoderLibrary.setCallback(this);
                cameraPreview = mDecoderLibrary.getCameraPreview();
                // Any non-zero id selects the front camera.
                if (cameraId == 0)
                    mDecoderLibrary.setCameraType(DecoderLibrary.CameraType.BackFacing);
                else
                    mDecoderLibrary.setCameraType(DecoderLibrary.CameraType.FrontFacing);

                if (previewResolution == PrewviewResolution.Resolution_352x288)
                    mDecoderLibrary.setPreviewResolution(DecoderLibrary.Resolution.Resolution_352x288);
                else if (previewResolution == PrewviewResolution.Resolution_640x480)
                    mDecoderLibrary.setPreviewResolution(DecoderLibrary.Resolution.Resolution_640x480);
                else if (previewResolution == PrewviewResolution.Resolution_1280x720)
                    mDecoderLibrary.setPreviewResolution(DecoderLibrary.Resolution.Resolution_1280x720);
                else if (previewResolution == PrewviewResolution.Resolution_1920x1080)
                    mDecoderLibrary.setPreviewResolution(DecoderLibrary.Resolution.Resolution_1920x1080);

            } catch (Exception e) {
                // A setup that stopped partway is released, so isOpen() stays false, and the
                // failure reaches the caller as an IOException.
                e.printStackTrace();
                releaseCamera();
                throw new IOException(e);
            }
        }
    }

    /**
     * Get the Scanner Preview View object to use within your application.
     *
     * @return The view associated with displaying the camera preview.
     */
    public View getCameraPreview() {
        // Null until openCamera() has succeeded; the view is kept after releaseCamera().
        return this.cameraPreview;
    }

    /**
     * @return {@code true} while the camera is open.
     */
    public synchronized boolean isOpen() {
        return mDecoderLibrary != null;
    }

    /**
     * Disconnect from the camera and free any subsequent resources.
     */
    public synchronized void releaseCamera() {
        // Preview stops before decoding, then the camera closes. previewing is reset, so the next
        // startDecode() after reopening starts the preview again.
        if (mDecoderLibrary != null) {
            mDecoderLibrary.stopCameraPreview();
            mDecoderLibrary.stopDecoding();
            mDecoderLibrary.closeCamera();

        }

        mDecoderLibrary = null;
        previewing = false;
    }

    /**
     * Start the camera preview and decoding
     */
    public synchronized void strartDecode() {
        if (mDecoderLibrary != null) {
            // previewing keeps the preview from being started twice; decoding is restarted on
            // every call.
            if (!previewing) {
                mDecoderLibrary.startCameraPreview();
                previewing = true;
            }
            mDecoderLibrary.startDecoding();
        }
    }

    /**
     * Start the camera preview and decoding
     */
    public synchronized void startDecode() {
        if (mDecoderLibrary != null) {
            if (!previewing) {
                mDecoderLibrary.startCameraPreview();
                previewing = true;
            }
            mDecoderLibrary.startDecoding();
        }
    }

    /**
     * Stop decoding, keeping the camera preview running
     */
    public synchronized void pauseDecode() {
        if (mDecoderLibrary != null) {
            mDecoderLibrary.stopDecoding();
        }
    }

    /**
     * Stop the camera preview and decoding
     */
    public synchronized void stopDecode() {
        if (mDecoderLibrary != null) {
            mDecoderLibrary.stopCameraPreview();
            mDecoderLibrary.stopDecoding();
        }
        // Cleared even with no camera open, so a later start always restarts the preview.
        previewing = false;
    }

    /**
     * Switch the torch on or off; only applies while previewing.
     */
    public synchronized void setTorch(boolean newSetting) {
        // Ignored when no preview is running, even if the camera is open.
        if (mDecoderLibrary != null && previewing) {
            mDecoderLibrary.switchTorch(newSetting);
        }
    }

    /**
     * Names of the symbologies understood by the decode engine.
     */
    public class Symbologies {

        public static final String SYMBOLOGY_UPC = "UPC";
        public static final String SYMBOLOGY_CODE128 = "C128";
        public static final String SYMBOLOGY_CODE11 = "C11";
        public static final String SYMBOLOGY_I25 = "I25";
        public static final String SYMBOLOGY_CODE39 = "C39";
        public static final String SYMBOLOGY_CODE93 = "C93";
        public static final String SYMBOLOGY_TELEPEN = "TELEPEN";
        public static final String SYMBOLOGY_QR = "QR CODE";
        public static final String SYMBOLOGY_DATA_MATRIX = "DATA MATRIX";
        public static final String SYMBOLOGY_PDF417 = "PDF417";
        public static final String SYMBOLOGY_MICRO_PDF417 = "MICROPDF";
        public static final String SYMBOLOGY_MSI_PLESSEY = "MSI";
        public static final String SYMBOLOGY_CODEBLOCK = "CODEBLOCK";
        public static final String SYMBOLOGY_GS1_DATABAR = "GS1 DATABAR";
        public static final String SYMBOLOGY_AZTEC = "AZTEC";
        public static final String SYMBOLOGY_MAXICODE = "MAXICODE";
        public static final String SYMBOLOGY_HAXIN = "HAXIN";
        public static final String SYMBOLOGY_MATRIX25 = "MATRIX 25";
        public static final String SYMBOLOGY_TRIOPTIC = "TRIOPTIC";
        public static final String SYMBOLOGY_STRAIGHT25 = "STRAIGHT 25";

    }

    @Override
    public void receivedDecodedData(SymbologyData data) {
        Log.d(TAG, "DecodeEngine receivedDecodedData");
        if (data != null) {
            byte[] byteBarcodeData = data.getBytes();
            if (byteBarcodeData != null) {
                // The length comes from getByteCount(), not from the array length.
                int length = data.getByteCount();
                if (decodeCallback != null) {
                    decodeCallback.onDecodeComplete(data.getName(), length, byteBarcodeData);
                }
            } else {
                if (decodeCallback != null) {
                    decodeCallback.onError(-1);
                }
            }
        }
    }
}
