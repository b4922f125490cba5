package com.imagealgorithmlab.barcode;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside decode engine, which can't be had here: it decodes camera frames with
 * ZXing, limited to the symbologies that are switched on.
 */
public class DecodeEngine {

    /** The engine's symbology names, each with the ZXing formats it decodes. */
    private static final Map<String, BarcodeFormat[]> FORMATS = new LinkedHashMap<>();
    private static final Set<String> enabled = new HashSet<>();

    static {
        FORMATS.put("UPC", new BarcodeFormat[]{BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8});
        FORMATS.put("C128", new BarcodeFormat[]{BarcodeFormat.CODE_128});
        FORMATS.put("I25", new BarcodeFormat[]{BarcodeFormat.ITF});
        FORMATS.put("C39", new BarcodeFormat[]{BarcodeFormat.CODE_39});
        FORMATS.put("C93", new BarcodeFormat[]{BarcodeFormat.CODE_93});
        FORMATS.put("QR CODE", new BarcodeFormat[]{BarcodeFormat.QR_CODE});
        FORMATS.put("DATA MATRIX", new BarcodeFormat[]{BarcodeFormat.DATA_MATRIX});
        FORMATS.put("PDF417", new BarcodeFormat[]{BarcodeFormat.PDF_417});
        FORMATS.put("GS1 DATABAR", new BarcodeFormat[]{BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED});
        FORMATS.put("AZTEC", new BarcodeFormat[]{BarcodeFormat.AZTEC});
        FORMATS.put("MAXICODE", new BarcodeFormat[]{BarcodeFormat.MAXICODE});
    }

    public static synchronized void init(Context context, String key) {
        enabled.addAll(FORMATS.keySet());
    }

    public static String getDecodeLibVersion() {
        return "ZXing stand-in decode engine";
    }

    public static synchronized void setCodeTypeOn(String... names) {
        enabled.addAll(Arrays.asList(names));
    }

    public static synchronized void setCodeTypeOff(String... names) {
        enabled.removeAll(Arrays.asList(names));
    }

    public static synchronized SymbologySettingItem[] GetCodeTypeList() {
        List<SymbologySettingItem> items = new ArrayList<>();
        for (String name : FORMATS.keySet()) {
            items.add(new SymbologySettingItem(name, enabled.contains(name) ? 1 : 0));
        }
        return items.toArray(new SymbologySettingItem[0]);
    }

    /**
     * Decodes the luminance plane of a preview frame, width x height.
     *
     * @return the barcode found, or null when none of the enabled symbologies is found.
     */
    public static synchronized SymbologyData decode(byte[] frame, int width, int height) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<String, BarcodeFormat[]> entry : FORMATS.entrySet()) {
            if (enabled.contains(entry.getKey())) {
                formats.addAll(Arrays.asList(entry.getValue()));
            }
        }
        // An empty list would make ZXing try every format.
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            byte[] bytes = result.getText().getBytes(StandardCharsets.UTF_8);
            return new SymbologyData(nameOf(result.getBarcodeFormat()), bytes, bytes.length);
        } catch (NotFoundException e) {
            return null;
        }
    }

    private static String nameOf(BarcodeFormat format) {
        for (Map.Entry<String, BarcodeFormat[]> entry : FORMATS.entrySet()) {
            if (Arrays.asList(entry.getValue()).contains(format)) {
                return entry.getKey();
            }
        }
        return format.name();
    }
}
