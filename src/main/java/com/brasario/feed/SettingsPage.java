/*
 * Shows the settings screen as sectioned rows built from setting keys and action items, and routes
 * each tap to a switch, an option picker or an action. setUp reloads the stored settings and uses
 * the app's function level to pick which sections appear. Each row model carries a view type. The
 * adapter uses it to create and bind holders, and the click handler uses it to decide what a tap
 * does. Detail rows open an option picker page. While attached, the adapter listens for setting
 * changes and refreshes the matching row so its new value text shows.
 */
package com.brasario.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.db.access.AppConfigManager;
import com.brasario.dialog.BugReportDialog;
import com.brasario.settings.SettingsManager;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.adapter.SectionedListAdapter;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.DetailItemViewHolder;
import com.brasario.swipe.EmphasizedItemViewHolder;
import com.brasario.swipe.SwitchItemViewHolder;
import com.brasario.util.StorageUtils;
import com.brasario.upgrade.VersionUtils;
import com.brasario.views.widgets.buttons.SwitchButton;

import java.util.Arrays;
import java.util.List;

public class SettingsPage extends RecyclerScreen<SettingsPage.SettingsItem> {

  public SettingsPage(Context context) {
    super(context);
  }

  @Override
  public SectionedListAdapter createAdapter(Section<SettingsItem>[] sections) {
    // The adapter is built from a fresh setUp call, which also reloads the stored settings, rather
    // than from the sections passed in.
    return new SettingsAdapter(setUp());
  }

  @Override
  public void onItemClicked(int recyclerViewAdapterPosition, int sectionIndex, int itemIndex) {
    super.onScrolled(sectionIndex, itemIndex);

    final SectionedListAdapter adapter = getSectionAdapter();
    final SettingsItem clickedItem = (SettingsItem) adapter.getItem(recyclerViewAdapterPosition);

    // Action rows run their runnable; all other rows are handled by view type.
    if (clickedItem.action != null) {
      clickedItem.action.run();

    } else {
      // Only detail rows react here; switch rows change through the listener set in bindItem and
      // have no case.
      switch (getSectionAdapter().getItemViewType(recyclerViewAdapterPosition)) {
        case 3: // detail item
          List options = null;
          if (clickedItem.getSetting().equals(SettingsManager.simultaneousDownloads)) {
            // Simultaneous downloads offers the fixed choices 1 to 3; other detail settings pass
            // null options, and the picker fills them from an enum type.
            options = Arrays.asList(1, 2, 3);

          } else if (clickedItem.getSetting().equals(SettingsManager.downloadLocation)
              && StorageUtils.isSdCardAvailable() == false) {
            //show toast
            Toast.makeText(getContext(), getContext().getString(R.string.sdcard_not_available), Toast.LENGTH_SHORT).show();
            // Without an SD card the location picker is not opened; the break leaves the switch
            // right after the toast.
            break;
          }

          OptionPickerPage pickerPage = new OptionPickerPage(getContext(), clickedItem, options);
          getFragmentStackActivity().push(pickerPage);
          break;
      }
    }
  }

  @Override
  protected Section<SettingsItem>[] setUp() {
    // Reloads first, so every row reads current stored values when it is bound.
    SettingsManager.getInstance().reload();

    Section downloadSection = new Section(getContext().getString(R.string.download), new SettingsItem[]{
        SettingsItem.createSetting(SettingsManager.downloadWifiOnly),
        SettingsItem.createSetting(SettingsManager.downloadLocation),
        SettingsItem.createSetting(SettingsManager.simultaneousDownloads)});
    Section playerSection = new Section(getContext().getString(R.string.player), new SettingsItem[]{
        SettingsItem.createSetting(SettingsManager.playerQualityCellular),
        SettingsItem.createSetting(SettingsManager.playerQualityWifi)});

    Section supportSection = new Section(getContext().getString(R.string.support), new SettingsItem[]{
        SettingsItem.createAction(getContext().getString(R.string.report_bugs), new Runnable() {
          @Override
          public void run() {
            new BugReportDialog().showInActivity(getContext());
          }
        }),
        SettingsItem.createAction(getContext().getString(R.string.translation_issues), new Runnable() {
          @Override
          public void run() {
            //prepare email intent to send translation issues
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{AppConfigManager.getSupportEmail()});
            // The subject carries the app version and the body starts empty; the chooser lets the
            // user pick the app that sends it.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TRANSLATION ISSUES [" + VersionUtils.getAppVersion() + "]");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            getBaseActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
          }
        }),
        SettingsItem.createAction(getContext().getString(R.string.home_page), new Runnable() {
          @Override
          public void run() {
            //goto home page
            Intent goToHomeIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the home page URL from the app config in whichever app handles ACTION_VIEW for
            // it.
            goToHomeIntent.setData(Uri.parse(AppConfigManager.getInstance().getConfig().getHomePageUrl()));
            getBaseActivity().startActivity(goToHomeIntent);
          }
        })});

    Section[] sections;

