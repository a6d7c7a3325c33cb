/*
 * Holds one shared instance, made when the class loads, whose style gives conversation views their
 * text and time colours.
 */
package com.seltarel.im;

import android.graphics.Color;

/** The SDK's shared setup: the style that conversation views take their colours from. */
public class ActorSDK {
    private static final ActorSDK SDK = new ActorSDK();

    public final ActorStyle style = new ActorStyle();

    public static ActorSDK sharedActor() {
        return SDK;
    }

    public static class ActorStyle {
        public int getConvTextColor() {
            // The colours are parsed from ARGB strings on every call.
            return Color.parseColor("#de000000");
        }

        public int getConvTimeColor() {
            return Color.parseColor("#8a000000");
        }
    }
}
