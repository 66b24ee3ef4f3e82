/*
 * Lets the user pick a quality from a list of stream URLs and start or repeat a download of the
 * video. Section 0 holds one row per URL with a checkmark on selectedIndex; section 1 holds a
 * single download action. show picks the initial selection from any existing download. The action
 * charges through TubeCoinManager before calling DownloadManager.addDownload, and on a non-Wi-Fi
 * connection it first asks for confirmation until the user has accepted once. When given a
 * WatchWebClient, the dialog becomes that client's listener, so metadata arriving later is copied
 * into video.
 */
package com.brasario.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.brasario.R;
import com.brasario.adapter.SectionedAdapter.ItemType;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.download.DownloadManager;
import com.brasario.models.url.VideoQuality;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.web.WatchWebClient;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.BasicItemViewHolder;
import com.brasario.util.ResourceUtils;
import com.brasario.util.Connectivity;
import com.brasario.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class QualityDialog extends SettingsDialog implements WatchWebClient.WatchWebClientListener {
    List<VideoUrlInfo> urls;
    DBVideo video;
    DBDownloadVideo download;

    /**
     * Indexes urls and section 0 rows alike, since createSections adds exactly one row per URL, in
     * order.
     */
    int selectedIndex;

    private WatchWebClient client;

    /**
     * Static, so once the cellular warning is accepted no instance shows it again while the
     * process lives; declining leaves it unset.
     */
    private static boolean cellularWarningShown = false;

    public static void show(Context context, DBVideo video, List<VideoUrlInfo> urls, WatchWebClient client) {
        QualityDialog dialog = new QualityDialog();
        dialog.video = video;
        // Any existing download is looked up by the video's identifier; it decides the initial
        // selection, the row tag and the action label.
        dialog.download = DownloadManager.getInstance().getByVideoId(video.getIdentifier());
        dialog.urls = urls;

        dialog.selectedIndex = dialog.download == null ?
                urls.size() - 1 :
                VideoUrlInfo.getVideoUrlIndex(urls, dialog.download.getQuality());
        // The selection is the index getVideoUrlIndex returns for the existing download's quality,
        // or for Q720P when there is none.
        dialog.selectedIndex = VideoUrlInfo.getVideoUrlIndex(urls, dialog.download != null ? dialog.download.getQuality() : VideoQuality.Q720P);
        if (client != null) {
            dialog.client = client;
            dialog.client.setListener(dialog);
        }

        dialog.showInActivity(context);
    }

    @Override
    protected int getSectionHeaderGravity(int section) {
        switch (section) {
            case 0:
                return Gravity.CENTER;
        }

        return Gravity.LEFT;
    }

    @Override
    protected int getGravity(Position position) {
        switch (position.getSectionIndex()) {
            case 1:
                return Gravity.CENTER;
        }

        return super.getGravity(position);
    }

    @Override
    protected SettingsItemAdapter createAdapter(Section[] sections) {
        return new SettingsItemAdapter(sections) {
            @Override
            protected BaseViewHolder.AccessoryType getAccessoryType(Position position) {
                if (position.getType() == ItemType.Item) {
                    if (position.getSectionIndex() == 0 && position.getItemIndex() == selectedIndex) {
                        return BaseViewHolder.AccessoryType.Checkmark;
                    }
                }

                return BaseViewHolder.AccessoryType.None;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int viewType, Position position) {
                super.bindItem(holder, viewType, position);

                switch (position.getSectionIndex()) {
                    case 0:
                        BasicItemViewHolder viewHolder = (BasicItemViewHolder) holder;
                        viewHolder.setAccessoryType(position.getItemIndex() == selectedIndex ? BaseViewHolder.AccessoryType.Checkmark : BaseViewHolder.AccessoryType.None);
                        break;
                }
            }
        };
    }

    @Override
    protected void onItemClick(int position, int section, final int itemIndex) {
        switch (section) {
            case 0:
                // Only the stored index and the holders currently on screen change here; no rebind
                // is triggered.
                selectedIndex = itemIndex;

                int sectionSize = getSettingsView().getSectionAdapter().getSectionSize(section);

                for (int i = 0; i < sectionSize; i++) {
                    // adapter position 0 is the section header
                    BaseViewHolder viewHolder = (BaseViewHolder) getSettingsView().getRecyclerView().findViewHolderForAdapterPosition(i + 1);
                    // Off-screen rows have no holder; they take the selection when bound.
                    if (viewHolder != null)
                        viewHolder.setAccessoryType(i == itemIndex ? BaseViewHolder.AccessoryType.Checkmark : BaseViewHolder.AccessoryType.None);
                }
                break;

            case 1:
                dismiss();

                // The cost is 0 coins when unlimited is unlocked, else 1. The confirmation path
                // runs the coin check with the current activity, since this dialog has been
                // dismissed by the time the button is pressed.
                if (!Connectivity.isOnWifi() && !cellularWarningShown) {
                    DialogHelper.createDialog(getContext(), null, getString(R.string.download_under_celullar), getString(R.string.download), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cellularWarningShown = true;

                            TubeCoinManager.getInstance().runIfAffordable(BaseApplication.getCurrentActivity(), TubeCoinManager.getInstance().isUnlimitedUnlocked() ? 0 : 1, new Runnable() {
                                @Override
                                public void run() {
                                    DownloadManager.getInstance().addDownload(video, urls.get(selectedIndex));
                                }
                            });
                        }
                    });
                    return;
                }


                TubeCoinManager.getInstance().runIfAffordable(getContext(), TubeCoinManager.getInstance().isUnlimitedUnlocked() ? 0 : 1, new Runnable() {
                    @Override
                    public void run() {
                        // urls.get(selectedIndex) is read when the runnable runs, so the download
                        // uses whatever row was selected at that moment.
                        DownloadManager.getInstance().addDownload(video, urls.get(selectedIndex));
                    }
                });
                break;
        }
    }

    @Override
    protected Section[] createSections() {
        // With an existing download, the selected row, which show set from that download's
        // quality, is tagged in parentheses with the downloaded or downloading string depending on
        // completion. The action row then reads Redownload instead of Download.
        List<String> items = new ArrayList<>();

        for (int i = 0; i < urls.size(); i++) {
            if (i == selectedIndex && download != null) {
                items.add(urls.get(i).getTitle() + "  ( " + (download.isDownloadCompleted() ? getContext().getString(R.string.downloaded) : getContext().getString(R.string.downloading)) + " )");

            } else {
                items.add(urls.get(i).getTitle());
            }
        }

        return new Section[] {
            new Section<>(getString(R.string.choose_quality), items),
            new Section<>(null, getString(download != null ? R.string.redownload : R.string.download))
        };
    }

    @Override
    protected int getTextColor(Position position) {
        // The action row in section 1 is drawn in the theme color; the quality rows keep the base
        // text color.
        switch (position.getSectionIndex()) {
            case 1:
                return ResourceUtils.getColor(R.color.theme);
        }

        return super.getTextColor(position);
    }

    @Override
    public void onError(Error e) {

    }

    @Override
    public void onSuccess(NetworkResponse<WebWatchVideoInfoObject> response) {
        video.copy(response.getData().metadata);
    }

    @Override
    public void onVideoUrlsLoaded(List<VideoUrlInfo> urls) {

    }

    @Override
    public void onVideoUrlsNotLoaded() {

    }
}
