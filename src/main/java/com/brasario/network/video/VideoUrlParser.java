/*
 * Turns raw stream descriptions into a list of VideoUrlInfo entries ordered by quality.
 * buildVideoUrlList first takes streams with itag 18, 22 or 36 as they are. If there is an audio
 * stream with itag 140 or 141, it pairs the last one with each video-only stream from a fixed itag
 * set. A pairing is kept only if its quality is known and not yet in the list. The finished list
 * is sorted by VideoQuality ordinal, with entries of unknown quality at the end.
 */
package com.brasario.network.video;

import com.brasario.models.url.VideoQuality;
import com.brasario.models.web.RawVideoUrlInfo;
import com.brasario.models.web.VideoUrlInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoUrlParser {
    /**
     * Copies only itag, type and URL. The audio URL is left unset because these streams need no
     * separate track.
     */
    public static VideoUrlInfo toVideoUrlInfo(RawVideoUrlInfo raw) {
        VideoUrlInfo videoUrl = new VideoUrlInfo();

        videoUrl.setItag(raw.getItag());
        videoUrl.setType(raw.getType());
        videoUrl.setVideoUrl(raw.getUrl());

        return videoUrl;
    }

    /**
     * raw supplies the itag, the type and the video URL. Of audio only the URL is taken, as the
     * audio track.
     */
    public static VideoUrlInfo toVideoUrlInfoWithAudio(RawVideoUrlInfo raw, RawVideoUrlInfo audio) {
        VideoUrlInfo videoUrl = new VideoUrlInfo();

        videoUrl.setItag(raw.getItag());
        videoUrl.setType(raw.getType());
        videoUrl.setVideoUrl(raw.getUrl());
        videoUrl.setAudioUrl(audio.getUrl());

        return videoUrl;
    }

    public static List<VideoUrlInfo> buildVideoUrlList(List<RawVideoUrlInfo> rawUrls) {
        List<VideoUrlInfo> urlsList = new ArrayList<>();
        // Streams with these itags go in without any quality check, in their order in rawUrls.
        for (RawVideoUrlInfo url : rawUrls) {
            switch(url.getItag()) {
                case "18":
                case "22":
                case "36":
                    urlsList.add(toVideoUrlInfo(url));
                    break;
                default:
                    break;
            }
        }

        // the last audio-only stream is paired with the video-only streams below
        RawVideoUrlInfo audioUrl = null;
        for (RawVideoUrlInfo url : rawUrls) {
            switch(url.getItag()) {
                case "140":
                case "141":
                    audioUrl = url;
                    break;
                default:
                    break;
            }
        }

        // Without an audio stream, no video-only stream is offered at all.
        if(audioUrl != null) {
            for (RawVideoUrlInfo url : rawUrls) {
                switch (url.getItag()) {
                    case "160":
                    case "133":
                    case "266":
                    case "137":
                    case "264":
                    case "135":
                    case "134":
                    case "136":
                        VideoUrlInfo videoUrlInfo = toVideoUrlInfoWithAudio(url, audioUrl);
                        // The check covers everything added so far, both the combined streams and
                        // earlier pairings, so the first stream of each quality wins. If a 22
                        // stream and a 136 stream give the same quality, the 136 pairing is
                        // dropped.
                        if(videoUrlInfo.getQuality() != null && !containsQuality(urlsList, videoUrlInfo.getQuality())) {
                            urlsList.add(videoUrlInfo);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        sortByQuality(urlsList);

        return urlsList;
    }

    /**
     * Scans the list from its end and stops at the first entry whose quality is the same enum
     * constant.
     */
    private static boolean containsQuality(List<VideoUrlInfo> urlsList, VideoQuality quality) {
        boolean result = false;

        for (int i = urlsList.size() - 1; i >= 0; --i) {
            VideoUrlInfo videoUrlInfo = urlsList.get(i);
            if(videoUrlInfo.getQuality() == quality) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * A null list is ignored, and the list is sorted in place. Collections.sort is stable, so
     * entries of equal quality keep their order.
     */
    private static void sortByQuality(List<VideoUrlInfo> urlsList) {
        if(urlsList != null) {
            Collections.sort(urlsList, new Comparator<VideoUrlInfo>() {
                @Override
                public int compare(VideoUrlInfo lhs, VideoUrlInfo rhs) {
                    VideoQuality lhsQuality = lhs.getQuality();
                    VideoQuality rhsQuality = rhs.getQuality();

                    // A null quality on the left sorts it after the other entry. Otherwise the
                    // ordinals decide, so ordinals 0 and 2 give a negative value and the ordinal-0
                    // entry comes first.
                    return lhsQuality == null ? 1 : rhsQuality == null ? -1: Integer.valueOf(lhsQuality.ordinal()).compareTo(Integer.valueOf(rhsQuality.ordinal()));
                }
            });
        }
    }
}
