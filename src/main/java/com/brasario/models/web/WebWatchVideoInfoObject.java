/*
 * Bundles a video's DBVideo metadata with a nextUrl string and the list of related videos.
 */
package com.brasario.models.web;

import com.brasario.db.models.DBVideo;

import java.util.ArrayList;
import java.util.List;

public class WebWatchVideoInfoObject extends WebObject
{
    public DBVideo metadata;

    public String nextUrl;

    /**
     * Starts empty, and getRelatedVideos returns this same list, so callers may add to it
     * directly.
     */
    public List<WebWatchRelatedVideo> relatedVideos = new ArrayList<WebWatchRelatedVideo>();

    public WebWatchVideoInfoObject(DBVideo metadata)
    {
        this.metadata = metadata;
    }

    public String getNextUrl()
    {
        return nextUrl;
    }

    public List<WebWatchRelatedVideo> getRelatedVideos()
    {
        return relatedVideos;
    }
}
