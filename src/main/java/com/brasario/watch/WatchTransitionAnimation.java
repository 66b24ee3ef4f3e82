/*
 * Animates the watch UI from one WatchMode to another. It moves the video layout, info panel,
 * optional secondary panel, seek bar and mask from their state at construction toward a
 * WatchLayoutMetrics target for the destination mode. The constructor snapshots every start
 * position, size and alpha from the WatchManager's views, so it must be built just before the
 * animation starts. For Idle, it overrides the target position. Each frame, applyTransformation
 * writes positions, layout-param sizes and alphas, staggers the controls and info fades for
 * transitions involving Embedded, then requests a layout. normalizeX and normalizeY turn a drag
 * offset into a fraction of the travel toward the target.
 */
package com.brasario.watch;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.brasario.util.DeviceUtils;
import com.brasario.views.widgets.WatchSeekBar;

public class WatchTransitionAnimation extends Animation
{
	protected WatchVideoLayout videoLayout;
	protected RelativeLayout    infoLayout;
	protected RelativeLayout container;
	protected WatchVideoControlsLayout controlsLayout;
	protected WatchSeekBar seekBar;
	protected View maskView;
	protected View secondaryView;

	/**
	 * Every frame interpolates from these captured start values toward target, so the views must
	 * already be in their starting state when this object is constructed.
	 */
	protected float startX, startY;
	protected float startWidth, startHeight;
	protected float startAlpha;

	protected float infoStartX, infoStartY;
	protected float infoStartWidth, infoStartHeight;

	protected float secondaryStartX, secondaryStartY;
	protected float secondaryStartWidth, secondaryStartHeight;

	protected float seekStartX, seekStartY;
	protected float seekStartWidth, seekStartHeight;
	protected float seekStartAlpha;

	protected float infoStartAlpha;
	protected float borderStartAlpha;
	protected float controlsStartAlpha;
	protected float maskStartAlpha;

	protected WatchManager.WatchMode fromState, toState;

	protected WatchLayoutMetrics target;

	public WatchTransitionAnimation(WatchManager host, WatchManager.WatchMode from, WatchManager.WatchMode to)
	{
		this.fromState = from;
		this.toState = to;

		this.container = host.container;
		this.videoLayout = host.videoLayout;
		this.infoLayout = host.embeddedPanel.getRootLayout();
		this.controlsLayout = host.videoLayout.controlsLayout;
		this.seekBar = host.seekBar;
		this.maskView = host.activity.getMaskView();

		if (host.getSecondaryPanel() != null)
			this.secondaryView = host.getSecondaryPanel().getRootLayout();

		this.startX = this.videoLayout.getX();
		this.startY = videoLayout.getY();
		// Sizes come from layout params, the same values applyTransformation writes, so start and
		// per-frame values share one source.
		this.startWidth = videoLayout.getLayoutParams().width;
		this.startHeight = videoLayout.getLayoutParams().height;
		this.startAlpha = videoLayout.getAlpha();

		infoStartX = infoLayout.getX();
		infoStartY = infoLayout.getY();

		// Falls back to layout params when the panel has not been measured yet, for example a
		// measured width of 0 before the first layout.
		infoStartWidth = infoLayout.getMeasuredWidth() > 0 ? infoLayout.getMeasuredWidth() : infoLayout.getLayoutParams().width;
		infoStartHeight = infoLayout.getMeasuredHeight() > 0 ? infoLayout.getMeasuredHeight() : infoLayout.getLayoutParams().height;

		if (secondaryView != null)
		{
			secondaryStartX = secondaryView.getX();
			secondaryStartY = secondaryView.getY();
			// The secondary panel uses only its measured size, so an unmeasured panel starts from
			// 0 by 0.
			secondaryStartWidth = secondaryView.getMeasuredWidth();
			secondaryStartHeight = secondaryView.getMeasuredHeight();
		}

		seekStartX = seekBar.getX();
		seekStartY = seekBar.getY();
		seekStartWidth = seekBar.getLayoutParams().width;
		seekStartHeight = seekBar.getLayoutParams().height;
		seekStartAlpha = seekBar.getAlpha();

		infoStartAlpha = infoLayout.getAlpha();
		borderStartAlpha = videoLayout.getBorderView().getAlpha();
		controlsStartAlpha = videoLayout.getControlsLayout().getAlpha();
		maskStartAlpha = maskView.getAlpha();

		// A decelerate factor above 1 makes motion slow more sharply near the end.
		setInterpolator(new DecelerateInterpolator(1.5f));

		int height = container.getHeight();

		// The target is derived from the container and the destination mode. Only the Idle case
		// below is adjusted after that.
		target = new WatchLayoutMetrics(container, to);

		switch (to)
		{
			case Idle:
				if (from == WatchManager.WatchMode.Embedded)
				{
					// Embedded to Idle slides the video straight down to the container's bottom
					// edge and keeps its x.
					target.left = startX;
					target.top = height;
				}
				else
				{
					// From any other mode, Idle moves the video to the left edge at its current y.
					// In both cases the size stays at its start value.
					target.left = 0;
					target.top = startY;
				}
				target.width = startWidth;
				target.height = startHeight;
				break;
		}
	}

