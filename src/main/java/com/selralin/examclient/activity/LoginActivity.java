/*
 * Drives the login screen: onCreate restores the remembered name and ID from the "login"
 * preferences, shows the app version and starts an update check. login() checks the input on the
 * device, then VerifyIdCardTask looks the ID up through PersonService off the UI thread. Its
 * onPostExecute saves the remember-me fields, marks the shared CurrentExam as trial or not and
 * stores a PersonInfo there. It then opens PersonInfoActivity or MainActivity and starts
 * UpdateIPConfigService with that person. TryUseListener runs ApplyTryUseTask, which fills both
 * fields with server-issued trial credentials unless the entered ID already exists. Each task
 * closes in onPostExecute the progress dialog that was opened before it started.
 */
package com.selralin.examclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.service.UpdateIPConfigService;
import com.selralin.examclient.task.CheckUpdateTask;
import com.selralin.examclient.utils.CheckIdCard;
import com.selralin.examclient.utils.Network;
import com.selralin.examclient.utils.Regex;
import com.selralin.examclient.ws.ExceptionService;
import com.selralin.examclient.ws.PersonService;

import java.text.SimpleDateFormat;

public class LoginActivity extends ActivityEx {
	// 用户姓名
	private EditText etUserName;
	// 用户身份证号或单位识别码
	private EditText etIdCardNum;	
	private Button btnUserLogin;
	private Button btnTryUse;
	/**
	 * Set on the first Back press and cleared 2000 ms later by a posted Runnable; a second Back
	 * inside that window exits the app.
	 */
	private boolean isExit;
	private TextView tvAppVersion;
	private CheckBox chkRememberMe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		etUserName = (EditText) findViewById(R.id.etUserName);
		etIdCardNum = (EditText) findViewById(R.id.etIdCardNum);
		btnUserLogin = (Button) findViewById(R.id.btnUserLogin);
		btnTryUse = (Button) findViewById(R.id.btnTryUse);
		tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
		chkRememberMe = (CheckBox) findViewById(R.id.chkRememberMe);
		btnUserLogin.setOnClickListener(new UserLoginListener());
		btnTryUse.setOnClickListener(new TryUseListener());
		chkRememberMe.setOnCheckedChangeListener(new RememberMeCheckChangeListener());
		
