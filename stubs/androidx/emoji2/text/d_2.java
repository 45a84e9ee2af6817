// Stand-in for the emoji glyph checker's state: its paint and the shared text builder.
package androidx.emoji2.text;

import android.text.TextPaint;

public final class d_2 {
    public static final ThreadLocal<StringBuilder> b = new ThreadLocal<>();
    public final TextPaint a = new TextPaint();
}
