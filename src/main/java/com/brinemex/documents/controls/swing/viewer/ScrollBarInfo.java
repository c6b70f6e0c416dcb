/*
 * Holds scroll bar settings: position, small and large step sizes, an enabled flag and a
 * visibility mode. The defaults are small step 20, large step 40, enabled and visibility Always.
 * The setters only store their values. It also carries a static character-XOR string decoder.
 */
package com.brinemex.documents.controls.swing.viewer;

public class ScrollBarInfo {
    private int scrollValue;
    private int largeChange;
    private int smallChange;
    private boolean enabled;
    private ScrollBarVisibility visibility = ScrollBarVisibility.Always;

    public ScrollBarVisibility getVisibility() {
        return this.visibility;
    }

    public int getSmallChange() {
        return this.smallChange;
    }

    public void setScrollValue(int value) {
        this.scrollValue = value;
        if (this.enabled) {
        }
    }

    public void setVisibility(ScrollBarVisibility value) {
        this.visibility = value;
        if (this.enabled) {
        }
    }

    public int getScrollValue() {
        return this.scrollValue;
    }

    public ScrollBarInfo() {
        this.smallChange = 20;
        this.largeChange = 40;
        this.enabled = true;
    }

    public void setSmallChange(int value) {
        this.smallChange = value;
        if (this.enabled) {
        }
    }

    /**
     * Package-private, so only viewer classes can switch the enabled flag.
     */
    void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setLargeChange(int value) {
        this.largeChange = value;
        if (this.enabled) {
        }
    }

    boolean isEnabled() {
        return this.enabled;
    }

    public int getLargeChange() {
        return this.largeChange;
    }

    /**
     * XORs each character with one of two keys, alternating backwards from the last character.
     * With 4 characters, indices 3 and 1 use keyC and indices 2 and 0 use keyB. The result always
     * has the input's length.
     */
    public static String decodeString(String encodedString) {
        int keyA = (2 << 2) ^ (4 << 4) ^ 3;
        int length = encodedString.length();
        char[] decodedString = new char[length];
        int keyB = (5 << 4) ^ (3 << 2) ^ 1;
        int keyC = (1 << 3) ^ 5;
        // walks from the end, alternating the two keys
        int i = length - 1;
        while (i >= 0) {
            decodedString[i] = (char) (encodedString.charAt(i) ^ keyC);
            i--;
            if (i < 0) {
                break;
            }
            decodedString[i] = (char) (encodedString.charAt(i) ^ keyB);
            i--;
        }
        return new String(decodedString);
    }
}
