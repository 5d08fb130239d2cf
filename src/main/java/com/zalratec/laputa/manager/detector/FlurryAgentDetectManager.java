/*
 * Wraps the Flurry analytics agent. initAndStartDetect turns on crash capture, opens a session
 * with the stored key, and enables location reporting, logging and event logging. It then tags the
 * session with the device ID and a fixed version name. onEvent logs named events, and
 * terminateDetect ends the session opened for the same Context.
 */
package com.zalratec.laputa.manager.detector;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;

public class FlurryAgentDetectManager {

	private final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	//增加版本控制
	private final String VERSION_NAME = "2.2.4";

	private static FlurryAgentDetectManager sInstance;

	/**
	 * 单例模式
	 * 
	 * */
	public FlurryAgentDetectManager() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static FlurryAgentDetectManager getInstance() {
		if (sInstance == null) {
			sInstance = new FlurryAgentDetectManager();
		}

		return sInstance;
	}

	/**
	 * 初始化并且启动检测
	 * 
	 * */
	public void initAndStartDetect(Context targetContext) {
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(targetContext, FLURRY_API_KEY);
		FlurryAgent.setReportLocation(true);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		
		// The device ID from the telephony service becomes the Flurry user id, so all events from
		// one device share an id.
		TelephonyManager tm = (TelephonyManager)targetContext.getSystemService(Context.TELEPHONY_SERVICE);
		FlurryAgent.setUserId(tm.getDeviceId());
		FlurryAgent.setVersionName(VERSION_NAME);
	}

	/**
	 * 监听事件
	 * 
	 * */
	public void onEvent(String tagEventName) {
		FlurryAgent.onEvent(tagEventName);
	}

	/**
	 * 关闭监听
	 * 
	 * */
	public void terminateDetect(Context targetContext) {
		FlurryAgent.onEndSession(targetContext);
	}

}
