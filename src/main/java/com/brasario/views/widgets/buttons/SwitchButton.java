/*
 * A click listener set on the view itself routes every tap to onClick, which flips the state
 * through setChecked and then notifies the listener. setChecked redraws only when the value
 * actually changes. onDraw builds the track and thumb from the view's current size each time.
 */
package com.brasario.views.widgets.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brasario.R;
import com.brasario.util.ResourceUtils;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it and tells the
 * listener; setChecked only changes what is shown.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface CheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private CheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value again neither redraws nor reaches the listener.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener receives the new value after the change.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled switch is drawn at half opacity.
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, so the track ends are semicircles; with a 40 by 80 view,
        // r is 20, the thumb centre is at x 20 (off) or 60 (on), and the thumb radius is 18.
        float h = getHeight(), w = getWidth(), r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(checked ? ResourceUtils.getColor(R.color.theme) : Color.LTGRAY);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The 2 px smaller thumb leaves a ring of track colour around it.
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
