/*
 * Builds a list footer on a SwipeItemLayout, with a white background, a one-pixel top line, a
 * centered "show more" label and a small centered progress spinner. All three are added hidden.
 * Callers reach the label and the spinner through the getters and switch between them, and
 * getTopDividerLine returns the footer's own line as the top divider.
 */
package com.brasario.watch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.swipe.SwipeItemLayout;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;

public class MoreFooterView extends SwipeItemLayout {
    private final View footerDividerLine;
    private TextView moreTextView;
    private ProgressBar progressBar;

    public MoreFooterView(Context context, @LayoutRes int layoutRes) {
        super(context, layoutRes);

        setBackgroundColor(Color.WHITE);
        this.footerDividerLine = new View(context);
        // Stays GONE until a caller shows it, so the footer starts without a top line.
        footerDividerLine.setVisibility(View.GONE);
        // The line is 1 px tall and full width; ALIGN_PARENT_TOP pins it to the top edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        footerDividerLine.setLayoutParams(params);
        footerDividerLine.setBackgroundResource(R.color.divider_line);
        this.addView(footerDividerLine);

        this.moreTextView = new TextView(getContext());
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The 10 dp margins on every side are converted to pixels before they are set.
        tvParams.setMargins(DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(10));
        moreTextView.setLayoutParams(tvParams);
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        moreTextView.setTextColor(ResourceUtils.getColor(R.color.textLightGray));
        moreTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moreTextView.setText(R.string.show_more);
        moreTextView.setVisibility(View.GONE);
        addView(moreTextView);

        this.progressBar = new ProgressBar(getContext());
        // The spinner is 22 dp square and centered in the same spot as the label, so callers show
        // one or the other.
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(22), DeviceUtils.dpToPx(22));
        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(pbParams);
        // Tints the spinner's indeterminate drawable; SRC_IN keeps the drawable's shape and
        // replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(ResourceUtils.getColor(R.color.watchVideoInfoTint), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
    }

    public TextView getMoreTextView() {
        return moreTextView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public View getTopDividerLine() {
        return footerDividerLine;
    }
}
