/*
 * Shows a grid of all questions in the current exam through QuestionGridAdapter. Tapping a cell
 * opens QuestionActivity at that question index. The section number and name come from the
 * StudentExam in the launching intent, and the answers are shown when the exam is finished.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selralin.examclient.R;
import com.selralin.examclient.adapter.QuestionGridAdapter;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.StudentExam;

public class QuestionGridActivity extends ActivityEx {
	
	private GridView gvQuestion;
	private TextView tvTopTitle;
	private ProgressBar progressBar1;
	private Button btnBack;
	private String sectionNumber;
	private CurrentExam currentExam;
	private String sectionName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.question_grid);
        
        
		MyCrashApplication application = (MyCrashApplication)getApplication();
		currentExam = application.getCurrentExam();
		gvQuestion = (GridView)findViewById(R.id.exam_summary_grid);
		
		QuestionGridAdapter adapter = new QuestionGridAdapter(this);
		gvQuestion.setAdapter(adapter);
		
		btnBack = (Button)findViewById(R.id.top_back);
        btnBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				QuestionGridActivity.this.finish();
			}
		});
		// Requires a serializable "studentExam" extra; without any extras getExtras() returns null
		// and this line throws.
		StudentExam studentExam = (StudentExam)getIntent().getExtras().getSerializable("studentExam");
        sectionNumber = studentExam.getBatchNumber();
        // The name handed to QuestionActivity is the exam's remark text, not its section name.
        sectionName = studentExam.getExamRemark();
        
        gvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			Intent it = new Intent(QuestionGridActivity.this, QuestionActivity.class);
        		it.putExtra("sectionNumber", sectionNumber);
        		it.putExtra("sectionName", sectionName);
        		it.putExtra("position", position);
        		
        		// showAnswer is only added for a finished exam; when it is absent, a getBoolean
        		// read on the other side yields false.
        		if(currentExam.isFinish())
	    		{
        			it.putExtra("showAnswer", true);
	    		}
        		QuestionGridActivity.this.startActivity(it);
    		}
		});
        progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
        // The grid needs no background load here, so the progress bar is hidden at once.
        progressBar1.setVisibility(View.GONE);
        tvTopTitle = (TextView)findViewById(R.id.top_title);
        tvTopTitle.setText("答题结果");
    }
}
