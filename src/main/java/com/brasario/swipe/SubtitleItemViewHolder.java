/*
 * A video row for DBVideoBasedObject. It calls setCacheSource(true) when built, and after the
 * parent binds it replaces the secondary text with the item's extra info.
 */
package com.brasario.swipe;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.brasario.db.models.DBVideoBasedObject;

public class SubtitleItemViewHolder extends VideoViewHolder<DBVideoBasedObject> {

    public SubtitleItemViewHolder(Context context, @LayoutRes int layoutRes) {
        super(context, layoutRes);

        setCacheSource(true);
    }

    @Override
    public void bind(@Nullable DBVideoBasedObject video) {
        // The parent binds first, so the secondary text set below wins.
        super.bind(video);

        // A non-empty extraInfo is shown. Null or empty clears the line, so for any non-null video
        // the parent's secondary text never remains.
        if(video != null){
            String extraInfo = video.getExtraInfo();
            if(extraInfo != null && extraInfo.length() > 0)
                getSecondaryView().setText(extraInfo);
            else
                getSecondaryView().setText(null);
        }
    }
}
