/*
 * Drives BarcodePicker under Robolectric as an app would and checks what reaches the
 * DecodeCallback. picker() builds the picker with a callback that appends each result to decoded,
 * and frame() draws a barcode with ZXing, turns it into a luminance plane and pushes it through
 * the shadow camera's preview callback. camera() reads the Camera that the shared DecoderLibrary
 * opened, so it is only useful once startDecode has run. release() runs after every test and lets
 * go of the camera held by that process-wide shared object, so the next test can open one again.
 */
package com.dallafen.scansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodePickerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in callback order; a decode adds "symbology:length:text" and an error adds "error
     * code", so one list equality checks both what was reported and its order.
     */
    private final List<String> decoded = new ArrayList<>();
    private BarcodePicker picker;

    /** Builds the picker as an app does, on a UBX device, with a callback that records each result. */
    private BarcodePicker picker() {
        // Must come before the constructor, which refusesADeviceNotMadeByUbx expects to throw on
        // any other maker.
        ShadowBuild.setManufacturer("UBX");
        picker = new BarcodePicker(context);
        picker.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecodeComplete(String symbology, int length, byte[] data) {
                // length is the count the callback was given, so "hello scanner" must arrive as 13
                // and "ABC-123" as 7.
                decoded.add(symbology + ":" + length + ":" + new String(data, StandardCharsets.UTF_8));
            }

            @Override
            public void onError(int code) {
                decoded.add("error " + code);
            }
        });
        return picker;
    }

    @After
    public void release() {
        // Null when a test never called picker(), as in refusesADeviceNotMadeByUbx.
        if (picker != null) {
            picker.releaseCamera();
        }
    }

    /** The device camera that the camera glue opened. */
    private Camera camera() throws Exception {
        // Reads the private field of the shared object by reflection; every call in these tests
        // comes after a startDecode.
        Field field = DecoderLibrary.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(DecoderLibrary.sharedObject(context));
    }

    /** Hands the camera's preview callback the luminance plane of a barcode drawn at the preview size. */
    private void frame(BarcodeFormat format, String text, int width, int height) throws Exception {
        // The symbol is drawn to fill width x height, which must be the preview size the picker
        // asked for, since the decoder reads the frame at that size.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        // Only the Y plane is built, one byte per pixel, so 640x480 gives 307200 bytes and no
        // chroma.
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A set module is dark, giving luminance 0, and a clear one gives 255; rows are
                // stored one after another, so pixel (x, y) sits at y * width + x.
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // The shadow calls the registered preview callback at once, so any result is already in
        // decoded when frame() returns.
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    @Test
    public void refusesADeviceNotMadeByUbx() {
        // picker() is not used, so the maker is not set to UBX.
        assertThrows(IllegalArgumentException.class, () -> new BarcodePicker(context));
    }

    @Test
    public void setUpStartsTheEngineAndLogsItsVersion() {
        picker();
        assertTrue(ShadowLog.getLogsForTag("SCANBarcodePicker").stream()
                .anyMatch(log -> log.msg.equals(DecodeEngine.getDecodeLibVersion())));
        List<SymbologyItem> symbologies = picker.getDefaultSymbologies();
        // After setup the engine is expected to list 11 symbologies, each switched on.
        assertEquals(11, symbologies.size());
        assertTrue(symbologies.stream().allMatch(SymbologyItem::isEnable));
    }

    @Test
    public void symbologiesAreSwitchedOffAndOnByName() {
        // QR and CODE128 go off, then CODE128 comes back and TELEPEN, which was never off, is
        // switched on; only "QR CODE" should end up disabled, and each item's name serves as the
        // assertion message.
        picker().setSymbologiesDisable(BarcodePicker.Symbologies.SYMBOLOGY_QR, BarcodePicker.Symbologies.SYMBOLOGY_CODE128);
        picker.setSymbologiesEnable(BarcodePicker.Symbologies.SYMBOLOGY_CODE128, BarcodePicker.Symbologies.SYMBOLOGY_TELEPEN);
        for (SymbologyItem item : picker.getDefaultSymbologies()) {
            assertEquals(item.getName(), !item.getName().equals("QR CODE"), item.isEnable());
        }
    }

    @Test
    public void openCameraPreviewsTheBackCameraAt640x480UntilReleased() throws Exception {
        picker().openCamera();
        assertTrue(picker.isOpen());
        assertTrue(picker.getCameraPreview() instanceof SurfaceView);
        picker.startDecode();
        Camera camera = camera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The no-argument openCamera is expected to give the back camera, id 0, previewing 640
        // wide.
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        assertTrue(shadowOf(camera).isPreviewing());
        picker.releaseCamera();
        assertFalse(picker.isOpen());
        // Releasing should both clear isOpen and release the device camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void scanReportsEachCodeOfAnEnabledSymbology() throws Exception {
        picker().openCamera();
        picker.startDecode();
        frame(BarcodeFormat.QR_CODE, "hello scanner", 640, 480);
        frame(BarcodeFormat.CODE_128, "ABC-123", 640, 480);
        picker.setSymbologiesDisable(BarcodePicker.Symbologies.SYMBOLOGY_QR);
        // Disabling takes effect for the very next frame, so this QR code leaves no entry.
        frame(BarcodeFormat.QR_CODE, "not reported", 640, 480);
        assertEquals(List.of("QR CODE:13:hello scanner", "C128:7:ABC-123"), decoded);
    }

    @Test
    public void nothingIsReportedWhilePausedOrStopped() throws Exception {
        picker().openCamera();
        picker.startDecode();
        picker.pauseDecode();
        // Paused, so this frame must add nothing.
        frame(BarcodeFormat.QR_CODE, "paused", 640, 480);
        // Resumes decoding after the pause; "resumed" is the only frame expected to be reported.
        picker.strartDecode();
        frame(BarcodeFormat.QR_CODE, "resumed", 640, 480);
        picker.stopDecode();
        assertFalse(shadowOf(camera()).isPreviewing());
        // The preview callback is invoked directly even though the preview has stopped, so this
        // checks that decoding itself is off.
        frame(BarcodeFormat.QR_CODE, "stopped", 640, 480);
        assertEquals(List.of("QR CODE:7:resumed"), decoded);
    }

    @Test
    public void scansAgainFromTheFrontCameraAfterReleaseAndReopen() throws Exception {
        picker().openCamera();
        picker.startDecode();
        picker.releaseCamera();
        // Opens the front camera, id 1, at 1280x720 after a full release, so the frame below must
        // also be 1280x720.
        picker.openCamera(1, BarcodePicker.PrewviewResolution.Resolution_1280x720);
        picker.startDecode();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        frame(BarcodeFormat.QR_CODE, "front", 1280, 720);
        assertEquals(List.of("QR CODE:5:front"), decoded);
    }

    @Test
    public void torchSwitchesOnlyWhilePreviewing() throws Exception {
        picker().openCamera();
        picker.startDecode();
        picker.setTorch(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        picker.setTorch(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        picker.stopDecode();
        picker.setTorch(true);
        // Stays off after stopDecode: the torch request is expected to be ignored once the preview
        // is stopped.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }
}
