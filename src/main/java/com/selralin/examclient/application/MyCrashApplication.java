package com.selralin.examclient.application;

import android.app.Activity;
import android.app.Application;

import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.exception.MyCrashHandler;
import com.selralin.examclient.ws.ExceptionService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 异常捕获处理类
 */
public class MyCrashApplication extends Application {

	/**
	 * An activity stays in the list from its creation until it is destroyed.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();// 保存每个activity实例
	
	private CurrentExam currentExam;

	public CurrentExam getCurrentExam() {
		return currentExam;
	}

	public void setCurrentExam(CurrentExam currentExam) {
		this.currentExam = currentExam;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Only the instance is replaced here; the static remaining time and IP config in
		// CurrentExam keep their values.
		this.currentExam = new CurrentExam();
		
		MyCrashHandler catchExcep = MyCrashHandler.getInstance();
		ExceptionService exceptionService = new ExceptionService();
		catchExcep.init(getApplicationContext(), exceptionService);
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
		
	}
	
	/**
	 * 添加activity实例(用于退出所有activity)
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 移除已销毁的activity实例
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		activityList.removeAll(Collections.singleton(activity));
	}
	
	/**
	 * 退出所有Activity
	 */
	public void exit() {
		// Activities that are finishing but not yet destroyed stay in the list and get finish()
		// called again on later exits.
		for (Activity activity : activityList) {
			if (null != activity) {
				activity.finish();
			}
		}
	}

}
