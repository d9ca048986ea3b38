/*
 * Runs one exam session as a swipeable pager of question pages, with a countdown, a
 * jump-to-question grid popup and submission. onCreate builds the views and listeners, then
 * SectionSubjectLoadTask fills the shared CurrentExam subject list; only after that do the pager
 * adapter, grid adapter and timer exist, so every listener checks for them. The timer thread
 * lowers the static remaining time each second and posts REFRESH_TIMER to the handler, which
 * redraws the clock on the UI thread. finishExam starts CommitTask, which grades the answers,
 * saves them locally, uploads them, then sets the exam finished and opens the result screen.
 */
package com.selralin.examclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.adapter.QuestionGridAdapter;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.dao.MySubjectDAO;
import com.selralin.examclient.dao.StudentExamResultDAO;
import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.IPConfig;
import com.selralin.examclient.entity.MySubject;
import com.selralin.examclient.entity.SectionSubject;
import com.selralin.examclient.entity.StudentExam;
import com.selralin.examclient.entity.StudentExamResult;
import com.selralin.examclient.utils.Network;
import com.selralin.examclient.widget.FixedSpeedScroller;
import com.selralin.examclient.ws.IPConfigService;
import com.selralin.examclient.ws.SectionExamService;
import com.selralin.examclient.ws.StudentExamResultService;
import com.selralin.examclient.ws.StudentExamService;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionActivity extends FragmentActivityEx implements
        ViewPager.OnPageChangeListener {
    /**
     * Its page index is the index into currentExam's subject list; the grid popup and the
     * prev/next methods move it directly.
     */
    private ViewPager mViewPager;
    /**
     * Stays null until the load task returns a non-empty subject list, so each user of it checks
     * for null first.
     */
    private SectionsPagerAdapter pagerAdapter;

    /**
     * Session state held by the application object; it is read here and written by both async
     * tasks, so it outlives this activity.
     */
    private CurrentExam currentExam;

    /**
     * Also null until loading succeeds; the tvLabel and btnMode listeners use it as the sign that
     * questions are ready.
     */
    private QuestionGridAdapter gridAdapter;

    private TextView tvTopTitle;
    private Button btnBack;
    private Button btnFavor;
    private Button btnMode;
    /**
     * Shows the countdown in timed mode, or the static text "列表" in answer mode; tapping it in
     * either mode opens the question grid popup.
     */
    private TextView tvLabel;
    private ProgressBar progressBar1;
    private GridView gvQuestion;
    /**
     * Holds gvQuestion; it is built once in onCreate and toggled by tapping tvLabel.
     */
    private PopupWindow mPopupWindow;

    /**
     * Only created for exam type "1" after a successful fetch; it is cancelled on exit, on submit,
     * on destroy and by itself at zero.
     */
    private Timer timer;
    protected static final int REFRESH_TIMER = 1;
    /**
     * Created with the activity, so it delivers timer messages on the UI thread, where tvLabel may
     * be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Runs once per timer tick; the tick that lowers the time from 1 to 0 is the last one
            // sent, because the task cancels itself on the next run.
            if (msg.what == REFRESH_TIMER) {
                // 刷新界面上的计时器
                int remainTime = CurrentExam.getRemainTime();
                // Splits seconds into mm:ss, e.g. 125 gives min 2 and sec 5, shown as "02:05";
                // DecimalFormat("00") pads single digits.
                int min = remainTime / 60;
                int sec = remainTime % 60;

                DecimalFormat df = new DecimalFormat("00");
                tvLabel.setText(df.format(min) + ":" + df.format(sec));

                // At zero the exam is submitted automatically once the user confirms the dialog;
                // the timer has already stopped at this point.
                if (remainTime == 0) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                QuestionActivity.this);
                        builder.setTitle("考试结束时间已到!");
                        builder.setIcon(android.R.drawable.ic_dialog_info);

                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finishExam();
                                    }
                                });
                        builder.show();
                    } catch (Exception ex) {
                        Toast.makeText(QuestionActivity.this, "考试结束时间已到!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Asks for confirmation only while a type "1" exam with loaded questions is still unfinished;
     * in every other case the activity closes at once. Leaving does not submit anything.
     */
    private void confirmExit() {
        if (currentExam.getSubjectList().size() > 0
                && !currentExam.isFinish()
                && currentExam.getStudentExam().getExamType().equals("1")) {
            new AlertDialog.Builder(QuestionActivity.this)
                    .setTitle("确认退出考试吗？")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The timer is cancelled before finishing so its thread stops
                                    // posting ticks to a closing activity.
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    QuestionActivity.this.finish();
                                }
                            })
                    .setNegativeButton("返回",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
        } else {
            QuestionActivity.this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same confirmation as the on-screen back button.
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        // Timer threads outlive the activity unless cancelled, so this stops the countdown
        // whenever the activity is torn down.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyCrashApplication app = ((MyCrashApplication) getApplication());
        currentExam = app.getCurrentExam();

        // Without a student exam in the session there is nothing to show, so the user is sent to
        // MainActivity and this activity ends before any view is set.
        if (currentExam.getStudentExam() == null) {
            // 未获取学生信息时
            Intent intent = new Intent(QuestionActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.question_main);

            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setOnPageChangeListener(this);

            // Swaps ViewPager's private scroller by reflection for a FixedSpeedScroller given 300
            // through setmDuration; if the field lookup or assignment fails, the trace is printed
            // and the pager keeps its own scroller.
            try {
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);
                FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
                mScroller.setmDuration(300);
                mField.set(mViewPager, mScroller);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            tvTopTitle = (TextView) findViewById(R.id.top_title);
            progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
            btnBack = (Button) findViewById(R.id.top_back);
            tvLabel = (TextView) findViewById(R.id.txt_label);

            btnFavor = (Button) findViewById(R.id.btn_favor);
            btnMode = (Button) findViewById(R.id.btn_mode);

            // Placeholder title until the load task replaces it with the section name and page
            // count, or with the network error text.
            tvTopTitle.setText("加载试题中，请稍等");
            // A finished exam or exam type "2" goes into answer mode. btnMode's label doubles as
            // the mode flag, because its click listener compares the text with "交卷", so these
            // labels must stay in step with that check.
            if (currentExam.isFinish()
                    || currentExam.getStudentExam().getExamType()
                    .equals("2")) {
                btnMode.setText("答案");

                tvLabel.setTextColor(Color.WHITE);
                tvLabel.setText("列表");

                // The auto-answer row is hidden in answer mode; the null check allows layouts
                // without that row.
                RelativeLayout layoutAutoAnswer = (RelativeLayout) findViewById(R.id.layoutAutoAnswer);
                if (layoutAutoAnswer != null)
                    layoutAutoAnswer.setVisibility(View.GONE);


            } else {
                btnMode.setText("交卷");


            }

            View popupView = getLayoutInflater().inflate(R.layout.question_popmenu, null);

            gvQuestion = (GridView) popupView.findViewById(R.id.exam_summary_grid);

            final ImageView ivAutoGoNext = (ImageView) findViewById(R.id.ivAutoGoNext);
            // The auto-advance setting lives in the private "config" preferences and defaults to
            // on when never saved.
            SharedPreferences sharedPref = getSharedPreferences("config", Activity.MODE_PRIVATE);
            autoGoNext = sharedPref.getBoolean("autoGoNext", true);
            if (autoGoNext)
                ivAutoGoNext.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
            else
                ivAutoGoNext.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
            ivAutoGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle flips the field, swaps the switch image and writes the value back
                    // with commit, which saves it synchronously so the next screen reads the new
                    // value.
                    autoGoNext = !autoGoNext;

                    if (autoGoNext)
                        ivAutoGoNext.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
                    else
                        ivAutoGoNext.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));

                    SharedPreferences sharedPref = getSharedPreferences("config", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("autoGoNext", autoGoNext);
                    editor.commit();
                }
            });


            // The popup is focusable and also accepts outside touches; a background drawable is
            // set along with this so a tap outside it closes it.
            mPopupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.popup_bg));

            // Listeners are attached before loading starts; those that need loaded data check the
            // adapters for null.
            addEvents();

            // The fetch runs off the UI thread; the adapters and timer are set up in its
            // onPostExecute.
            SectionSubjectLoadTask task = new SectionSubjectLoadTask();
            task.execute();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This repeats the onCreate redirect; a null btnMode means onCreate took the redirect
        // branch and never built the views. Unlike onCreate, this path does not finish the
        // activity.
        if (currentExam.getStudentExam() == null ||
                btnMode == null) {
            // 未获取学生信息时
            Intent intent = new Intent(QuestionActivity.this, MainActivity.class);
            startActivity(intent);
        } else {
            if (currentExam != null) {
                // Recomputes the mode on every resume, so after CommitTask marks the exam finished
                // and the result screen is closed, this screen comes back in answer mode.
                if (currentExam.isFinish()
                        || currentExam.getStudentExam().getExamType()
                        .equals("2")) {
                    btnMode.setText("答案");

                    tvLabel.setTextColor(Color.WHITE);
                    tvLabel.setText("列表");

                    // 撤销自动跳转
                    RelativeLayout layoutAutoAnswer = (RelativeLayout) findViewById(R.id.layoutAutoAnswer);
                    if (layoutAutoAnswer != null)
                        layoutAutoAnswer.setVisibility(View.GONE);


                } else {
                    btnMode.setText("交卷");
                }
            }
        }

    }

    private void addEvents() {
        tvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid is refreshed before each showing so its cells reflect answers given
                // since it was last open; a second tap closes it.
                if (gridAdapter != null) {
                    if (!mPopupWindow.isShowing()) {
                        gridAdapter.notifyDataSetChanged();

                        View v = findViewById(R.id.questionMain);
                        if (v != null)
                            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    } else
                        mPopupWindow.dismiss();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionActivity.this.confirmExit();
            }
        });
        btnFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the question on the page currently shown; pages not tracked in the
                // adapter's map are skipped.
                if (pagerAdapter != null) {
                    QuestionFragment fragment = pagerAdapter
                            .getFragment(mViewPager.getCurrentItem());
                    if (fragment != null) {
                        fragment.mark();
                    }
                }
            }
        });
        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until questions are loaded. The label decides the action: "交卷"
                // asks to submit, any other label reveals the answer on the current page.
                if (gridAdapter != null
                        && currentExam.getSubjectList().size() != 0) {
                    if (btnMode.getText().toString().equals("交卷")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                QuestionActivity.this);
                        builder.setTitle("确认交卷吗？");
                        builder.setIcon(android.R.drawable.ic_dialog_info);

                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The countdown stops before submitting so it cannot reach
                                        // zero and open a second submit dialog while CommitTask
                                        // runs.
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                        finishExam();
                                    }
                                });
                        builder.setNegativeButton("返回",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        builder.show();
                    } else {
                        QuestionFragment fragment = pagerAdapter
                                .getFragment(mViewPager.getCurrentItem());
                        fragment.seeAnswer();
                    }
                }
            }
        });
        gvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Grid cell positions match pager positions one to one, so a tapped cell jumps
                // straight to that question.
                mViewPager.setCurrentItem(position);
                mPopupWindow.dismiss();
            }

        });
    }

    /**
     * Pages are built from currentExam's subject list; the map tracks which fragment sits at each
     * position so buttons can call the current page.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        private HashMap<Integer, QuestionFragment> mPageReferenceMap = new HashMap<Integer, QuestionFragment>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Each page gets the batch number, its subject ID, its position and the total count as
         * arguments. showAnswer comes from the launching intent and defaults to false.
         */
        @Override
        public Fragment getItem(int position) {
            QuestionFragment fragment = new QuestionFragment();
            Bundle args = new Bundle();

            args.putString("sectionNumber", currentExam.getStudentExam()
                    .getBatchNumber());
            args.putString("subjectID", currentExam.getSubjectList()
                    .get(position).getSubjectID());
            args.putInt("position", position);
            args.putInt("total", getCount());

            args.putBoolean("showAnswer", getIntent().getExtras().getBoolean("showAnswer", false));
            fragment.setArguments(args);

            mPageReferenceMap.put(position, fragment);

            return fragment;
        }

        public QuestionFragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        /**
         * Fragments restored by the FragmentManager never pass through getItem, so they are
         * recorded here too; otherwise getFragment would return null after the screen is rebuilt.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 重建界面时页面由FragmentManager恢复，不经过getItem
            QuestionFragment fragment = (QuestionFragment) super.instantiateItem(container, position);
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        /**
         * Removing the entry keeps getFragment from returning a page the pager has already let go.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(Integer.valueOf(position));
        }

        @Override
        public int getCount() {
            // Follows the live subject list, so the adapter must only be created once that list is
            // set and not empty.
            return currentExam.getSubjectList().size();
        }
    }

    private boolean autoGoNext;

    /**
     * Moves one page back and does nothing on the first page.
     */
    public void previousSubject(View view) {
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Moves one page forward; on the last page of an unfinished exam it only reminds the user to
     * submit. It does nothing before questions are loaded.
     */
    public void nextSubject(View view) {
        if (pagerAdapter == null || pagerAdapter.getCount() == 0)
            return;

        if (mViewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } else {
            if (!currentExam.isFinish())
                Toast.makeText(QuestionActivity.this, "已经是最后一题！请交卷！",
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Submission only starts when a network is available; the progress dialog shown here is closed
     * in CommitTask.onPostExecute on both success and failure.
     */
    protected void finishExam() {
        if (Network.isNetworkAvailable(QuestionActivity.this)) {
            CommitTask task = new CommitTask();
            task.execute();
            showProgressDialog("系统提示", "提交成绩到服务器中...");
        } else {
            Toast.makeText(QuestionActivity.this, "网络不通，请稍后重试!",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Keeps the title in the form "【section】 n/total", e.g. position 4 of 20 shows "5/20".
     */
    @Override
    public void onPageSelected(int position) {
        StudentExam studentExam = currentExam.getStudentExam();
        tvTopTitle.setText("【" + studentExam.getSectionName() + "】 "
                + (position + 1) + "/" + pagerAdapter.getCount());
    }

    /**
     * The fetch happens only when the intent's initExam extra is true. Otherwise it returns null,
     * and onPostExecute falls back to whatever list currentExam already holds.
     */
    private class SectionSubjectLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            SectionExamService examService = new SectionExamService();
            boolean initExam = getIntent().getExtras().getBoolean("initExam",
                    false);

            List<SectionSubject> list = null;

            if (initExam) {
                StudentExam studentExam = currentExam.getStudentExam();
                list = examService.getSectionSubjectList(
                        currentExam.getSectionSubjectTableName(),
                        studentExam.getBatchNumber());
            }
            return list;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A fresh list replaces the session's list, and only then is a countdown started, so
            // resuming without initExam keeps any previous list and starts no timer.
            if (result != null) {
                currentExam.setSubjectList((List<SectionSubject>) result);

                if (currentExam.getStudentExam().getExamType().equals("1")) {
                    //设置计时器
                    int timeLength = getIntent().getExtras().getInt("timeLength");

                    // timeLength is read as minutes, e.g. 45 gives 2700 seconds and 2700
                    // one-second ticks.
                    CurrentExam.setRemainTime(timeLength * 60);

                    timer = new Timer();
                    // The first tick comes one second after start and then every second on the
                    // timer's own thread. The task updates only the static value and hands the
                    // redraw to the handler.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            int remainTime = CurrentExam.getRemainTime();
                            if (remainTime == 0) {
                                timer.cancel();
                                return;
                            }
                            CurrentExam.setRemainTime(remainTime - 1);

                            handler.sendEmptyMessage(REFRESH_TIMER);
                        }
                    }, 1000, 1000);
                }
            }

            StudentExam studentExam = currentExam.getStudentExam();
            // A null list here means either the fetch failed or no list was ever loaded; both are
            // reported as a network error.
            if (currentExam.getSubjectList() == null) {
                Toast.makeText(QuestionActivity.this, "网络不通，请稍后再试!",
                        Toast.LENGTH_LONG).show();
                tvTopTitle.setText("网络不通，请稍后再试");
            } else {
                //给Adapter设置参数
                if (currentExam.getSubjectList().size() > 0) {
                    pagerAdapter = new SectionsPagerAdapter(
                            getSupportFragmentManager());

                    mViewPager.setAdapter(pagerAdapter);

                    // Opens at the position passed by the caller, defaulting to the first
                    // question.
                    int position = getIntent().getExtras().getInt("position", 0);

                    mViewPager.setCurrentItem(position);

                    tvTopTitle.setText("【" + studentExam.getSectionName() + "】 "
                            + (position + 1) + "/" + pagerAdapter.getCount());
                    gridAdapter = new QuestionGridAdapter(QuestionActivity.this);
                    gvQuestion.setAdapter(gridAdapter);
                } else
                    tvTopTitle.setText("【" + studentExam.getSectionName() + "】 "
                            + 0 + "/" + 0);
            }

            // The spinner is hidden on every outcome, including errors.
            progressBar1.setVisibility(View.GONE);
        }
    }

    /**
     * Runs grading, local storage and upload in one background pass; any exception stops the rest
     * and is reported as failure.
     */
    private class CommitTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            Boolean rs = false;
            try {
                StudentExam studentExam = currentExam.getStudentExam();

                List<SectionSubject> subjectList = currentExam.getSubjectList();

                // score counts subjects whose answer equals the correct answer; weizuo counts
                // subjects with a null or empty answer.
                int score = 0;
                int weizuo = 0;

                DBOpenHelper dbHelper = new DBOpenHelper(QuestionActivity.this);
                StudentExamResultDAO resultDAO = new StudentExamResultDAO(dbHelper);
                MySubjectDAO mySubjectDAO = new MySubjectDAO(dbHelper);
                List<StudentExamResult> examResults = new ArrayList<StudentExamResult>();
                // Earlier local results for this exam ID are cleared first, so a retried
                // submission does not store the rows twice.
                resultDAO.deleteByExamID(studentExam.getExamID());

                // Example: 10 subjects with 6 right, 3 wrong and 1 blank give score 6 and weizuo
                // 1; 9 result rows are written, and 3 wrong-question records are added or updated.
                for (SectionSubject subject : subjectList) {
                    if (subject.getMyAnswer() == null
                            || subject.getMyAnswer().length() == 0)
                        weizuo++;
                    else {
                        if (subject.getMyAnswer().equals(
                                subject.getCorrectAnswer())) {
                            score++;
                        } else {
                            //我的错题
                            MySubject mySubject = mySubjectDAO.get(subject.getSectionNumber(), currentExam.getPerson().getIDCard(), subject.getSubjectID());
                            boolean bAdd = false;
                            if (mySubject == null) {
                                bAdd = true;

                                mySubject = new MySubject();
                                mySubject.setSectionNumber(subject.getSectionNumber());
                                mySubject.setSectionName(studentExam.getSectionName());
                                mySubject.setSubjectID(subject.getSubjectID());
                                mySubject.setSortIndex(studentExam.getSectionIndex());
                                mySubject.setSubjectIndex(subject.getSubjectIndex());
                                mySubject.setStudentNumber(currentExam.getPerson().getIDCard());
                                mySubject.setMyAnswer(subject.getMyAnswer());
                            }
                            mySubject.setWrong(1);

                            if (bAdd)
                                mySubjectDAO.add(mySubject);
                            else
                                mySubjectDAO.update(mySubject);
                        }
                    }

                    // Only answered subjects produce result rows. Result is 1 for correct and 0
                    // for wrong, and is left unset when the correct answer is null.
                    if (subject.getMyAnswer() != null && subject.getMyAnswer().length() != 0) {
                        StudentExamResult examResult = new StudentExamResult();
                        examResult.setExamID(studentExam.getExamID());
                        examResult.setCompanyCode(studentExam.getCompanyCode());
                        examResult.setBatchNumber(studentExam.getBatchNumber());
                        examResult.setSubjectID(subject.getSubjectID());
                        if (subject.getMyAnswer() != null
                                && subject.getCorrectAnswer() != null)
                            examResult
                                    .setResult(subject.getMyAnswer().equals(
                                            subject.getCorrectAnswer()) ? 1 : 0);
                        examResult.setExamAnswer(examResult
                                .convertAnswer(subject.getMyAnswer()));

                        // Each row is saved locally and also kept for the batch upload below.
                        resultDAO.add(examResult);
                        examResults.add(examResult);
                    }
                }

                // The database helper is closed before the network calls, so the local writes
                // above are already stored if the upload then fails.
                dbHelper.close();

                StudentExamService studentExamService = new StudentExamService();
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                int clientSoftType = getResources().getInteger(R.integer.clientSoftType);

                // The record sent to the server holds the commit time as yyyy-MM-dd HH:mm:ss, the
                // score and weizuo as strings, and the client type from resources.
                studentExam.setCommitTime(sdf.format(now));
                studentExam.setScore(String.valueOf(score));
                studentExam.setWeizuo(String.valueOf(weizuo));
                studentExam.setClientSoftType(clientSoftType);

                // The exam record goes first, then all result rows in one batch; a failure in
                // either goes to the catch block and leaves rs false.
                studentExamService.addStudentExam(studentExam);
                new StudentExamResultService().batchAddStudentExamResult(examResults);

                // 更新当前卷子的考试编号、成绩和批次信息
                IPConfigService ipConfigService = new IPConfigService();

                // The shared IP config is updated with this exam's ID, score and batch number and
                // then sent to the server as the last step.
                IPConfig ipConfig = CurrentExam.getIpConfig();
                ipConfig.setExamId(studentExam.getExamID());
                ipConfig.setScore(score);
                ipConfig.setBatchNumber(studentExam.getBatchNumber());

                ipConfigService.updateIpConfig(ipConfig);

                rs = true;
            } catch (Exception ex) {

                if (ex.getMessage() != null) {
                    Log.e("ExamClient", ex.getMessage());
                } else
                    Log.e("ExamClient", "提交成绩失败!");
            }
            return rs;
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean rs = (Boolean) result;
            // The finished flag is set only after a complete upload. This activity is not
            // finished, so returning to it goes through onResume into answer mode.
            if (rs) {
                currentExam.setFinish(true);

                Intent intent = new Intent(QuestionActivity.this,
                        ExamResultActivity.class);

                // The result screen receives the updated StudentExam, including score, weizuo and
                // commit time.
                intent.putExtra("studentExam", currentExam.getStudentExam());
                startActivity(intent);
            } else {
                Toast.makeText(QuestionActivity.this, "网络不通，成绩提交失败!",
                        Toast.LENGTH_SHORT).show();
            }

            // Closes the dialog opened in finishExam, on success or failure.
            closeProgressDialog();
        }
    }
}
