/*
 * Paints one controller's status row. The row has a rounded background, a label badge on the left,
 * a battery icon with a percentage on the right, an optional charging bolt, and the device name
 * fitted into whatever width is left. onDraw lays items out from both edges inward and reuses one
 * RectF and a fixed set of Paint objects on every draw. The public fields label, deviceName,
 * battery and charging are read on each draw, and assigning them does not request a redraw.
 */
package app.adb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;

public final class DeviceStatusView extends View {
    public String label = "P1";
    public String deviceName = "";
    /**
     * Null means the level is unknown: the icon uses emptyColor, no fill is drawn and the text
     * shows a dash.
     */
    public Integer battery;
    public boolean charging;
    public final int backgroundColor;
    public final int badgeColor;
    public final int badgeTextColor;
    public final int textColor;
    public final int emptyColor;
    public final int goodColor;
    public final int warningColor;
    public final int lowColor;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint badgePaint;
    public final TextPaint namePaint;
    public final Paint batteryTextPaint;
    public final RectF rect;

    public DeviceStatusView(MainActivity mainActivity) {
        super(mainActivity, (AttributeSet) null);
        this.backgroundColor = color(R.color.statusBackground);
        this.badgeColor = color(R.color.statusLabelFill);
        this.badgeTextColor = color(R.color.statusLabelText);
        this.textColor = color(R.color.statusAccent);
        this.emptyColor = color(R.color.statusEmpty);
        color(R.color.colorAccent);
        this.goodColor = color(R.color.statusGreen);
        this.warningColor = color(R.color.yellow);
        this.lowColor = color(R.color.colorError);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.fillPaint = paint;
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.STROKE);
        this.strokePaint = paint2;
        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setFakeBoldText(true);
        this.badgePaint = paint3;
        this.namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint4.setTextAlign(Paint.Align.RIGHT);
        paint4.setFakeBoldText(true);
        this.batteryTextPaint = paint4;
        this.rect = new RectF();
    }

    /**
     * Resolves a color resource through this view's context.
     */
    public final int color(int i) {
        return ContextCompat.getColor(getContext(), i);
    }

    /**
     * Converts dp to pixels using the display density; at density 2.0, dp(12) is 24 px.
     */
    public final float dp(float f) {
        return f * getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = (float) getWidth();
        float height = (float) getHeight();
        float padding = dp(12.0f);
        RectF rectF = this.rect;
        rectF.set(0.0f, 0.0f, width, height);
        Paint paint = this.fillPaint;
        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(rectF, dp(12.0f), dp(12.0f), paint);
        Paint labelPaint = this.badgePaint;
        labelPaint.setTextSize(0.3f * height);
        float measureText = labelPaint.measureText(this.label);
        // The badge is the label width plus 18 dp, but never narrower than 38 dp, so short labels
        // such as P1 still get a pill of the minimum size.
        float max = Math.max(dp(18.0f) + measureText, dp(38.0f));
        float badgeHeight = height * 0.56f;
        float badgeRight = padding + max;
        rectF.set(padding, (height - badgeHeight) / 2.0f, badgeRight, (badgeHeight + height) / 2.0f);
        paint.setColor(this.badgeColor);
        canvas.drawRoundRect(rectF, dp(8.0f), dp(8.0f), paint);
        labelPaint.setColor(this.badgeTextColor);
        // ascent is negative, so subtracting half of descent plus ascent from the centre puts the
        // text's visual middle on the badge's centre line.
        canvas.drawText(this.label, rectF.centerX(), rectF.centerY() - ((labelPaint.descent() + labelPaint.ascent()) / 2.0f), labelPaint);
        Integer num = this.battery;
        boolean hasBattery = num != null;
        int level = num != null ? num.intValue() : 0;
        int levelColor = this.goodColor;
        int mutedColor = this.emptyColor;
        if (hasBattery) {
            // The thresholds are inclusive: 15 and below gives lowColor, 16 to 40 gives
            // warningColor, and 41 and up gives goodColor. For example, 40 is drawn as warning and
            // 41 as good.
            levelColor = level <= 15 ? this.lowColor : level <= 40 ? this.warningColor : levelColor;
        } else {
            levelColor = mutedColor;
        }
        float bodyWidth = dp(26.0f);
        float bodyHeight = dp(13.0f);
        float tipWidth = dp(2.5f);
        // The battery body is anchored to the right padding, with room kept for the 2.5 dp tip
        // beyond it.
        float bodyRight = (width - padding) - tipWidth;
        float bodyLeft = bodyRight - bodyWidth;
        float bodyTop = (height - bodyHeight) / 2.0f;
        float bodyBottom = bodyHeight + bodyTop;
        rectF.set(bodyLeft, bodyTop, bodyRight, bodyBottom);
        Paint outlinePaint = this.strokePaint;
        outlinePaint.setColor(hasBattery ? levelColor : mutedColor);
        outlinePaint.setStrokeWidth(dp(1.5f));
        canvas.drawRoundRect(rectF, dp(3.0f), dp(3.0f), outlinePaint);
        // The tip covers the middle of the body's height, from 28% to 72%.
        rectF.set(bodyRight, (0.28f * bodyHeight) + bodyTop, bodyRight + tipWidth, bodyTop + (0.72f * bodyHeight));
        if (hasBattery) {
            mutedColor = levelColor;
        }
        paint.setColor(mutedColor);
        canvas.drawRoundRect(rectF, dp(1.0f), dp(1.0f), paint);
        // A level of 0 or below draws no fill, only the outline and the tip.
        if (hasBattery && level > 0) {
            float inset = dp(2.5f);
            float fillLeft = inset + bodyLeft;
            // The fill width scales with level inside a 2.5 dp inset. At density 2 the body is 52
            // px wide and the inner track is 42 px, so level 50 fills 21 px.
            rectF.set(fillLeft, inset + bodyTop, (((float) level) / 100.0f) * ((bodyRight - inset) - fillLeft) + fillLeft, bodyBottom - inset);
            paint.setColor(levelColor);
            canvas.drawRoundRect(rectF, dp(1.5f), dp(1.5f), paint);
        }
        Paint percentPaint = this.batteryTextPaint;
        percentPaint.setTextSize(0.3f * height);
        percentPaint.setColor(hasBattery ? this.textColor : mutedColor);
        String percentText = hasBattery ? level + "%" : "—";
        float percentRight = bodyLeft - dp(8.0f);
        // One shared baseline centres the percentage, the bolt and the name on the view's vertical
        // middle.
        float baseline = (height / 2.0f) - ((percentPaint.descent() + percentPaint.ascent()) / 2.0f);
        canvas.drawText(percentText, percentRight, baseline, percentPaint);
        // textRight tracks the left edge of everything drawn on the right side, so the name knows
        // where it must stop.
        float textRight = percentRight - percentPaint.measureText(percentText);
        if (this.charging) {
            percentPaint.setTextAlign(Paint.Align.RIGHT);
            percentPaint.setColor(this.warningColor);
            // The bolt is right-aligned 4 dp left of the percentage text. textRight then moves
            // left past it by that gap plus the bolt's width.
            canvas.drawText("⚡", textRight - dp(4.0f), baseline, percentPaint);
            textRight -= dp(4.0f) + percentPaint.measureText("⚡");
            percentPaint.setColor(this.textColor);
        }
        TextPaint textPaint = this.namePaint;
        textPaint.setTextSize(0.28f * height);
        textPaint.setColor(this.textColor);
        float nameLeft = badgeRight + padding;
        // The name gets the space between the badge and the right-side items, minus 10 dp. A
        // negative result is clamped to 0, so ellipsize always receives a width of at least 0.
        float available = (textRight - dp(10.0f)) - nameLeft;
        if (available < 0.0f) {
            available = 0.0f;
        }
        CharSequence ellipsized = TextUtils.ellipsize(this.deviceName, textPaint, available, TextUtils.TruncateAt.END);
        canvas.drawText(ellipsized, 0, ellipsized.length(), nameLeft, baseline, textPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full width the parent offers but always sets a fixed 52 dp height, ignoring
        // the height spec.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (int) dp(52.0f));
    }
}
