/*
 * Shows a paged list of messages from MessageService in a pull-to-refresh list. onCreate wires the
 * list and starts the first LoadingDataTask, and each pull starts another one. The task reads the
 * total message count and, while fewer messages are held, requests the page at pageIndex;
 * onPostExecute appends the rows, advances the page and hides the spinner. msgList is the one list
 * behind the adapter, and rows are appended to it only in onPostExecute on the UI thread.
 */
package com.selralin.examclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selralin.examclient.R;
import com.selralin.examclient.entity.Message;
import com.selralin.examclient.ws.MessageService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends ActivityEx {

	private PullToRefreshListView lvMessage;
	private MsgListAdapter adapter;
	private List<Message> msgList;
	private TextView tvTopTitle;
	private Button btnBack;
	private ProgressBar progressBar1;
	/**
	 * Next page to request, starting at 1; it advances only when a load returns rows, so an empty
	 * result asks for the same page again next time.
	 */
	private int pageIndex = 1;
	/**
	 * Rows requested per page, here 3.
	 */
	private int pageSize = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_exam_list);
		tvTopTitle=(TextView)findViewById(R.id.top_title);
		tvTopTitle.setText("最新通知");
		progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
		btnBack=(Button)findViewById(R.id.top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msgList = new ArrayList<Message>();
		adapter = new MsgListAdapter();
		
		lvMessage = (PullToRefreshListView) findViewById(R.id.lvExamResult);
	    lvMessage.setAdapter(adapter);
	    lvMessage.setOnRefreshListener(new RefreshListListener());
		// The label says "loading more" because a pull appends the next page rather than reloading
		// the list.
		lvMessage.getLoadingLayoutProxy().setRefreshingLabel("正在加载更多，请稍等...");
		LoadingDataTask task = new LoadingDataTask();
		task.execute();
		// The spinner stays visible until onPostExecute hides it.
		progressBar1.setVisibility(View.VISIBLE);
		
	}
	private class MsgListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A fresh row is inflated on every call and contentView is not reused.
			View view = getLayoutInflater().inflate(R.layout.msg_list_item, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.text_title);
			TextView tvContent = (TextView) view
					.findViewById(R.id.text_content);
			Message msg = msgList.get(position);
			// A message without a time leaves the title view with its layout text.
			if(msg.getMessageTime()!=null){
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				tvTitle.setText("发布时间:"+sdf.format(msg.getMessageTime()));
			}
			tvContent.setText(msg.getMessageContent());
			return view;
		}

	};
	private class RefreshListListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The current date and time become the "last updated" label of the refresh header.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			progressBar1.setVisibility(View.VISIBLE);
			new LoadingDataTask().execute();
		}
	}
	private class LoadingDataTask extends AsyncTask<Void, Void, List<Message>> {

	
		@Override
		protected List<Message> doInBackground(Void... params) {
			MessageService service=new MessageService();
			Integer count=service.getCount();
			List<Message> tempList=new ArrayList<Message>();
			// With count 7 and pageSize 3, pages 1 and 2 leave 6 held, 6 < 7 so page 3 is fetched;
			// after that 7 is not below 7, so the list stays empty and the "all loaded" toast
			// shows.
			if(msgList.size()<count){
				tempList = newRows(service.getPageList(pageIndex,
						pageSize), msgList.size(), count);
			}
			return tempList;
		}

		@Override
		protected void onPostExecute(List<Message> tempList) {
			if(tempList!=null){
				if(tempList.size()>0){
					// pageIndex only moves on a non-empty result.
					pageIndex++;
					msgList.addAll(tempList);
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(MsgListActivity.this, "已全部加载!", Toast.LENGTH_SHORT)
					.show();
				}
			}else {
				Toast.makeText(MsgListActivity.this, "网络不通，请稍后再试!", Toast.LENGTH_SHORT)
				.show();
				// The title keeps this network message even after a later load succeeds.
				tvTopTitle.setText("网络不通，请稍后再试");
			}
			
			
			// Spinner and pull state are reset on every outcome.
			progressBar1.setVisibility(View.GONE);
			// Call onRefreshComplete when the list has been refreshed.
			lvMessage.onRefreshComplete();
		}
	}
}
