/*
 * Builds an in-memory menu of three news categories, so the loading bar is hidden at once. Tapping
 * a row opens NewsListActivity with that row's category code and title as the extras index and
 * text.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selralin.examclient.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻类别列表，点击进入该类别的新闻列表
 */
public class NewsTypeListActivity extends ActivityEx {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list);
		TextView tvTopTitle = (TextView) this.findViewById(R.id.top_title);
		tvTopTitle.setText("新闻资讯");
		this.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		Button btnBack = (Button) findViewById(R.id.top_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsTypeListActivity.this.finish();
			}
		});
		String[] texts = new String[] { "行业新闻", "考试公告", "政策法规" };
		final ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		// i + 1 makes the codes 1-based strings, "1" to "3", in the order of texts; reordering
		// texts changes which code each title sends.
		for (int i = 0; i < texts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 类别编码即News表的NewsType
			map.put("index", String.valueOf(i + 1));
			map.put("text", texts[i]);
			mapList.add(map);
		}
		ListView listView = (ListView) this.findViewById(R.id.listView);
		// Only text is bound to the row view; index stays in the map for the click handler.
		listView.setAdapter(new SimpleAdapter(this, mapList, R.layout.news_type_list_item,
				new String[] { "text" }, new int[] { R.id.text_title }));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewsTypeListActivity.this, NewsListActivity.class);
				// position indexes mapList directly because the adapter shows that same list in
				// the same order.
				intent.putExtra("index", (String) mapList.get(position).get("index"));
				intent.putExtra("text", (String) mapList.get(position).get("text"));
				startActivity(intent);
			}
		});
	}
}
