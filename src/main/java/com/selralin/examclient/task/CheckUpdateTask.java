/*
 * Checks in the background whether a newer build of the app has been published, then reports the
 * outcome on the UI thread. doInBackground downloads a small text file from the configured update
 * site, reads a code and a name from it, and compares the code with the installed package's
 * versionCode. It keeps the name and code in fields so onPostExecute and the dialog listener can
 * use them later. A null result means the check failed, true opens a dialog that can start
 * UpdateAppService with the new version name, and false shows that the app is current.
 */
package com.selralin.examclient.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.service.UpdateAppService;
import com.selralin.examclient.utils.HttpUtils;

public class CheckUpdateTask extends AsyncTask {
	private Context context;
	/**
	 * Written by doInBackground and read later on the UI thread by onPostExecute and the click
	 * listener.
	 */
	private String versionName;
	private Integer versionCode;

	public CheckUpdateTask(Context context) {
		this.context = context;

	}

	@Override
	protected Object doInBackground(Object... params) {
		// The method returns a Boolean on success and null on any exception, so onPostExecute can
		// tell a failed check apart from "no update".
		boolean result = false;
		System.out.println("");
		String updateWebSite = context.getResources().getString(
				R.string.update_website);
		String updateFileName = context.getResources().getString(
				R.string.file_name);
		try {
			String jsonText = HttpUtils.get(updateWebSite + "/"
					+ updateFileName + ".txt", "");
			// The reply must look like "code|name", e.g. "12|2.1" gives versionCode 12 and
			// versionName "2.1". split takes a regex, so the pipe is escaped. A reply without a
			// pipe throws here and ends up in the catch as a failure.
			String[] arr = jsonText.split("\\|");
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = Integer.valueOf(arr[0]);// 将字符串转换为整型
			versionName = arr[1];
			// Only a strictly higher remote code counts as new: installed 12 against remote 12
			// leaves result false.
			if (info.versionCode < versionCode.intValue()) {// 表示发现新版本
				result = true;
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("ExamClient", e.getMessage());
			return null;
		}
		return result;

	}

	@Override
	protected void onPostExecute(Object result) {
		// null comes only from the catch block, so this branch means the download or the parse
		// failed.
		if (result == null) {
			Toast.makeText(context, "检查更新失败，请稍后再试!", Toast.LENGTH_LONG).show();
			return;
		}
		boolean value = (Boolean) result;
		if (value) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("" + versionName + ",是否立即更新?");
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {// 为对话框的是-按钮注册事件监听器
					// The new version name reaches UpdateAppService through the Intent extras.
					Intent i = new Intent(context, UpdateAppService.class);// 新建一个Intent对象
					Bundle bundle = new Bundle();// 创建Bundle对象
					bundle.putString("versionName", versionName);
					i.putExtras(bundle);// 把Bundle放入Intent
					context.startService(i);// 启动服务
				}
			});
			dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		} else {
			Toast.makeText(context, "当前已是最新版本!", Toast.LENGTH_LONG).show();
		}
	}
}
