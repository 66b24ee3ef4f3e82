/*
 * Record list screen limited to video-based records; it adds nothing beyond the constructor.
 */
package com.brasario.feed;

import android.content.Context;

import com.brasario.db.models.DBVideoBasedObject;

public abstract class VideoBasedListScreen<T extends DBVideoBasedObject> extends RecordListScreen<T>
{
    public VideoBasedListScreen(Context context) {
        super(context);
    }
}
