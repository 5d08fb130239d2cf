package org.geometerplus.fbreader.fbreader;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Stand-in for the reading engine's colour profiles: every name, "defaultLight" among them, is
 * dark text on a light page.
 */
public class ColorProfile {

    public static final String DAY = "defaultLight";

    private static final Map<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

    public final ZLColorOption BackgroundOption;
    public final ZLColorOption RegularTextOption;

    private ColorProfile(String name) {
        // Every profile name gets this light page here, while in the engine the "defaultDark"
        // profile has a dark page.
        BackgroundOption = new ZLColorOption("Colors", name + ":Background", new ZLColor(255, 255, 240));
        RegularTextOption = new ZLColorOption("Colors", name + ":Text", new ZLColor(0, 0, 0));
    }

    public static synchronized ColorProfile get(String name) {
        ColorProfile profile = ourProfiles.get(name);
        if (profile == null) {
            profile = new ColorProfile(name);
            ourProfiles.put(name, profile);
        }
        return profile;
    }
}
