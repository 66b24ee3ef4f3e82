/*
 * Stacks a buffer bar, a time bar and a draggable scrubber, found by id after inflation, and keeps
 * the time bar and scrubber in step. setDuration sets both maxima and setTime sets both positions,
 * while setBuffer moves only the buffer bar. getTime reads back from the time bar.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.brasario.R;

public class WatchSeekBar extends RelativeLayout {

    private ProgressBar bufferBar;
    private ProgressBar timeBar;
    private SeekBar scrubber;

    public WatchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressBar getBufferBar() {
        return bufferBar;
    }

    public int getOffset() {
        // Distance from this view's top to the bottom of the vertically centred buffer bar: height
        // 40 and bar height 4 give (40 - 4) / 2 + 4 = 22. Both heights must be fixed pixel values
        // in the layout params, since MATCH_PARENT and WRAP_CONTENT are negative constants.
        return (getLayoutParams().height - bufferBar.getLayoutParams().height) / 2  + bufferBar.getLayoutParams().height;
    }

    public SeekBar getScrubber() {
        return scrubber;
    }

    public int getTime() {
        return timeBar.getProgress();
    }

    public ProgressBar getTimeBar() {
        return timeBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bufferBar = findViewById(R.id.buffer_bar);
        timeBar = findViewById(R.id.time_bar);
        scrubber = findViewById(R.id.scrubber);
    }

    public void setBuffer(int time) {
        bufferBar.setProgress(time);
    }

    public void setDuration(int time) {
        timeBar.setMax(time);
        scrubber.setMax(time);
    }

    public void setTime(int time) {
        timeBar.setProgress(time);
        scrubber.setProgress(time);
    }
}
