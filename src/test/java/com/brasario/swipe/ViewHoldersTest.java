/*
 * Checks two list row holders built on the application context, with no activity. A switch row
 * must report a user tap once, even when its listener sets the switch again, and must not report
 * when the stored value is bound. A channel row bound to a web search result without a subscriber
 * count must show an empty count.
 */
package com.brasario.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brasario.R;
import com.brasario.models.web.SearchWebChannel;
import com.brasario.views.widgets.buttons.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewHoldersTest {

    @Test
    public void switchReportsEachTapOnceAndNotItsOwnSetting() {
        final SwitchItemViewHolder row = new SwitchItemViewHolder(RuntimeEnvironment.getApplication());
        final List<Boolean> reported = new ArrayList<>();
        row.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                reported.add(isChecked);
                // As the playlist settings do: show the value as saved, from inside the callback.
                row.setChecked(isChecked);
            }
        });

        row.getSwitchButton().performClick();
        // One report after the tap shows that the listener's own setChecked call inside the
        // callback does not cause a second report.
        assertEquals(1, reported.size());
        assertTrue(reported.get(0));
        assertTrue(row.getSwitchButton().isChecked());

        // A bind sets the stored value; that is no user change.
        row.setChecked(false);
        // Still one report: setChecked from outside the callback changes the switch silently.
        assertEquals(1, reported.size());
        assertFalse(row.getSwitchButton().isChecked());
    }

    @Test
    public void channelRowWithoutSubscriberCountShowsNoCount() {
        ChannelViewHolder row = new ChannelViewHolder(RuntimeEnvironment.getApplication(), R.layout.channel_list_item);
        // Web search results may carry no subscriber count.
        row.bind(new SearchWebChannel());
        // Empty text, rather than a zero, is what the row shows when the count is missing.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.subscriber_count_textview)).getText().toString());
    }
}
