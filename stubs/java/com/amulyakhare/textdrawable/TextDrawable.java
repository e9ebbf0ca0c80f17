/*
 * Stand-in for the TextDrawable library's com.amulyakhare.textdrawable.TextDrawable, written for
 * this app from its own call sites (Company_list_Adapter, list_Adapter). It is NOT that library:
 * a Drawable that fills a rounded rectangle in one colour and draws a short text (a letter)
 * centred on it in white. Only the builder chain the app uses is provided:
 * TextDrawable.builder().buildRoundRect(text, color, radiusPx).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private final String text;
    private final float radius;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shapeRect = new RectF();

    private TextDrawable(String text, int color, float radius) {
        this.text = text == null ? "" : text;
        this.radius = Math.max(0f, radius);

        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(color);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builds TextDrawables; only the round-rect shape is offered. */
    public static final class Builder {
        private Builder() {
        }

        /**
         * @param text   text drawn in the centre (usually one letter)
         * @param color  fill colour (ARGB)
         * @param radius corner radius in pixels (large values give a circle/pill)
         */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(text, color, radius);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        shapeRect.set(b);
        canvas.drawRoundRect(shapeRect, radius, radius, shapePaint);

        if (!text.isEmpty()) {
            textPaint.setTextSize(Math.min(b.width(), b.height()) / 2f);
            float x = b.exactCenterX();
            float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, x, y, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels around the shape.
        return PixelFormat.TRANSLUCENT;
    }

    /** No intrinsic size: the drawable fills whatever bounds the view gives it. */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }
}
