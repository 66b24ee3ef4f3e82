/*
 * Shows channels in a grid whose column count follows the screen orientation. A tap opens a
 * ChannelFragment for that channel, with its id and title, on the fragment stack.
 */
package com.brasario.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.LayoutRes;

import com.brasario.R;
import com.brasario.swipe.ChannelViewHolder;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.models.common.Channel;
import com.brasario.screens.ChannelFragment;

public class ChannelListAdapter extends BaseListAdapter<Channel> {

    @Override
    protected int getItemLayoutRes() {
        return R.layout.channel_list_item;
    }

    @Override
    protected void onItemClicked(SwipeViewHolder itemHolder) {
        // The layout position is the row as currently drawn, which is the one the user tapped.
        Channel channel = getItemAt(itemHolder.getLayoutPosition());
        ChannelFragment channelScreen = new ChannelFragment();
        channelScreen.setChannelId(channel.getChannelId());
        channelScreen.getArguments().putString("title", channel.getChannelTitle());

        getFragmentStackActivity().push(channelScreen);
    }

    @Override
    protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
        return new ChannelViewHolder(context, layoutRes);
    }

    @Override
    public int getColumnCount() {
        // Any orientation other than landscape, including undefined, falls to the default of 3.
        // With the row rounding in BaseListAdapter, 7 channels in landscape fill 10 cells.
        switch (getOrientation()) {
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                return 3;
            case Configuration.ORIENTATION_LANDSCAPE:
                return 5;
        }
    }
}
