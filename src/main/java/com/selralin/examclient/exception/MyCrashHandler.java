/*
 * Process-wide handler for uncaught exceptions, used as one shared instance. init must run first
 * to supply the context and ExceptionService. Each crash is then saved with version, device and
 * stack trace, and passed on to whatever handler was the default when init ran.
 */
package com.selralin.examclient.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.selralin.examclient.ws.ExceptionService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：保存版本、设备和异常堆栈，下次登录时上传
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final MyCrashHandler INSTANCE = new MyCrashHandler();

	private Context context;
	private ExceptionService exceptionService;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static MyCrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, ExceptionService exceptionService) {
		this.context = context;
		this.exceptionService = exceptionService;
		// Skipping itself when it is already the default keeps a repeated init from chaining the
		// handler to itself, which would recurse forever on a crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionInfo = pi.versionName + "(" + pi.versionCode + ")";
			String mobileInfo = Build.MODEL + ",Android " + Build.VERSION.RELEASE;
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			exceptionService.saveErrorToLocal(context, versionInfo, mobileInfo, writer.toString());
		} catch (Exception e) {
			Log.e("ExamClient", "保存异常信息失败!");
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
