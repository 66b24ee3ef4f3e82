/*
 * Entry point for choosing a download quality. When URLs are already known it opens QualityDialog
 * at once. Otherwise it shows a loading dialog that fetches them with WatchWebClient and then
 * opens QualityDialog with that same client. Metadata from the fetch is copied into the dialog's
 * own DBVideo copy.
 */
package com.brasario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brasario.R;
import com.brasario.db.models.DBVideo;
import com.brasario.models.common.Video;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.web.WatchWebClient;
import com.brasario.util.DialogHelper;

import java.util.List;

public class VideoLoadDialog extends LoadingDialog implements WatchWebClient.WatchWebClientListener {
    private DBVideo video;
    private WatchWebClient client;

    private void loadVideoInfo() {
        client = new WatchWebClient(video.getIdentifier());
        client.setListener(this);
        client.reload();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadVideoInfo();
    }

    @Override
    public void onError(Error e) {

    }

    @Override
    public void onSuccess(NetworkResponse<WebWatchVideoInfoObject> response) {
        video.copy(response.getData().metadata);
    }

    public static void show(Context context, DBVideo video) {
        showWithUrls(context, video, null);
    }

    public static void showWithUrls(Context context, DBVideo video, List<VideoUrlInfo> urls) {
        // With known URLs, a client is started only for a video that is not yet detailed, and
        // QualityDialog becomes its listener. The loading path works on a fresh copy, so the
        // caller's DBVideo is left untouched.
        if (urls != null && urls.size() > 0) {
            WatchWebClient client = null;

            if (video != null && !video.isDetailed) {
                client = new WatchWebClient(video.getIdentifier());
                client.reload();
            }

            QualityDialog.show(context, video, urls, client);

        } else {
            VideoLoadDialog dialog = new VideoLoadDialog();
            dialog.video = new DBVideo();
            dialog.video.copy(video);
            dialog.showInActivity(context);
        }
    }

    public static void showFromVideo(Context context, Video video) {
        VideoLoadDialog.show(context, new DBVideo(video));
    }

    @Override
    public void onVideoUrlsLoaded(List<VideoUrlInfo> urls) {
        // Handing over the client makes QualityDialog its listener, so metadata that arrives after
        // this dialog closes still reaches video.
        QualityDialog.show(getContext(), video, urls, client);
        dismiss();
    }

    @Override
    public void onVideoUrlsNotLoaded() {
        DialogHelper.showMessage(getContext(), getString(R.string.unable_retrieve_video_info));
        dismiss();
    }
}
