/*
 * Shows a settings-style dialog for choosing how the current WatchVideo plays. It has a titled
 * section with an optional row for the downloaded copy, a section listing each stream's title, and
 * a loop switch. createSections builds the rows from the video, and the adapter checkmarks the
 * current choice and swaps in a switch row for the loop item. onItemClick applies a choice to the
 * WatchManager found through the context, then dismisses. Playback is paused when the view is
 * created if it was playing, and resumed on dismiss unless a different stream was picked.
 */
package com.brasario.watch;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.R;
import com.brasario.adapter.SectionedAdapter.ItemType;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.BaseViewHolder.AccessoryType;
import com.brasario.swipe.SwitchItemViewHolder;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.dialog.SettingsDialog;
import com.brasario.views.widgets.buttons.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class QualityDialog extends SettingsDialog
{
	WatchVideo video;
	/**
	 * True only when onViewCreated paused a playing player. Picking a different stream clears it,
	 * so onDismiss leaves playback alone.
	 */
	private boolean resumeOnDismiss;

	/**
	 * video must be set before showing, because every section, gravity and click handler reads
	 * it.
	 */
	public static void show(Context context, WatchVideo video)
	{
		QualityDialog dialog = new QualityDialog();
		dialog.video = video;
		dialog.showInActivity(context);
	}

	final WatchManager getPlayer()
	{
		// The manager is looked up from the dialog's context on every call rather than cached.
		return WatchManager.fromContext(getContext());
	}

	/**
	 * Content is centered by default. Sections 1 and 2 drop to no gravity once they have rows, and
	 * any section past 2 always gets none.
	 */
	@Override
	protected int getSectionHeaderGravity(int section)
	{
		int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		switch (section)
		{
			case 0:
				break;

			case 1:
			{
				if (video.getDownloadVideo() != null)
					gravity = Gravity.NO_GRAVITY;
			}
			break;

			case 2:
			{
				if (video.getUrlInfos().size() != 0)
					gravity = Gravity.NO_GRAVITY;
			}
			break;

			default:
				gravity = Gravity.NO_GRAVITY;
				break;
		}

		return gravity;
	}

	@Override
	protected SettingsItemAdapter createAdapter(Section[] sections)
	{
		return new SettingsItemAdapter(sections)
		{
			@Override
			protected AccessoryType getAccessoryType(Position position)
			{
				AccessoryType accessoryType = AccessoryType.None;

				switch (position.getSectionIndex())
				{
					case 0:
						// Section 0 holds at most the local row, which is checked when the
						// selected index is -1.
						accessoryType = video.getSelectedIndex() == -1 ? AccessoryType.Checkmark : AccessoryType.None;

						break;

					case 1:
						// Row indexes here line up with positions in video.getUrlInfos(), so the
						// selected index names the checked row.
						accessoryType = video.getSelectedIndex() == position.getItemIndex() ? AccessoryType.Checkmark : AccessoryType.None;

						break;
				}

				return accessoryType;
			}

			@Override
			protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType)
			{
				BaseViewHolder holder;

				switch (viewType)
				{
					// loop switch row
					case 5001:
						holder = new SwitchItemViewHolder(getContext());
						((SwitchItemViewHolder) holder).setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(SwitchButton button, boolean checked)
							{
								// The switch writes straight to the player: on sets
								// RepeatMode.One, off sets RepeatMode.None.
								getPlayer().setRepeatMode(checked
										? RepeatMode.One
										: RepeatMode.None);
							}
						});
						break;

					default:
						holder = super.createItemHolder(parent, viewType);
				}
				return holder;
			}

			@Override
			protected void bindItem(BaseViewHolder holder, int viewType, Position position)
			{
				switch (viewType)
				{
					case 5001:
						((SwitchItemViewHolder) holder).setName(getString(R.string.loop));
						((SwitchItemViewHolder) holder).setChecked(getPlayer().getRepeatMode() == RepeatMode.One);
						break;

					default:
						super.bindItem(holder, viewType, position);
						break;
				}
			}

			@Override
			public int getItemViewType(int position)
			{
				Position pos = getPositionAt(position);

				if (pos.getType() == ItemType.Item)
				{

					// Only the first item row of section 2, the loop entry, gets the custom type.
					// Headers and all other rows keep the base type.
					if (pos.getSectionIndex() == 2)
					{
						if (pos.getItemIndex() == 0)
							return 5001;
					}

				}

				return super.getItemViewType(position);
			}
		};
	}

	@Override
	protected void onItemClick(int position, int section, int itemIndex)
	{
		switch (section)
		{
			case 0:
			{
				// The local row exists only when a download exists, the same condition
				// createSections uses.
				if (video.getDownloadVideo() != null)
					getPlayer().playDownloaded();
				break;
			}
			case 1:
			{
				// Re-picking the current stream, or a click when there are no streams, changes
				// nothing beyond dismissing.
				if (video.getSelectedIndex() != itemIndex && video.getUrlInfos() != null && video.getUrlInfos().size() > 0)
				{
					// Cleared so that onDismiss does not resume the old playback after
					// setVideoUrlInfo switches streams.
					resumeOnDismiss = false;
					getPlayer().setVideoUrlInfo(video.getUrlInfos().get(itemIndex));
				}
				break;
			}
		}
		// Every click dismisses, whatever its section.
		dismiss();
	}

	@Override
	protected Section[] createSections()
	{
		// With a download present, the single row reads the local label followed by the download
		// quality's toString in parentheses. Otherwise the section has no rows.
		Section section1 = video.getDownloadVideo() != null
				? new Section<>(getString(R.string.choose_quality),
						new String[] { getString(R.string.local) + " (" + video.getDownloadVideo().getQuality().toString() + ")" })
				: new Section<>(getString(R.string.choose_quality), new String[] {});

		List<String> items = new ArrayList<>();
		if (video.getUrlInfos() != null && video.getUrlInfos().size() > 0)
		{
			for (VideoUrlInfo v : video.getUrlInfos())
			{
				items.add(v.getTitle());
			}
		}
		// The stream and loop sections have no title. Each stream row shows its VideoUrlInfo title
		// in list order.
		Section section2 = new Section<>(null, items);
		Section section3 = new Section<>(null, getString(R.string.loop));
		return new Section[] { section1, section2, section3 };
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		// This runs after the base dismissal, and resumes only if this dialog did the pausing.
		if (resumeOnDismiss)
			getPlayer().resumePlayer();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The pause happens once the view exists and is paired with the resume in onDismiss.
		if (getPlayer().isPlaying())
		{
			resumeOnDismiss = true;
			getPlayer().pausePlayer();
		}
	}
}
