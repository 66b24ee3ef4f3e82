/*
 * Lets the user pick search filters in four sections (Type, Order By, Publish Date and Duration)
 * and hands them to a listener when Done is tapped. The choices live in one int array holding the
 * chosen row index for each section, where -1 means nothing is chosen. The adapter reads that
 * array for checkmarks and the row count. Each tap updates the array and redraws the whole list.
 * The Done header turns the indexes back into search enums and pops the page.
 */
package com.brasario.feed;

import android.content.Context;
import android.view.View;

import com.brasario.R;
import com.brasario.network.web.SearchWebClient;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.adapter.SectionedListAdapter;
import com.brasario.swipe.BaseViewHolder.AccessoryType;
import com.brasario.views.widgets.buttons.TextButton;

import java.util.Arrays;

public class SearchFilterPage extends RecyclerScreen<String> {
  /**
   * Holds one index per section, in the order type, order by, publish date, duration; the
   * constructor always replaces this default.
   */
  private int[] selections = new int[]{0, 0, -1, -1};
  private FilterListener listener;

  public SearchFilterPage(Context context,
                          SearchWebClient.Type type,
                          SearchWebClient.OrderBy orderBy,
                          SearchWebClient.PublishDate publishDate,
                          SearchWebClient.Duration duration) {
    super(context);
    // Type is read without a null check, so it must be non-null; a null order, date or duration
    // becomes -1, which leaves that section unchecked.
    this.selections = new int[]{type.getIntValue(),
        orderBy != null ? orderBy.getIntValue() : -1,
        publishDate != null ? publishDate.getIntValue() : -1,
        duration != null ? duration.getIntValue() : -1};
  }

  @Override
  public SectionedListAdapter createAdapter(Section<String>[] sections) {
    return new SectionedListAdapter(sections) {
      @Override
      protected AccessoryType getAccessoryType(Position position) {
        // The section index picks the stored choice; a -1 entry matches no row.
        boolean match = position.getItemIndex() == selections[position.getSectionIndex()];
        return match ? AccessoryType.Checkmark : AccessoryType.None;
      }

      @Override
      public int getItemCount() {
        // The date and duration sections show only when type index is 0. For example, with type 1
        // the count ends at the start of section 2, so only the Type and Order By rows are shown.
        return selections[0] == 0 ? super.getItemCount() : getSectionStart(2);
      }
    };
  }

  @Override
  public void onItemClicked(int recyclerViewAdapterPosition, int sectionIndex, int itemIndex) {
    if (sectionIndex < 2) {//Type: item0 ~ item2, order : item0 ~ item3, Publish Date: -1 ~ item4, Duration: -1~ item1
      selections[sectionIndex] = itemIndex;
    } else {//duration and publish date section items are optional, tap again to clear selection.
      // For example, with duration at 1, a tap on row 1 gives -1 and a tap on row 0 gives 0.
      if (selections[sectionIndex] == itemIndex) selections[sectionIndex] = -1;
      else selections[sectionIndex] = itemIndex;
    }

    // A full refresh is needed because a type change can change the row count as well as the
    // checkmarks.
    getRecyclerView().getAdapter().notifyDataSetChanged();
  }

  public void setListener(FilterListener listener) {
    this.listener = listener;
  }

  @Override
  protected Section<String>[] setUp() {
    return new Section[]{
        new Section(getContext().getString(R.string.type),
            Arrays.asList(getContext().getString(R.string.videos),
                getContext().getString(R.string.channels),
                getContext().getString(R.string.playlists))),
        new Section(getContext().getString(R.string.order_by),
            Arrays.asList(getContext().getString(R.string.relevance),
                getContext().getString(R.string.publish_date),
                getContext().getString(R.string.view_count),
                getContext().getString(R.string.rating))),
        new Section(getContext().getString(R.string.publish_date),
            Arrays.asList(getContext().getString(R.string.last_hour),
                getContext().getString(R.string.today),
                getContext().getString(R.string.this_week),
                getContext().getString(R.string.this_month),
                getContext().getString(R.string.this_year))),
        new Section(getContext().getString(R.string.duration),
            Arrays.asList(getContext().getString(R.string.duration_short, "< 4"),
                getContext().getString(R.string.duration_long, "> 20")))
    };
  }

  @Override
  public String getTabTitle() {
    return getContext().getResources().getString(R.string.filters);
  }

  @Override
  public View getHeaderView() {
    final TextButton button = new TextButton(getContext());
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Each index is turned back into its enum; entries for hidden sections are passed as
          // they stand.
          listener.onFiltersChosen(SearchWebClient.Type.getValueOf(selections[0]),
              SearchWebClient.OrderBy.getValueOf(selections[1]),
              SearchWebClient.PublishDate.getValueOf(selections[2]),
              SearchWebClient.Duration.getValueOf(selections[3]));
        }
        // The click listener is cleared before popping, so further taps on this button do nothing.
        button.setOnClickListener(null);
        getFragmentStackActivity().pop();
      }
    });
    button.setText(R.string.done);
    return button;
  }

  /**
   * Receives the chosen filters once, when Done is tapped with a listener set.
   */
  public interface FilterListener {
    void onFiltersChosen(SearchWebClient.Type type,
                         SearchWebClient.OrderBy orderBy,
                         SearchWebClient.PublishDate publishDate,
                         SearchWebClient.Duration duration);
  }
}
