/*
 * Stored video metadata, filled from another DBVideo through copy or from any Video through its
 * interface getters. In the second case only the basic fields are set and isDetailed becomes
 * false. copy takes the detail fields only from a detailed source, so a less detailed update never
 * erases them. Duration is kept as a float parsed from text and formatted back on each read.
 */
package com.brasario.db.models;

import com.orm.SugarRecord;
import com.brasario.db.access.AppConfigManager;
import com.brasario.models.common.Video;
import com.brasario.util.StringUtils;

public class DBVideo extends SugarRecord implements Video
{
	public boolean isDetailed=true;

    public String videoId;
	public String title;
	public String viewCountText;
	public float duration;
	public String channelTitle;
	public String description;
	public String timeCreatedText;
	public String channelId;
	public String channelThumbnailUrl;
	public String subscriberCountText;
	public long likeCount;
	public long dislikeCount;
	public long commentCount;

	public DBVideo() {
	}
	public DBVideo(Video v) {

		if(v instanceof DBVideo){
			// On a fresh object the title is blank, so copy always takes the source title.
			copy((DBVideo)v);
		}else{
			videoId = v.getIdentifier();
			title = v.getTitle();
			viewCountText = v.getViewCountText();
			// Duration text is parsed into a number here, and getDurationText formats it back.
			duration=StringUtils.parseDuration(v.getDurationText());
			channelTitle = v.getChannelTitle();
			isDetailed=false;
		}

	}

	public void copy(DBVideo v) {

		// The id, view count, duration and channel title are always overwritten, whatever the
		// detail level.
		videoId = v.videoId;
		// keep an existing (possibly renamed) title
		if(StringUtils.isBlank(title))
			title = v.title;
		viewCountText = v.viewCountText;
		duration=v.duration;
		channelTitle = v.channelTitle;


		if(v.isDetailed){
			description=v.description;
			timeCreatedText =v.timeCreatedText;
			channelId=v.channelId;
			channelThumbnailUrl=v.channelThumbnailUrl;
			subscriberCountText=v.subscriberCountText;
			likeCount=v.likeCount;
			dislikeCount=v.dislikeCount;
			commentCount=v.commentCount;
			isDetailed=true;
		}

	}

	@Override
	public String getChannelTitle() {
		return channelTitle;
	}

	@Override
	public String getDurationText() {
		// The int cast drops any fractional part before formatting.
		return StringUtils.formatDuration((int)duration);
	}

	@Override
	public String getIdentifier() {
		return videoId;
	}

	@Override
	public String getThumbnailUrl() {
		// videoId is put into the configured pattern by String.format on every call; nothing is
		// cached.
		return String.format(AppConfigManager.getInstance().getConfig().getVideothumbnailUrlPattern(), videoId);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getViewCountText() {
		return viewCountText;
	}

	public void rename(String newName) {

		title = newName;
	}
}
