/*
 * Lists contact entries fetched from ContactUsService. onCreate wires the back button and title,
 * then starts LoadContactUsTask. Its background step calls service.list(), and onPostExecute, on
 * the UI thread, stores the list in contactList before attaching ContactUsAdapter, which reads
 * that field for every row. A null result is treated as a network failure: a toast shows, the
 * title is replaced and no adapter is set. The progress bar is hidden in both cases.
 */
package com.selralin.examclient.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.entity.ContactUs;
import com.selralin.examclient.ws.ContactUsService;

import java.util.List;

public class ContactUsActivity extends ActivityEx {
	private Button btnBack;
	private TextView tvTopTitle;
	private ListView listView1;
	private ProgressBar progressBar1;
	/**
	 * Set only in onPostExecute; the adapter reads this field, so it is assigned before the
	 * adapter is attached.
	 */
	private List<ContactUs> contactList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		tvTopTitle = (TextView) this.findViewById(R.id.top_title);
		btnBack = (Button) this.findViewById(R.id.top_back);
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		listView1 = (ListView) this.findViewById(R.id.lvContactUs);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUsActivity.this.finish();
			}
		});
		tvTopTitle.setText("联系我们");
		LoadContactUsTask task = new LoadContactUsTask();
		task.execute();
	}

	private class LoadContactUsTask extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			ContactUsService service = new ContactUsService();
			return service.list();
		}

		@Override
		protected void onPostExecute(Object result) {
			contactList = (List<ContactUs>) result;
			if (contactList != null) {
				listView1.setAdapter(new ContactUsAdapter());
			} else {
				Toast.makeText(ContactUsActivity.this, "网络不通，请稍后再试!", Toast.LENGTH_LONG).show();
				tvTopTitle.setText("网络不通，请稍后再试");
			}
			progressBar1.setVisibility(View.GONE);
		}
	}

	private class ContactUsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 on null, though the adapter is only created when the list is non-null.
			return contactList == null ? 0 : contactList.size();
		}

		@Override
		public Object getItem(int i) {
			return contactList.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call without reusing convertView; each row shows only
			// the entry's contact content.
			View view = getLayoutInflater().inflate(R.layout.contactus_list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.text_title);
			tv.setText(contactList.get(pos).getContactContent());
			return view;
		}
	}

}
