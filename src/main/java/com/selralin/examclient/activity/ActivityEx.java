/*
 * Base screen that registers each subclass with MyCrashApplication from creation until destruction
 * and holds at most one blocking progress dialog. Every showProgressDialog needs a matching
 * closeProgressDialog, usually from an AsyncTask's onPostExecute. Its package-private static
 * helpers are shared with FragmentActivityEx.
 */
package com.selralin.examclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.selralin.examclient.application.MyCrashApplication;

import java.util.List;

/**
 * 界面基类：登记到应用(退出时统一关闭)，提供提示框和进度框
 */
public class ActivityEx extends Activity {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyCrashApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		((MyCrashApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	public void showMessage(String message) {
		showMessage(this, message);
	}

	public void showProgressDialog(String title, String message) {
		closeProgressDialog();
		// The dialog is indeterminate and not cancelable, so Back cannot dismiss it; only
		// closeProgressDialog does.
		progressDialog = ProgressDialog.show(this, title, message, true, false);
	}

	public void closeProgressDialog() {
		progressDialog = closeProgressDialog(progressDialog);
	}

	static void showMessage(Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle("系统提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 分页查询的末页不满一页时会带回上一页的行：只留列表尚未有的行(在页尾)
	 */
	static <T> List<T> newRows(List<T> page, int held, int total) {
		// Example: with total 25 and held 20, a 10-row page keeps subList(5, 10), its last five
		// rows. A page of five rows or fewer comes back unchanged, and so does null.
		return page == null || page.size() <= total - held ? page : page.subList(page.size() - (total - held), page.size());
	}

	static ProgressDialog closeProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Always returns null, so callers clear their field in the same assignment. A null or
		// hidden dialog is left alone.
		return null;
	}
}
