/*
 * Describes one playable stream: a tag string plus video and audio URLs and a type. Its quality
 * comes from VideoQuality.fromTag, and its title is that quality's label. The static helpers pick
 * a stream from a list, using the Wi-Fi or cellular quality setting for the default.
 */
package com.brasario.models.web;

import com.brasario.settings.SettingsManager;
import com.brasario.util.Connectivity;
import com.brasario.models.url.VideoQuality;

import java.util.List;

public class VideoUrlInfo {
    private String audioUrl;

    private String itag;

    private String type;

    private String videoUrl;

    public static int getDefaultVideoUrlIndex(List<VideoUrlInfo> videoList) {
        return getVideoUrlIndex(videoList, SettingsManager.getInstance().get(Connectivity.isOnWifi() ? SettingsManager.playerQualityWifi : SettingsManager.playerQualityCellular));
    }

    public static int getVideoUrlIndex(List<VideoUrlInfo> videoList, VideoQuality videoQuality) {
        // Scans from the end and takes the last entry whose quality does not exceed the request;
        // with qualities [360p, 720p, 1080p] and 720p requested, index 2 is skipped and 1 is
        // returned.
        for (int i = videoList.size() - 1; i >= 0; i--) {
            VideoQuality quality = videoList.get(i).getQuality();
            if (quality.compareTo(videoQuality) <= 0) {
                return i;
            }
        }
        // When nothing qualifies, for example 144p requested from that list, or an empty list, the
        // result is 0.
        return 0;
    }

    public static VideoUrlInfo getVideoUrlInfo(List<VideoUrlInfo> videoList, VideoQuality videoQuality) {
        int index = getVideoUrlIndex(videoList, videoQuality);
        // The bounds check matters only for an empty list, where index 0 is out of range and null
        // is returned.
        return (index < videoList.size() ? videoList.get(index) : null);
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getItag() {
        return itag;
    }

    public VideoQuality getQuality() {
        return VideoQuality.fromTag(getItag());
    }

    public String getTitle() {
        VideoQuality quality = getQuality();
        // An itag that fromTag does not know gives a null quality and so a null title.
        return (quality != null ? quality.toString() : null);
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setItag(String itag) {
        this.itag = itag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
