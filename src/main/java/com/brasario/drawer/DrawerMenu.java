/*
 * Builds the three navigation-drawer sections (account, subscriptions, categories) and maps a
 * selected position in them to the fragment to show. getSections must run before createFragment or
 * createDefaultFragment, because both index into the list it stores. That list reflects the
 * sign-in state and subscriptions at the moment of the call. The account section has different
 * items when signed in, so createFragment also switches on sign-in state for section 0. The item
 * order in createAccountSection must match its case numbers. Each fragment it creates gets its
 * item's label as the title argument.
 */
package com.brasario.drawer;

import android.content.Context;

import com.google.api.services.youtube.model.Subscription;
import com.brasario.R;
import com.brasario.adapter.ChannelAdapter;
import com.brasario.adapter.ChannelAdapter.CategoryItem;
import com.brasario.adapter.ChannelAdapter.ItemData;
import com.brasario.adapter.ChannelAdapter.SubscriptionItem;
import com.brasario.adapter.SectionedAdapter;
import com.brasario.network.UserAuthManager;
import com.brasario.network.youtube.SubscriptionManager;
import com.brasario.network.web.UserFeedsWebClient;
import com.brasario.screens.BaseContentFragment;
import com.brasario.screens.ChannelFragment;
import com.brasario.screens.ChannelPlaylistsFragment;
import com.brasario.screens.FeedScreen;
import com.brasario.screens.MostPopularFragment;
import com.brasario.screens.PlaylistFragment;
import com.brasario.screens.PlaylistVideosFragment;
import com.brasario.util.ThumbnailUtils;

import java.util.Arrays;
import java.util.List;

public class DrawerMenu {

    private Context context;
    /**
     * Filled by getSections and replaced on each later call.
     */
    private List<ChannelAdapter.SectionData> sections;

    public DrawerMenu(Context context) {
        this.context = context;
    }

    public BaseContentFragment createDefaultFragment() {
        // The default item is index 2 when signed in (Subscriptions feed) and index 1 when signed
        // out (Trending), the same position createDefaultPosition returns.
        return createFragment(new SectionedAdapter.Position(SectionedAdapter.ItemType.Item, 0, UserAuthManager.getInstance().isSignIn() ? 2 : 1));
    }

    public BaseContentFragment createFragment(SectionedAdapter.Position position) {
        // The item is looked up first so its label can be stored as the title once a fragment is
        // chosen.
        ChannelAdapter.ItemData itemData = sections.get(position.getSectionIndex()).getItem(position.getItemIndex());
        BaseContentFragment fragment = null;

        switch (position.getSectionIndex()) {
            case 0:
                // Signed out, only index 1 (Trending) maps to a fragment; index 0, the sign-in
                // item, returns null from this method.
                if (!UserAuthManager.getInstance().isSignIn()) {
                    switch (position.getItemIndex()) {
                        case 1:
                            fragment = new MostPopularFragment();
                            // Trending uses categoryCode 0, the same code its CategoryItem carries
                            // in the account section.
                            fragment.getArguments().putString("category", context.getString(R.string.trending));
                            fragment.getArguments().putInt("categoryCode", 0);
                            break;
                    }
                } else {
                    switch (position.getItemIndex()) {
                        // Signed-in indexes follow createAccountSection order: 0 own channel, 1
                        // Trending, 2 Subscriptions, 3 What to watch, 4 Watch later, 5 Playlists,
                        // 6 Liked videos.
                        case 0:
                            fragment = new ChannelFragment();
                            ((ChannelFragment) fragment).setChannel(UserAuthManager.getInstance().getChannel());
                            break;
                        case 1:
                            fragment = new MostPopularFragment();
                            fragment.getArguments().putString("category", context.getString(R.string.trending));
                            fragment.getArguments().putInt("categoryCode", 0);
                            break;
                        case 2:
                            fragment = new FeedScreen();
                            fragment.getArguments().putSerializable("userFeedType", UserFeedsWebClient.Type.Subscriptions);
                            break;
                        case 3:
                            fragment = new FeedScreen();
                            fragment.getArguments().putSerializable("userFeedType", UserFeedsWebClient.Type.Recommended);
                            break;
                        case 4:
                            fragment = new FeedScreen();
                            ((FeedScreen) fragment).setLoadAll(true);
                            fragment.getArguments().putSerializable("userFeedType", UserFeedsWebClient.Type.WatchLater);
                            break;
                        case 5:
                            fragment = new ChannelPlaylistsFragment();
                            // The mine flag is set both as an argument and through the setter.
                            fragment.getArguments().putBoolean("mine", true);
                            ((ChannelPlaylistsFragment) fragment).setMine(true);
                            break;
                        case 6:
                            // Liked videos come from the signed-in channel's related likes
                            // playlist and are marked as owned by the user.
                            String playlistId = UserAuthManager.getInstance().getChannel().getContentDetails().getRelatedPlaylists().getLikes();
                            fragment = new PlaylistVideosFragment();
                            ((PlaylistFragment)fragment).setPlaylist(playlistId, context.getString(R.string.liked_videos));
                            ((PlaylistFragment)fragment).setUserOwned(true);
                            break;
                    }
                }
                break;
            case 1: {
                // createSubscriptionSection builds section 1 only from SubscriptionItem objects,
                // so the cast holds. The channel opened is the subscription's resource channel id.
                SubscriptionItem subscription = (SubscriptionItem) itemData;
                fragment = new ChannelFragment();
                ((ChannelFragment)fragment).setChannelId(subscription.subscription.getSnippet().getResourceId().getChannelId());
            }
            break;
            case 2: {
                // Section 2 items are CategoryItem, and their label and categoryId feed the same
                // MostPopularFragment used for Trending.
                CategoryItem categoryItem = (CategoryItem) itemData;
                fragment = new MostPopularFragment();
                fragment.getArguments().putString("category", categoryItem.label);
                fragment.getArguments().putInt("categoryCode", categoryItem.categoryId);
            }
            break;
        }

        // Unmapped positions leave the fragment null, so no title is stored.
        if (fragment != null) {
            fragment.getArguments().putString("title", itemData.label);
        }
        return fragment;
    }

