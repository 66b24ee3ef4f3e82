/*
 * Lists the available regions and checks the one whose code matches the current region code. A tap
 * stores the tapped region's code as current and closes the page. Rows use a custom holder that
 * shows each region's image and name, and a spacing decoration separates them.
 */
package com.brasario.feed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.models.common.Region;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.adapter.SectionedListAdapter;
import com.brasario.ui.decoration.SpacingDecoration;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.BaseViewHolder.AccessoryType;
import com.brasario.util.ResourceUtils;

import java.util.List;

public class RegionPage extends RecyclerScreen<Region> {
  private List<Region> regions;

  public RegionPage(Context context, List<Region> regions) {
    super(context);
    this.regions = regions;
  }

  @Override
  protected SectionedListAdapter createAdapter(Section[] sections) {
    return new SectionedListAdapter<Region>(sections) {
      @Override
      protected AccessoryType getAccessoryType(Position position) {
        // A row is checked when its code equals the stored current code; if no code matches, no
        // row is checked.
        return getItemAt(position).getCode().equals(Region.currentRegionCode()) ?
            AccessoryType.Checkmark : AccessoryType.None;
      }

      @Override
      protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new RegionViewHolder(getContext());
      }

      @Override
      protected void bindItem(BaseViewHolder holder, int viewType, Position position) {
        Region region = getItemAt(position);
        RegionViewHolder viewHolder = (RegionViewHolder) holder;
        // The image comes from the region's resource id and the text from its name; no other
        // region fields are shown.
        viewHolder.imageView.setImageDrawable(ResourceUtils.getDrawable(region.getImageResId()));
        viewHolder.nameText.setText(region.getName());
      }
    };
  }

  @Override
  public void onItemClicked(int recyclerViewAdapterPosition, int sectionIndex, int itemIndex) {
    // The region is looked up through the adapter by adapter position rather than by itemIndex
    // into regions, and its code is stored as current before the page pops.
    Region.setCurrentRegionCode(getSectionAdapter().getItem(recyclerViewAdapterPosition).getCode());
    getFragmentStackActivity().pop();
  }

  @Override
  protected Section[] setUp() {
    // A single section with a null title holds all regions.
    return new Section[]{
        new Section(null, regions),
    };
  }

  @Override
  protected SpacingDecoration createDecoration() {
    return new SpacingDecoration(10);
  }

  @Override
  public String getTabTitle() {
    return getContext().getString(R.string.choose_country);
  }

  /**
   * Inflates the region row layout and keeps its image and text views for bindItem.
   */
  private static class RegionViewHolder extends BaseViewHolder<Region> {
    private ImageView imageView;
    private TextView nameText;

    public RegionViewHolder(Context context) {
      super(context, R.layout.form_region_item);
      this.imageView = itemView.findViewById(R.id.imageview);
      this.nameText = itemView.findViewById(R.id.textview);
    }
  }
}
