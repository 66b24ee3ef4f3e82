/*
 * A base for records that point at a video by id only. Its Video getters delegate to a DBVideo
 * that VideoManager looks up and caches in an @Ignore field, and they return an empty string when
 * no video is found. Subclasses supply getExtraInfo.
 */
package com.brasario.db.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.VideoManager;
import com.brasario.models.common.Video;

public abstract class DBVideoBasedObject<T> extends SugarRecord implements Video
{



	private String videoId;

	@Ignore private DBVideo video;

	public DBVideoBasedObject() {
	}
	public DBVideoBasedObject(String videoId) {
		this.videoId = videoId;
	}

	public abstract String getExtraInfo() ;

	// loaded lazily from the video table
	public DBVideo getVideo() {
		// A null result is not cached, so while the video is missing every getter runs the lookup
		// again.
		if(video==null){
			video= VideoManager.getInstance().findByVideoId(videoId);
		}
		return video;
	}

	public String getVideoId() {
		return videoId;
	}

	@Override
	public String getChannelTitle() {
		return getVideo() !=null? getVideo().getChannelTitle():"";
	}

	@Override
	public String getDurationText() {
		return getVideo() !=null? getVideo().getDurationText():"";
	}

	@Override
	public String getIdentifier() {
		return getVideo() !=null? getVideo().getIdentifier():"";
	}

	@Override
	public String getThumbnailUrl() {
		return getVideo() !=null? getVideo().getThumbnailUrl():"";
	}

	@Override
	public String getTitle() {
		return getVideo() !=null? getVideo().getTitle():"";
	}

	@Override
	public String getViewCountText() {
		// Reads the field directly, which is already filled by the getVideo call in the condition,
		// and wraps the count in a localized string.
		return getVideo() !=null? BaseApplication.getInstance().getString(R.string.numbers_view_count, video.getViewCountText()):"";
	}

	/**
	 * The cached video is not cleared, so getVideo keeps returning the one loaded for the earlier
	 * id.
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
