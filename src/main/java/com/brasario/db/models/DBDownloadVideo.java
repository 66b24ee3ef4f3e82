/*
 * A stored download record that tracks one video stream and, for adaptive qualities, a separate
 * audio stream, and turns their per-task status codes into one overall Status. Progress reaches it
 * through updateFromTask, which picks the audio or video fields by task id and then works out the
 * overall status from both streams. Sizes and speeds are added across the two streams for display.
 * Fields marked @Ignore exist only in memory, and the overall status is stored as the enum
 * ordinal.
 */
package com.brasario.db.models;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.orm.dsl.Ignore;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.download.DownloadHelper;
import com.brasario.models.url.VideoQuality;
import com.brasario.util.StorageUtils;

public class DBDownloadVideo extends DBVideoBasedObject<DBDownloadVideo>
{
	/**
	 * The stored status column holds these ordinals, and getStatus indexes values() with them, so
	 * reordering or inserting constants changes the meaning of rows already saved.
	 */
	public static enum Status{
		Quened, Downloading,Paused, Muxing, Completed, Error, Missing;

		@Override
		public String toString() {
			String s;
			switch (this) {
				case Quened:
					s= BaseApplication.getInstance().getString(R.string.waiting);
					break;
				case Missing:
					s= BaseApplication.getInstance().getString(R.string.file_missing);
					break;
				case Completed:
					s= BaseApplication.getInstance().getString(R.string.ok);
					break;
				case Muxing:
					s= BaseApplication.getInstance().getString(R.string.processing);
					break;

				default:
					s= super.toString();
					break;
			}
			return s;
		}
	}
	public String itag;
	private long videoFileTotalSize;
	private long videoFilesofarSize;
	private long audioFileTotalSize;
	private long auidoFilesofarSize;
	private int videoDownloadStatus;

	/**
	 * Speeds, statusDesc and muxing progress are not persisted, so they return to their defaults
	 * whenever a record is reloaded.
	 */
	@Ignore private int videoDownloadSpeed;
	private int audioDownloadStatus;
	@Ignore private int audioDownloadSpeed;
	@Ignore private String statusDesc;
	private String videoUrl;
	private String audioUrl;
	private int videoTaskId;
	private int audioTaskId;
	private String audioFilePath;
	private String videoFilePath;
	/**
	 * Ordinal of Status; the default 0 reads back as Quened for a new record.
	 */
	private int status;
	private String errorMsg;
	@Ignore private boolean muxingFinished;
	@Ignore private int muxingFinishPercentage;
	private String muxOutputFilePath;
	private long timeStamp;

	private boolean userPaused;

	public boolean fileExists() {
		// An adaptive download needs both separate files on disk; otherwise only the video path is
		// checked.
		if(isAdaptive())
			return StorageUtils.fileExists(getVideoFilePath()) && StorageUtils.fileExists(getAudioFilePath());

		else
			return StorageUtils.fileExists(getVideoFilePath());
	}


	public String getAudioFilePath() {
		return audioFilePath;
	}


	public long getAudioFileTotalSize() {
		return audioFileTotalSize;
	}

	public int getAudioTaskId() {
		return audioTaskId;
	}
	public String getAudioUrl() {
		return audioUrl;
	}

