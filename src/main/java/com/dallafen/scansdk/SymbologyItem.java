package com.dallafen.scansdk;

/**
 * A symbology of the decode engine and whether it is enabled.
 */
public class SymbologyItem {

    /**
     * The engine's own name, such as "QR CODE" or "C128".
     */
    private String name;
    private boolean enable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
