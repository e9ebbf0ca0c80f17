/*
 * Touch events go first to a pinch detector and a double-tap detector, then to a one-finger drag
 * handler. Pinch and double tap both go through zoomTo, and drags go through moveBy. Both clamp
 * the shared offset and scale fields, then request a redraw. onDraw applies that offset and scale
 * to the canvas. The active pointer id lets a drag carry on with another finger once the first
 * lifts.
 */
package com.norvaro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that pinch-zooms between 1x and 4x around the fingers, pans while zoomed, and toggles
 * between 1x and 2x on a double tap. Like ZoomListView, it transforms the canvas in onDraw.
 */
public class TouchImageView extends AppCompatImageView {
    private static final int INVALID_POINTER_ID = -1;
    private static final float MAX_SCALE = 4.0f, DOUBLE_TAP_SCALE = 2.0f;

    private int mActivePointerId = INVALID_POINTER_ID;
    private float mScaleFactor = 1.0f;
    /** mPosX/mPosY stay between width - width * mScaleFactor (height likewise) and 0. */
    private float mLastTouchX, mLastTouchY, mPosX, mPosY;
    /**
     * Field initializers run after the super constructor, so getContext() is already set in each
     * constructor.
     */
    private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new DoubleTapListener());

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event before the drag code, so isInProgress below reflects this
        // event.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // A negative index means the tracked pointer is gone, e.g. after ACTION_UP set the
                // id to INVALID_POINTER_ID.
                if (pointerIndex < 0) {
                    break;
                }
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                // While pinching, the zoom itself moves the image around the fingers.
                if (!mScaleDetector.isInProgress()) {
                    moveBy(x - mLastTouchX, y - mLastTouchY);
                }
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // With two fingers down, lifting index 0 hands the drag to index 1, and
                    // lifting the other hands it to 0. The last touch is reset to the new finger
                    // so the image doesn't jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling puts image point p at mPosX + p * mScaleFactor, the mapping
        // zoomTo and moveBy assume.
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);
        super.onDraw(canvas);
        canvas.restore();
    }

    /** Zooms to scale (clamped to 1x–4x), keeping the point under (focusX, focusY) in place. */
    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        // E.g. going from 1x to 2x with focusX 100 and mPosX 0 gives mPosX = 100 - 100 * 2 = -100.
        // Image x 100 then lands at -100 + 200 = 100, still under the finger.
        mPosX = focusX - (focusX - mPosX) * scale / mScaleFactor;
        mPosY = focusY - (focusY - mPosY) * scale / mScaleFactor;
        mScaleFactor = scale;
        // Re-clamps the offsets for the new scale; at 1x this forces both back to 0.
        moveBy(0, 0);
    }

    /** Pans, keeping the scaled image covering the view. At 1x both limits are 0, so nothing moves. */
    private void moveBy(float dx, float dy) {
        // E.g. a width of 400 at 2x allows mPosX from -400 to 0.
        mPosX = Math.max(getWidth() - getWidth() * mScaleFactor, Math.min(mPosX + dx, 0));
        mPosY = Math.max(getHeight() - getHeight() * mScaleFactor, Math.min(mPosY + dy, 0));
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomTo(mScaleFactor * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Any zoom above 1x returns to 1x; at 1x it zooms to 2x around the tapped point.
            zoomTo(mScaleFactor > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
            return true;
        }
    }
}
