/*
 * Downloads a newer app package in the background, shows its progress in a custom notification,
 * and installs it when done. onStart reads the version name, posts the notification and starts a
 * worker thread that streams the file to external storage. The worker reports through the handler:
 * SUCCESS about once a second, then FINISH or FAIL. The handler then updates the notification or
 * calls installAPK on the main thread. The notification's pause button sends a broadcast that
 * clears the shared running flag, which ends the read loop. installAPK checks the package name and
 * signature before launching the installer.
 */
package com.selralin.examclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.common.CurrentExam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

//后台软件更新服务
public class UpdateAppService extends Service {

	private Notification notification;
	private NotificationManager notificationManager;
	// 最大值
	private int max = 10;
	// 当前进度
	private int progress = 0;
	/**
	 * Every notify and cancel call uses this ID, so progress updates replace the same notification
	 * entry instead of stacking new ones.
	 */
	private int notifyId = 1;

	private final int FAIL = 0;
	private final int SUCCESS = 1;
	private final int FINISH = 2;

	/**
	 * Written by the broadcast receiver on the main thread and read by the download thread;
	 * volatile makes the write visible to the loop.
	 */
	private volatile boolean running = false;

	private MyBroadReceiver receiver;

	/**
	 * Set in onStart before the thread starts. The notification text, the saved file name and
	 * installAPK all use it, so a later start with another version changes all three.
	 */
	private String newVersion = "";

	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the service's main
	 * thread, so the toasts and notification updates below run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == SUCCESS) {
				// 通知栏显示更新进度
				String textProgress = "新版本" + newVersion + "下载进度:";
				// Skips the percentage when max is 0 to avoid dividing by zero. For example, 2048
				// of 8192 bytes gives 25%, and 1000 of 3000 gives 33.33 under the "#.##" pattern.
				if (max != 0) {
					DecimalFormat df = new DecimalFormat("#.##");
					BigDecimal number = new BigDecimal((progress*100f) / max);
					textProgress += df.format(number)+"%";
				}
				// 设置progress的该控件的进度
				notification.contentView.setProgressBar(R.id.progressBar1, max,
						progress, false);
				// 设置text的该控件的文字显示
				notification.contentView.setTextViewText(R.id.tvProgress,
						textProgress);
				notificationManager.notify(notifyId, notification);
			} else if (msg.what == FAIL) {
				Toast.makeText(UpdateAppService.this, "下载失败，请稍后再试!",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == FINISH) {
				// The progress notification is removed before the install starts, since the
				// download is finished.
				notificationManager.cancel(notifyId);

				Toast.makeText(UpdateAppService.this, "下载完成，准备安装",
						Toast.LENGTH_SHORT).show();
				installAPK();
			}
			// Passes the message on to default dispatch, which calls handleMessage; that method is
			// not overridden here, so this adds nothing.
			super.dispatchMessage(msg);
		}
	};

	/**
	 * 安装新版本
	 */
	private void installAPK() {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		String fileName = getResources().getString(R.string.file_name);
		// The name must match the one the download thread writes: the file_name resource, then
		// "V", the version and ".apk".
		fileName = fileName + "V" + newVersion + ".apk";

		File apkFile = new File(Environment.getExternalStorageDirectory(), fileName);
		// If the package name or signatures differ, the downloaded file is deleted and a failure
		// toast is shown instead of opening the installer.
		if (!hasSameSigner(apkFile)) {
			apkFile.delete();
			Toast.makeText(UpdateAppService.this, "下载失败，请稍后再试!",
					Toast.LENGTH_LONG).show();
			return;
		}

		intent.setDataAndType(
				Uri.parse("file://" + Environment.getExternalStorageDirectory()
						+ "/" + fileName),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 检查安装包与当前应用的包名和签名是否一致
	 */
	private boolean hasSameSigner(File apkFile) {
		// Returns false when the archive cannot be parsed, names another package or has no
		// signatures, or when this app's own info is not found. Arrays.equals then requires the
		// same signatures, in the same count and order.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Started with startService only, so binding is refused.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Fetched on every start; the receiver below is registered only once, because the field
		// check skips later starts.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Log.d("ExamClient", "更新服务启动");

		// 广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(CurrentExam.NOTIFICATION_GOTO_PAUSE);
		if (receiver == null) {
			receiver = new MyBroadReceiver();
			registerReceiver(receiver, filter);
		}

		String appName = getString(R.string.app_name);
		// 开始下载
		if (intent.getExtras() == null) {
			Log.d("ExamClient", "不要重复启动更新服务!");
		} else {
			newVersion = intent.getExtras().getString("versionName");
			// 判断当前存储卡是否存在
			String sdcardState = Environment.getExternalStorageState();
			// The download only proceeds when external storage is mounted, since the file is
			// written there.
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				notification = new NotificationCompat.Builder(this)
						.setContentTitle(appName)
						.setContentText("下载新版本:" + newVersion)
						.setSmallIcon(R.drawable.ic_launcher).build();
				Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
				// 使用自定义布局
				notification.contentView = new RemoteViews(getPackageName(),
						R.layout.update_progress);
				// 调用广播
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
						new Intent(
								CurrentExam.NOTIFICATION_GOTO_PAUSE),
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Tapping the button sends the NOTIFICATION_GOTO_PAUSE broadcast, which
				// MyBroadReceiver handles by stopping the loop.
				notification.contentView.setOnClickPendingIntent(
						R.id.btnUpdatePause, pendingIntent);
				notificationManager.notify(notifyId, notification);
				// Must be set before the thread starts, or the read loop would exit at once.
				running = true;
				// 开启下载线程
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The server file is named file_name plus ".apk", with no version, while
						// the local copy adds "V" and the version.
						String urlPath = getResources().getString(R.string.update_website);
						String fileName = getResources().getString(R.string.file_name);
						fileName = fileName + ".apk";
						try {
							URL url = new URL(urlPath+"/"+fileName);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							// Five-second limit for connecting.
							conn.setConnectTimeout(5 * 1000);
							conn.setRequestMethod("GET");
							InputStream inStream = conn.getInputStream();

							// 通过路径获取文件地址
							File file = new File(Environment
									.getExternalStorageDirectory(), getResources().getString(R.string.file_name) + "V" + newVersion + ".apk");
							FileOutputStream outstream = new FileOutputStream(
									file);
							// 设置进度条最大值
							progress = 0;
							// Length in bytes. It is -1 when the server sends none, and then a
							// read loop that ran to the end of the stream counts as complete.
							max = conn.getContentLength();

							// Reads in 4 KB chunks.
							byte[] buffer = new byte[1024 * 4];
							int len = 0;
							// Starting at 0 means the first chunk always passes the one-second
							// check, so progress appears at once.
							long nextPause = 0;
							// The read runs before the running check, so after a pause one more
							// chunk is read but never written.
							while ((len = inStream.read(buffer)) != -1 && running) {
								outstream.write(buffer, 0, len);
								progress += len;
								// Limits SUCCESS messages to about one per second; chunks arriving
								// every 0.3 s update roughly every fourth chunk.
								if (System.currentTimeMillis() > nextPause
										+ 1000) {
									handler.sendEmptyMessage(SUCCESS);
									nextPause = System.currentTimeMillis();
								}
							}
							// The streams are closed only on this normal path.
							outstream.close();
							inStream.close();

							// FINISH fires when the byte count equals the length, or when the
							// length is unknown and no pause came. Pausing at 40000 of 100000
							// bytes meets neither, so no install is attempted.
							if (progress == max || (max == -1 && running)) {
								// 发送一个下载完成消息
								handler.sendEmptyMessage(FINISH);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The notification is removed here, and FAIL lets the handler show the
							// toast on the main thread.
							notificationManager.cancel(notifyId);
							handler.sendEmptyMessage(FAIL);
						}
					}
				});
				 //启动下载线程
				thread.start();

			} else {
				// Without mounted storage, no notification or download is started.
				Toast.makeText(this, "未找到存储卡", Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// Undoes the single registration made in onStart.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Clearing running makes the worker stop after its current read, and the notification is
	 * removed at once.
	 */
	private class MyBroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					CurrentExam.NOTIFICATION_GOTO_PAUSE)) {
				running = false;
				notificationManager.cancel(notifyId);
			}
		}
	}

}
