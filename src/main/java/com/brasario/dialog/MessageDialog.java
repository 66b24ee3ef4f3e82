/*
 * Shows a titled list of options in one section; each option has its text, an optional action and
 * a text colour. Every factory method ends in create, which copies the options, adds a Cancel row
 * when fewer than two were given and shows the dialog. A tap runs that row's action, if it has
 * one, then dismisses.
 */
package com.brasario.dialog;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.Gravity;

import com.brasario.R;
import com.brasario.adapter.SectionedAdapter;
import com.brasario.application.BaseApplication;
import com.brasario.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageDialog extends SettingsDialog {

	private String title;
	private List<OptionItem> options;

	public static MessageDialog createFromResources(Context context, @StringRes int titleResId, @StringRes int buttonTextResId, Runnable action) {
		return createFromStrings(context, context.getString(titleResId), context.getString(buttonTextResId), action);
	}

	public static MessageDialog createFromTitleResource(Context context, @StringRes int titleResId, OptionItem... options) {
		return create(context, context.getString(titleResId), options);
	}

	public static MessageDialog createFromStrings(Context context, String title, String buttonText, Runnable action) {
		return create(context, title,
				new OptionItem(buttonText, action, R.color.theme));
	}

	public static MessageDialog create(Context context, String title, OptionItem... options) {
		MessageDialog dialog = new MessageDialog();
		dialog.title = title;
		dialog.options = new ArrayList<>(Arrays.asList(options));
		// So a single action always has Cancel beside it: createFromStrings gives the themed
		// button then Cancel, and zero options give Cancel alone.
		if (options.length < 2) {
			dialog.options.add(new OptionItem(R.string.cancel, null));
		}
		dialog.showInActivity(context);
		return dialog;
	}

	@Override
	protected int getGravity(SectionedAdapter.Position position) {
		return Gravity.CENTER;
	}

	@Override
	protected void onItemClick(int position, int section, int itemIndex) {
		// All options form one section in order, so the item index is the index into options.
		Runnable action = options.get(itemIndex).action;
		if (action != null) {
			action.run();
		}
		dismiss();
	}

	@Override
	protected SectionedAdapter.Section[] createSections() {
		return new SectionedAdapter.Section[] {
				new SectionedAdapter.Section(title, options)
		};
	}

	@Override
	protected int getTextColor(SectionedAdapter.Position position) {
		// Each row is coloured by its own option, textLightBlack unless a colour was given.
		return ResourceUtils.getColor(options.get(position.getItemIndex()).colorRes);
	}


	public static class OptionItem {

		private String text;
		private Runnable action;
		@ColorRes
		private int colorRes;

		/**
		 * Resolves the label through the application context when the option is built.
		 */
		public OptionItem(@StringRes int textId, Runnable action) {
			this(BaseApplication.getInstance().getBaseContext().getString(textId), action);
		}

		public OptionItem(@StringRes int textId, Runnable action, @ColorRes int colorId) {
			this(BaseApplication.getInstance().getBaseContext().getString(textId), action, colorId);
		}

		public OptionItem(String text, Runnable action) {
			this(text, action, R.color.textLightBlack);
		}

		public OptionItem(String text, Runnable action, @ColorRes int colorRes) {
			this.text = text;
			this.action = action;
			this.colorRes = colorRes;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