		// Any exception here, such as getPackageInfo failing, is logged and skips the rest of the
		// block, so the version label and the update check are skipped with it.
		try {
			//显示最后一次登陆的身份信息
			SharedPreferences sharedPreference = getSharedPreferences("login",MODE_PRIVATE);
			if (sharedPreference != null) {
				Boolean rememberMe = sharedPreference.getBoolean("rememberMe", false);
				chkRememberMe.setChecked(rememberMe);
				// Fields are prefilled only when rememberMe was saved as true; saved name and
				// idCard values are not removed when the flag is false.
				if (rememberMe) {
					etUserName.setText(sharedPreference.getString("name", ""));
					etIdCardNum.setText(sharedPreference.getString("idCard",""));
				}
			}
			
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			
			tvAppVersion.setText("v" + pi.versionName);
			CheckUpdateTask task  = new CheckUpdateTask(this);
			// Started on the thread pool executor, so it runs in parallel with other AsyncTasks
			// instead of waiting on the default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e("ExamClient", e.getMessage());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void login()
	{
		String userName = etUserName.getText().toString();
		// Upper-cased so that a lowercase prefix or check character matches; this upper-cased
		// value is what the server lookup receives.
		String idCard = etIdCardNum.getText().toString().toUpperCase();
		
		if(userName.length() == 0)
		{
			showMessage(getResources().getString(R.string.user_name) +"不能为空!");
			return;
		}
		
		if(idCard.length() == 0)
		{
			showMessage(getResources().getString(R.string.card_num)+"不能为空!");
			return;
		}
		
		String type = "person";
		// IDs with these prefixes get type "ent", which skips the Chinese-name, length and
		// CheckIdCard checks; after the lookup, the record's name must then match the entered
		// name.
		if(idCard.startsWith("TY") || idCard.startsWith("ES") || idCard.startsWith("99"))
		{
			type = "ent";
		}
		else {
			if(!Regex.isChineseCharacter(userName))
			{
				showMessage("姓名必须是中文!");
				return;
			}
			
			// Length counts chars, so a 3-character name passes and a 5-character one fails.
			if(userName.length()<2 || userName.length() >4)
			{
				showMessage("姓名不能少于2个汉字或者多于4个汉字！");
				return;
			}
			
			CheckIdCard cic = new CheckIdCard(idCard);
			
			if (!cic.validate()) {			
				// Alert提示
				showMessage(getResources().getString(R.string.card_num)+"校验失败!");
				return;
			}
		}
		
		if(Network.isNetworkAvailable(this)){
			// 显示ProgressDialog
			showProgressDialog("系统提示", "身份验证中...");		
			VerifyIdCardTask task = new VerifyIdCardTask();
			// doInBackground reads the parameters by index: 0 is the name, 1 is the ID, 2 is the
			// type.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName,idCard,type);
		}
		else{
			Toast.makeText(this, "网络不通，请稍后重试!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first Back press the method returns before super.onKeyDown, so the default Back
		// handling does not finish the activity.
		boolean bRet = false;
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(!isExit)
			{
				isExit = true;
				Toast.makeText(getApplicationContext(), R.string.RepeatBackKeyToExit, Toast.LENGTH_SHORT).show();
				

				new Handler().postDelayed(new Runnable(){ 
				    public void run() { 
				    	isExit = false;
				    } 
				}, 2000); 
				return bRet;
			}
			else
			{
				((MyCrashApplication)getApplication()).exit();
			}
		}
		
		// After the second press calls the application's exit, control still falls through to
		// super.onKeyDown with the Back key.
		if(!bRet)
		{
			bRet =super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}

	/**
	 * Does nothing; the checkbox state is read only after a successful verification.
	 */
	private class RememberMeCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
		
	}
	
	/**
	 * These fields carry results to onPostExecute. suc means every service call returned without
	 * throwing, exist means the found record fits the login type, and userType copies params[2].
	 */
	private class VerifyIdCardTask extends AsyncTask<Object, Object, Object> {
		private String userType = "";
		private boolean exist = false;
		private boolean suc = false;
		
		@Override
		protected Object doInBackground(Object... params) {
			PersonService personService = new PersonService();
			ExceptionService exceptionService = new ExceptionService();
			PersonInfo person = null;
			userType = params[2].toString();
			
			try {
				// upload runs first; if it throws, getPerson is skipped and suc stays false, so
				// the user sees the failure message.
				exceptionService.upload(LoginActivity.this,params[1].toString());
				person = personService.getPerson(params[1].toString());
				
				if(person != null)
				{
					// 根据导入用户类型做检查
					if(userType.equals("person"))
					{
						exist = true;
					}
					else if(userType.equals("ent"))
					{
						// An "ent" login needs the record's name to equal the entered name
						// exactly; for "person" any found record counts.
						if(person.getName().equals(params[0].toString()))
						{
							exist = true;
						}
					}
					
					// A record missing either date is passed to initPerson, and the returned
					// object replaces it, so the date checks in onPostExecute use that result.
					if(person.getStartDate() == null || person.getEndDate() == null)
					{
						person = personService.initPerson(person);
					}
				}
				suc = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("ExamClient", "验证身份信息失败!");
			} 
			// Returns null both when no record exists and when a call threw; onPostExecute tells
			// the two apart through suc.
			return person;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			//关闭ProgressDialog
			closeProgressDialog();
			
			if(!suc)
			{			
				//验证失败
				showMessage("登录失败，请稍后再试!");
			}
			else
			{
				//验证请求已完成
				PersonInfo person = (PersonInfo) result;
				SharedPreferences sharedPreference = getSharedPreferences("login",MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreference.edit();
				// Name and ID are written only when the box is checked, but the flag itself is
				// always written.
				if (chkRememberMe.isChecked()) {
					editor.putString("name", etUserName.getText().toString());
					editor.putString("idCard", etIdCardNum.getText().toString());
				}
				editor.putBoolean("rememberMe", chkRememberMe.isChecked());
				editor.commit();				
				
				MyCrashApplication app = (MyCrashApplication)getApplication();
				
				//判断是否是试用用户
				if(userType.equals("person") && person==null)
				{
					app.getCurrentExam().setTrial(true);					
					person = new PersonInfo();
					person.setName(etUserName.getText().toString());
					person.setIDCard(etIdCardNum.getText().toString().toUpperCase());
					CheckIdCard cic = new CheckIdCard(person.getIDCard());
					person.setGender(cic.isMale()?"男":"女");
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");							
					person.setBirthday(sdf.format(cic.getBirthDate()));
					
					app.getCurrentExam().setPerson(person);
					Intent intent = new Intent(LoginActivity.this, PersonInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else {
					if(exist)
					{
						// Dates compare as values via compareTo. Trial is false only when nowDate
						// lies within startDate..endDate inclusive, so a nowDate equal to endDate
						// still counts as valid.
						if(person.getNowDate().compareTo(person.getStartDate())>=0 && person.getNowDate().compareTo(person.getEndDate())<=0)
						{
							app.getCurrentExam().setTrial(false);
						}
						else {
							//不在有效期内，按试用处理
							app.getCurrentExam().setTrial(true);
						}
						app.getCurrentExam().setPerson(person);
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else {
						// The return skips starting UpdateIPConfigService, so the service starts
						// only after one of the two activities was opened.
						showMessage("身份证号或识别号验证失败，请检查!");
						return;
					}
				}
				
				//启动间隔更新服务
				UpdateIPConfigService.Running = true;
				Intent intent = new Intent(LoginActivity.this, UpdateIPConfigService.class);
				intent.putExtra("person", person);
				startService(intent);
			}
		}
	}

	private class UserLoginListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			login();	
		}
		
	}
	
	private class TryUseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {    
			System.out.println("试用申请");
		    
			if(Network.isNetworkAvailable(LoginActivity.this)){
				showProgressDialog("系统提示", "试用申请中...");
				ApplyTryUseTask task = new ApplyTryUseTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				Toast.makeText(LoginActivity.this, "网络不通，请稍后重试!", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Its result is a string. "" means failure, "true" means the entered ID already has a record,
	 * and any other value comes from GetTestUser and is split on "|".
	 */
	private class ApplyTryUseTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			PersonService personService = new PersonService();
			String result = "";
			try {
				//如果用户已输入身份证号码
				if(etIdCardNum.getText().length() > 0)
				{		
					PersonInfo person = personService.getPerson(etIdCardNum.getText().toString());

					if(person != null)
					{
						result = "true";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A lookup error returns "" at once, so no test user is requested.
				return "";
			}
			if(result.length() == 0)
			{
				// GetTestUser is called outside the try, so an exception from it is not caught in
				// this method.
				result = personService.GetTestUser();
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			closeProgressDialog();
			
			if(result==null || result.toString().length() <=0)
			{
				Toast.makeText(LoginActivity.this, "试用申请失败，请稍后再试!", Toast.LENGTH_LONG).show();
			}
			else {
				if(!result.equals("true"))
				{
					// The pipe is escaped because split takes a regex; for "a|b", arr[0] "a" goes
					// to the name field and arr[1] "b" to the ID field.
					String[] arr = result.toString().split("\\|");				
					etUserName.setText(arr[0]);
					etIdCardNum.setText(arr[1]);
					showMessage("试用申请成功，请登录!");
				}
				else {
					showMessage("当前身份证号或识别码已存在 ，请直接登录!");
				}
			}
		}
	}
}
