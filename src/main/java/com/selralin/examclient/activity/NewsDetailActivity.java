/*
 * Shows the title of the notice passed in the "news" extra at once. It then fetches the full
 * notice by its ID through NewsService on a background thread and loads its HTML content into the
 * WebView. If the fetch fails, a toast asks the user to retry later. The spinner is hidden in both
 * cases.
 */
package com.selralin.examclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.entity.News;
import com.selralin.examclient.ws.NewsService;

/**
 * 
 * @description 公告详细界面
 * 
 */
public class NewsDetailActivity extends ActivityEx {

	private WebView detailView;
	private Button btnBack;
	private TextView tvTopTitle;
	private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		// Requires extras holding a Serializable News under "news"; without extras this line
		// fails.
		News news = (News) this.getIntent().getExtras().getSerializable("news");
		tvTopTitle = (TextView) this.findViewById(R.id.top_title);
		tvTopTitle.setText(news.getTitle());
		this.progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		this.btnBack = (Button) this.findViewById(R.id.top_back);
		this.detailView = (WebView) this.findViewById(R.id.news_detail);
		this.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
			}
		});
		LoadingDataTask task = new LoadingDataTask();
		// The ID reaches doInBackground as params[0].
		task.execute(news.getID());

	}

	private class LoadingDataTask extends AsyncTask<Integer, Void, News> {

		@Override
		protected News doInBackground(Integer... params) {
			NewsService service = new NewsService();
			News news = null;
			try {
				news = service.get(params[0]);
			} catch (Exception e) {
				// Any exception from the service is logged and turns into a null result, which
				// takes the toast path.
				Log.e("ExamClient", String.valueOf(e.getMessage()), e);
			}
			return news;
		}

		@Override
		protected void onPostExecute(News result) {
			if (result != null) {

				// The charset is given inside the MIME type string; the page shows the content of
				// the fetched notice, not of the one passed in.
				detailView.loadData(result.getContent(), "text/html;charset=utf-8", null);
			} else {
				Toast.makeText(NewsDetailActivity.this, "网络不通，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			// The WebView is revealed on failure as well, so it shows blank after a failed fetch.
			detailView.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
		}

	}

}
