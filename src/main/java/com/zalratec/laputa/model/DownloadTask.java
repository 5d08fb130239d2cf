/*
 * Serializable record of one download or update job for a NetCategoryInfo. It counts retries,
 * tracks progress as a current/total pair and carries a notification id. Two tasks are equal when
 * their NetCategoryInfo objects are equal, so lookups such as contains treat tasks for the same
 * category as one, whatever their retry or progress state.
 */
package com.zalratec.laputa.model;

import com.zalratec.laputa.R;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;

import java.io.Serializable;

public class DownloadTask implements Serializable{
	public static final int TASK_TYPE_UPDATE = 1;
	public static final int TASK_TYPE_DOWNLOAD = 2;
	public static final int DOWNLOAD_LIMITED_TIME = 5;
	
	private int retryCount; //下载失败时重试下载的次数
	private int taskType; //任务类型：下载或者更新
	private int notifiId; //通知
	private int currentProgressValue;
	private int totalProgressValue;
	private NetCategoryInfo netCategoryInfo;
	private static final long serialVersionUID = 2581444571660044335L;
	
	public DownloadTask(NetCategoryInfo netCatetoryInfo, int taskType) {
		setNetCategoryInfo(netCatetoryInfo);
		setRetryCount(0);
		setTaskType(taskType);
		// Every task starts with the same notification id, the customProgressBar resource id,
		// unless setNotifiId changes it.
		setNotifiId(R.id.customProgressBar);
	}
	
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof DownloadTask) {
			DownloadTask task = (DownloadTask)o;
			
			// The argument task's NetCategoryInfo must be non-null, since its equals is the one
			// called.
			flag = task.netCategoryInfo.equals(this.netCategoryInfo);
		}
		
		return flag;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	/**
	 * 给下载失败次数增1
	 */
	public void incRetryCount() {
		this.retryCount++;
	}
	
	public int getRetryCount() {
		return this.retryCount;
	}
	
	public void setNetCategoryInfo(NetCategoryInfo netCategoryInfo) {
		this.netCategoryInfo = netCategoryInfo;
	}
	
	public NetCategoryInfo getNetCategoryInfo() {
		return this.netCategoryInfo;
	}
	
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	
	public int getTaskType() {
		return this.taskType;
	}

	public void setNotifiId(int notifiId) {
		this.notifiId = notifiId;
	}
	
	public int getNotifiId() {
		return this.notifiId;
	}
	
	public void setCurrentProgressValue(int currentProgressValue) {
		this.currentProgressValue = currentProgressValue;
	}
	
	public int getCurrentProgressValue() {
		return this.currentProgressValue;
	}
	
	/**
	 * Adds to the running count, e.g. 300 then 200 gives 500; nothing here limits it to
	 * totalProgressValue.
	 */
	public void addCurrentProgress(int addValue) {
		this.currentProgressValue += addValue;
	}
	
	public void setTotalProgressValue(int totalProgressValue) {
		this.totalProgressValue = totalProgressValue;
	}
	
	public int getTotalProgressValue() {
		return this.totalProgressValue;
	}
}
