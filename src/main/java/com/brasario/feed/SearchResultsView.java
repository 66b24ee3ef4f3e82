/*
 * Base for search result lists whose web client returns a list of T, adding a mapping from the
 * search client's result type to the app's content kinds.
 */
package com.brasario.feed;

import android.content.Context;

import com.brasario.network.web.SearchWebClient;
import com.brasario.network.web.WebClient;

import java.util.List;

public abstract class SearchResultsView<NC extends WebClient<List<T>>, T /* result model */> extends NetworkListScreen<NC, T> {

    public SearchResultsView(Context context) {
        super(context);
    }

    public ContentKind toResultType(SearchWebClient.Type type) {
        ContentKind resultType;
        switch (type) {
            case Video:
                resultType = ContentKind.Video;
                break;
            case Channel:
                resultType = ContentKind.Channel;
                break;
            case Playlist:
                resultType = ContentKind.Playlist;
                break;
            // Any search type other than Video, Channel or Playlist maps to Other, so every input
            // gets a kind.
            default:
                resultType = ContentKind.Other;
                break;
        }
        return resultType;
    }
}
