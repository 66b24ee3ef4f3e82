/*
 * Base for the app's dialog fragments: subclasses supply the body through createContent and
 * optional buttons through getButtons. onCreateView stacks an optional accent line, that body and
 * a row of equal-width buttons vertically. onCreate picks a floating or fixed theme, and
 * onCreateDialog builds the window with the chosen gravity, a transparent background and the
 * dialog animation. floating and the accent bar are read only when the fragment creates its dialog
 * and views, so they must be set before it is shown; setWindowGravity also updates a dialog that
 * already exists.
 */
package com.brasario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

	/**
	 * Button views from the latest createButtonRow call, returned by getButtonList; empty until
	 * the view is created.
	 */
	private List<Button> buttons = new ArrayList<>();
	/**
	 * Read in onCreate to choose the theme and by isFixedSize; changing it after onCreate leaves
	 * the theme as it was.
	 */
	private boolean floating = true;
	private int gravity = Gravity.CENTER;
	private boolean showAccentBar;

	private LinearLayout createButtonRow() {
		LinearLayout layout = new LinearLayout( getContext());
		layout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation( LinearLayout.HORIZONTAL);
		layout.setBackgroundColor( Color.WHITE);

		LayoutInflater inflater = LayoutInflater.from( getContext());

		// A view created again (the dialog shown again) replaces the buttons of the old one.
		buttons.clear();
		for (DialogButton item : getButtons()) {
			Button button = (Button) inflater.inflate( R.layout.dialog_button, null);
			button.setText( item.label);
			button.setOnClickListener( item.clickListener);

			buttons.add( button);
			// Zero width with weight 1 splits the row equally, e.g. two buttons each take half.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.topMargin = DeviceUtils.dpToPx( 10);
			button.setLayoutParams( params);

			layout.addView( button);
		}

		return layout;
	}

	protected abstract View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

	/**
	 * Any other context, such as the application context, is ignored and the dialog is never
	 * shown.
	 */
	public void showInActivity(Context context) {
		if (context instanceof AppCompatActivity) {
			show( ((AppCompatActivity) context).getSupportFragmentManager(), null);
		}
	}

	public void setFloating(boolean floating) {
		this.floating = floating;
	}

	public void setWindowGravity(int gravity) {
		this.gravity = gravity;
		if (getDialog() != null) {
			getDialog().getWindow().setGravity( gravity);
		}
	}

	public void setAccentBarVisible(boolean visible) {
		showAccentBar = visible;
	}

	/**
	 * Returning false makes the dialog ignore cancel(), which back press and touches outside go
	 * through.
	 */
	protected boolean canCancel() {
		return true;
	}

	protected boolean isFixedSize() {
		return !floating;
	}

	protected DialogButton[] getButtons() {
		return new DialogButton[0];
	}

	public List<Button> getButtonList() {
		return buttons;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NORMAL, floating ? R.style.DialogTheme_Floating : R.style.DialogTheme_Fixed);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getTheme returns the style chosen in onCreate, so this dialog gets the floating or fixed
		// theme.
		Dialog dialog = new AppCompatDialog( getContext(), getTheme()) {
			@Override
			public void cancel() {
				if (canCancel()) {
					super.cancel();
				}
			}

			@Override
			public void show() {
				if (isFixedSize()) {
					// The window is shown unfocusable with the activity's system UI flags copied,
					// then made focusable again, so the activity's system UI state, such as
					// immersive mode, stays in effect when the dialog appears.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // take over the current activity's system UI visibility
						int flags = BaseApplication.getInstance().getCurrentActivity().getWindow().getDecorView().getSystemUiVisibility();
						getWindow().getDecorView().setSystemUiVisibility(flags);
                    }
                    super.show();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				} else {
					super.show();
				}
			}
		};
		dialog.setCanceledOnTouchOutside( true);

		Window window = dialog.getWindow();
		window.setLayout( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity( gravity);
		window.setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
		window.getAttributes().windowAnimations = R.style.DialogAnimation;

		super.onCreateDialog( savedInstanceState);

		return dialog;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// ADJUST_NOTHING stops the keyboard from resizing or panning the dialog window.
		getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		final DisplayMetrics displayMetrics = new DisplayMetrics();
		BaseApplication.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics( displayMetrics);
		// The shorter screen side, so a non-centred dialog keeps one width in both orientations,
		// e.g. 1080 on a 1080x1920 screen.
		int width = Math.min( displayMetrics.widthPixels, displayMetrics.heightPixels);

		LinearLayout layout = new LinearLayout( getContext());
		layout.setOrientation( LinearLayout.VERTICAL);
		layout.setLayoutParams( new ViewGroup.LayoutParams( gravity == Gravity.CENTER ? ViewGroup.LayoutParams.WRAP_CONTENT : width, ViewGroup.LayoutParams.WRAP_CONTENT));

		View accentLine = new View( getContext());
		// 2dp in pixels scaled by three quarters and truncated, e.g. 6 px becomes 4.5 and then 4.
		accentLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceUtils.dpToPx(2) / 4.0 * 3.0)));
		accentLine.setBackgroundResource(R.color.theme);
		accentLine.setVisibility(showAccentBar ? View.VISIBLE : View.GONE);
		layout.addView(accentLine);
		layout.addView( createContent( inflater, container, savedInstanceState));
		layout.addView( createButtonRow());

		return layout;
	}


	public class DialogButton {

		private String label;
		private View.OnClickListener clickListener;

		public DialogButton(@StringRes int resId, View.OnClickListener listener) {
			// The label is resolved from the application context when the button is built, not
			// when it is shown.
			label = BaseApplication.getInstance().getBaseContext().getString( resId);
			clickListener = listener;
		}

	}

}
