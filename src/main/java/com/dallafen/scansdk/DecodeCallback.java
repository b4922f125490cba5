package com.dallafen.scansdk;

/**
 * Receives the results of decoding; the application hands it to
 * BarcodePicker.setDecodeCallback().
 */
public interface DecodeCallback {

    /**
     * A barcode was decoded: the symbology's name, the byte count and the decoded bytes.
     */
    void onDecodeComplete(String symbology, int length, byte[] data);

    /**
     * Reports a failure as a numeric code instead of a result.
     */
    void onError(int code);
}
