package com.imagealgorithmlab.barcode;

/**
 * Stand-in for the outside decode engine's symbology setting: a name and its value, 1 when on
 * and 0 when off.
 */
public class SymbologySettingItem {

    private final String name;
    private final int value;

    public SymbologySettingItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