    // The function level chooses the sections: 0 gives only Player, 1 adds Support, and any other
    // value, such as 2, shows Download, Player and Support.
    switch (AppConfigManager.getFunctionLevel()) {
      case 0:
        sections = new Section[]{playerSection};
        break;
      case 1:
        sections = new Section[]{playerSection, supportSection};
        break;
      default:
        sections = new Section[]{downloadSection, playerSection, supportSection};
        break;
    }
    return sections;
  }

  @Override
  public String getTabTitle() {
    return getContext().getString(R.string.settings);
  }

  public class SettingsAdapter extends SectionedListAdapter<SettingsItem> implements SettingsManager.SettingListener {
    public SettingsAdapter(Section<SettingsItem>[] sections) {
      super(sections);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int viewType, Position positionInSection) {
      // The superclass binds first; the switch then fills the holder for the row's own view type.
      super.bindItem(holder, viewType, positionInSection);
      final SettingsItem item = getItemAt(positionInSection);

      switch (viewType) {
        case 2:
          SwitchItemViewHolder switchItemViewHolder = (SwitchItemViewHolder) holder;
          switchItemViewHolder.setName(item.getTitle());
          // The stored value is cast to Boolean, which holds because createSetting gives view type
          // 2 only to Boolean keys.
          switchItemViewHolder.setChecked((Boolean) item.getValue());
          // A new listener is set on each bind, so a recycled holder writes to the setting of the
          // row it now shows.
          switchItemViewHolder.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
              SettingsManager.getInstance().set(item.getSetting(), isChecked);
            }
          });
          break;

        case 3:
          DetailItemViewHolder detailItemViewHolder = (DetailItemViewHolder) holder;
          detailItemViewHolder.bind(item.getTitle(), item.getValueText());
          break;

        case 4:
          EmphasizedItemViewHolder emphasizedItemViewHolder = (EmphasizedItemViewHolder) holder;
          emphasizedItemViewHolder.setText(item.title);
          break;
      }
    }

    @Override
    public int getItemViewType(int recyclerViewAdapterPosition) {
      final int itemViewType;
      // Section header rows are type 0 and get the superclass holder; item rows report their
      // model's view type.
      switch (getPositionAt(recyclerViewAdapterPosition).getType()) {
        case Section:
          itemViewType = 0;
          break;

        default:
          itemViewType = getItem(recyclerViewAdapterPosition).viewType;
          break;
      }
      return itemViewType;
    }

    @Override
    protected BaseViewHolder<SettingsItem> createItemHolder(ViewGroup parent, int viewType) {
      switch (viewType) {
        case 2:
          return new SwitchItemViewHolder(parent.getContext());
        case 3:
          return new DetailItemViewHolder(parent.getContext());
        case 4:
          return new EmphasizedItemViewHolder(getContext(), false);
        default:
          return super.createItemHolder(parent, viewType);
      }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      // Listening is tied to attach and detach, so the adapter receives setting changes only while
      // it is on a RecyclerView.
      SettingsManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
      super.onDetachedFromRecyclerView(recyclerView);
      SettingsManager.getInstance().removeListener(this);
    }

    @Override
    public <T> void onSettingChanged(SettingsManager.SettingKey<T> setting, T value) {
      // Refreshes the first row bound to the changed key that is not a switch and then stops. For
      // example, a new download location re-binds its detail row with the new value text. Switch
      // rows are skipped.
      for (int i = 0; i < getItemCount(); i++) {
        SettingsItem item = getItem(i);
        if (item != null
            && item.getSetting() != null
            && item.getSetting().equals(setting)) {
          if (item.viewType != 2) {
            notifyItemChanged(i);
            break;
          }
        }
      }
    }
  }

  //model; view types: 2 switch, 3 detail, 4 action
  public static class SettingsItem<T> {
    /**
     * Null for action rows; only createSetting sets it.
     */
    private SettingsManager.SettingKey<T> setting;
    private String title;
    private int viewType;
    private Runnable action;

    public static <T> SettingsItem createSetting(SettingsManager.SettingKey<T> setting) {
      SettingsItem settingsItem = new SettingsItem<T>();
      settingsItem.setting = setting;
      // The title is the key's string form.
      settingsItem.title = setting.toString();
      // Boolean keys get a switch row; every other type gets a detail row that shows its value
      // text.
      if (setting.getType() == Boolean.class) {
        settingsItem.viewType = 2;
      } else {
        settingsItem.viewType = 3;
      }
      return settingsItem;
    }

    public static SettingsItem createAction(String title, Runnable action) {
      SettingsItem settingsItem = new SettingsItem();
      settingsItem.title = title;
      settingsItem.viewType = 4;
      settingsItem.action = action;
      return settingsItem;
    }

    public SettingsManager.SettingKey<T> getSetting() {
      return setting;
    }

    public String getTitle() {
      return title;
    }

    public String getValueText() {
      // The text is the stored value's toString; for example, simultaneous downloads set to 2
      // shows "2".
      return getValue().toString();
    }

    public T getValue() {
      // Read from the settings manager on each call, so it reflects the latest saved value.
      return SettingsManager.getInstance().get(setting);
    }
  }

}
