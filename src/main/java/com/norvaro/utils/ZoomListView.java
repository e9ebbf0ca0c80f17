/*
 * A ListView whose rows can be pinch-zoomed between 1x and 4x and then dragged while zoomed.
 * onTouchEvent first lets the list handle each event, then passes it to the scale detector and
 * finally updates its own drag offset from the tracked pointer. ScaleListener changes mScaleFactor
 * and works out the pan limits from the size recorded in onMeasure. dispatchDraw shifts and scales
 * the canvas before the rows are drawn, and resets the offset to zero whenever the scale is back
 * at 1.
 */
package com.norvaro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

public class ZoomListView extends ListView {
    /**
     * This is the pointer id that drives panning, or -1 when no pointer is tracked.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mScaleFactor = 1.0f;
    private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    /**
     * mPosX and mPosY are pan offsets kept between maxWidth or maxHeight (zero or negative) and 0.
     * With width 400 and scale 2, maxWidth is 400-800 = -400, so the content can move left by at
     * most 400 px, which exactly shows its right edge.
     */
    private float mLastTouchX, mLastTouchY, mPosX, mPosY, maxWidth = 0,maxHeight=0;
    private static final int INVALID_POINTER_ID = -1;
    private float height,width;

    public ZoomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZoomListView(Context context) {
        super(context);
    }

    public ZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes come from the measure specs, and the scale listener uses them to work out the
        // pan limits.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Passing the event to the ListView first keeps normal scrolling and item clicks working
        // alongside zoom and pan.
        super.onTouchEvent(ev);

        final int action = ev.getAction();

        mScaleDetector.onTouchEvent(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                mLastTouchX = x;
                mLastTouchY = y;

                // The first finger down becomes the pointer that panning follows.
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // When the tracked pointer is not in the event, for example after an up or a
                // cancel set the id to -1, the move is ignored.
                if (pointerIndex < 0) {
                    break;
                }
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                mPosX += dx;
                mPosY += dy;

                // The offsets are clamped so that the scaled content cannot be dragged past its
                // left or top edge, or past its right or bottom edge.
                if (mPosX > 0.0f) {
                    mPosX = 0.0f;
                } else if (mPosX < maxWidth) {
                    mPosX = maxWidth;
                }

                if (mPosY > 0.0f) {
                    mPosY = 0.0f;
                } else if (mPosY < maxHeight) {
                    mPosY = maxHeight;
                }


                mLastTouchX = x;
                mLastTouchY = y;

                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The index of the lifted pointer is taken from the action bits. If that pointer
                // was being tracked, panning switches to the other of the first two pointers and
                // the last position resets to it, so the content does not jump.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    final int newPointerIndex = pointerIndex == 0? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Here we are consuming the touch event, i.e. handling it ourselves and the ListView will not worry about it.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // At scale 1 the offsets are zeroed, so fully zooming out snaps the content back to its
        // origin.
        if(mScaleFactor==1){
            mPosX=0;
            mPosY=0;
        }
        canvas.translate(mPosX, mPosY);
        // The translation is applied before the scale, so the offsets are in screen pixels and the
        // rows are enlarged from the shifted origin.
        canvas.scale(mScaleFactor, mScaleFactor);
        super.dispatchDraw(canvas);
        canvas.restore();
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the ratio of the current finger span to the previous one, and the
            // running product is clamped to the range 1 to 4. For example, 3.5 × 1.5 = 5.25 is
            // clamped to 4.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 4.0f));

            // The pan limits change with the scale, but the current offsets are clamped to them
            // only on the next move.
            maxWidth =(width-width*mScaleFactor);
            maxHeight =(height-height*mScaleFactor);
            invalidate();
            return true;
        }
    }
}
