/*
 * Shows a single-choice list of values for one setting, marks the stored value with a checkmark,
 * saves the tapped value and closes the page. The setting's type decides the choices: enum
 * settings list their constants, and other settings use the list the caller passes in. After a
 * tap, the visible rows are restyled in place. The page then pops after a short delay and, for the
 * download location, shows a toast naming the target folder. A broadcast receiver registered in
 * the constructor pops the page when the SD card unmount action arrives, and onExit unregisters
 * it.
 */
package com.brasario.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.settings.SettingsManager;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.adapter.SectionedListAdapter;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.BaseViewHolder.AccessoryType;
import com.brasario.util.StorageUtils;
import com.brasario.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class OptionPickerPage<T> extends RecyclerScreen<T> {
  /**
   * Values shown in the single section; the itemIndex of a click indexes straight into this list.
   */
  private List<T> items;
  /**
   * The settings row that opened this picker; it supplies the setting key, the current value and
   * the tab title.
   */
  private SettingsPage.SettingsItem source;

  public OptionPickerPage(Context context, SettingsPage.SettingsItem source, List<T> options) {
    super(context);

    this.source = source;
    Class<T> valueClass = source.getSetting().getType();
    // For an enum setting the passed options are ignored and replaced by its constants in
    // declaration order, so a null options list works in that case.
    if (valueClass.isEnum()) {
      options = new ArrayList<>();
      for (Object object : valueClass.getEnumConstants()) {
        options.add((T) object);
      }
    }
    this.items = options;
    // Pairs with unregisterSdCardReceiver in onExit; each page instance registers once, at
    // construction.
    registerSdCardReceiver();
  }

  /**
   * Pops this page when the SD card unmounted action arrives; the pop is handed to TaskRunner
   * rather than run inside onReceive.
   */
  private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("SettingsSDCardUnmountedEventIntent")) {
        TaskRunner.post(new Runnable() {
          @Override
          public void run() {
            getFragmentStackActivity().pop();
          }
        });
      }
    }
  };

  private void registerSdCardReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("SettingsSDCardUnmountedEventIntent");
    BaseApplication.getInstance().registerReceiver(sdCardReceiver, intentFilter);
  }

  private void unregisterSdCardReceiver() {
    BaseApplication.getInstance().unregisterReceiver(sdCardReceiver);
  }

  @Override
  public SectionedListAdapter createAdapter(Section<T>[] sections) {
    return new PickerAdapter(sections);
  }

  @Override
  public void onItemClicked(final int recyclerViewAdapterPosition, int sectionIndex, int itemIndex) {
    // Indexes outside the list are ignored, so such a click neither saves nor restyles anything.
    if (itemIndex < 0 || itemIndex >= items.size()) return;
    final SettingsManager.SettingKey settingsKey = this.source.getSetting();
    final T selection = items.get(itemIndex);
    // The value is saved before the rows are restyled. Rows bound later read the saved value
    // through getAccessoryType.
    SettingsManager.getInstance().set(settingsKey, selection);

    //update all visible section style here to avoid re-creating section adapter
    LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
    int firstPosition = layoutManager.findFirstVisibleItemPosition();
    int lastPosition = layoutManager.findLastVisibleItemPosition();
    // A negative first position or a first position past the last means no rows are visible, and
    // restyling is skipped.
    if (firstPosition < 0 || firstPosition > lastPosition) {
    } else {
      for (int i = firstPosition; i <= lastPosition; i++) {
        RecyclerView.ViewHolder viewHolder = getRecyclerView().findViewHolderForAdapterPosition(i);
        if (viewHolder instanceof BaseViewHolder && viewHolder != null) {
          BaseViewHolder holder = (BaseViewHolder) viewHolder;
          // The checkmark goes by adapter position, not item index: only the row at the clicked
          // position is checked, and every other visible row is cleared.
          AccessoryType accessoryType = recyclerViewAdapterPosition == i
              ? AccessoryType.Checkmark
              : AccessoryType.None;
          holder.setAccessoryType(accessoryType);
        }
      }
    }
    //end

    TaskRunner.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Runs 300 ms after the click, so the new checkmark is on screen before the page pops.
        getFragmentStackActivity().pop();

        // The toast applies only to the download location setting and only to its two storage
        // choices; any other selection just pops.
        if (settingsKey.equals(SettingsManager.downloadLocation)) {
          if (selection.equals(SettingsManager.StorageLocation.Storage)) {
            Toast.makeText(getContext(), getContext().getString(R.string.video_will_be_saved_at, StorageUtils.getDefaultDirectory()), Toast.LENGTH_LONG).show();
          } else if (selection.equals(SettingsManager.StorageLocation.SDCard)) {
            Toast.makeText(getContext(), getContext().getString(R.string.video_will_be_saved_at, StorageUtils.getExternalSdCardPath()), Toast.LENGTH_LONG).show();
          }
        }
      }
    }, 300L);
  }

  @Override
  protected Section<T>[] setUp() {
    // One section with an empty title holds every option.
    return new Section[]{
        new Section("", items)
    };
  }

  @Override
  public String getTabTitle() {
    // Returns an empty title when there is no source row.
    return source == null ? "" : source.getTitle();
  }

  @Override
  protected void onExit() {
    super.onExit();
    unregisterSdCardReceiver();
  }

  private class PickerAdapter extends SectionedListAdapter<T> {

    public PickerAdapter(Section<T>[] sections) {
      super(sections);
    }

    @Override
    protected AccessoryType getAccessoryType(Position position) {
      // Each row's value is compared with the value currently stored for the setting, so the
      // checkmark follows the saved value rather than the last tap.
      boolean checked = getItemAt(position).equals(source.getValue());
      return checked ? AccessoryType.Checkmark : AccessoryType.None;
    }

  }
}
