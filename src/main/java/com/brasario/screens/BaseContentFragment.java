/*
 * Builds each screen as a white RelativeLayout that stacks a generated app bar over content
 * supplied by a subclass, with an optional ad banner pinned to the bottom. onCreateView assembles
 * the layout once and caches it, so later calls return the same root without rebuilding. The
 * banner is attached in onViewCreated, or at once if ownership arrives after the root exists.
 * Registered view controllers get resume, pause and release calls in step with the fragment. The
 * toolbar's left button and back handling depend on the host activity type and the depth of its
 * fragment stack.
 */
package com.brasario.screens;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.brasario.R;
import com.brasario.activities.BaseActivity;
import com.brasario.activities.FragmentBaseActivity;
import com.brasario.activities.FragmentStackActivity;
import com.brasario.activities.MainActivity;
import com.brasario.ads.AdBannerOwnerListener;
import com.brasario.feed.BaseView;
import com.brasario.util.DeviceUtils;
import com.brasario.views.widgets.AppBarContainer;
import com.brasario.views.widgets.AppToolbar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContentFragment extends Fragment implements View.OnClickListener, AdBannerOwnerListener {
	@Override
	public void onBecomeAdBannerOwner(AdView adView) {
		// The banner is stored even before the view exists, so that onViewCreated can attach it
		// later through addAdBannerView.
		this.adView = adView;
		if (relativeLayout != null)
			addAdBannerView();
	}

	@Override
	public void onResignAdBannerOwner() {
		// Removes the banner only while it is still a child of this layout; if it has already been
		// moved elsewhere, the reference is kept.
		if (adView != null && adView.getParent() == relativeLayout && relativeLayout != null) {
			relativeLayout.removeView(adView);
			adView = null;
		}
	}

	@Override
	public void onLayoutAdBanner(AdView adView) {

	}

	public enum BarStyle {
		Opaque,
		Translucent
	}

	/**
	 * Filled by addViewController; every entry receives onResume, onPause and release from the
	 * matching fragment callbacks.
	 */
	private List<BaseView> viewControllers = new ArrayList<BaseView>();

	private RelativeLayout relativeLayout;
	private AppBarContainer appBarLayout;
	private View content;
	private AdView adView;

	public BaseContentFragment() {
		// An arguments bundle is always present, so getTitle and subclasses can read arguments
		// without a null check.
		setArguments(new Bundle());
	}

	private void addAdBannerView() {
		if (adView != null && relativeLayout != null) {
			// A View can have only one parent, and addView throws if it already has one, so the
			// banner is detached from its previous owner first.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adView.setLayoutParams(layoutParams);
			// The banner is appended after the app bar and the content, so it is the last child
			// and draws above both.
			relativeLayout.addView(adView);
		}
	}

	protected void addViewController(BaseView viewController) {
		viewControllers.add(viewController);
		// Only controllers added while a banner is held are told about it here.
		if (adView != null)
			viewController.onLayoutAdBanner(adView);
	}

	protected AdView getAdView() {
		return adView;
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public AppBarContainer getBaseAppBarLayout() {
		return appBarLayout;
	}

	public FragmentStackActivity getFragmentStackActivity() {
		// Returns null when the host is not a stack activity, so callers must check.
		return getActivity() instanceof FragmentStackActivity ? (FragmentStackActivity) getActivity() : null;
	}

	public int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	protected String getTitle() {
		return getArguments().getString("title");
	}

	public AppToolbar getToolbar() {
		return appBarLayout.getToolbar();
	}

	@Override
	public void onClick(View view) {
		if (view == getToolbar().getBackButton()) {
			// With more than one fragment on the stack, the top one is popped. A stack of size 1,
			// or a host that is not a stack activity, finishes the activity instead.
			if (getFragmentStackActivity() != null && getFragmentStackActivity().getCurrentFragmentStack().size() > 1) {
				getFragmentStackActivity().pop();
			} else {
				getActivity().finish();
			}
		}
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		updateStatusBarBackgroundVisibility();
	}

	protected void onContentCreated(View content) {

	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int animResId) {
		Animation result;

		// Only these four push and pop animations get the z-order listener; any other resource
		// falls back to the default behaviour.
		if (animResId == R.anim.fragment_push_enter || animResId == R.anim.fragment_push_exit ||
		    animResId == R.anim.fragment_pop_enter || animResId == R.anim.fragment_pop_exit) {

			result = AnimationUtils.loadAnimation(getContext(), animResId);

			result.setAnimationListener(new Animation.AnimationListener() {
				private float translationZ;

				@Override
				public void onAnimationStart(Animation animation) {
					if (getView() != null && enter) {
						// The current elevation is saved so that onAnimationEnd can restore it
						// after the temporary raise.
						translationZ = ViewCompat.getTranslationZ(getView());

						// Keep the entering fragment above the one it covers while animating
						if (animResId == R.anim.fragment_push_enter || animResId == R.anim.fragment_pop_exit) {
							ViewCompat.setTranslationZ(getView(), 100f);
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Uses the same conditions as onAnimationStart, so only a view that was raised
					// is reset.
					if (getView() != null && enter &&
					    (animResId == R.anim.fragment_push_enter || animResId == R.anim.fragment_pop_exit)) {
						ViewCompat.setTranslationZ(getView(), translationZ);
					}
				}
			});
		} else {
			result = super.onCreateAnimation(transit, enter, animResId);
		}

		return result;
	}

	protected abstract View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container);

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root is built only once, so recreating the view returns the cached layout without
		// calling onCreateContent again.
		if (relativeLayout == null) {
			relativeLayout = new RelativeLayout(inflater.getContext());
			relativeLayout.setBackgroundColor(Color.WHITE);
			// Swallow clicks so they don't reach views underneath this fragment
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// The app bar must exist before setToolbarLeftButton, which reads its toolbar.
			appBarLayout = new AppBarContainer(getContext());
			appBarLayout.setTitle(getTitle());
			appBarLayout.setId(R.id.app_bar_container);
			appBarLayout.setBackButtonOnClickListener(this);
			setToolbarLeftButton();
			relativeLayout.addView(appBarLayout);
			// The content is created after the app bar has its id, because setAppBarLayoutRules
			// refers to that id.
			content = onCreateContent(inflater, container);
			content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			setAppBarLayoutRules();
			// Index 0 puts the content beneath the app bar in drawing order, so a translucent bar
			// overlays it.
			relativeLayout.addView(content, 0);
			onContentCreated(content);
		}

		return relativeLayout;
	}

	public void onDestroy() {
		super.onDestroy();

		for (BaseView viewController : viewControllers) {
			viewController.release();
		}
	}

	public void onResume() {
		super.onResume();
		// Status bar state is refreshed on every resume, because another fragment with different
		// preferences may have been shown in the meantime.
		getBaseActivity().updateStatusBarHidden();
		getBaseActivity().updateStatusBarStyle();
		updateStatusBarBackgroundVisibility();
		for (BaseView viewController : viewControllers) {
			viewController.onResume();
		}
	}

	public void onPause() {
		super.onPause();
		for (BaseView viewController : viewControllers) {
			viewController.onPause();
		}
	}

	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The method is final so that the banner attachment always runs once the root has been
		// returned.
		addAdBannerView();
	}

	protected BarStyle preferedAppBarLayoutStyle() {
		return BarStyle.Opaque;
	}

	public int preferedStatusBarStyleFlag() {
		return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	}

	public void setAppBarLayoutRules() {
		BarStyle barStyle = preferedAppBarLayoutStyle();
		// Translucent leaves the content filling the whole parent underneath the bar; Opaque, and
		// any other value, places the content below the bar.
		switch (barStyle) {
			case Translucent:
				break;
			case Opaque:
			default:
				((RelativeLayout.LayoutParams) content.getLayoutParams()).addRule(RelativeLayout.BELOW, appBarLayout.getId());
		}
	}

	public void setToolbarLeftButton() {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			// The back button is shown only when there is an earlier fragment to pop to; at the
			// root, the side-menu button opens the side menu instead.
			if (getFragmentStackActivity().getCurrentFragmentStack() != null &&
			    getFragmentStackActivity().getCurrentFragmentStack().size() > 1) {
				appBarLayout.getToolbar().setBackButtonEnabled(true);
			} else {
				appBarLayout.getToolbar().setSideMenuButtonEnabled(true);
				appBarLayout.getToolbar().getSideMenuButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if (activity instanceof MainActivity) {
							((MainActivity) activity).setSideMenuEnabled(true);
						}
					}
				});
			}
		} else if (activity instanceof FragmentBaseActivity) {
			appBarLayout.getToolbar().setBackButtonEnabled(true);
		}
	}

	public void updateStatusBarBackgroundVisibility() {
		// The status bar background is visible in portrait or on tablets. For example, a phone
		// rotated to landscape gets GONE.
		getBaseAppBarLayout().getStatusBarBackground().setVisibility((getOrientation() == Configuration.ORIENTATION_PORTRAIT || DeviceUtils.isTablet()) ? View.VISIBLE :
		    View.GONE);
	}

	public void updateStatusBarStyle() {

		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).updateStatusBarStyle();
		}
	}
}
