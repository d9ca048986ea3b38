/*
 * Portrait-only screen listing exam directories, loaded in the background with
 * SectionExamService.getDirList for the current exam. Once the list arrives, a DirAdapter backed
 * by the dirList field is attached. Tapping a row opens ExamListActivity with that directory's
 * name. A failed load leaves the list empty and puts a network error message in the title and a
 * toast.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.DirInfo;
import com.selralin.examclient.ws.SectionExamService;

import java.util.List;

public class SectionListActivity extends ActivityEx {
	
	private ListView lvDir;
	private TextView tvTopTitle;
	private ProgressBar progressBar1;
	private Button btnBack;
	private CurrentExam currentExam;
	private List<DirInfo> dirList;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MyCrashApplication application = (MyCrashApplication)getApplication();
        currentExam = application.getCurrentExam();

        // Set before setContentView so the layout is inflated for portrait only.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.section_list);
        
        tvTopTitle = (TextView)findViewById(R.id.top_title);
        lvDir = (ListView)findViewById(R.id.lvSection);
        lvDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
	            /* 新建一个Intent对象*/
    			Intent it = new Intent(SectionListActivity.this, ExamListActivity.class);
    			// dirList is only non-null after a successful load, and the adapter is attached
    			// only then, so rows exist to click only once the data is present.
    			it.putExtra("dirName", dirList.get(position).getDirName());
    			SectionListActivity.this.startActivity(it);
			}
		});
        progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
        btnBack = (Button)findViewById(R.id.top_back);
        btnBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				SectionListActivity.this.finish();
			}
		});
        
        
        DirLoadTask task = new DirLoadTask();
        task.execute();
    }
    
    
 // 适配器
    private class DirAdapter extends BaseAdapter {
        @Override
    	public int getCount() {	// 决定ListView有几行可见
    		return dirList==null?0:dirList.size();	// ListView的条目数
    	}
    	@Override
    	public Object getItem(int pos) {
    		return dirList.get(pos);	// dirList的数据，位置是pos的项
    	}
    	@Override
    	public long getItemId(int pos) {					
    		return pos;//行的ID，可设置成与pos一样
    	}
    	@Override
    	public View getView(int pos, View convertView, ViewGroup parent) {
    		// Builds a fresh row per call: the title is the directory name, and the subtitle is
    		// its data count followed by a unit suffix.
    		View view = getLayoutInflater().inflate(R.layout.section_list_item, null);
    		TextView tvTitle = (TextView)view.findViewById(R.id.text_title);
    		TextView tvSubTitle = (TextView)view.findViewById(R.id.text_sub_title);

    		tvTitle.setText(dirList.get(pos).getDirName());
    		tvSubTitle.setText(dirList.get(pos).getDataCount()+"套");
    		
    		return view;
    	}
    }
	/**
	 * Runs the service call off the UI thread and returns the directory list, or null when the
	 * service yields none.
	 */
	private class DirLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			SectionExamService examService = new SectionExamService();
			List<DirInfo> dirList = examService.getDirList(currentExam);
			return dirList;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Stored in the field so DirAdapter and the click listener read the same list.
			dirList = (List<DirInfo>)result;
			if(dirList != null)	{
				lvDir.setAdapter(new DirAdapter());
				tvTopTitle.setText("考试目录列表");
			}
			else{
				Toast.makeText(SectionListActivity.this, "网络不通，请稍后再试!", Toast.LENGTH_LONG).show();
				tvTopTitle.setText("网络不通，请稍后再试");
			}
			// Hidden on both success and failure, so the spinner never stays up.
			progressBar1.setVisibility( View.GONE);
		}
	}    
}