	/**
	 * A non-adaptive download has no audio task updating audioDownloadSpeed, so the sum is only
	 * the video speed unless the audio speed is set elsewhere.
	 */
	public int getDownloadSpeed() {

		return videoDownloadSpeed +audioDownloadSpeed;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String getExtraInfo() {
		return "";
	}



	public String getMuxOutputFilePath() {
		return muxOutputFilePath;
	}

	public int getMuxingFinishPercentage() {
		return muxingFinishPercentage;
	}

	public VideoQuality getQuality(){
		return VideoQuality.fromTag(itag);
	}

	public long getSofarSize() {

		return videoFilesofarSize +auidoFilesofarSize;
	}

	public Status getStatus() {
		// A stored value outside 0..6 throws ArrayIndexOutOfBoundsException here.
		return Status.values()[status];
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getTotalSize() {

		return audioFileTotalSize +videoFileTotalSize;
	}

	public String getVideoFilePath() {
		return videoFilePath;
	}

	public long getVideoFileTotalSize() {
		return videoFileTotalSize;
	}



	public int getVideoTaskId() {
		return videoTaskId;
	}


	public String getVideoUrl() {
		return videoUrl;
	}

	public boolean isAdaptive(){
		return VideoQuality.isAdaptive(itag);
	}
	public boolean isAudioDownloadCompleted() {
		// A non-adaptive download has no audio stream, so its audio side counts as completed.
		return !isAdaptive() || audioDownloadStatus == FileDownloadStatus.completed;
	}

	/**
	 * Requires both codes to equal completed, whether or not the quality is adaptive.
	 */
	public boolean isDownloadCompleted() {
		return videoDownloadStatus==FileDownloadStatus.completed
				&& audioDownloadStatus==FileDownloadStatus.completed;
	}

	public boolean isDownloading() {
		return getStatus()==Status.Downloading;
	}


	// Status codes of a download task that is still active
	public boolean isDownloadingAudioFile() {

		return audioDownloadStatus== FileDownloadStatus.pending
				|| audioDownloadStatus== FileDownloadStatus.started
				|| audioDownloadStatus== FileDownloadStatus.connected
				|| audioDownloadStatus== FileDownloadStatus.progress
				|| audioDownloadStatus== FileDownloadStatus.retry
				|| audioDownloadStatus== FileDownloadStatus.warn
				;
	}

	public boolean isDownloadingVideoFile() {
		return videoDownloadStatus== FileDownloadStatus.pending
				|| videoDownloadStatus== FileDownloadStatus.started
				|| videoDownloadStatus== FileDownloadStatus.connected
				|| videoDownloadStatus== FileDownloadStatus.progress
				|| videoDownloadStatus== FileDownloadStatus.retry
				|| videoDownloadStatus== FileDownloadStatus.warn
				;
	}



	public boolean isError(){
		return getStatus()==Status.Error;
	}

	public boolean isMuxingFinished() {
		return muxingFinished;
	}


	public boolean isPaused() {
		return getStatus()==Status.Paused;
	}

	public boolean isUserPaused() {
		return userPaused;
	}

	/**
	 * Only the stream still in progress is checked: video until it is completed
	 * (isVideoDownloadCompleted), then audio.
	 */
	private boolean isSystemPaused() {



		if (!isAdaptive()) {
			return videoDownloadStatus==FileDownloadStatus.paused;
		} else {
			if(!isVideoDownloadCompleted())
				return videoDownloadStatus==FileDownloadStatus.paused;
			else
				return audioDownloadStatus==FileDownloadStatus.paused;
		}
	}
	public boolean isVideoDownloadCompleted() {
		return videoDownloadStatus==FileDownloadStatus.completed;

	}

	public void setAudioDownloadSpeed(int audioDownloadSpeed) {
		this.audioDownloadSpeed = audioDownloadSpeed;
	}

	public void setAudioDownloadStatus(int audioDownloadStatus) {
		this.audioDownloadStatus=audioDownloadStatus;
	}

	public void setAudioFilePath(String audioFilePath) {
		this.audioFilePath = audioFilePath;
	}

	public void setAudioFileTotalSize(long audioFileTotalSize) {
		this.audioFileTotalSize = audioFileTotalSize;
	}

	public void setAudioTaskId(int audioTaskId) {
		this.audioTaskId = audioTaskId;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setAuidoFileSofarSize(long auidoFileSofarSize) {
		this.auidoFilesofarSize = auidoFileSofarSize;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setItag(String itag) {
		this.itag = itag;
	}

	public void setMuxOutputFilePath(String muxOutputFilePath) {
		this.muxOutputFilePath = muxOutputFilePath;
	}

	public void setMuxingFinished(boolean muxingFinished) {
		this.muxingFinished = muxingFinished;
	}

	public void setMuxingFinishPercentage(int muxingFinishPercentage) {
		this.muxingFinishPercentage = muxingFinishPercentage;
	}
	public void setStatus(Status status) {
		this.status =status.ordinal();
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setUserPaused(boolean userPaused) {
		this.userPaused = userPaused;
	}

	public void setVideoDownloadSpeed(int videoDownloadSpeed) {
		this.videoDownloadSpeed = videoDownloadSpeed;
	}

	public void setVideoDownloadStatus(int videoDownloadStatus) {
		this.videoDownloadStatus = videoDownloadStatus;
	}

	public void setVideoFilePath(String videoFilePath) {
		this.videoFilePath = videoFilePath;
	}

	public void setVideoFileTotalSize(long videoFileTotalSize) {
		this.videoFileTotalSize = videoFileTotalSize;
	}

	public void setVideoFilesofarSize(long videoFilesofarSize) {
		this.videoFilesofarSize = videoFilesofarSize;
	}

	public void setVideoTaskId(int videoTaskId) {
		this.videoTaskId = videoTaskId;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}


	public void updateFromTask(int status,BaseDownloadTask task,long sofarSize,long totalSize){
		// Any task whose id is not audioTaskId updates the video fields, including an id that
		// matches neither; with audioTaskId 7, a task with id 9 lands in the video fields.
		if(task.getId()==audioTaskId){
			this.audioDownloadStatus = status;
			this.audioFileTotalSize = totalSize;
			this.auidoFilesofarSize = sofarSize;
			this.audioDownloadSpeed = task.getSpeed();
		}else{
			this.videoDownloadStatus = status;
			this.videoFileTotalSize = totalSize;
			this.videoFilesofarSize = sofarSize;
			this.videoDownloadSpeed = task.getSpeed();
		}

		// statusDesc reflects only the latest code reported, from whichever stream called.
		this.statusDesc = DownloadHelper.statusText(status);
		this.errorMsg="";
		// Checks run in this order: an error on either stream gives Error, then a paused current
		// stream gives Paused, then any active stream gives Downloading. For example, video
		// completed and audio paused gives Paused. When both are completed, none match and the
		// status is left as it was, so this method never sets Completed, Muxing, Quened or
		// Missing.
		if(this.videoDownloadStatus ==FileDownloadStatus.error
				|| this.audioDownloadStatus ==FileDownloadStatus.error){
			this.setStatus(DBDownloadVideo.Status.Error);

		}else if(isSystemPaused()){
			this.setStatus(DBDownloadVideo.Status.Paused);
		}else if(isDownloadingVideoFile() ||isDownloadingAudioFile()){
			this.setStatus(DBDownloadVideo.Status.Downloading);

		}
	}

}
