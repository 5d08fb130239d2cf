package org.geometerplus.zlibrary.core.util;

/**
 * Stand-in for the reading engine's colour: its three components.
 */
public final class ZLColor {

    public final short Red;
    public final short Green;
    public final short Blue;

    public ZLColor(int red, int green, int blue) {
        Red = (short) red;
        Green = (short) green;
        Blue = (short) blue;
    }
}
