/*
 * Keeps the last error report in the private "error" preferences file and later inserts it into
 * the exception table. saveErrorToLocal overwrites the three stored values. upload runs only when
 * Network reports a connection, and sends the stored values together with examId and the server
 * time. It clears the file only after at least one row was affected, so a failed insert keeps the
 * report for a later try.
 */
package com.selralin.examclient.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selralin.examclient.utils.Network;

public class ExceptionService extends ExamBaseService {
	public void saveErrorToLocal(Context context, String versionInfo,
			String mobileInfo, String error) {
		SharedPreferences sp = context.getSharedPreferences("error",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("versionInfo", versionInfo);
		editor.putString("mobileInfo", mobileInfo);
		editor.putString("errorInfo", error);
		// commit writes synchronously before it returns.
		editor.commit();
	}

	public void upload(Context context, String examId) {
		if(Network.isNetworkAvailable(context)){
			SharedPreferences sp = context.getSharedPreferences("error",
					Context.MODE_PRIVATE);
			String info = sp.getString("errorInfo", "");
			String versionInfo = sp.getString("versionInfo", "");
			String mobileInfo = sp.getString("mobileInfo", "");
			// An empty errorInfo means nothing was saved, or the last successful upload cleared
			// it.
			if (info.length() > 0) {
				int effectRow = 0;
				String strSql = " insert into exception(examID,softVersion,mobileInfo,exceptionDetail,createTime) values(";
				// String.valueOf turns a null examId into the text "null". Every value has its
				// single quotes doubled before quoting.
				strSql += "'" + String.valueOf(examId).replaceAll("'", "''") + "',";
				strSql += "'" + versionInfo.replaceAll("'", "''") + "',";
				strSql += "'" + mobileInfo.replaceAll("'", "''") + "',";
				strSql += "'" + info.replaceAll("'", "''") + "',";
				strSql += "getdate())";
				effectRow = execUpdateSQL(strSql);
				if (effectRow > 0) {
					Log.d("ExamClient", "异常提交成功!");
					// 清空sp
					SharedPreferences.Editor spEditor = sp.edit();
					spEditor.clear();
					spEditor.commit();
				} else {
					Log.d("ExamClient", "");
				}
			} else {
				Log.d("ExamClient", "上次运行无异常!");
			}
		}
	}
}