    public SectionedAdapter.Position createDefaultPosition() {
        // Must match the index chosen in createDefaultFragment so that the highlighted item and
        // the opened screen agree.
        return new SectionedAdapter.Position(SectionedAdapter.ItemType.Item, 0, UserAuthManager.getInstance().isSignIn() ? 2 : 1);
    }

    public List getSections() {
        // Rebuilt on every call, so a change in sign-in state or subscriptions appears only after
        // the next call.
        sections = Arrays.asList(
                createAccountSection(),
                createSubscriptionSection(),
                createCategorySection()
        );
        return sections;
    }

    public ChannelAdapter.SectionData createAccountSection() {
        if (UserAuthManager.getInstance().isSignIn()) {
            ItemData accountData = new ItemData(UserAuthManager.getInstance().getChannel().getSnippet().getTitle(), ThumbnailUtils.getThumbnailUrl(UserAuthManager.getInstance().getChannel().getSnippet().getThumbnails()));
            // The account row carries a sign-out action icon instead of a plain item.
            accountData.actionIconRes = R.drawable.sm_signout;
            return new ChannelAdapter.SectionData(
                    null,
                    accountData,
                    new CategoryItem(R.string.trending, 0, R.drawable.sm_trending),
                    new ItemData(R.string.subscriptions, R.drawable.sm_subscriptions),
                    new ItemData(R.string.what_to_watch, R.drawable.sm_recommended),
                    new ItemData(R.string.watch_later, R.drawable.sm_watch_later),
                    new ItemData(R.string.playlists, R.drawable.sm_my_playlists),
                    new ItemData(R.string.liked_videos, R.drawable.sm_liked)
            );
        } else {
            // Signed out, the section has two items: index 0 sign in and index 1 Trending.
            return new ChannelAdapter.SectionData(
                    null,
                    new ItemData(R.string.sign_in, R.drawable.sm_signin),
                    new CategoryItem(R.string.trending, 0, R.drawable.sm_trending)
            );
        }
    }

    public ChannelAdapter.SectionData createSubscriptionSection() {
        // One SubscriptionItem per subscription, in the order SubscriptionManager returns them. An
        // empty list gives a section with no items.
        List<Subscription> subscriptions = SubscriptionManager.getInstance().getSubscriptions();
        SubscriptionItem[] subscriptionItems = new SubscriptionItem[subscriptions.size()];
        for (int i = 0; i < subscriptionItems.length; i++) {
            subscriptionItems[i] = new SubscriptionItem(subscriptions.get(i));
        }

        return new ChannelAdapter.SectionData(
                context.getString(R.string.subscriptions),
                subscriptionItems
        );
    }

    public ChannelAdapter.SectionData createCategorySection() {
        // Each CategoryItem id is passed on by createFragment as the categoryCode argument. The
        // list order sets each item's index within section 2.
        return new ChannelAdapter.SectionData(
                context.getString(R.string.categories),
                new CategoryItem(R.string.autos_vehicles, 2, R.drawable.cat_autos),
                new CategoryItem(R.string.comedy, 23, R.drawable.cat_comedy),
                new CategoryItem(R.string.education, 27, R.drawable.cat_education),
                new CategoryItem(R.string.entertainment, 24, R.drawable.cat_entertainment),
                new CategoryItem(R.string.film_animation, 1, R.drawable.cat_film),
                new CategoryItem(R.string.gaming, 20, R.drawable.cat_gaming),
                new CategoryItem(R.string.howto_style, 26, R.drawable.cat_howto),
                new CategoryItem(R.string.music, 10, R.drawable.cat_music),
                new CategoryItem(R.string.nonprofit_activism, 29, R.drawable.cat_nonprofit),
                new CategoryItem(R.string.people_blogs, 22, R.drawable.cat_people),
                new CategoryItem(R.string.pets_animals, 15, R.drawable.cat_pets),
                new CategoryItem(R.string.science_technology, 28, R.drawable.cat_science),
                new CategoryItem(R.string.sports, 17, R.drawable.cat_sports),
                new CategoryItem(R.string.travel_events, 19, R.drawable.cat_travel)
        );
    }
}
