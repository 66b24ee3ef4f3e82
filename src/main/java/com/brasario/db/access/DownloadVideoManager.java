/*
 * Manages download records that tie a video to the tasks fetching its video stream and, for
 * adaptive formats, a separate audio stream. createDownload derives file paths and task ids,
 * starts the record as queued and stores it with its video. Lookups find records by video id or by
 * either task id, and status filters give the downloading, completed and queued sets. A single
 * ordering puts unfinished downloads before completed or missing ones and newer before older. It
 * serves both compareRecords and compare, so the manager can act as its own Comparator.
 */
package com.brasario.db.access;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.models.url.VideoQuality;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.util.Logger;
import com.brasario.util.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadVideoManager extends VideoBasedManager<DBDownloadVideo> {
    /**
     * Returns a new list of records whose status equals the given one, in getRecords order; empty
     * when none match.
     */
    private List<DBDownloadVideo> filterByStatus(DBDownloadVideo.Status status) {
        List<DBDownloadVideo> list = new ArrayList<DBDownloadVideo>();
        for (DBDownloadVideo downloadVideo : getRecords()) {
            if (downloadVideo.getStatus() == status) {
                list.add(downloadVideo);
            }
        }
        return list;
    }

    @Override
    public int compareRecords(DBDownloadVideo sugarRecord1, DBDownloadVideo sugarRecord2) {
        return compareVideos(sugarRecord1, sugarRecord2);
    }

    public int compareVideos(DBDownloadVideo videoFile1, DBDownloadVideo videoFile2) {
        Comparator<DBDownloadVideo> statusComparator = new Comparator<DBDownloadVideo>() {
            public int compareByStatus(DBDownloadVideo videoFile1, DBDownloadVideo videoFile2) {
                int result = 0;
                if (videoFile1.getStatus() != videoFile2.getStatus()) {
                    // If the statuses differ and the first is Completed or Missing, the result is
                    // 1, so it sorts after. Otherwise, if the second is, the result is -1. Two
                    // different statuses, neither of them finished, stay at 0.
                    if (videoFile1.getStatus() == DBDownloadVideo.Status.Completed || videoFile1.getStatus() == DBDownloadVideo.Status.Missing) {
                        result = 1;
                    } else if (videoFile2.getStatus() == DBDownloadVideo.Status.Completed || videoFile2.getStatus() == DBDownloadVideo.Status.Missing) {
                        result = -1;
                    }
                }

                return result;
            }

            @Override
            public int compare(DBDownloadVideo videoFile1, DBDownloadVideo videoFile2) {
                return compareByStatus(videoFile1, videoFile2);
            }
        };

        Comparator<DBDownloadVideo> timestampComparator = new Comparator<DBDownloadVideo>() {
            public int compareByTimeStamp(DBDownloadVideo videoFile1, DBDownloadVideo videoFile2) {
                Long timestamp1 = new Long(videoFile1.getTimeStamp());
                Long timestamp2 = new Long(videoFile2.getTimeStamp());
                // Arguments are swapped so larger timestamps come first: a record at 200 against
                // one at 100 gives -1, putting the newer record ahead.
                return timestamp2.compareTo(timestamp1);
            }

            @Override
            public int compare(DBDownloadVideo videoFile1, DBDownloadVideo videoFile2) {
                return compareByTimeStamp(videoFile1, videoFile2);
            }
        };

        int result = statusComparator.compare(videoFile1, videoFile2);

        // The timestamp only breaks ties left by status.
        if (result == 0) {
            result = timestampComparator.compare(videoFile1, videoFile2);
        }

        return result;
    }

    public DBDownloadVideo getByVideoTaskId(int videoTaskId) {
        return findFirst("videoTaskId", videoTaskId);
    }

    public DBDownloadVideo createDownload(DBVideo video, VideoUrlInfo urlInfo) {
        // Adaptive itags keep video and audio in separate streams, so they get a second download
        // and a mux output path below.
        boolean adaptive = VideoQuality.isAdaptive(urlInfo.getItag());

        final String videoFilePath = StorageUtils.getPathWithExtension(video.getTitle(), "mp4");
        final String audioFilePath = adaptive ? StorageUtils.getPathWithExtension(video.getTitle(), "m4a") : null;

        // The id is derived from URL and target path, so the same pair yields the same id that
        // getByVideoTaskId looks up.
        final int videoTaskId = FileDownloadUtils.generateId(urlInfo.getVideoUrl(), videoFilePath);

        DBDownloadVideo downloadVideo = new DBDownloadVideo();

        downloadVideo.setItag(urlInfo.getItag());

        downloadVideo.setVideoTaskId(videoTaskId);

        downloadVideo.setVideoId(video.getIdentifier());

        downloadVideo.setItag(urlInfo.getItag());

        downloadVideo.setVideoDownloadStatus(FileDownloadStatus.INVALID_STATUS);

        downloadVideo.setAudioUrl(urlInfo.getAudioUrl());
        downloadVideo.setAudioFilePath(audioFilePath);
        downloadVideo.setAudioFileTotalSize(0);
        downloadVideo.setAuidoFileSofarSize(0);
        if (!adaptive) {
            // non-adaptive streams carry their own audio
            downloadVideo.setAudioDownloadStatus(FileDownloadStatus.completed);
            downloadVideo.setAudioTaskId(0);
        } else {
            downloadVideo.setAudioDownloadStatus(FileDownloadStatus.INVALID_STATUS);
            downloadVideo.setAudioTaskId(FileDownloadUtils.generateId(urlInfo.getAudioUrl(), audioFilePath));
        }

        downloadVideo.setVideoUrl(urlInfo.getVideoUrl());
        downloadVideo.setVideoFilePath(videoFilePath);
        downloadVideo.setVideoFileTotalSize(0);
        downloadVideo.setVideoFilesofarSize(0);
        downloadVideo.setVideoDownloadStatus(FileDownloadStatus.INVALID_STATUS);

        if (adaptive) {
            // Only adaptive downloads get a mux output path, named after the title with an -output
            // suffix.
            downloadVideo.setMuxOutputFilePath(StorageUtils.getPathWithExtension(video.getTitle() + "-output", "mp4"));
        }

        // This timestamp orders the downloads in compareVideos.
        downloadVideo.setTimeStamp(System.currentTimeMillis());

        downloadVideo.setErrorMsg("");

        downloadVideo.setStatus(DBDownloadVideo.Status.Quened);

        addWithVideo(downloadVideo, video);

        Logger.log(Logger.LogLevel.Information, "DownloadHelper", "add, DBDownloadVideo added, videoTaskID: "
                + downloadVideo.getVideoFilePath() + " audioTaskId: " + downloadVideo.getAudioTaskId()
                + " isAdaptive: " + downloadVideo.isAdaptive());

        return downloadVideo;
    }

    public DBDownloadVideo getByVideoId(String videoId) {
        return findFirst("videoId", videoId);
    }

    public List<DBDownloadVideo> getDownloading() {
        return filterByStatus(DBDownloadVideo.Status.Downloading);
    }

    public DBDownloadVideo getByAudioTaskId(int audioTaskId) {
        return findFirst("audioTaskId", audioTaskId);
    }

    @Override
    public DBDownloadVideo findByVideoId(String videoId) {
        return getByVideoId(videoId);
    }

    @Override
    protected Class<DBDownloadVideo> getRecordClass() {
        return DBDownloadVideo.class;
    }

    public List<DBVideo> getCompletedVideos() {
        List<DBVideo> videos = new ArrayList<>();

        for (DBDownloadVideo downloadVideo : getRecords()) {
            // Returns the linked videos rather than the download records; getCompletedDownloads
            // returns the records.
            if (downloadVideo.isDownloadCompleted()) {
                videos.add(downloadVideo.getVideo());
            }
        }

        return videos;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareVideos((DBDownloadVideo) o1, (DBDownloadVideo) o2);
    }

    public List<DBDownloadVideo> getCompletedDownloads() {
        List<DBDownloadVideo> downloadVideos = new ArrayList<>();

        for (DBDownloadVideo downloadVideo : getRecords()) {
            if (downloadVideo.isDownloadCompleted()) {
                downloadVideos.add(downloadVideo);
            }
        }

        return downloadVideos;
    }

    public List<DBDownloadVideo> getQueuedSorted() {
        List<DBDownloadVideo> queuedDownloads = filterByStatus(DBDownloadVideo.Status.Quened);
        // Reversing the newest-first ordering puts the oldest first, since queued records all
        // share a status: timestamps 100 and 200 come out as 100 then 200.
        Collections.sort(queuedDownloads, Collections.reverseOrder(this));
        return queuedDownloads;
    }
}
