package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Stand-in for the reading engine's colour option.
 */
public class ZLColorOption extends ZLOption {

    private final ZLColor myDefaultValue;

    public ZLColorOption(String group, String name, ZLColor defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public ZLColor getValue() {
        // Read from memory here; the engine reads its saved config.
        return (ZLColor) getStoredValue(myDefaultValue);
    }
}
