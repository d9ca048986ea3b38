/*
 * Lists sections grouped from the stored questions of the current person. The title is 我的错题 when
 * mode is 0 and 我的收藏 for any other mode. LoadingDataTask runs MySubjectDAO.group with the person's
 * ID card, the mode, limit and offset on a background thread, then appends the rows to mapList and
 * moves offset forward. Each pull-to-refresh loads the next page the same way. Tapping a row opens
 * MySubjectActivity for that section with the same mode.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.dao.MySubjectDAO;
import com.selralin.examclient.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySubjectListActivity extends ActivityEx {

	private PullToRefreshListView lvMySubject;
	private Button btnBack;
	private TextView tvTopTitle;
	private DataAdapter adapter;
	private List<Map> mapList;
	/**
	 * limit is the page size and offset counts the rows loaded so far. For example, a first page
	 * of 20 rows moves offset to 20, so the next query starts after them.
	 */
	private int limit = 20, offset = 0;
	private ProgressBar progressBar1;
	/**
	 * Read from the "mode" extra with 0 as the default; passed to both the DAO query and the next
	 * activity.
	 */
	private int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysubject_list);
		mode = getIntent().getIntExtra("mode", 0);
		tvTopTitle = (TextView)this.findViewById(R.id.top_title);
		if(mode==0){
			tvTopTitle.setText("我的错题");
		}
		else
		{
			tvTopTitle.setText("我的收藏");
			
		}
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		btnBack  = (Button)this.findViewById(R.id.top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySubjectListActivity.this.finish();
			}
		});
		// Created before the adapter, because getCount reads it as soon as the list binds.
		this.mapList = new ArrayList<Map>();
		this.adapter = new DataAdapter();
		this.lvMySubject = (PullToRefreshListView)this.findViewById(R.id.lvMySubject);
		this.lvMySubject.setAdapter(this.adapter);
		this.lvMySubject.setOnItemClickListener(new ItemClickListener());
		this.lvMySubject.setOnRefreshListener(new RefreshListListener());
		this.lvMySubject.getLoadingLayoutProxy().setRefreshingLabel("正在加载更多，请稍等...");
		LoadingDataTask task = new LoadingDataTask();
		task.execute();
		progressBar1.setVisibility(View.VISIBLE);
	}
	
	
	private class DataAdapter extends BaseAdapter 
	{

		@Override
		public int getCount() {
			return mapList.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.student_exam_list_item, null);
			//章节名称
			TextView tvTitle = (TextView) view.findViewById(R.id.text_title);
			//题目数量
			TextView tvSubTitle = (TextView) view.findViewById(R.id.text_sub_title);
			
			Map map = mapList.get(position);
			// Each row map must carry "sectionName" and "dataCount"; the values are shown through
			// toString.
			tvTitle.setText(map.get("sectionName").toString());
			tvSubTitle.setText(map.get("dataCount").toString() + "题");
			return view;
		}
		
	
	}
	//点击项
	//进入详细页面
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表首项为下拉刷新头，位置需减一
			Map  map = mapList.get(position-1);
			String sectionName = map.get("sectionName").toString();
			// Both values are passed on as strings, whatever type the map holds.
			String sectionNumber = map.get("sectionNumber").toString();
			//跳转到错题列表
	 		Intent intent = new Intent(MySubjectListActivity.this,MySubjectActivity.class);
			intent.putExtra("sectionName", sectionName);
			intent.putExtra("sectionNumber", sectionNumber);
			intent.putExtra("mode", mode);
			startActivity(intent);
			
			
		}
		
	}
	
	//加载数据
		private class LoadingDataTask extends AsyncTask<Void, Void, List<Map>>
		{

			@Override
			protected List<Map> doInBackground(Void... params) {
				// A new helper is opened for each load and closed before the result is returned.
				DBOpenHelper dbHelper = new DBOpenHelper(MySubjectListActivity.this);
				
				MySubjectDAO mySubjectDAO = new MySubjectDAO(dbHelper);
				List<Map> list = new ArrayList<Map>();
				MyCrashApplication app = (MyCrashApplication)MySubjectListActivity.this.getApplication();
				
				CurrentExam currentExam = app.getCurrentExam();
				//按身份证号分组查询
				if(currentExam.getPerson()!=null){
					list = mySubjectDAO.group(currentExam.getPerson().getIDCard(),mode,
							limit,offset);
				}
				
				
				
				dbHelper.close();
				return list;
			}
			@Override
			protected void onPostExecute(List<Map> result) {
				if(result != null){
					// An empty result leaves offset and the list unchanged; only a null result
					// shows the "已全部加载!" toast.
					offset += result.size();
					mapList.addAll(result);
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(MySubjectListActivity.this, "已全部加载!", Toast.LENGTH_SHORT).show();
				}
				progressBar1.setVisibility(View.GONE);
				// Call onRefreshComplete when the list has been refreshed.
				lvMySubject.onRefreshComplete();
			}
			
			
		}
		//下拉刷新
		private class RefreshListListener implements PullToRefreshBase.OnRefreshListener<ListView>
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pulling appends the next page after offset rather than reloading from the start.
				progressBar1.setVisibility(View.VISIBLE);
				LoadingDataTask task = new LoadingDataTask();
				task.execute();
			}

			
			
		}

}
