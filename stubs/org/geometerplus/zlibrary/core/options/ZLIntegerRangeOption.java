package org.geometerplus.zlibrary.core.options;

/**
 * Stand-in for the reading engine's number option: a value kept within its range.
 */
public class ZLIntegerRangeOption extends ZLOption {

    public final int MinValue;
    public final int MaxValue;
    private final int myDefaultValue;

    public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
        super(group, name);
        MinValue = minValue;
        MaxValue = maxValue;
        myDefaultValue = defaultValue;
    }

    /**
     * Values live only in memory here; the engine saves options in its config.
     */
    public int getValue() {
        return (Integer) getStoredValue(myDefaultValue);
    }

    public void setValue(int value) {
        storeValue(Math.max(MinValue, Math.min(MaxValue, value)));
    }
}
