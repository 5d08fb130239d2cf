package org.geometerplus.zlibrary.core.options;

/**
 * Stand-in for the reading engine's text option.
 */
public class ZLStringOption extends ZLOption {

    private final String myDefaultValue;

    public ZLStringOption(String group, String name, String defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public String getValue() {
        return (String) getStoredValue(myDefaultValue);
    }

    public void setValue(String value) {
        storeValue(value);
    }
}
