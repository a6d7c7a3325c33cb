package com.seltarel.im.controllers.activity.color;

import com.seltarel.messenger.R;

import java.util.Arrays;
import java.util.List;

/** The app's themes, by the "app_theme" setting. */
public class MaterialColors {
    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed;
     * the order sets each theme's index.
     */
    public static final List<MaterialColor> CONVERSATION_PALETTE = Arrays.asList(new MaterialColor(R.color.theme_teal),
            new MaterialColor(R.color.theme_blue), new MaterialColor(R.color.theme_purple), new MaterialColor(R.color.theme_red));
}
