/*
 * Keeps the watch history as one record per video, each with a last-viewed time and a playback
 * position. recordView refreshes or creates a video's entry, and savePosition stores a position,
 * creating the entry first if needed. Every add goes through addHistory, which caps the list at
 * 500. Records order newest first by timestamp, through both compareRecords and compare.
 */
package com.brasario.db.access;

import com.orm.SugarRecord;
import com.brasario.db.models.DBHistoryVideo;
import com.brasario.db.models.DBVideo;

public class HistoryVideoManager extends VideoBasedManager {
    @Override
    public int compareRecords(SugarRecord sugarRecord1, SugarRecord sugarRecord2) {
        return compareByTimestamp((DBHistoryVideo) sugarRecord1, (DBHistoryVideo) sugarRecord2);
    }

    private HistoryVideoManager() {

    }

    private static final HistoryVideoManager instance = new HistoryVideoManager();

    public static HistoryVideoManager getInstance() {
        return instance;
    }

    public int compareByTimestamp(DBHistoryVideo videoFile1, DBHistoryVideo videoFile2) {
        Long timestamp2 = new Long(videoFile2.getTimestamp());
        Long timestamp1 = new Long(videoFile1.getTimestamp());
        // Second against first, so a record at 200 against one at 100 gives -1 and the newer entry
        // sorts first.
        return timestamp2.compareTo(timestamp1);
    }

    public int getSavedPosition(String videoId) {
        DBHistoryVideo historyVideo = (DBHistoryVideo) findByVideoId(videoId);

        // The position is stored as a long and cut to int here; the result is 0 when the video has
        // no entry.
        return historyVideo != null ? ((int) historyVideo.getPosition()) : 0;
    }

    public DBHistoryVideo recordView(DBVideo video) {
        long nowTimestamp = System.currentTimeMillis();

        DBHistoryVideo historyVideo = (DBHistoryVideo) findByVideoId(video.videoId);
        if (historyVideo != null) {
            historyVideo.setTimestamp(nowTimestamp);
            updateWithVideo(historyVideo, video);
        } else {
            historyVideo = new DBHistoryVideo(video.getIdentifier(), nowTimestamp);
            addWithVideo(historyVideo, video);
        }

        return historyVideo;
    }

    @Override
    public void add(SugarRecord sugarRecord) {
        addHistory((DBHistoryVideo) sugarRecord);
    }

    public void addHistory(DBHistoryVideo record) {
        super.add(record);

        // Removes the last item in the history list when it exceeds a certain limit
        final int maxHistoryCount = 500;

        if (getCount() > maxHistoryCount) {
            // When an add makes the count 501, the record at the end of getRecords is removed,
            // bringing the count back to 500.
            remove((DBHistoryVideo) getRecords().get(getCount() - 1));
        }
    }

    public void savePosition(DBVideo video, long position) {
        if (video != null) {
            DBHistoryVideo historyVideo = (DBHistoryVideo) findByVideoId(video.getIdentifier());
            if (historyVideo == null) {
                // recordView returns the stored entry, so the position is saved onto that record.
                historyVideo = recordView(video);
            }

            historyVideo.setPosition(position);
            update(historyVideo);
        }
    }

    @Override
    protected Class<DBHistoryVideo> getRecordClass() {
        return DBHistoryVideo.class;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTimestamp((DBHistoryVideo) o1, (DBHistoryVideo) o2);
    }
}
