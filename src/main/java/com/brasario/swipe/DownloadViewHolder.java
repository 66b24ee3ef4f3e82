/*
 * Extends the subtitle video row with a circular progress view set in a ratio box on the swipe
 * layout's content. bind lets the parent fill the row, then for a DBDownloadVideo picks a display
 * by status. Completed and Missing hide progress and show size with quality, or the status name.
 * Downloading, Paused and Error go through showProgress with a size and speed line. Quened shows
 * the progress view idle. showProgress is public and can also update a bound row directly. Any
 * other entity hides the progress view.
 */
package com.brasario.swipe;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideoBasedObject;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;
import com.brasario.util.StringUtils;
import com.brasario.views.layouts.AspectRatioRelativeLayout;
import com.brasario.views.widgets.CircularProgressView;

public class DownloadViewHolder extends SubtitleItemViewHolder {

    private final CircularProgressView progressBar;

    public DownloadViewHolder(Context context, @LayoutRes int layoutRes) {
        super(context, layoutRes);

        // The box takes 0.5625 as its ratio. Its params below set width to MATCH_PARENT, height to
        // 0 and a 2 dp margin on every side.
        AspectRatioRelativeLayout aspectRatioContainerView = new AspectRatioRelativeLayout(context, 0.5625f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.setMargins(DeviceUtils.dpToPx(2), DeviceUtils.dpToPx(2), DeviceUtils.dpToPx(2), DeviceUtils.dpToPx(2));

        aspectRatioContainerView.setLayoutParams(params);
        getSwipeLayout().getContent().addView(aspectRatioContainerView);

        progressBar = new CircularProgressView(context);
        // The progress view fills the ratio box.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(params);
        aspectRatioContainerView.addView(progressBar);
    }

    /**
     * sofar and total are byte counts and speed is in KB/s. A non-empty errorMessage replaces desc
     * in the text line.
     */
    public void showProgress(long sofar, long total, int speed, String desc, String errorMessage, boolean animate) {
        // Progress is shown and the duration badge hidden on every call, even when no byte counts
        // are known yet.
        progressBar.setVisibility(View.VISIBLE);
        getDurationBackground().setVisibility(View.GONE);

        // Sizes and the fraction are computed only when both counts are positive. Otherwise desc
        // stays as passed and the progress value is left where it was.
        if(sofar > 0 && total > 0) {
            desc = android.text.format.Formatter.formatFileSize(getSwipeLayout().getContext(), sofar) + "/"
                    + android.text.format.Formatter.formatFileSize(getSwipeLayout().getContext(), total);

            // Speed is in KB/s, so 512 becomes 512 * 1024 = 524288 bytes before formatting. A
            // speed of 0 or -1 adds no speed text.
            desc += (speed > 0) ? "  -  " + android.text.format.Formatter.formatFileSize(getSwipeLayout().getContext(), speed * 1024) + "/s" : "";  // kb to bytes

            float percentage;
            if(total <= 0)
                percentage = 0f;
            else
                percentage = (sofar / (float)total);

            if (progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);

            // animate chooses an animated move to the new fraction. bind passes false, so a rebind
            // jumps straight to it.
            if (animate)
                progressBar.animateProgress(percentage);
            else
                progressBar.setProgress(percentage);
        }

        // An error text wins over the size description and uses the theme color.
        if(StringUtils.isEmpty(errorMessage)){
            getSecondaryView().setTextColor(ResourceUtils.getColor(R.color.textLightGray));
            getSecondaryView().setText(desc);
        }else{
            getSecondaryView().setTextColor(ResourceUtils.getColor(R.color.theme));
            getSecondaryView().setText(errorMessage);
        }
    }

    @Override
    public void bind(DBVideoBasedObject entity) {
        // The parent fills the row first, including the secondary text. The status branches below
        // then overwrite that text.
        super.bind(entity);

        if(entity != null && entity instanceof DBDownloadVideo){
            DBDownloadVideo downloadVideo = (DBDownloadVideo)entity;

            switch (downloadVideo.getStatus()){
                case Completed:
                case Missing:
                    progressBar.setVisibility(View.GONE);

                    // Missing shows the status name in the theme color. Completed shows the
                    // formatted total size followed by the quality in parentheses, in light gray.
                    if (downloadVideo.getStatus() == DBDownloadVideo.Status.Missing) {
                        getSecondaryView().setTextColor(ResourceUtils.getColor(R.color.theme));
                        getSecondaryView().setText(downloadVideo.getStatus().toString());
                    }else {
                        getSecondaryView().setTextColor(ResourceUtils.getColor(R.color.textLightGray));

                        getSecondaryView().setText(android.text.format.Formatter.formatFileSize(getSwipeLayout().getContext(), downloadVideo.getTotalSize())
                                + " (" + downloadVideo.getQuality().toString() + ")");
                    }

                    // The view from getDurationBackground() returns only for finished items with
                    // non-empty duration text.
                    if(entity.getDurationText() != null && entity.getDurationText().length() > 0)
                        getDurationBackground().setVisibility(View.VISIBLE);
                break;

                case Downloading:
                case Paused:
                case Error:
                    // A paused download passes a speed of -1, so showProgress adds no speed text.
                    // setPaused then copies the paused flag onto the progress view.
                    showProgress(downloadVideo.getSofarSize(), downloadVideo.getTotalSize(), downloadVideo.isPaused() ? -1 : downloadVideo.getDownloadSpeed(),
                            downloadVideo.getStatusDesc(), downloadVideo.getErrorMsg(), false);
                    setPaused(downloadVideo.isPaused());
                break;

                case Quened:
                    // Queued rows put the progress view into idle mode and hide the duration
                    // badge.
                    progressBar.setIdle(true);
                    getDurationBackground().setVisibility(View.GONE);

                    // A queued item that already has saved bytes shows its partial progress. One
                    // with none only shows the idle progress view.
                    if(downloadVideo.getSofarSize() > 0) {
                        showProgress(downloadVideo.getSofarSize(), downloadVideo.getTotalSize(), downloadVideo.isPaused() ? -1 : downloadVideo.getDownloadSpeed(),
                                downloadVideo.getStatusDesc(), downloadVideo.getErrorMsg(), false);
                    }else{
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Clears any paused state left on the progress view.
                    if(progressBar.isPaused())
                        progressBar.setPaused(false);

                    // Runs after showProgress, so the status name replaces the size line it wrote.
                    getSecondaryView().setText(downloadVideo.getStatus().toString());
                break;
            }
        }else{
            // Null entities and entities that are not downloads get no progress view.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The paused state lives only in the progress view, not in a field here.
     */
    public void setPaused(boolean paused) {
        progressBar.setPaused(paused);
    }

    public boolean isPaused() {
        return progressBar.isPaused();
    }
}
