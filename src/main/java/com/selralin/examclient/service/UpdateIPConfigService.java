/*
 * Reports a logged-in person's online status to a remote service. onStart takes a serialized
 * PersonInfo from the Intent extras. While the static Running flag is true, it starts one thread
 * that builds an IPConfig from the person, device model, app version and trial state. The thread
 * stores that IPConfig in CurrentExam, then updates the remote record if one exists or adds it
 * otherwise. Each start sends one report.
 */
package com.selralin.examclient.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.IPConfig;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.ws.IPConfigService;

import java.util.Timer;

//后台在线状态更新服务
public class UpdateIPConfigService extends Service {

	private Timer timer;
	/**
	 * Static, so it is shared by every instance. When false, onStart only logs and sends nothing.
	 */
	public static boolean Running = true; //默认运行

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("ExamClient", "更新服务OnStart");
		// A null Intent, missing extras or a missing person produce no report.
		if (intent != null && intent.getExtras() != null) {
			final PersonInfo person = (PersonInfo) intent.getExtras()
					.getSerializable("person");
			if (person != null) {
				final IPConfigService ipConfigService = new IPConfigService();
				final int clientSoftType = getResources().getInteger(R.integer.clientSoftType);
				final MyCrashApplication app = (MyCrashApplication) getApplication();
				// 开启更新在线状态线程
				if (Running) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							IPConfig ipconfig = new IPConfig();
							ipconfig.setCompanyCode(person.getCompanyCode());
							ipconfig.setName(person.getName());
							ipconfig.setNumber(person.getIDCard());
							// The IP field receives Build.MODEL, the device model name.
							ipconfig.setIP(Build.MODEL);
							PackageManager pm = null;
							ipconfig.setClientSoftType(clientSoftType);
							try {
								pm = getPackageManager();
								PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
								ipconfig.setClientSoftVersion(pi.versionName);
								// Trial is sent as 1 and non-trial as 0.
								ipconfig.setIsTrialUser(app.getCurrentExam().isTrial() == true ?1:0);
								// Stored before the remote calls, so it stays set even if they
								// throw. It is not stored if reading the package info fails.
								CurrentExam.setIpConfig(ipconfig);
								// Looks the record up by ID card number and company code, then
								// updates it if found or adds it otherwise.
								if (ipConfigService.existIpConfig(
										person.getIDCard(),
										person.getCompanyCode())) {
									ipConfigService.updateIpConfig(ipconfig);
								} else {
									ipConfigService.addIpConfig(ipconfig);
								}
							} catch (Exception e) {
								// Any failure, including the remote calls, is only logged, and the
								// thread still logs the status message below.
								Log.e("ExamClient", e.getMessage());
							}
							Log.d("ExamClient", "更新在线状态");
						}
					}).start();
				}else {
					Log.d("ExamClient", "停止定时更新在线状态");
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels the timer if one was assigned.
		if (timer != null) {
			timer.cancel();
			Log.d("ExamClient", "停止定时器");
		}
		Log.d("ExamClient", "更新在线状态服务退出");
		super.onDestroy();
	}
}
