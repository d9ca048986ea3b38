/*
 * Shows the current exam's person, lets education be picked from a fixed list, and lets phone,
 * email and remark be edited. On confirm it writes those values back into that PersonInfo and
 * saves it in the background. The save adds or updates depending on whether the ID card is already
 * known. It then returns to MainActivity, or leaves the form open after a failure toast.
 */
package com.selralin.examclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.ws.PersonService;

/**
 * 个人信息：新用户注册或修改已有信息
 */
public class PersonInfoActivity extends ActivityEx {
	/**
	 * The picker's which is an index into this array, so this order is the order shown.
	 */
	private static final String[] EDUCATIONS = { "初中", "高中", "中专", "大专", "本科", "研究生" };

	private PersonInfo person;
	private TextView tvEducation;
	private EditText etTelephone;
	private EditText etEMail;
	private EditText etRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		person = ((MyCrashApplication) getApplication()).getCurrentExam().getPerson();

		((TextView) findViewById(R.id.top_title)).setText("个人信息");
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvName)).setText(person.getName());
		((TextView) findViewById(R.id.tvIdCardNum)).setText(person.getIDCard());
		((TextView) findViewById(R.id.tvGender)).setText(person.getGender());
		((TextView) findViewById(R.id.tvBirthday)).setText(person.getBirthday());
		tvEducation = (TextView) findViewById(R.id.tvEducation);
		tvEducation.setText(person.getEducation());
		etTelephone = (EditText) findViewById(R.id.etTelephone);
		etTelephone.setText(person.getMobilePhone());
		etEMail = (EditText) findViewById(R.id.etEMail);
		etEMail.setText(person.getEmail());
		etRemark = (EditText) findViewById(R.id.etRemark);
		etRemark.setText(person.getRemark());

		findViewById(R.id.lyEducation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PersonInfoActivity.this).setTitle("学历")
						.setItems(EDUCATIONS, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the label changes here; person.setEducation waits for
								// confirm, so leaving the screen discards the choice.
								tvEducation.setText(EDUCATIONS[which]);
							}
						}).show();
			}
		});
		((Button) findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				person.setEducation(tvEducation.getText().toString());
				person.setMobilePhone(etTelephone.getText().toString());
				person.setEmail(etEMail.getText().toString());
				person.setRemark(etRemark.getText().toString());
				// A person with no company code gets the fixed CurrentExam.COMPANY_CODE; an
				// existing code is kept.
				if (person.getCompanyCode() == null) {
					person.setCompanyCode(CurrentExam.COMPANY_CODE);
				}
				showProgressDialog("系统提示", "保存中...");
				new SavePersonTask().execute();
			}
		});
	}

	private class SavePersonTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			PersonService personService = new PersonService();
			// existPerson on the ID card chooses between update and add. Success means more than
			// zero rows were affected by whichever call ran.
			int rows = personService.existPerson(person.getIDCard()) ? personService.updatePerson(person)
					: personService.addPerson(person);
			return rows > 0;
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			closeProgressDialog();
			if (saved) {
				Intent intent = new Intent(PersonInfoActivity.this, MainActivity.class);
				// If MainActivity is already in the task, CLEAR_TOP finishes every screen above
				// it, this one included, rather than stacking a second menu.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				// On failure the form stays open with its edits, so the user can confirm again.
				Toast.makeText(PersonInfoActivity.this, "网络不通，保存失败，请稍后再试!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
