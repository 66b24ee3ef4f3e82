/*
 * A bar of icon tab buttons with a coloured indicator strip, laid out as a row in portrait and as
 * a column in landscape, that reports the chosen index to a SelectListener. onFinishInflate builds
 * the indicator and item container and sets the orientation. setupItems must then be called to
 * create the buttons. After that, each click goes through selectItem, which marks just that button
 * selected and notifies the listener.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ResourceUtils;

public class TabBar extends LinearLayout {

    private TabButton[] items;

    private View indicator;
    private LinearLayout itemContainer;

    private SelectListener selectListener;

    public TabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        // Consumes clicks so they don't reach the views behind the bar
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setBackgroundColor(ResourceUtils.getColor(getContext(), R.color.tabBarBackground));

        indicator = new View(getContext());
        indicator.setBackgroundColor(ResourceUtils.getColor(getContext(), R.color.theme));
        // The indicator is added first, so it comes before the items: on the left edge when
        // horizontal and on top when vertical.
        addView(indicator);

        itemContainer = new LinearLayout(getContext());
        itemContainer.setGravity(Gravity.CENTER);
        itemContainer.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(itemContainer);

        // Orientation is set last, after itemContainer exists, because the override only sizes the
        // indicator and turns the container once itemContainer is non-null.
        setOrientation(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? HORIZONTAL : VERTICAL);
    }

    private void selectItem(final int index) {
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(i == index);
        }

        if (selectListener != null) {
            selectListener.onSelect(index);
        }
    }

    public TabButton[] getItems() {
        return items;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    public void setOnSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        // Before initViews has run, itemContainer and indicator are null, so only the base
        // orientation is applied.
        if (itemContainer != null) {
            // The bar and its container take opposite orientations: a horizontal bar gets a 2 dp
            // wide, full-height indicator and stacks items vertically, and a vertical bar gets a 2
            // dp tall, full-width indicator above a horizontal row.
            if (orientation == HORIZONTAL) {
                indicator.setLayoutParams(new LayoutParams(DeviceUtils.dpToPx(2), LayoutParams.MATCH_PARENT));
                itemContainer.setOrientation(VERTICAL);
            } else {
                indicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(2)));
                itemContainer.setOrientation(HORIZONTAL);
            }
        }
    }

    public void setupItems(int[] iconResIds) {
        items = new TabButton[iconResIds.length];

        // One params object is shared by every button: 48 dp square with weight 1, so the buttons
        // split the container's spare space evenly.
        LinearLayout.LayoutParams params = new LayoutParams(DeviceUtils.dpToPx(48), DeviceUtils.dpToPx(48));
        params.weight = 1f;

        for (int i = 0; i < iconResIds.length; i++) {
            TabButton tabButton = new TabButton(getContext(), iconResIds[i]);
            // The index is copied to a final local so that each click handler captures its own
            // position.
            final int index = i;
            tabButton.getButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(index);
                }
            });
            tabButton.setLayoutParams(params);
            items[i] = tabButton;
            itemContainer.addView(tabButton);
        }

        // The first item is selected and the listener notified at once, so a listener set before
        // setupItems hears index 0. With an empty array no button changes, but the listener still
        // gets 0.
        selectItem(0);
    }

    public interface SelectListener {
        void onSelect(int index);
    }
}
