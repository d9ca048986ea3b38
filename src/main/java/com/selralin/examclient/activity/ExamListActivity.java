/*
 * Shows the sections of one directory and starts an exam on the chosen one. The current exam state
 * comes from the application object. Tapping a row fills the StudentExam reached through it with a
 * new random exam ID, the person's company code and ID card, the section's number, name and sort
 * index, and the start time. It then opens QuestionActivity with the section's time length and an
 * initExam flag. The list is loaded by SectionExamLoadTask using the directory name passed in the
 * intent, and the adapter reads the examList field that this task fills.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.entity.SectionExamInfo;
import com.selralin.examclient.entity.StudentExam;
import com.selralin.examclient.ws.SectionExamService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ExamListActivity extends ActivityEx {
	/**
	 * Taken from the application; a row tap edits the StudentExam reached through it.
	 */
	private CurrentExam currentExam;
	private ProgressBar progressBar1;
	private Button btnBack;
	private TextView tvTopTitle;
	/**
	 * Directory name from the intent extra "dirName"; it is used both as the service filter and as
	 * the title once the list loads.
	 */
	private String dirName;
	private ListView lvSectionExam;
	private List<SectionExamInfo> examList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addActivity runs before the null check, so it happens on both the redirect path and the
		// normal path.
		MyCrashApplication app = (MyCrashApplication) this.getApplication();
		app.addActivity(this);
		currentExam = app.getCurrentExam();
		// With no student exam held by the application, this only starts MainActivity and
		// finishes. No layout is set and no list is loaded on this path.
		if (currentExam.getStudentExam() == null) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
			setContentView(R.layout.section_list);
			dirName = getIntent().getStringExtra("dirName");
			tvTopTitle = (TextView) this.findViewById(R.id.top_title);
			lvSectionExam = (ListView) this.findViewById(R.id.lvSection);
			lvSectionExam.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ExamListActivity.this, QuestionActivity.class);
					// Clears the finish flag before a new exam starts. The position indexes
					// examList in the same order the adapter shows rows.
					currentExam.setFinish(false);
					StudentExam studentExam = currentExam.getStudentExam();
					PersonInfo person = currentExam.getPerson();
					// A fresh random UUID on each tap, so starting the same section twice gives
					// two distinct exam IDs.
					studentExam.setExamID(UUID.randomUUID().toString());
					studentExam.setCompanyCode(person.getCompanyCode());
					studentExam.setStudentNumber(person.getIDCard());
					studentExam.setBatchNumber(examList.get(position).getSectionNumber());
					// 章节名同时作为试卷名称和考试备注
					studentExam.setSectionName(examList.get(position).getSectionName());
					studentExam.setExamRemark(examList.get(position).getSectionName());
					studentExam.setSectionIndex(examList.get(position).getSortIndex());
					// The start time is stored as text in this pattern, the same one
					// ExamResultActivity parses to compute the time used.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					studentExam.setStartTime(sdf.format(new Date()));
					intent.putExtra("timeLength", examList.get(position).getTimeLength());
					intent.putExtra("initExam", true);
					startActivity(intent);
				}
			});
			progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
			btnBack = (Button) this.findViewById(R.id.top_back);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ExamListActivity.this.finish();
				}
			});
			// Started last, after every view that onPostExecute touches has been looked up.
			SectionExamLoadTask task = new SectionExamLoadTask();
			task.execute();
		}
	}

	private class SectionExamLoadTask extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			SectionExamService examService = new SectionExamService();
			MyCrashApplication app = (MyCrashApplication) getApplication();
			// Runs off the UI thread and reads the current exam from the application again, not
			// through the field.
			return examService.getSectionExamList(app.getCurrentExam(), dirName);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means the service call failed; the title then shows the error instead
			// of the directory name.
			examList = (List<SectionExamInfo>) result;
			if (examList != null) {
				lvSectionExam.setAdapter(new ExamSectionAdapter());
				tvTopTitle.setText(dirName);
			} else {
				Toast.makeText(ExamListActivity.this, "网络不通，请稍后再试!", Toast.LENGTH_LONG).show();
				tvTopTitle.setText("网络不通，请稍后再试");
			}
			progressBar1.setVisibility(View.GONE);
		}
	}

	private class ExamSectionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return examList == null ? 0 : examList.size();
		}

		@Override
		public Object getItem(int i) {
			return examList.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.section_list_item, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.text_title);
			TextView tvSubTitle = (TextView) view.findViewById(R.id.text_sub_title);
			tvTitle.setText(examList.get(pos).getSectionName());
			// The subtitle is the question count followed by 题; for example, 25 gives "25题".
			tvSubTitle.setText(examList.get(pos).getDataCount() + "题");
			return view;
		}
	}
}
