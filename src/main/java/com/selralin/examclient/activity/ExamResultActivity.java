/*
 * Shows the result of one finished exam. The StudentExam arrives serialized in the intent under
 * "studentExam". LoadExamResultTask then reads up to 200 of its answer rows from the local
 * database by exam ID. onPostExecute fills in the title, start time, time used, finished, right
 * and wrong counts, right rate and score, then closes the progress dialog opened in onCreate.
 * Leaving through the exit button or back returns to MainActivity, and the record button passes
 * the same StudentExam on to QuestionGridActivity.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selralin.examclient.R;
import com.selralin.examclient.dao.StudentExamResultDAO;
import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.StudentExam;
import com.selralin.examclient.entity.StudentExamResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamResultActivity extends ActivityEx {
	private TextView tvExamTitle;
	private TextView tvExamBeginTime;
	private TextView tvExamUsedTime;
	private TextView tvExamFinishedCount;
	private TextView tvExamRightCount;
	private TextView tvExamErrorCount;
	private TextView tvExamRightRate;
	private TextView tvExamResult;
	private StudentExam studentExam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_result);
		tvExamTitle = (TextView) this.findViewById(R.id.view_exam_title);
		tvExamBeginTime = (TextView) this.findViewById(R.id.view_exam_begin_time);
		tvExamUsedTime = (TextView) this.findViewById(R.id.view_exam_used_time);
		tvExamFinishedCount = (TextView) this.findViewById(R.id.view_exam_finished_count);
		tvExamRightCount = (TextView) this.findViewById(R.id.view_exam_right_count);
		tvExamErrorCount = (TextView) this.findViewById(R.id.view_exam_error_count);
		tvExamRightRate = (TextView) this.findViewById(R.id.view_exam_right_rate);
		tvExamResult = (TextView) this.findViewById(R.id.view_exam_result);

		studentExam = (StudentExam) this.getIntent().getExtras().getSerializable("studentExam");
		LoadExamResultTask task = new LoadExamResultTask();
		task.execute();
		// The dialog opens right after the task starts; onPostExecute closes it once the views are
		// filled.
		showProgressDialog("系统提示", "加载中");
	}

	public void exit(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	public void showQuestionRecord(View view) {
		Intent intent = new Intent(this, QuestionGridActivity.class);
		intent.putExtra("studentExam", studentExam);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit(null);
	}

	private class LoadExamResultTask extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			DBOpenHelper dbHelper = new DBOpenHelper(ExamResultActivity.this);
			StudentExamResultDAO resultDAO = new StudentExamResultDAO(dbHelper);
			ArrayList<StudentExamResult> resultList = resultDAO.query("examID='" + studentExam.getExamID() + "'", 0,
					200);
			// The helper is closed as soon as the query returns, before the list goes back to the
			// UI thread.
			dbHelper.close();
			return resultList;
		}

		@Override
		protected void onPostExecute(Object result) {
			List<StudentExamResult> resultList = (List<StudentExamResult>) result;
			tvExamTitle.setText(studentExam.getSectionName());
			tvExamBeginTime.setText(studentExam.getStartTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date beginTime = sdf.parse(studentExam.getStartTime());
				Date endTime = sdf.parse(studentExam.getCommitTime());
				long diff = endTime.getTime() - beginTime.getTime();
				// Milliseconds become whole seconds and are then split; for example, a 755000 ms
				// gap gives 755 s, shown as 12分35秒.
				long time = diff / 1000;
				long minute = time / 60;
				long second = time % 60;
				tvExamUsedTime.setText(minute + "分" + second + "秒");
			} catch (Exception ex) {
				if (ex != null) {
					Log.d("ExamClient", ex.getMessage());
				} else
					Log.d("ExamClient", "考试成绩时间解析出错");
			}
			Integer total = resultList.size();
			Integer rightCount = 0;
			Integer weizuo = 0;
			Integer wrongCount = 0;
			// A row whose exam answer is 7 counts toward weizuo and toward neither of the other
			// counts; otherwise a result of 1 counts as right and anything else as wrong.
			for (StudentExamResult examResult : resultList) {
				if (examResult.getExamAnswer() == 7)
					weizuo++;
				else if (examResult.getResult() == 1)
					rightCount++;
				else
					wrongCount++;
			}
			// For example, 10 rows with 2 in weizuo, 6 right and 2 wrong show finished 8, right 6,
			// error 2 and a rate of 75.00%.
			tvExamFinishedCount.setText(String.valueOf(total - weizuo));
			tvExamRightCount.setText(rightCount.toString());
			tvExamErrorCount.setText(String.valueOf(wrongCount));
			DecimalFormat df = new DecimalFormat("0.00");
			// The rate is taken over right plus wrong only, and this check avoids dividing by zero
			// when there are no rows or every row is in weizuo.
			if (rightCount + wrongCount != 0)
				tvExamRightRate.setText(df.format(rightCount * 100.0 / (rightCount + wrongCount)) + "%");
			else
				tvExamRightRate.setText("0%");
			tvExamResult.setText(studentExam.getScore());
			closeProgressDialog();
		}
	}
}
