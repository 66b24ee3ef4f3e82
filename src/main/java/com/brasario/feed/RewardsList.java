/*
 * Shows the coins screen in three sections of RewardItem: the balance, the unlimited-download
 * passes, and the ways to earn coins. CoinsAdapter picks a view type for each row and binds live
 * values from TubeCoinManager, so the balance shown is read at bind time. While unlimited mode is
 * unlocked, a one-second Timer refreshes the day pass countdown. That timer is started on resume
 * and on the unlock broadcast, and it is cancelled on exit, which also unregisters the broadcast
 * receiver. Taps are routed by section and index.
 */
package com.brasario.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.RecordManager;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.adapter.SectionedListAdapter;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.CoinItemViewHolder;
import com.brasario.swipe.DetailItemViewHolder;
import com.brasario.network.UserAuthManager;
import com.brasario.sharing.ShareUtils;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DialogHelper;
import com.brasario.util.DurationFormatter;
import com.brasario.util.TaskRunner;

import java.util.Timer;
import java.util.TimerTask;

public class RewardsList extends RecyclerScreen<RewardsList.RewardItem> {

	/**
	 * The coin count is captured at construction, but the bound balance row re-reads the current
	 * balance anyway.
	 */
	RewardItem balanceItem = new RewardItem(getContext().getString(R.string.balance), TubeCoinManager.getInstance().getBalance2());