	/**
	 * Maps a drag offset to a fraction of the horizontal travel. With startX 0, target.left 300
	 * and an offset of 150, it returns 0.5. A zero offset returns 0 without dividing.
	 */
	public float normalizeX(float offsetX)
	{
		if (offsetX != 0)
			return offsetX / (target.left - startX);
		else
			return 0;
	}

	public float normalizeY(float offsetY)
	{
		if (offsetY != 0)
			return offsetY / (target.top - startY);
		else
			return 0;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Clamps to 0..1 so that an interpolator overshoot cannot push views past their start or
		// target.
		float factor = Math.min(1, Math.max(0, interpolatedTime));

		maskView.setAlpha(maskStartAlpha + (target.controlsAlpha - maskStartAlpha) * factor);

		videoLayout.setX(startX + (target.left - startX) * factor);
		videoLayout.setY(startY + (target.top - startY) * factor);
		// The int cast truncates. With a start of 100, a target of 300 and a factor of 0.333, the
		// width is 166.
		videoLayout.getLayoutParams().width = (int) (startWidth + (target.width - startWidth) * factor);
		videoLayout.getLayoutParams().height = (int)(startHeight + (target.height - startHeight) * factor);

		infoLayout.getLayoutParams().width = (int) (infoStartWidth + (target.contentWidth - infoStartWidth) * factor);
		infoLayout.getLayoutParams().height = (int) (infoStartHeight + (target.contentHeight - infoStartHeight) * factor);

		// On landscape tablets the info panel moves toward its own clip position.
		if (DeviceUtils.isTablet() && container.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			infoLayout.setX(infoStartX + (target.clipX - infoStartX) * factor);
			infoLayout.setY(infoStartY + (target.clipY - infoStartY) * factor);
		}
		else
		{
			// Elsewhere the info panel stays pinned directly under the video, using the video's
			// measured height.
			infoLayout.setX(videoLayout.getX());
			infoLayout.setY(videoLayout.getY() + videoLayout.getMeasuredHeight());
		}

		if (secondaryView != null)
		{
			secondaryView.getLayoutParams().width = (int) (secondaryStartWidth + (target.smallWidth - secondaryStartWidth) * factor);
			secondaryView.getLayoutParams().height = (int) (secondaryStartHeight + (target.smallHeight - secondaryStartHeight) * factor);

			secondaryView.setX(secondaryStartX + (target.offsetX - secondaryStartX) * factor);
			secondaryView.setY(secondaryStartY + (target.offsetY - secondaryStartY) * factor);
		}

		videoLayout.setAlpha(startAlpha + (target.visibleAlpha - startAlpha) * factor);
		videoLayout.getBorderView().setAlpha(borderStartAlpha + (target.minimizedAlpha - borderStartAlpha) * factor);

		double controlsFactor = factor;

		// Leaving Embedded, the controls finish in the first half: a factor of 0.25 gives 0.5.
		// Entering Embedded, they hold until halfway: a factor of 0.75 gives 0.5.
		if (fromState == WatchManager.WatchMode.Embedded)
		{
			controlsFactor = Math.min(1, factor * 2);
		}
		else if (toState == WatchManager.WatchMode.Embedded)
		{
			controlsFactor = Math.max(0, (factor - 0.5) * 2);
		}

		videoLayout.getControlsLayout().setAlpha(controlsStartAlpha + (target.overlayAlpha - controlsStartAlpha) * (float) controlsFactor);

		seekBar.setX(seekStartX + (target.seekBarX - seekStartX) * factor);
		seekBar.setY(seekStartY + (target.seekBarY - seekStartY) * factor);
		seekBar.getLayoutParams().width = (int) (seekStartWidth + (target.seekBarWidth - seekStartWidth) * factor);
		seekBar.getLayoutParams().height = (int) (seekStartHeight + (target.seekBarHeight - seekStartHeight) * factor);
		// The seek bar fades on the same schedule as the controls, while its position and size
		// follow the plain factor.
		seekBar.setAlpha(seekStartAlpha + (float) controlsFactor * (target.seekBarAlpha - seekStartAlpha));

		// Skipped when the info alpha already matches its target, which leaves any alpha set
		// elsewhere untouched.
		if (target.embeddedAlpha != infoStartAlpha)
		{
			double embeddedFactor = factor;

			// A fade-out runs 1.5 times faster and ends at a factor of 2/3. A fade-in waits until
			// 1/3, so a factor of 0.5 gives (0.5 - 0.333) * 1.5 = 0.25.
			if (fromState == WatchManager.WatchMode.Embedded && toState == WatchManager.WatchMode.Minimized && infoStartAlpha == 1 && target.embeddedAlpha == 0)
				embeddedFactor = Math.min(1, factor * 1.5);
			else
			if (fromState == WatchManager.WatchMode.Minimized && toState == WatchManager.WatchMode.Embedded && infoStartAlpha == 0 && target.embeddedAlpha == 1)
				embeddedFactor = Math.max(0, (factor - 0.3333333333333333) * 1.5);

			infoLayout.setAlpha(infoStartAlpha + (float) (embeddedFactor * (target.embeddedAlpha - infoStartAlpha)));

			if (secondaryView != null)
			{
				// The secondary panel copies the info panel's alpha so both fade together.
				secondaryView.setAlpha(infoLayout.getAlpha());
			}
		}

		// The layout-param sizes written above only take effect on a layout pass, which this
		// requests.
		videoLayout.requestLayout();
	}
}
