/*
 * Backs a grid with one cell per question of the application's current exam, numbered from 1, each
 * showing a mark icon and a status. Every method reads the subject list from CurrentExam at call
 * time, so the grid follows whatever list was last stored there.
 */
package com.selralin.examclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.entity.SectionSubject;

public class QuestionGridAdapter extends BaseAdapter {

	private Context context;
	private MyCrashApplication app;
	public QuestionGridAdapter(Activity act){
		context = act;
		app = (MyCrashApplication) act.getApplication();
	}
	
	@Override
	public int getCount() {
		return app.getCurrentExam().getSubjectList().size();
	}

	@Override
	public Object getItem(int position) {
		return app.getCurrentExam().getSubjectList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(
				 Context.LAYOUT_INFLATER_SERVICE );
		// A new cell is inflated on every call, so no state carries over from a reused view.
		View rowView = mInflater.inflate(R.layout.question_grid_item, null);
		TextView tvTitle = (TextView)rowView.findViewById(R.id.question_index);
		TextView tvStatus = (TextView)rowView.findViewById(R.id.question_status);
		ImageView ivMark = (ImageView)rowView.findViewById(R.id.ivMark);
		
		tvTitle.setText(String.valueOf(position + 1));
		SectionSubject subject = app.getCurrentExam().getSubjectList().get(position);
		if(subject.isMark())
			ivMark.setVisibility(View.VISIBLE);
		else
			ivMark.setVisibility(View.GONE);
		// No answer shows gray 未做. An answer before the exam is finished shows green 已做. Once the
		// exam is finished, the answer is compared by equals with the correct one. For example,
		// "B" against "B" gives green 正确, while "B" against "C" gives red 错误.
		if(subject.getMyAnswer() != null)
		{	
			//提交了，显示对错
			if(app.getCurrentExam().isFinish())
			{
				if(subject.getMyAnswer().equals(subject.getCorrectAnswer()))
				{	//正确
					tvStatus.setText("正确");
					tvStatus.setTextColor(Color.GREEN);
				}
				else 
				{
					//错误
					tvStatus.setText("错误");
					tvStatus.setTextColor(Color.RED);
				}
			}
			else //未提交，显示已做
			{
				tvStatus.setText("已做");
				tvStatus.setTextColor(Color.GREEN);
			}
		}
		else //未做			
		{
			tvStatus.setText("未做");
			tvStatus.setTextColor(Color.GRAY);
		}
		return rowView;
	}
}
