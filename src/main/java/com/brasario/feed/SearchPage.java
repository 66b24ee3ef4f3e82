/*
 * Holds a search query and its filters and turns them into a search client for the results view it
 * extends. Setting a new query resets the filters to videos with no order, date or duration. When
 * the query is non-empty, it then reloads and logs a search event.
 */
package com.brasario.feed;

import android.content.Context;

import com.brasario.network.NetworkClient;
import com.brasario.network.web.SearchWebClient;
import com.brasario.util.EventTracker;

import java.net.URLEncoder;

public class SearchPage extends SearchResultsView {
  private String query;

  /**
   * Video is the default type and the value resetFilters restores; the other filters default to
   * null.
   */
  private SearchWebClient.Type type = SearchWebClient.Type.Video;
  private SearchWebClient.OrderBy orderBy;
  private SearchWebClient.PublishDate publishDate;
  private SearchWebClient.Duration duration;

  public SearchPage(Context context) {
    super(context);
  }

  private String getQuery() {
    return query;
  }

  public SearchWebClient.OrderBy getOrderBy() {
    return orderBy;
  }

  public SearchWebClient.PublishDate getPublishDate() {
    return publishDate;
  }

  public SearchWebClient.Duration getDuration() {
    return duration;
  }

  public void resetFilters() {
    setType(SearchWebClient.Type.Video);
    setOrderBy(null);
    setPublishDate(null);
    setDuration(null);
  }

  @Override
  public NetworkClient createClient() {
    // The query is URL-encoded as UTF-8; any exception while building the client yields null
    // instead of a client.
    SearchWebClient client = null;
    try {
      client = new SearchWebClient(URLEncoder.encode(getQuery(), "UTF-8"), type);
      client.setOrderby(orderBy);
      client.setPublishdate(publishDate);
      client.setDuration(duration);
    } catch (Exception e) {
      client = null;
    }
    return client;
  }

  public void setDuration(SearchWebClient.Duration duration) {
    this.duration = duration;
  }

  public void setOrderBy(SearchWebClient.OrderBy orderBy) {
    this.orderBy = orderBy;
  }

  public void setPublishDate(SearchWebClient.PublishDate publishDate) {
    this.publishDate = publishDate;
  }

  public void setType(SearchWebClient.Type type) {
    this.type = type;
    // Setting the type also sets the result content type, so the two change together.
    setContentType(toResultType(type));
  }

  public SearchWebClient.Type getType() {
    return this.type;
  }

  public void setQuery(String query) {
    this.query = query;
    // Filters are reset before the search runs, so each new query starts from the default filters.
    resetFilters();

    // The search and its event only apply to a non-empty query.
    if (query != null && !query.isEmpty()) {
      reload();
      EventTracker.sendEvent(EventTracker.EventCategory.search, "Video Searched");
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pull-to-refresh is turned off while the page is paused.
    getSwipeLayout().setEnabled(false);
  }

  @Override
  public void clear() {
    super.clear();
    // A null query resets the filters without searching or sending an event.
    setQuery(null);
    resetFilters();
    getSwipeLayout().setEnabled(false);
  }


}
