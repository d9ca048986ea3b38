/*
 * Menu screen for exam records with three fixed entries: the exam record list, my wrong questions
 * and my marked questions. Rows are built as maps and bound to the row layout through
 * SimpleAdapter. A tap is routed by list position: position 0 opens StudentExamListActivity, while
 * positions 1 and 2 both open MySubjectListActivity and differ only in the "mode" extra, 0 for
 * wrong questions and 1 for marks.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selralin.examclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamRelateActivity extends ActivityEx {
	private ListView listView;
	private Button btnBack;
	private TextView tvTopTitle;
	private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_list);
		tvTopTitle = (TextView) this.findViewById(R.id.top_title);
		tvTopTitle.setText("考试记录");
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		// Nothing loads in the background here, so the progress bar is hidden at once.
		progressBar1.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.top_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamRelateActivity.this.finish();
			}
		});
		listView = (ListView) this.findViewById(R.id.listView);
		String[] texts = new String[3];
		texts[0] = "考试记录列表";
		texts[1] = "我的错题";
		texts[2] = "我的标记";
		ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		// One map per label, in the order of texts, so a row's position equals its index in texts
		// and its case in the switch below.
		for (int i = 0; i < texts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("index", i + 1);
			map.put("text", texts[i]);
			mapList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.main_list_item, new String[] { "text" },
				new int[] { R.id.text_title });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cases follow the order of the texts array; reordering the labels means
				// reordering these cases too.
				switch (position) {
				case 0:
					examRecordList();
					break;
				case 1:
					myWrongSubjects();
					break;
				case 2:
					myFavors();
					break;
				default:
					break;
				}
			}
		});
		super.onCreate(savedInstanceState);
	}

	public void examRecordList() {
		Intent intent = new Intent(this, StudentExamListActivity.class);
		startActivity(intent);
	}

	public void myWrongSubjects() {
		Intent intent = new Intent(this, MySubjectListActivity.class);
		intent.putExtra("mode", 0);
		startActivity(intent);
	}

	public void myFavors() {
		Intent intent = new Intent(this, MySubjectListActivity.class);
		intent.putExtra("mode", 1);
		startActivity(intent);
	}

}
