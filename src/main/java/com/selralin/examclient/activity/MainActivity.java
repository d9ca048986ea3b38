/*
 * Main menu shown after login. If the shared CurrentExam has no person, onCreate sends the user
 * back to LoginActivity. Otherwise it builds the header, shows trial or expiry text in the marquee
 * and starts LoadMessageTask, which prepends the server's scroll text and flags a message newer
 * than the last one read. Menu handlers take a View and are wired from the layout; some store a
 * StudentExam with an exam type on CurrentExam before opening the next screen. exit() needs two
 * calls within 2000 ms, and onDestroy stops UpdateIPConfigService.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.Message;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.entity.StudentExam;
import com.selralin.examclient.service.UpdateIPConfigService;
import com.selralin.examclient.task.CheckUpdateTask;
import com.selralin.examclient.ws.MessageService;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MainActivity  extends ActivityEx {

	private boolean isExit;
	private ProgressBar progressBar1;
	private ImageView ivLatestMsg;
	private Button btnMenu;
	private TextView tvTopTitle;
	private TextView tvMarquee;
	/**
	 * Set by LoadMessageTask only when the newest message is later than lastReadMsgTime; otherwise
	 * it stays null.
	 */
	private String latestMsgTime;
	private Button btnDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyCrashApplication app = (MyCrashApplication)getApplication();
		CurrentExam currentExam = app.getCurrentExam();		
		
		// With no person, the activity starts LoginActivity and finishes without binding any
		// views.
		if(currentExam.getPerson() == null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			setContentView(R.layout.activity_main);	
			
			tvTopTitle = (TextView)findViewById(R.id.top_title);
			progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
			progressBar1.setVisibility(View.GONE);
			btnDetail =  (Button) findViewById(R.id.btn_detail);
			ivLatestMsg =  (ImageView) findViewById(R.id.ivLatestMsg);
			// An ID of exactly 8 characters hides the detail button.
			if(currentExam.getPerson().getIDCard().length() ==8)
			{
				btnDetail.setVisibility(View.GONE);
			}
			
			btnMenu =  (Button) findViewById(R.id.top_back);
			btnMenu.setText("淘宝店");
			// Clearing the background leaves only the left icon and the text visible on the header
			// button.
			btnMenu.setBackgroundDrawable(null);
			btnMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taobao, 0, 0, 0);	
			btnMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Intent intent = new Intent(Intent.ACTION_VIEW  , Uri.parse(getString(R.string.taobaoshop)));  
				    // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
				    // application context rather than from the activity.
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				    getApplicationContext().startActivity(intent);
					
				}
			});
			
			tvTopTitle.setText("主菜单");
			tvMarquee = (TextView) findViewById(R.id.marquee_text);
			
			if (currentExam.isTrial()) {
				tvMarquee.setText("尊敬的用户:" + currentExam.getPerson().getName() + ",当前为试用状态，如需正常使用请联系管理员!");
			}
			else {
				PersonInfo person = currentExam.getPerson();
				String endDate = person.getEndDate();
				// Only the first 10 characters of endDate are shown; an empty endDate shows
				// nothing after the colon.
				tvMarquee.setText("尊敬的用户:" + currentExam.getPerson().getName() + ",软件使用到期时间为:"+(endDate.length() != 0?endDate.substring(0, 10):"")+"。");
			}
			LoadMessageTask loadMsgTask = new LoadMessageTask();
			// Started with execute, so it uses the default executor, unlike the thread-pool starts
			// in LoginActivity.
			loadMsgTask.execute();
		}
	}
	
	//显示最新消息
	public void showLatestMsg(View v)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Messages are marked read only when LoadMessageTask found a newer one; the list opens
		// either way.
		if (latestMsgTime != null  ) {
			SharedPreferences.Editor pEdit = prefs.edit();
			pEdit.putString("lastReadMsgTime", latestMsgTime);
			pEdit.commit();
		}
		Intent intent = new Intent(this, MsgListActivity.class);
		startActivity(intent);
	}
	
	//自由练习
	public void freePractise(View v)
	{		
		Intent intent = new Intent(this, SectionListActivity.class);
		StudentExam studentExam = new StudentExam();
		// Free practice uses type "2", while simluateExam and showProductList use "1". The mode
		// reaches the next screen only through the shared CurrentExam, not through the intent.
		studentExam.setExamType("2");
		
		MyCrashApplication app = (MyCrashApplication)getApplication();
		CurrentExam currentExam = app.getCurrentExam();	
		currentExam.setStudentExam(studentExam);

		startActivity(intent);
	}

	//模拟考试
	public void simluateExam(View v)
	{
		Intent intent = new Intent(this, SectionListActivity.class);
		StudentExam studentExam = new StudentExam();
		studentExam.setExamType("1");
		
		MyCrashApplication app = (MyCrashApplication)getApplication();
		CurrentExam currentExam = app.getCurrentExam();	
		currentExam.setStudentExam(studentExam);
		
		startActivity(intent);
	}
	
	//显示产品列表
	public void showProductList(View v)
	{
		Intent intent = new Intent(this, ProductListActivity.class);
		StudentExam studentExam = new StudentExam();
		studentExam.setExamType("1");
		
		MyCrashApplication app = (MyCrashApplication)getApplication();
		CurrentExam currentExam = app.getCurrentExam();	
		currentExam.setStudentExam(studentExam);
		
		startActivity(intent);
	}
	
	public void examRecords(View v) {
		Intent intent = new Intent(this, ExamRelateActivity.class);
		startActivity(intent);
	}
	
	public void contactUs(View v)
	{
		Intent intent = new Intent(this, ContactUsActivity.class);
		startActivity(intent);
	}
	
	public void showNews(View v)
	{
		Intent intent = new Intent(this, NewsTypeListActivity.class);
		startActivity(intent);
	}
	
	public void examConfig(View v)
	{
		Intent intent = new Intent(this, ConfigActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void checkUpdate(View v)
	{
	    CheckUpdateTask task = new CheckUpdateTask(this);
		task.execute();
	}
	
	public void userDetail(View v)
	{
		Intent intent = new Intent(this, PersonInfoActivity.class);
		startActivity(intent);
	}
	
	public void userFeedback(View v)
	{
		
	}
	
	public void exitApp(View v){
		this.exit();
	}
	// 退出应用程序
	public boolean exit() {
		// Returns true only for the call that arrives inside the 2000 ms window.
		boolean bRet = false;
		if(!isExit )
		{		
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.RepeatBackKeyToExit, Toast.LENGTH_SHORT).show();			

			new Handler().postDelayed(new Runnable(){ 
			    public void run() { 
			    	isExit = false;
			    } 
			}, 2000); 
		}
		else
		{
			//停止间隔更新服务
            UpdateIPConfigService.Running = false;	
			
			bRet = true;
			((MyCrashApplication)getApplication()).exit();
		}
		return bRet;
	}
	
	@Override
	protected void onDestroy() {
		Log.d("ExamClient", "app退出");
	    // Stops the service started after login whenever this activity is destroyed, including on
	    // the second exit call.
	    Intent sIntent = new Intent(this, UpdateIPConfigService.class);  
	    stopService(sIntent);  

	    super.onDestroy();
	}
	
	// 按键时事件处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through exit() and is reported as handled, so super never finishes the
		// activity on Back.
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private class LoadMessageTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			MessageService msgService = new MessageService();
			HashMap<String,Object> map = new HashMap<String,Object>();
			// If getNewMsg throws, the map stays empty; if only getScrollText throws, msg is
			// already stored.
			try {
				Message msg = msgService.getNewMsg();
				map.put("msg", msg);		
				map.put("scrollText", msgService.getScrollText());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// 显示滚动文字并提示未读的新消息
			if (result != null) {
				HashMap<String,Object> map = (HashMap<String, Object>) result;
				Message msg = (Message) map.get("msg");
				String scrollText = "";
				if(map.get("scrollText") != null)
					scrollText = map.get("scrollText").toString();
				
				// The scroll text is put before the trial or expiry text set in onCreate; when it
				// is missing, only a leading space is added.
				MainActivity.this.tvMarquee.setText(scrollText + " " + MainActivity.this.tvMarquee.getText());
				
				if (msg != null && msg.getMessageTime() != null) {			
					// Both dates are yyyy-MM-dd strings, whose string order matches date order;
					// when nothing is saved, the default threshold is used.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String msgTime = sdf.format(msg.getMessageTime());
					
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);				
				    String lastReadMsgTime=prefs.getString("lastReadMsgTime", "2014-01-01");
				    
					// Only a strictly later date is flagged, so a message from the same day as the
					// last read one shows no new-message icon.
					if (msgTime.compareTo(lastReadMsgTime.toString()) > 0) {
						MainActivity.this.ivLatestMsg.setImageResource(R.drawable.message_new);
						latestMsgTime = msgTime;
					}
				}
			}
		}
	}
}