	/**
	 * The two pass items carry no label or coins of their own. Their rows are drawn by
	 * updateBalanceRow and by a fixed 90-day text, and the objects themselves are used to look up
	 * their flat positions.
	 */
	RewardItem dayPassItem = new RewardItem("", -1);
	RewardItem longPassItem = new RewardItem("", -1);
	private Timer refreshTimer;
	private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts the countdown once the unlock broadcast arrives.
			applyBottomPadding();
		}
	};

	public RewardsList(Context context) {
		super(context);
		BaseApplication.getInstance().registerReceiver(unlockReceiver, new IntentFilter("DBUnlimitedDownloadModeUnlockedEventIntent"));
	}

	private void updateBalanceRow(DetailItemViewHolder holder) {
		// When unlocked, the row reads remaining time with the formatted remaining duration.
		// Otherwise it shows the unlimited for today title with an empty value.
		String title = TubeCoinManager.getInstance().isUnlimitedUnlocked() ? getContext().getString(R.string.remaining_time) : getContext().getString(R.string.unlimited_for_today);
		String duration = TubeCoinManager.getInstance().isUnlimitedUnlocked() ? DurationFormatter.formatDuration(TubeCoinManager.getInstance().getRemainingUnlockMillis()) : "";
		holder.bind(title, duration);
		// dark gray while more than an hour remains, theme color otherwise
		int themeColor = TubeCoinManager.getInstance().getRemainingUnlockMillis() > 3600000L ? Color.DKGRAY : ResourceUtils.getColor(getContext(), R.color.theme);
		holder.setValueColor(themeColor);
	}

	/**
	 * Does nothing unless unlimited mode is unlocked. Any earlier timer is cancelled first, so at
	 * most one countdown timer is kept in the field.
	 */
	private void applyBottomPadding() {
		if (TubeCoinManager.getInstance().isUnlimitedUnlocked()) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Each tick hands its view work to TaskRunner.post instead of touching views
					// on the Timer's own thread.
					TaskRunner.post(new Runnable() {
						@Override
						public void run() {
							if (getSectionAdapter() != null) {
								// The day pass item's flat position locates its row. A null holder
								// means the row is not currently laid out, and that tick is
								// skipped.
								int position = getSectionAdapter().getFlatPosition(dayPassItem);
								DetailItemViewHolder holder = (DetailItemViewHolder) getRecyclerView().findViewHolderForAdapterPosition(position);
								if (holder != null) {
									updateBalanceRow(holder);
								}
							}
							// Once unlimited mode has ended, the timer stops itself after this
							// last refresh.
							if (!TubeCoinManager.getInstance().isUnlimitedUnlocked()) {
								refreshTimer.cancel();
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		applyBottomPadding();
	}

	@Override
	protected void onExit() {
		super.onExit();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		BaseApplication.getInstance().unregisterReceiver(unlockReceiver);
	}

	@Override
	protected SectionedListAdapter createAdapter(Section<RewardItem>[] sections) {
		// The sections passed in are ignored, and a fresh set is built by setUp.
		return new CoinsAdapter(setUp());
	}

	@Override
	public void onItemClicked(int layout, int section, int index) {
		super.onScrolled(section, index);
		// Section 1 index 0 is the day pass and index 1 opens the sharing dialog. Section 2 index
		// 0 plays a rewarded video and index 1 goes to sign-in. Section 0, the balance, has no tap
		// action.
		switch (section) {
			case 1: {
				switch (index) {
					case 1:
						ShareUtils.showSharingDialog(getContext());
						break;
					case 0: {
						// A tap while already unlocked does nothing. Otherwise the dialog quotes
						// the 24-hour cost, and on OK runIfAffordable checks that same cost before
						// calling unlockOneDay.
						if (!TubeCoinManager.getInstance().isUnlimitedUnlocked()) {
							DialogHelper.createDialog(getContext(), "",
									getContext().getString(R.string.spend_coin_for_unlimited_downloads, AppConfigManager.getInstance().getConfig().getRewardSetting().getUnlock24hrsCost(), "24 " + getContext().getString(R.string.hours)),
									getContext().getString(R.string.ok), true, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											TubeCoinManager.getInstance().runIfAffordable(getContext(), AppConfigManager.getInstance().getConfig().getRewardSetting().getUnlock24hrsCost(), new Runnable() {
												@Override
												public void run() {
													TubeCoinManager.getInstance().unlockOneDay();
												}
											});
										}
									});
						}
						break;
					}
				}
				break;
			}
			case 2: {
				switch (index) {
					case 0: {
						TubeCoinManager.getInstance().watchRewardedVideo(getContext(), null);
						break;
					}
					case 1: {
						// The sign-in screen is pushed only when the user is signed out. The cast
						// requires the context to be a MainActivity.
						if (!UserAuthManager.getInstance().isSignIn()) {
							((MainActivity) getContext()).push(new OAuthSignInScreen(getContext()));
						}
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	protected Section<RewardItem>[] setUp() {
		// This order fixes the section indices that onItemClicked and bindItem switch on: 0 for
		// the balance, 1 for the passes, 2 for earning. The earning rows take their coin amounts
		// from the reward settings at the moment setUp runs.
		return new Section[]{
				new Section<>("", new RewardItem[]{balanceItem}),
				new Section<>(getContext().getString(R.string.unlimited_downloads), new RewardItem[]{dayPassItem, longPassItem}),
				new Section<>(getContext().getString(R.string.get_coins_for_free),
						new RewardItem[]{
								new RewardItem(getContext().getString(R.string.watch_video_ads), AppConfigManager.getInstance().getConfig().getRewardSetting().getPlayVideoRewardCoins()),
								new RewardItem(getContext().getString(R.string.login_to_earn), AppConfigManager.getInstance().getConfig().getRewardSetting().getSetDefaultRewardCoins())
						}),
		};

	}

	@Override
	public String getTabTitle() {
		return getContext().getString(R.string.brasario_coins);
	}

	public static class RewardItem {
		String label;
		int coins;

		public RewardItem(String label, int coins) {
			this.label = label;
			this.coins = coins;
		}
	}

	public class CoinsAdapter extends SectionedListAdapter<RewardItem> implements RecordManager.Listener {

		public CoinsAdapter(Section<RewardItem>[] sections) {
			super(sections);
			// Registers as a TubeCoinManager listener when built and unregisters when detached
			// from the RecyclerView. Of the listener callbacks, only onItemChanged reacts, by
			// rebinding every row.
			TubeCoinManager.getInstance().addListener(this);
		}

		// view types: 0 section header, 5 coin row, 6 detail row
		@Override
		protected BaseViewHolder<RewardItem> createItemHolder(ViewGroup parent, int viewType) {
			// Only view types 5 and 6 get a holder here. Every other type, including 0, returns
			// null.
			BaseViewHolder holder = null;
			switch (viewType) {
				case 5:
					holder = new CoinItemViewHolder(getContext());
					break;
				case 6:
					holder = new DetailItemViewHolder(getContext());
					break;
			}
			return holder;
		}

		@Override
		protected void bindItem(BaseViewHolder holder, int viewType, Position position) {
			super.bindItem(holder, viewType, position);
			// Each coin row is first bound from the item's own fields, and then the
			// section-specific cases overwrite that.
			RewardItem item = getItemAt(position);
			switch (viewType) {
				case 5: {
					CoinItemViewHolder itemHolder = ((CoinItemViewHolder) holder);
					itemHolder.bind(item.label, item.coins);
					switch (position.getSectionIndex()) {
						case 0: {
							// The balance row shows the live balance in textLightBlack at 1 coin
							// or more, and in the theme color at 0 or below.
							itemHolder.bind(item.label, TubeCoinManager.getInstance().getBalance2());
							int color = TubeCoinManager.getInstance().getBalance2() >= 1 ? ResourceUtils.getColor(getContext(), R.color.textLightBlack) : ResourceUtils.getColor(getContext(), R.color.theme);
							itemHolder.setValueColor(color);
							break;
						}
						case 2: {
							switch (position.getItemIndex()) {
								case 1: {
									// Once the wallet has been set as default, the login row shows
									// 0 coins instead of the configured reward.
									if (TubeCoinManager.getInstance().getWallet().hasSetAsDefault()) {
										itemHolder.bind(item.label, 0);
									}
									break;

								}
							}


							break;
						}
					}
					break;
				}
				case 6: {
					switch (position.getSectionIndex()) {
						case 1: {
							switch (position.getItemIndex()) {
								case 0: {
									DetailItemViewHolder itemHolder = ((DetailItemViewHolder) holder);
									updateBalanceRow(itemHolder);
									break;
								}
								case 1: {
									DetailItemViewHolder itemHolder = ((DetailItemViewHolder) holder);
									// The long pass row always reads 90 days with an empty value.
									itemHolder.bind(getContext().getString(R.string.unlimited_for_days, 90), "");
									break;
								}
							}
							break;
						}
					}
				}
			}
		}

		@Override
		public void onItemInserted(int index) {
		}

		@Override
		public void onItemRemoved(int index) {
		}

		@Override
		public void onItemChanged(int index) {
			notifyDataSetChanged();
		}

		@Override
		public int getSectionSize(int section) {
			switch (section) {
				case 1: {
					// While unlocked, section 1 reports one row, so longPassItem is hidden and
					// only the day pass countdown remains. When locked, both passes show.
					return TubeCoinManager.getInstance().isUnlimitedUnlocked() ? 1 : 2;
				}
				default: {
					return super.getSectionSize(section);
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			Position p = getPositionAt(position);
			switch (p.getType()) {
				case Section: {
					return 0;
				}
				case Item: {
					// The pass rows are recognised by comparing flat positions with the two pass
					// items and get detail type 6. Every other item row gets coin type 5.
					if (getFlatPosition(dayPassItem) == position || getFlatPosition(longPassItem) == position) {
						return 6;
					} else {
						return 5;
					}
				}
			}
			return 5;
		}

		@Override
		public void onDataChanged() {

		}

		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			super.onDetachedFromRecyclerView(recyclerView);
			TubeCoinManager.getInstance().removeListener(this);
		}
	}

}
