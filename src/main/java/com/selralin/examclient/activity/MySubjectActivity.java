/*
 * Lets a student page through the saved wrong questions (MySubject rows) of one section, read from
 * the local database, with one fragment per question in a ViewPager. onCreate reads the section
 * from the intent, builds the jump popup and starts SectionSubjectLoadTask, which queries by the
 * current exam person's ID card and the "mode" extra and then creates the pager adapter. The
 * answer and remove buttons act on the current page's fragment through the adapter's
 * position-to-fragment map. Removal deletes the database row in the background, then drops the
 * item from mySubjectList on the UI thread and refreshes the pager, or goes back to
 * MySubjectListActivity once nothing is left.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.dao.MySubjectDAO;
import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.MySubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySubjectActivity extends FragmentActivityEx implements
		ViewPager.OnPageChangeListener {

	private String sectionNumber;
	private String sectionName;
	private List<MySubject> mySubjectList;
	private SectionsPagerAdapter pagerAdapter;
	private ViewPager mViewPager;
	private SeekBar pageJumpBar;
	private TextView tvProgress;
	private Button btnBack;
	private Button btnConfirm, btnClose;
	private PopupWindow mPopupWindow;
	private TextView tvLabel, tvTopTitle;
	private Button btnRemove,btnShowAnswer;
	private ProgressBar progressBar1;



	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with sectionNumber and sectionName; getExtras() is
		// dereferenced directly.
		sectionNumber = this.getIntent().getExtras().getString("sectionNumber");
		sectionName = this.getIntent().getExtras().getString("sectionName");
		setContentView(R.layout.question_main);
		mySubjectList = new ArrayList<MySubject>();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(this);
		tvTopTitle = (TextView) findViewById(R.id.top_title);
		progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
		btnBack = (Button) findViewById(R.id.top_back);
		tvLabel = (TextView) findViewById(R.id.txt_label);
		btnRemove = (Button) findViewById(R.id.btn_favor);
		tvTopTitle.setText(sectionName + " 错题");
		
		// The layout's favour and mode buttons are reused here as "remove this question" and "view
		// answer".
		btnRemove.setText("移除此题");
		btnRemove.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_remove), null, null);
		btnShowAnswer = (Button) findViewById(R.id.btn_mode);
		
		btnShowAnswer.setText("查看答案");
		btnShowAnswer.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_mode_answer), null,
				null);
		View popView = getLayoutInflater().inflate(
				R.layout.mysubject_popmenu, null);
		pageJumpBar = (SeekBar) popView.findViewById(R.id.practice_pop_seekbar_jump);
		btnConfirm = (Button) popView.findViewById(R.id.practice_pop_button_confirm);
		btnClose = (Button) popView.findViewById(R.id.practice_pop_button_cancel);
		tvProgress = (TextView) popView.findViewById(R.id.tv_practice_pop);
		// The last argument makes the popup focusable; outside touch together with a background
		// drawable lets a tap outside dismiss it.
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		RelativeLayout layoutAutoAnswer = (RelativeLayout)findViewById(R.id.layoutAutoAnswer);
		// Not every layout has this view, so it is hidden only when present.
		if(layoutAutoAnswer!=null){
			layoutAutoAnswer.setVisibility(View.GONE);
		}
		// Events are wired before the load finishes, and pagerAdapter stays null until then, which
		// is why the answer and remove handlers check it.
		addEvents();
		SectionSubjectLoadTask task = new SectionSubjectLoadTask();
		task.execute();

	}



	private void addEvents() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Seek bar progress is a zero-based page index, so it maps straight onto the pager
				// item.
				mViewPager.setCurrentItem(pageJumpBar.getProgress());
				mPopupWindow.dismiss();

			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

			}
		});

		tvLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!mPopupWindow.isShowing()) {
					// The bar is synced to the current page before showing, so confirming without
					// dragging stays on the same page.
					pageJumpBar.setProgress(mViewPager.getCurrentItem());
					View v = findViewById(R.id.questionMain);

					if (v != null) {
						mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
				} else {
					mPopupWindow.dismiss();
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pageJumpBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// 触发操作，拖动
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Shown one-based: progress 0 with max 4 reads "1/5".
						tvProgress.setText((pageJumpBar.getProgress() + 1) + "/"
								+ (pageJumpBar.getMax() + 1));
					}

					// 表示进度条刚开始拖动，开始拖动时候触发的操作
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// 停止拖动时候
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		btnShowAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pagerAdapter != null) {
					MySubjectFragment fragment = pagerAdapter
							.getFragment(mViewPager.getCurrentItem());
					// getFragment gives null when the page's fragment is not in the map, and the
					// click then does nothing.
					if (fragment != null)
						fragment.seeAnswer();
				}
			}
		});
		
		btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pagerAdapter != null) {
					MySubjectFragment fragment = pagerAdapter
							.getFragment(mViewPager.getCurrentItem());
					if (fragment != null)
						fragment.clearCheckItem();
					RemoveMySubjectTask task = new RemoveMySubjectTask();
					task.execute();
				}
			}
		});
		
		
	}
	public void previousSubject(View view) {
		// Stops at the first page.
		if (mViewPager.getCurrentItem() > 0) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
	}

	public void nextSubject(View view) {
		if (pagerAdapter == null)
			return;
		if (mViewPager.getCurrentItem() < pagerAdapter.getCount())
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}



	/**
	 * Syncs the seek bar and both labels to the current item and list size; item 2 in a list of 5
	 * gives max 4, progress 2 and "3/5".
	 */
	private void setProgressText() {

		this.pageJumpBar.setProgress(this.mViewPager.getCurrentItem());
		this.pageJumpBar.setMax(mySubjectList.size() - 1);
		tvProgress.setText((pageJumpBar.getProgress() + 1) + "/"
				+ (pageJumpBar.getMax() + 1));
		tvLabel.setText((pageJumpBar.getProgress() + 1) + "/"
				+ (pageJumpBar.getMax() + 1));
	}

	// 在题库加载处理中，移除错题所用的AsyncTask
	private class RemoveMySubjectTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// The page showing when the task runs decides which row is deleted; the row is keyed
			// by section number, student number and subject ID.
			int position = mViewPager.getCurrentItem();
			if (mySubjectList.size() > position) {
				MySubject mySubject = mySubjectList.get(position);
				DBOpenHelper dbHelper = new DBOpenHelper(MySubjectActivity.this);
				MySubjectDAO mySubjectDAO = new MySubjectDAO(dbHelper);
				mySubjectDAO.delete(mySubject.getSectionNumber(),
						mySubject.getStudentNumber(), mySubject.getSubjectID());
				dbHelper.close();

				// 列表在界面线程移除，ViewPager测量时不会看到未通知的变化
				return position;

			}
			// A null result means nothing was deleted; onPostExecute then only refreshes the
			// pager.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				// intValue() selects remove(int), which removes by index; passing the Integer
				// would call remove(Object) and look for an equal element instead.
				mySubjectList.remove(((Integer) result).intValue());
			}
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so pages
			// after the removed index show their shifted subjects.
			pagerAdapter.notifyDataSetChanged();

			if (mySubjectList.size() == 0) {

				// After the last question is removed, the section list opens with mode 1 and this
				// activity finishes instead of showing an empty pager.
				Intent intent = new Intent(MySubjectActivity.this,
						MySubjectListActivity.class);
				intent.putExtra("sectionName", sectionName);
				intent.putExtra("sectionNumber", sectionNumber);
				intent.putExtra("mode", 1);
				MySubjectActivity.this.startActivity(intent);
				finish();
				return;
			}

			setProgressText();

		}
	}

	private class SectionSubjectLoadTask extends
			AsyncTask<Object, Void, List<MySubject>> {
		@Override
		protected List<MySubject> doInBackground(Object... params) {

			DBOpenHelper dbHelper = new DBOpenHelper(MySubjectActivity.this);
			MySubjectDAO mySubjectDAO = new MySubjectDAO(dbHelper);
			MyCrashApplication application = (MyCrashApplication) (MySubjectActivity.this
					.getApplication());
			CurrentExam currentExam = application.getCurrentExam();
			List<MySubject> tempMySubjectList = new ArrayList<MySubject>();
			// Without a person on the current exam the list stays empty and the pager has no
			// pages.
			if (currentExam.getPerson() != null)
				tempMySubjectList = mySubjectDAO.queryBySectionNumber(
						sectionNumber, currentExam.getPerson().getIDCard(),
						getIntent().getExtras().getInt("mode"));
			dbHelper.close();
			return tempMySubjectList;
		}

		@Override
		protected void onPostExecute(List<MySubject> tempSubjectList) {
			// The list is replaced before the adapter is built, so getCount reads the loaded list.
			mySubjectList = tempSubjectList;
			pagerAdapter = new SectionsPagerAdapter(
					getSupportFragmentManager());
			mViewPager.setAdapter(pagerAdapter);
			tvLabel.setText((mViewPager.getCurrentItem() + 1) + "/"
					+ mySubjectList.size());
			setProgressText();
			progressBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that creates one fragment per
	 * subject and keeps a reference to each created fragment.
	 */
	private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Maps page position to the fragment now created for it: getItem and instantiateItem add
		 * entries and destroyItem removes them, so getFragment sees only pages the pager holds.
		 */
		private HashMap<Integer, MySubjectFragment> mPageReferenceMap = new HashMap<Integer, MySubjectFragment>();

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// which removal needs because positions shift.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int i) {

			MySubjectFragment fragment = new MySubjectFragment();
			Bundle args = new Bundle();
			// The subject travels to the fragment under the key "mySubject", so MySubject must be
			// Serializable.
			args.putSerializable("mySubject", mySubjectList.get(i));
			fragment.setArguments(args);
			mPageReferenceMap.put(i, fragment);
			return fragment;
		}

		/**
		 * Get the fragment at the specified position
		 * 
		 * @return returns the fragment at the specified position
		 */

		public MySubjectFragment getFragment(int key) {
			return mPageReferenceMap.get(key);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 重建界面时页面由保存的状态恢复，不经过getItem
			MySubjectFragment fragment = (MySubjectFragment) super.instantiateItem(container, position);
			// Registering here as well as in getItem covers fragments the FragmentManager hands
			// back without calling getItem.
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object ob) {
			super.destroyItem(container, position, ob);
			// Dropping the entry keeps getFragment from returning a fragment the pager has
			// released.
			mPageReferenceMap.remove(position);
		}

		@Override
		public int getCount() {
			// The count follows mySubjectList directly, so the list may only change on the UI
			// thread followed by notifyDataSetChanged.
			return mySubjectList.size();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only the label is updated here, one-based, so position 0 of 4 reads "1/4"; the seek bar
		// is synced when the popup opens.
		tvLabel.setText((position + 1) + "/" + pagerAdapter.getCount());
	}

}
