/*
 * Builds the "More" screen, a one-column list whose rows depend on AppConfigManager's function
 * level and on whether this is a debug build. MoreListController fills the shared items list when
 * it is constructed and supplies a MoreAdapter. The adapter hands that list to the grid and binds
 * each row through MoreItemViewHolder. Taps are routed by row position, so the order in which the
 * constructor adds rows decides what each case in onItemClicked opens. At function level 2 and
 * above, the list header holds a share button.
 */
package com.brasario.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.db.access.AppConfigManager;
import com.brasario.feed.BaseView;
import com.brasario.feed.HistoryList;
import com.brasario.feed.RewardsList;
import com.brasario.feed.SettingsPage;
import com.brasario.feed.SwipeRefreshScreen;
import com.brasario.adapter.GridAdapter;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.sharing.ShareUtils;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.views.widgets.buttons.SizedImageButton;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends ControllerScreen {

    /**
     * Assigned in createController.
     */
    MoreListController listController;
    /**
     * Filled by MoreListController's constructor and read both by MoreAdapter.getItems and by the
     * view holder's divider check.
     */
    List<MoreItem> items;

    @Override
    protected String getTitle() {
        return getContext().getResources().getString(R.string.more);
    }

    @Override
    protected BaseView createController() {
        return listController = new MoreListController(getContext());
    }

    public class MoreItem {
        @DrawableRes private int iconRes;
        private String title;
        /**
         * When true, the row icon is tinted light gray; otherwise the icon's color filter is
         * cleared on bind.
         */
        private boolean highlighted;

        public MoreItem(String title, int iconRes, boolean highlighted) {
            this.iconRes = iconRes;
            this.title = title;
            this.highlighted = highlighted;
        }
    }

    public class MoreAdapter extends GridAdapter<MoreItem> implements SwipeViewHolder.ItemClickListener {
        @Override
        protected int getItemLayoutRes() {
            return R.layout.more_item_layout;
        }

        /**
         * Ignores the passed context and layout and uses the fragment's context with
         * getItemLayoutRes; swiping is turned off so rows respond only to taps.
         */
        protected MoreItemViewHolder createViewHolder(Context context, @LayoutRes int layoutRes, int viewType) {
            MoreItemViewHolder holder = new MoreItemViewHolder(getContext(), getItemLayoutRes());
            holder.setSwipeEnabled(false);

            return holder;
        }

        @Override
        public void onItemClicked(SwipeViewHolder holder) {
            // Positions follow the order rows are added in MoreListController: 0 is history, 1 is
            // settings, and 2 and 3 depend on the function level. At level 2, for example, row 2
            // is the coins row and opens RewardsList, and row 3 is the home page row.
            switch (holder.getAdapterPosition()) {
                case 0:
                    getFragmentStackActivity().push(new HistoryList(getContext()));
                    break;
                case 1:
                    getFragmentStackActivity().push(new SettingsPage(getContext()));
                    break;
                case 2:
                    if (AppConfigManager.getFunctionLevel() >= 2) {
                        getFragmentStackActivity().push(new RewardsList(getContext()));
                    }
                    else {
                        // Below level 2, row 2 opens the home page URL from AppConfigManager's
                        // config with an ACTION_VIEW intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppConfigManager.getInstance().getConfig().getHomePageUrl()));
                        MoreFragment.this.startActivity(intent);
                    }
                    break;

                case 3:
                    // Below level 2, position 3 is the Test row.
                    if (AppConfigManager.getFunctionLevel() >= 2) {
                        // At level 2 and above, row 3 is the home page row.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppConfigManager.getInstance().getConfig().getHomePageUrl()));
                        getActivity().startActivity(intent);
                    }
                    else {
                        getFragmentStackActivity().push(new TestScreen());
                    }
                    break;
                // Any position past 3, such as a debug Test row at position 4 when the level is 2,
                // opens TestScreen.
                default:
                    getFragmentStackActivity().push(new TestScreen());
                    break;
            }
        }

        @Override
        public int getColumnCount() {
            // A single column makes the grid behave as a plain vertical list.
            return 1;
        }

        @Override
        public List<MoreItem> getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            return getDataSize();
        }

        @Override
        protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
            return createViewHolder(context, layoutRes, viewType);
        }
    }

    public class MoreListController extends SwipeRefreshScreen<MoreItem> {
        public MoreListController(Context context) {
            super(context);

            // A fresh list on each construction, so the rows reflect the function level at that
            // moment.
            items = new ArrayList<>();

            items.add(new MoreItem(MoreFragment.this.getContext().getString(R.string.history), R.drawable.more_history, true));
            items.add(new MoreItem(MoreFragment.this.getContext().getString(R.string.settings), R.drawable.more_settings, true));

            // Level 2 adds coins and home page at positions 2 and 3; level 1 adds the download row
            // at position 2; any other level adds nothing here.
            switch (AppConfigManager.getFunctionLevel()) {
                case 2:
                    items.add(new MoreItem(MoreFragment.this.getContext().getString(R.string.brasario_coins), R.drawable.more_rewards, true));
                    items.add(new MoreItem(MoreFragment.this.getContext().getString(R.string.home_page), R.drawable.more_homepage, true));
                    break;

                case 1:
                    items.add(new MoreItem(MoreFragment.this.getContext().getString(R.string.tube_plus_youtube_download), R.mipmap.ic_launcher, false));
                    break;
            }

            // The Test row is appended last, only in debug builds with a level above 0: at level 2
            // it lands at position 4, and at level 1 at position 3.
            if (AppConfigManager.isDebugBuild() && AppConfigManager.getFunctionLevel() > 0) {
                items.add(new MoreItem("Test", R.drawable.cat_travel, true));
            }

        }

        @Override
        protected GridAdapter setUp() {
            return new MoreAdapter();
        }

        @Override
        public View getHeaderView() {
            // At level 2 and above, the header is a share button whose icon is scaled to 18×18 and
            // tinted with the theme color; below that, the superclass header is used.
            if (AppConfigManager.getFunctionLevel() >= 2) {
                SizedImageButton shareButton = new SizedImageButton(MoreFragment.this.getContext(), ImageBuilder.fromResource(R.drawable.mp_share).scale(18, 18).tint(R.color.theme).toDrawable());

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareUtils.showSharingDialog(MoreFragment.this.getContext());
                    }
                });

                return shareButton;
            }
            else {
                return super.getHeaderView();
            }
        }
    }

    public class MoreItemViewHolder extends SwipeViewHolder<MoreItem> {
        TextView titleView;
        ImageView iconView;
        ImageView disclosureView;

        public MoreItemViewHolder(Context context, @LayoutRes int layoutRes) {
            super(context, layoutRes);

            titleView = itemView.findViewById(R.id.textview);
            iconView = itemView.findViewById(R.id.imageview);
            disclosureView = itemView.findViewById(R.id.disclosureView);
        }

        @Override
        public void bind(@Nullable MoreItem item) {
            titleView.setText(item.title);
            if (item.highlighted) {
                iconView.setColorFilter(ResourceUtils.getColor(R.color.textLightGray));
            }
            else {
                iconView.setColorFilter(null);
            }
            iconView.setImageResource(item.iconRes);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getSwipeLayout().getBottomDividerLine().getLayoutParams();

            // The last row's divider spans the full width
            int side = getAdapterPosition() < items.size() - 1 ? DeviceUtils.dpToPx(20) : 0;

            // With four rows, positions 0 to 2 get a 20dp inset converted to pixels and position 3
            // gets 0; the margin is set on every bind because RecyclerView reuses holders across
            // positions.
            params.leftMargin = side;
        }
    }
}
