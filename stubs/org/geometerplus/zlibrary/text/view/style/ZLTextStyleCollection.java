package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Stand-in for the reading engine's text styles: only the base style, its font family and its
 * font size (in scaled pixels).
 */
public class ZLTextStyleCollection {

    /** The style all text is shown in. */
    public static class BaseStyle {
        public final ZLStringOption FontFamilyOption = new ZLStringOption("Style", "Base:fontFamily", "Sans");
        public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 5, 50, 18);

        public String getFontFamily() {
            return FontFamilyOption.getValue();
        }
    }

    private static ZLTextStyleCollection ourInstance;

    private final BaseStyle myBaseStyle = new BaseStyle();

    public static synchronized ZLTextStyleCollection Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLTextStyleCollection();
        }
        return ourInstance;
    }

    public BaseStyle getBaseStyle() {
        return myBaseStyle;
    }
}
