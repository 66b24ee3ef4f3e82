/*
 * A related video on the watch page, with its fields filled by Gson. The JSON keys public_name and
 * view_count_text map to channelTitle and viewCount, and the other fields match keys with the same
 * names.
 */
package com.brasario.models.web;

import com.google.gson.annotations.SerializedName;
import com.brasario.models.common.Video;

/**
 * Implements Video directly and, unlike the other web models, does not extend WebObject.
 */
public class WebWatchRelatedVideo implements Video {
  private String duration;
  private String identifier;
  private String thumbnailUrl;
  private String title;
  @SerializedName("public_name")
  private String channelTitle;
  @SerializedName("view_count_text")
  private String viewCount;

  @Override
  public String getChannelTitle() {
    return channelTitle;
  }

  @Override
  public String getDurationText() {
    return duration;
  }

  @Override
  public String getIdentifier() {
    return identifier;
  }

  @Override
  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getViewCountText() {
    return viewCount;
  }
}
