package com.imagealgorithmlab.barcode;

/**
 * Stand-in for the outside decode engine's result: one decoded barcode.
 */
public class SymbologyData {

    private final String name;
    private final byte[] bytes;
    private final int byteCount;

    public SymbologyData(String name, byte[] bytes, int byteCount) {
        this.name = name;
        this.bytes = bytes;
        this.byteCount = byteCount;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getByteCount() {
        return byteCount;
    }
}
