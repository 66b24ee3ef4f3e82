/*
 * Draws a translucent overlay with a circular hole and uses it as a progress indicator: an
 * overlay-colored pie wedge covers the unfinished part and shrinks as progress nears 1, and then a
 * growing clear circle uncovers the whole view. ObjectAnimators drive the public setProgress and
 * setCompleteRadius setters, which invalidate, and onDraw reads the angles and radii they leave.
 * In turn, onDraw stores outerRadius and maxRadius for the completion animation to use.
 */
package com.brasario.views.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.brasario.R;
import com.brasario.util.ResourceUtils;

public class CircularProgressView extends View {

    /**
     * These Paints are static and shared by every instance; only the first constructor creates
     * them.
     */
    private static Paint sweepPaint;
    private static Paint clearPaint;
    private static Paint checkPaint;
    private static Paint backgroundPaint;

    private float outerRadius;
    private float arcRadius;
    private float maxRadius;
    private float completeRadius;
    private float progress;
    private ObjectAnimator animator;
    private boolean idle = false;
    private float targetSweep;
    private boolean paused;
    private boolean complete;
    private static float startAngle;
    private float sweepAngle;

    public CircularProgressView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        // Gives the view an offscreen buffer so that CLEAR erases overlay pixels to transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        progress = 0.0f;
        paused = false;
        startAngle = 270;
        sweepAngle = -359;
        complete = false;

        if (backgroundPaint == null) {
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(ResourceUtils.getColor(R.color.blackTransparentOverlay));
            backgroundPaint.setStyle(Paint.Style.FILL);
        }

        if (clearPaint == null) {
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if (sweepPaint == null) {
            sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sweepPaint.setColor(ResourceUtils.getColor(R.color.blackTransparentOverlay));
            sweepPaint.setStyle(Paint.Style.FILL);
        }

        if (checkPaint == null) {
            checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            checkPaint.setColor(ResourceUtils.getColor(R.color.blackTransparentOverlay));
            checkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            checkPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Target of the "completeRadius" animator; the method name must match that property string,
     * and it must be public for ObjectAnimator to find it.
     */
    @SuppressWarnings("unused") // Used by object animator
    public void setCompleteRadius(float completeRadius) {
        this.completeRadius = completeRadius;
        invalidate();
    }

    public void animateProgress(float progress) {

        if (progress < 1.0f) {
            // Runs setProgress through the "progress" property, from the current value to the new
            // one, over 500ms.
            animator = ObjectAnimator.ofFloat(this, "progress", this.progress, progress);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500);
            animator.start();
        } else {
            // At 1 or more, progress jumps to full and complete is set, which blocks setPaused and
            // switches onDraw to the growing clear circle. That circle's start and end radii come
            // from the last onDraw, so both are 0 before the first draw.
            setProgress(progress);

            complete = true;
            animator = ObjectAnimator.ofFloat(this, "completeRadius", outerRadius, maxRadius);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500);
            animator.start();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPaint(backgroundPaint);
        if (!idle) {

            int width = getWidth();
            int height = getHeight();
            int cx = width / 2;
            int cy = height / 2;

            // Example: a 200x100 view gives outerRadius 40, arcRadius 34.48, and maxRadius
            // sqrt(100*100 + 50*50), about 111.8, which is the distance to a corner, so the final
            // clear circle erases the whole overlay.
            outerRadius = (float) (Math.min(width, height) / 2.5);
            float checkRadius = 0.714f * outerRadius;

            if (complete) {
                canvas.drawCircle(cx, cy, completeRadius, clearPaint);
            } else {

                arcRadius = 0.862f * outerRadius;

                maxRadius = (float) Math.sqrt(cx * cx + cy * cy);

                canvas.drawCircle(cx, cy, outerRadius, clearPaint);

                RectF rect = new RectF();
                rect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
                // The wedge starts at 12 o'clock and a negative sweep runs counterclockwise, so
                // progress 0.25 gives a sweep of -270 and leaves only the quarter clockwise from
                // the top uncovered.
                canvas.drawArc(rect, startAngle, sweepAngle, true, sweepPaint);

                if (paused) {
                    // SRC refills this circle with the overlay color before the two pause bars are
                    // cleared out of it.
                    canvas.drawCircle(cx, cy, checkRadius, checkPaint);

                    //Work out pause button geometry
                    int rectWidth = (int)(0.21f*outerRadius);
                    int rectHeight = (int)(0.655f*outerRadius);
                    // With outerRadius 40, the integer casts give bars 8 wide and 26 tall with a
                    // gap of 6, spanning cx-11 to cx-3 and cx+3 to cx+11.
                    int rectSpace = (int)(0.155f*outerRadius);

                    RectF rectLeft = new RectF();
                    rectLeft.set(cx - rectWidth - rectSpace / 2, cy - rectHeight / 2, cx - (rectSpace / 2), cy + rectHeight / 2);

                    RectF rectRight = new RectF();
                    rectRight.set(cx+(rectSpace / 2), cy - rectHeight / 2, cx+rectWidth+(rectSpace / 2), cy + rectHeight / 2);

                    canvas.drawRect(rectLeft, clearPaint);
                    canvas.drawRect(rectRight, clearPaint);
                }
            }
        }
    }

    public void setIdle(Boolean idle) {
        this.idle = idle;
        invalidate();
    }

    public void setPaused(boolean paused) {
        // Ignored when the state is unchanged or once completion has started.
        if (this.paused != paused && !complete) {
            this.paused = paused;
            invalidate();
        }
    }

    @SuppressWarnings("unused") // Used by object animator
    public void setProgress(float progress) {
        // A positive value leaves idle mode; clamping to 0..1 makes -0.2 give a sweep of -360 and
        // 1.3 a sweep of 0.
        if (progress > 0.0f) {
            idle = false;
        }
        this.progress = Math.max(progress, 0.0f);
        this.progress = Math.min(this.progress, 1.0f);
        targetSweep = -(360.0f * (1 - this.progress));

        sweepAngle = targetSweep;
        invalidate();
    }
}
