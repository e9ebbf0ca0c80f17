/*
 * Lets the user draw freehand strokes, such as a signature. A touch-down starts a new subpath at
 * the finger, each move adds a straight segment and requests a redraw, and onDraw strokes the path
 * with a black 10-pixel paint. All strokes accumulate in the one path.
 */
package com.norvaro.transport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignCanvas extends View {
    private Paint mPaint;
    private Path mPath;

    /**
     * mCanvas holds the canvas last passed to onDraw.
     */
    Canvas mCanvas;

    public SignCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        style();
    }

    public SignCanvas(Context context) {
        super(context);
        style();
    }

    /**
     * Both constructors call style(), so the paint and path exist before the first draw or touch.
     */
    public void style() {
        mPaint = new Paint();

        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.BEVEL);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        // The width is in pixels, with bevel joins and square caps.
        mPaint.setStrokeWidth(10);

        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
        mCanvas = canvas;
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the move events coming after a down. Up and any
        // other actions add nothing to the path.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new subpath, so separate strokes are not joined by a line.
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                invalidate();
                break;
        }
        return true;
    }
}
