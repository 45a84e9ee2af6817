// Stand-in for the emoji glyph checker's state: its paint and the shared text builder.
package androidx.emoji2.text;

import android.text.TextPaint;

public final class DefaultGlyphChecker {
    public static final ThreadLocal<StringBuilder> stringBuilder = new ThreadLocal<>();
    /**
     * The paint keeps its default text size here; emoji2's checker sets a fixed text size on it.
     */
    public final TextPaint textPaint = new TextPaint();
}
