/*
 * A custom view that maps between two coordinate spaces: the bitmap's pixels, in which mCrop is
 * stored, and the view's, where the bitmap is drawn fitted and centred. scale, left and top
 * convert between them on every draw and touch. Because of this, the crop is unchanged in bitmap
 * terms when the view is resized.
 */
package com.elrelin.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop rectangle over it. The rectangle starts as the
 * whole image; a finger drags out a new one from where it touches down. With aspectX and aspectY
 * above 0 the rectangle keeps that ratio.
 */
public class CropImageView extends View {
    private final Paint mPaint = new Paint();
    private final RectF mCrop = new RectF();
    private Bitmap mBitmap;
    private int mAspectX, mAspectY;
    /**
     * Where the current drag began, in bitmap pixels. Every later event of the gesture is measured
     * from here.
     */
    private float mStartX, mStartY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.YELLOW);
    }

    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        mBitmap = bitmap;
        mAspectX = aspectX;
        mAspectY = aspectY;
        // The crop resets to the full bitmap, so a caller that saves without dragging gets the
        // whole image. The bitmap must not be null.
        mCrop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * The crop rectangle, in pixels of the bitmap that is shown.
     */
    public RectF getCrop() {
        // The live rectangle is returned rather than a copy, so later drags change what a caller
        // holds.
        return mCrop;
    }

    /**
     * The fit-centre factor is the smaller of the two ratios, so the whole bitmap fits. A 400x300
     * bitmap in a 1080x1920 view gives min(2.7, 6.4) = 2.7.
     */
    private float scale() {
        return Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
    }

    private float left() {
        return (getWidth() - mBitmap.getWidth() * scale()) / 2;
    }

    /**
     * The letterbox offset. Continuing the example, top is (1920 - 300 * 2.7) / 2 = 555, while
     * left() gives 0.
     */
    private float top() {
        return (getHeight() - mBitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        float s = scale(), l = left(), t = top();
        canvas.drawBitmap(mBitmap, null, new RectF(l, t, l + mBitmap.getWidth() * s, t + mBitmap.getHeight() * s), null);
        // The rectangle uses the same scale and offsets as the bitmap, so it lines up with the
        // drawn pixels.
        canvas.drawRect(l + mCrop.left * s, t + mCrop.top * s, l + mCrop.right * s, t + mCrop.bottom * s, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // The touch in bitmap pixels, held inside the image.
        float x = Math.max(0, Math.min(mBitmap.getWidth(), (event.getX() - left()) / scale()));
        float y = Math.max(0, Math.min(mBitmap.getHeight(), (event.getY() - top()) / scale()));
        // Only the down event starts a gesture. Move, up and any other action reshape the crop
        // from that start.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartX = x;
            mStartY = y;
            return true;
        }
        float dx = x - mStartX, dy = y - mStartY;
        if (mAspectX > 0 && mAspectY > 0) {
            // The height follows the width; both shrink when the height would leave the image.
            float room = dy < 0 ? mStartY : mBitmap.getHeight() - mStartY;
            float width = Math.min(Math.abs(dx), room * mAspectX / mAspectY);
            dx = Math.copySign(width, dx);
            dy = Math.copySign(width * mAspectY / mAspectX, dy);
        }
        // A movement under one pixel on either axis, such as a tap, keeps the previous crop
        // instead of collapsing it to a line.
        if (Math.abs(dx) >= 1 && Math.abs(dy) >= 1) {
            mCrop.set(Math.min(mStartX, mStartX + dx), Math.min(mStartY, mStartY + dy),
                    Math.max(mStartX, mStartX + dx), Math.max(mStartY, mStartY + dy));
            invalidate();
        }
        return true;
    }
}
