/*
 * Shows a paged list of notices of one type, taken from the "index" extra, under the title from
 * the "text" extra. Each LoadingDataTask first asks NewsService for the type's total count. If
 * fewer notices are loaded than that total, it fetches page pageIndex of pageSize items. A
 * non-empty result is appended and moves pageIndex forward. Pull-to-refresh runs the same task to
 * load the next page, and tapping a row opens NewsDetailActivity with that News.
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
import com.selralin.examclient.entity.News;
import com.selralin.examclient.ws.NewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 公告列表
 * 
 */
public class NewsListActivity extends ActivityEx {

	private Button btnBack;
	private TextView tvTopTitle;
	private PullToRefreshListView lvNews;
	private NewsListAdapter adapter;
	private List<News> newsList;
	private String newsType;
	/**
	 * Pages are counted from 1, and pageIndex advances only after a non-empty page has been
	 * appended.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		Bundle bundle = this.getIntent().getExtras();
		// The same type string is used for both the count query and the page query.
		this.newsType = bundle.getString("index");
		String newsTypeText = bundle.getString("text");
		this.tvTopTitle = (TextView) this.findViewById(R.id.top_title);
		this.tvTopTitle.setText(newsTypeText);
		this.progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		this.btnBack = (Button) this.findViewById(R.id.top_back);
		this.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsListActivity.this.finish();
			}
		});
		this.newsList = new ArrayList<News>();
		this.adapter = new NewsListAdapter();
		this.lvNews = (PullToRefreshListView) this.findViewById(R.id.lvNews);
		this.lvNews.setAdapter(this.adapter);

		this.lvNews.setOnRefreshListener(new RefreshListListener());
		this.lvNews.getLoadingLayoutProxy().setRefreshingLabel("正在加载更多，请稍等...");
		this.lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewsListActivity.this,
						NewsDetailActivity.class);

				// 列表首项为下拉刷新头，位置需减一
				intent.putExtra("news", newsList.get(position - 1));

				NewsListActivity.this.startActivity(intent);

			}
		});
		LoadingDataTask task = new LoadingDataTask();
		task.execute();
		progressBar1.setVisibility(View.VISIBLE);
	}

	// 加载数据
	private class LoadingDataTask extends AsyncTask<Void, Void, List<News>> {

		@Override
		protected List<News> doInBackground(Void... params) {
			

			NewsService service = new NewsService();
			// The type's total is fetched before every page. With a total of 25 and pageSize 10, the list
			// grows 10, 20, 25. The next load then sees 25 is not less than 25 and returns an
			// empty list, which shows "已全部加载!".
			Integer totalCount = service.getCount(newsType);
			// Stays empty when everything is already loaded, which onPostExecute reports as
			// "已全部加载!".
			List<News> list = new ArrayList<News>();
			// 未全部加载时才取下一页
			if (newsList.size() < totalCount)
			{
				list = newRows(service.getPageList(newsType, pageIndex, pageSize), newsList.size(), totalCount);
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			// A null result takes the network-error path, which also replaces the title text.
			if (result != null)
			{
				// An empty page leaves pageIndex unchanged, so the next pull asks for the same
				// page again.
				if(result.size()>0)
				{
					//下一页
					pageIndex++;
					newsList.addAll(result);
					adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(NewsListActivity.this, "已全部加载!",
							Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(NewsListActivity.this, "网络不通，请稍后再试!",
						Toast.LENGTH_SHORT).show();
				// The replaced title remains until the activity is recreated; a later successful
				// load does not restore it.
				tvTopTitle.setText("网络不通，请稍后再试");
			}
			progressBar1.setVisibility(View.GONE);
			// Call onRefreshComplete when the list has been refreshed.
			lvNews.onRefreshComplete();

		}
	}

	// 公告列表适配器
	private class NewsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 根据当前实体Item来创建一个新的view视图
		 * 
		 * @param position
		 *            位置
		 * @param convertView
		 *            当前子项试图
		 * @param parent
		 *            父元素
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.news_list_item, null);
			// 标题
			TextView tvTitle = (TextView) view.findViewById(R.id.text_title);
			// 时间
			TextView tvSubTitle = (TextView) view
					.findViewById(R.id.text_sub_title);

			News news = newsList.get(position);
			tvTitle.setText(news.getTitle());
			if (news.getNewsTime() != null) {
				// Only the date part is shown; a notice without a time leaves the sub-title as the
				// layout set it.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				tvSubTitle.setText(sdf.format(news.getNewsTime()));
			}
			return view;
		}

	}

	// 下拉刷新
	private class RefreshListListener
			implements
				PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Do work to refresh the list here.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Each pull appends the next page; rows already loaded are never refreshed.
			progressBar1.setVisibility(View.VISIBLE);
			LoadingDataTask task = new LoadingDataTask();
			task.execute();
		}

	}

}
