/*
 * Finds emoji by code point range and gives each one its own text size. isEmoji treats every code
 * point from U+1F000 up, and U+2600 to U+27FF, as an emoji. containsEmoji and the span pass both
 * use that test, so they always agree on what counts.
 */
package com.seltarel.im.view.emoji;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

/** Finds emoji in text and sizes them. */
public class SmileProcessor {
    private static final SmileProcessor EMOJI = new SmileProcessor();

    public static SmileProcessor emoji() {
        return EMOJI;
    }

    static boolean isEmoji(int codePoint) {
        return codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint < 0x2800);
    }

    public static boolean containsEmoji(CharSequence text) {
        return text.codePoints().anyMatch(SmileProcessor::isEmoji);
    }

    /** Gives each emoji of the text a size of its own: mode 1 makes it half again as large as text of the given size. */
    public Spannable processEmojiCompatMutableEdit2(Spannable text, int mode, int size) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            // Stepping by the code point's char count makes a surrogate pair one unit, so a single
            // span covers both of its chars.
            int next = i + Character.charCount(codePoint);
            if (isEmoji(codePoint))
                text.setSpan(new AbsoluteSizeSpan(size + size * mode / 2), i, next, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            i = next;
        }
        return text;
    }
}
