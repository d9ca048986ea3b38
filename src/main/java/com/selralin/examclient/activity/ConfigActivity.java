/*
 * Shows the exam settings screen with one on/off switch for the "autoGoNext" flag, kept in the
 * private "config" shared preferences. The flag is read once in onCreate and defaults to true when
 * it was never saved. Each tap flips the in-memory field, swaps the switch image and writes the
 * new value back with a synchronous commit, so the field and the stored preference stay equal.
 */
package com.selralin.examclient.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selralin.examclient.R;

public class ConfigActivity extends ActivityEx {
	private Button btnBack;
	private TextView tvTopTitle;
	private ProgressBar progressBar1;
	private ImageView ivAutoGoNext;
	/**
	 * Mirrors the stored preference; after onCreate, only the click handler changes it.
	 */
	private boolean autoGoNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏

		tvTopTitle = (TextView) this.findViewById(R.id.top_title);
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);

		btnBack = (Button) this.findViewById(R.id.top_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigActivity.this.finish();
			}
		});
		tvTopTitle.setText("考试设置");
		// The progress bar is hidden at once because this screen loads nothing in the background.
		progressBar1.setVisibility(View.GONE);
		ivAutoGoNext = (ImageView) this.findViewById(R.id.ivAutoGoNext);
		SharedPreferences preferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		autoGoNext = preferences.getBoolean("autoGoNext", true);
		if (autoGoNext) {
			ivAutoGoNext.setImageDrawable(this.getResources().getDrawable(R.drawable.switch_open));
		} else
			ivAutoGoNext.setImageDrawable(this.getResources().getDrawable(R.drawable.switch_close));

		ivAutoGoNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				autoGoNext = !autoGoNext;
				if (autoGoNext){
					ivAutoGoNext.setImageDrawable(ConfigActivity.this.getResources().getDrawable(R.drawable.switch_open));
				} else
					ivAutoGoNext.setImageDrawable(ConfigActivity.this.getResources().getDrawable(R.drawable.switch_close));
				SharedPreferences sharedPref = ConfigActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("autoGoNext", autoGoNext);
				// commit writes synchronously, so the value is stored before the handler returns
				// and any later read of "config" sees it.
				editor.commit();

			}
		});
	}
}
