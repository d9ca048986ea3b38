/*
 * Gives screens built on the support FragmentActivity the same application registration and single
 * progress dialog as ActivityEx. Messages and dismissal go through ActivityEx's static helpers, so
 * both base classes behave alike.
 */
package com.selralin.examclient.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selralin.examclient.application.MyCrashApplication;

/**
 * 同ActivityEx，用于含Fragment的界面
 */
public class FragmentActivityEx extends FragmentActivity {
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
		ActivityEx.showMessage(this, message);
	}

	public void showProgressDialog(String title, String message) {
		closeProgressDialog();
		// Any earlier dialog is closed first, so the field only ever refers to the one currently
		// shown.
		progressDialog = ProgressDialog.show(this, title, message, true, false);
	}

	public void closeProgressDialog() {
		progressDialog = ActivityEx.closeProgressDialog(progressDialog);
	}
}
