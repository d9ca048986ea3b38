/*
 * Shows the person's exam records as a pull-to-refresh list and opens a chosen record for review.
 * Records arrive one page at a time. The first LoadingDataTask starts in onCreate, and each pull
 * starts another that requests the page at pageIndex and appends it to examList, which the adapter
 * reads directly. Tapping a row runs LoadingSubjectTask. It fetches that exam's questions, fills
 * in the answers and marks stored in the local database, writes them into the shared CurrentExam,
 * and then opens QuestionActivity with answers shown.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.dao.MySubjectDAO;
import com.selralin.examclient.dao.StudentExamResultDAO;
import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.MySubject;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.entity.SectionSubject;
import com.selralin.examclient.entity.StudentExam;
import com.selralin.examclient.entity.StudentExamResult;
import com.selralin.examclient.ws.SectionExamService;
import com.selralin.examclient.ws.StudentExamService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentExamListActivity extends ActivityEx {

	private PullToRefreshListView lvExamResult;
	private List<StudentExam> examList;
	private Button btnBack;
	/**
	 * Next page to request, counted from 1. It advances only when a page adds rows, so a pull
	 * after an empty or failed load asks for the same page again.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private ProgressBar progressBar1;
	private StudentExamListAdapter adapter;
	private TextView tvTopTitle;
	/**
	 * Shared exam state from the application. It supplies the person and table names for queries,
	 * and it receives the selected exam's questions before QuestionActivity opens.
	 */
	private CurrentExam currentExam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_exam_list);
		MyCrashApplication app = (MyCrashApplication) getApplication();
		currentExam = app.getCurrentExam();
		tvTopTitle = (TextView) findViewById(R.id.top_title);
		tvTopTitle.setText("考试记录列表");
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		btnBack = (Button)this.findViewById(R.id.top_back);
		btnBack.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		examList = new ArrayList<StudentExam>();
		adapter = new StudentExamListAdapter();
		lvExamResult = (PullToRefreshListView) findViewById(R.id.lvExamResult);
		lvExamResult.setAdapter(adapter);
		lvExamResult.setOnItemClickListener(new ItemClickListener());
		lvExamResult.setOnRefreshListener(new RefreshListListener());
		lvExamResult.getLoadingLayoutProxy()
		.setRefreshingLabel("正在加载更多，请稍等...");
		// Only the first page is requested here; every later page comes from a pull-to-refresh.
		LoadingDataTask task = new LoadingDataTask();
		task.execute();
		progressBar1.setVisibility(View.VISIBLE);	
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LoadingSubjectTask task = new LoadingSubjectTask();
			// The position is shifted down by one to skip the header row the pull-to-refresh list
			// puts above the adapter rows, so position 1 opens examList.get(0).
			task.execute(new StudentExam[]{examList.get(position-1)});			
			showProgressDialog("系统提示","加载考题信息");
		}	
	}
	
	private class RefreshListListener implements PullToRefreshBase.OnRefreshListener{
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A pull loads the next page rather than reloading the list, and rows already shown
			// are kept.
			progressBar1.setVisibility(View.VISIBLE);
			LoadingDataTask task = new LoadingDataTask();
			task.execute();
		}	
	}
	
	private class StudentExamListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return examList.size();
		}

		@Override
		public Object getItem(int position) {
			return examList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so nothing carries over from a reused view.
			View v = getLayoutInflater().inflate(R.layout.student_exam_list_item, null);
			TextView tvTitle = (TextView)v.findViewById(R.id.text_title);
			TextView tvSubTitle = (TextView) v.findViewById(R.id.text_sub_title);
			
			StudentExam studentExam = examList.get(position);
			
			// The title joins the section name and score, e.g. a score of 85 gives "name(85分)",
			// and the commit time goes below it.
			tvTitle.setText(studentExam.getSectionName() + "(" + studentExam.getScore() + "分)");
			tvSubTitle.setText(studentExam.getCommitTime());
			return v;
		}	
	}
	
	private class LoadingDataTask extends AsyncTask<Void, Void, List<StudentExam>> { 

		@Override 
		protected List<StudentExam> doInBackground(Void... params) {	
			List<StudentExam> tempList = new ArrayList<StudentExam>();		
			StudentExamService service = new StudentExamService();
			PersonInfo person = currentExam.getPerson();
			// With no person the empty list is returned, which ends in the "all loaded" toast.
			if(person != null)
			{
				Integer count = service.getCount(currentExam.getSectionExamTableName(), person.getCompanyCode(), person.getIDCard());
				// A page is requested only while fewer rows are held than the server's total.
				// Example: a total of 45 with pageSize 20 loads 20, then 20, then 5. Once 45 rows
				// are held, the result stays empty and the "all loaded" toast shows.
				if(examList.size() < count)
					tempList = newRows(service.getPageList(currentExam.getSectionExamTableName(), person.getCompanyCode(), person.getIDCard(), pageIndex, pageSize), examList.size(), count);
			}
			
			return tempList;
		} 
		
		@Override 
		protected void onPostExecute(List<StudentExam> result) {
			// There are three outcomes: rows are appended, an empty list means nothing more to
			// load, and null is treated as a failed network call.
			if(result != null)
			{
				if(result.size() > 0) //数据加载不完整
				{
					pageIndex = pageIndex + 1;					
					examList.addAll(result);
					adapter.notifyDataSetChanged();
				}
				else //数据已经全部加载完, 或者没有数据
					Toast.makeText(StudentExamListActivity.this, "已全部加载!", Toast.LENGTH_SHORT).show();
			}
			else
			{	//网络异常
				Toast.makeText(StudentExamListActivity.this, "网络不通，请稍后再试!", Toast.LENGTH_SHORT).show();
				tvTopTitle.setText("网络不通，请稍后再试");
			}
			// Runs for every outcome, so the spinner and the pull-to-refresh indicator are both
			// cleared.
			progressBar1.setVisibility(View.GONE);
			lvExamResult.onRefreshComplete();
		}
	}
	
	private class LoadingSubjectTask extends AsyncTask<StudentExam, Void, List<SectionSubject>> { 

		@Override 
		protected List<SectionSubject> doInBackground(StudentExam... params) {	
			StudentExam studentExam = params[0];	
			SectionExamService service = new SectionExamService();
			//小节考试题目
			List<SectionSubject> list = service.getSectionSubjectList(currentExam.getSectionSubjectTableName(), studentExam.getBatchNumber());
			// A null question list skips all local work and is returned as is; onPostExecute
			// reports it as a load failure.
			if(list != null)
			{
				DBOpenHelper dbHelper = new DBOpenHelper(StudentExamListActivity.this);
				StudentExamResultDAO examResultDAO = new StudentExamResultDAO(dbHelper);
				//我的答案
				ArrayList<StudentExamResult> resultList = examResultDAO.queryByExamID(studentExam.getExamID());
				// Stored answers are keyed by subject ID so each fetched question can find its own
				// answer.
				HashMap<String, StudentExamResult> resultMap = new HashMap<String, StudentExamResult>();
				for (StudentExamResult result : resultList) {
					resultMap.put(result.getSubjectID(), result);
				}
				
				// Answers are stored as numbers. Single-choice codes 1 to 4 become A to D, and
				// true/false codes 1 and 2 become √ and ×. Any other code leaves the question with
				// no answer.
				HashMap<Integer,String> radioMap = new HashMap<Integer,String>();
				radioMap.put(1, "A");
				radioMap.put(2, "B");
				radioMap.put(3, "C");
				radioMap.put(4, "D");
				
				HashMap<Integer,String> judgeMap = new HashMap<Integer,String>();
				judgeMap.put(1, "√");
				judgeMap.put(2, "×");
				
				MySubjectDAO mySubjectDAO = new MySubjectDAO(dbHelper);
				ArrayList<MySubject> mySubjectList = mySubjectDAO.queryBySectionNumber(studentExam.getBatchNumber(), currentExam.getPerson().getIDCard(), 1);
				HashMap<String,MySubject> mySubjectMap = new HashMap<String,MySubject>();
				for(MySubject mySubject : mySubjectList)
					mySubjectMap.put(mySubject.getSubjectID(), mySubject);
				for (SectionSubject subject : list) {
					if(resultMap.containsKey(subject.getSubjectID()))
					{
						int examAnswer = resultMap.get(subject.getSubjectID()).getExamAnswer();					
						// Subject IDs starting with "A" are read as single-choice, so "A7" with
						// code 3 gets "C". Any other ID with code 1 gets "√".
						if(subject.getSubjectID().startsWith("A"))
						{
							if(radioMap.containsKey(examAnswer))
								subject.setMyAnswer( radioMap.get(examAnswer));
						}
						else
						{
							if(judgeMap.containsKey(examAnswer))
								subject.setMyAnswer(judgeMap.get(examAnswer));
						}
						// A mark is applied only when its mark value is 1, and only to questions
						// that have a stored answer.
						if(mySubjectMap.containsKey(subject.getSubjectID()))
							if(mySubjectMap.get(subject.getSubjectID()).getMark() == 1)
								subject.setMark(true);
					}
				}
				// Setting finish to true makes the question grid grade each answer against the
				// correct one instead of just showing it as done.
				currentExam.setStudentExam(studentExam);
				currentExam.setFinish(true);
				currentExam.setSubjectList(list);
				dbHelper.close();
				return list;
			}
			else 
				return list;
		} 
		
		@Override 
		protected void onPostExecute(List<SectionSubject> result) {
			// The dialog is closed before either outcome, so a failure returns the user to the
			// usable list.
			closeProgressDialog();
			if(result != null)
			{
				Intent intent = new Intent(StudentExamListActivity.this,QuestionActivity.class);
				// The intent carries only the showAnswer flag; doInBackground already put the
				// questions in CurrentExam.
				intent.putExtra("showAnswer", true);
				startActivity(intent);			
			}
			else
				Toast.makeText(StudentExamListActivity.this, "加载失败，请稍后再试！", Toast.LENGTH_SHORT).show();			
		}
	}

}
