/*
 * Shows one saved question, taken from the serialized MySubject argument, in a question panel
 * where it can be answered and then checked. onCreateView hides the question and shows a spinner,
 * then starts SubjectLoadTask. The task uses the SectionSubject already held by mySubject, or
 * fetches it through SectionExamService using the current exam's table name and caches it back on
 * mySubject. On the UI thread the task fills the panel. Picking an option stores its first
 * character as my answer and calls seeAnswer, which locks the options and marks my choice and the
 * correct one.
 */
package com.selralin.examclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.MySubject;
import com.selralin.examclient.entity.SectionSubject;
import com.selralin.examclient.ws.SectionExamService;

/**
 *
 *@description  每个错题项
 * 
 */
public class MySubjectFragment extends Fragment {

	private RadioGroup radioGroup1;
	/**
	 * Shared by the UI thread and SubjectLoadTask; the task writes the fetched SectionSubject into
	 * it, so a later load of the same object skips the network.
	 */
	private MySubject mySubject;
	private TextView tvQuestion;
	private RadioButton radio1, radio2, radio3, radio4;
	private ImageView ivMark;
	private ProgressBar progressBar1;
	private ScrollView questionView;
	private TextView tvQuestionLabel, tvExplain;
	private RelativeLayout explainLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the panel is not attached here; the fragment framework
		// adds the returned view to the container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.question_panel, null);

		tvQuestion = (TextView) view.findViewById(R.id.question_content);
		radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new CheckedAnswerChangeListener());
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);
		radio3 = (RadioButton) view.findViewById(R.id.radio3);
		radio4 = (RadioButton) view.findViewById(R.id.radio4);
		ivMark = (ImageView) view.findViewById(R.id.ivMark);
		// The mark icon stays hidden for the whole life of this fragment.
		ivMark.setVisibility(View.GONE);
		
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		questionView = (ScrollView) view.findViewById(R.id.questionView);
		// Requires a Serializable argument under "mySubject"; a fragment created without arguments
		// fails here because getArguments() returns null.
		mySubject = (MySubject) getArguments().getSerializable("mySubject");
	
		// The question stays hidden until SubjectLoadTask.onPostExecute reveals it and hides the
		// spinner.
		questionView.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);
		
		tvQuestionLabel = (TextView)view.findViewById(R.id.question_multi_label);
		// 初始化解析面板
		explainLayout = (RelativeLayout) view
				.findViewById(R.id.explain_real_panel);
		tvExplain = (TextView) view.findViewById(R.id.explain_content);
		explainLayout.setVisibility(View.GONE);
		//加载试题数据
		SubjectLoadTask task = new SubjectLoadTask();
		// A load runs each time the view is created; it reaches the network only if mySubject has
		// no SectionSubject yet.
		task.execute();
	
		return view;
	}
	
	/**
	 * 显示答案
	 * 并且锁定不能更改答案
	 */
	public void seeAnswer(){
		// Shows the explanation panel and locks the options whenever this is called, even if no
		// subject has loaded yet.
		explainLayout.setVisibility(View.VISIBLE);
		radioGroup1.setEnabled(false);
		// Without a loaded subject, only the panel and the group state change, and no option is
		// marked.
		if(mySubject != null && mySubject.getSectionSubject()!=null){
			SectionSubject sectionSubject = mySubject.getSectionSubject();
			//标识出我的答案
			for (int i = 0; i < radioGroup1.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton) radioGroup1.getChildAt(i);
				// RadioGroup.setEnabled does not pass down to its children, so each button is
				// disabled here to stop further choices.
				radioButton.setEnabled(false);
				if(mySubject.getMyAnswer()!=null){
					// Matching is by text prefix: a stored answer "B" marks the button labelled
					// "B.…"; for true/false questions the stored answer is the symbol "√" or "×".
					if (radioButton.getText().toString().startsWith(mySubject.getMyAnswer())) {
						radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exercise_option_f, 0, 0, 0);
					}
				}
				
			}
			//标识出正确答案
			for (int i = 0; i < radioGroup1.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton) radioGroup1.getChildAt(i);
				if(sectionSubject.getCorrectAnswer() != null){
					if (radioButton.getText().toString().startsWith(sectionSubject.getCorrectAnswer())) {
						radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exercise_option_t, 0, 0, 0);
					}
				}
			}
		}
	}
	/**
	 * 清空答案选项
	 */
	public void clearCheckItem(){
		// Unchecks every option; it does not re-enable buttons or clear the answer stored in
		// mySubject.
		for (int i = 0; i < radioGroup1.getChildCount(); i++) {
			RadioButton radioButton = (RadioButton) radioGroup1.getChildAt(i);
			radioButton.setChecked(false);
		}
	}
	/**
	 * 选中答案时触发
	 * 
	 */
	private class CheckedAnswerChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		/**
		 * 选中答案时触发
		 * 
		 * @param group
		 * @param checkedId
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 取选项文字的首字母作为答案
			RadioButton rb = (RadioButton) group.findViewById(checkedId);
			// Takes the first character of the label: "A.…" gives "A", and "√（对）" gives "√". These
			// are the same prefixes that seeAnswer matches against.
			String myAnswer = rb.getText().toString().substring(0, 1);
			// Only updates the in-memory object; nothing in this listener persists the answer.
			mySubject.setMyAnswer(myAnswer);
			seeAnswer();
		}
	}

	/**
	 * Raw AsyncTask, so the result travels as Object and is cast back to SectionSubject in
	 * onPostExecute.
	 */
	private class SubjectLoadTask extends AsyncTask {

		/**
		 * 开始后台加载数据
		 * 
		 * @param params
		 *            参数
		 * @return 返回
		 */
		@Override
		protected Object doInBackground(Object... params) {
			
			// 如果有内容返回内容
			SectionSubject sectionSubject = null;
			if (mySubject.getSectionSubject() != null) {
				sectionSubject = mySubject.getSectionSubject();
			} else {
				// 从网络加载
				if (getActivity()!= null) {
					SectionExamService sectionExamService = new SectionExamService();
					MyCrashApplication app = (MyCrashApplication)getActivity().getApplication();
					
					CurrentExam currentExam = app.getCurrentExam();
					
					sectionSubject = sectionExamService.getSubject(
							currentExam.getSectionSubjectTableName(),
							mySubject.getSectionNumber(), 
							mySubject.getSubjectID()
							);
				
					// Caches the fetched subject on the shared object so a later load reuses it.
					mySubject.setSectionSubject(sectionSubject);
					
				}
			}

			return sectionSubject;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			SectionSubject subject = (SectionSubject) result;

			// When the subject is null, the labels stay as the layout set them, but the panel is
			// still shown and the spinner hidden.
			if (subject != null) {
				// 设置文字
				tvQuestion.setText(Html.fromHtml(subject.getContent()));
				
				// IDs that begin with "A" are treated as four-option single choice, and any other
				// ID as a two-option true/false question with radio3 and radio4 hidden.
				if (subject.getSubjectID().startsWith("A")) { 
					// 单选题
					radio1.setText("A." + subject.getOptionA());
					radio2.setText("B." + subject.getOptionB());
					radio3.setText("C." + subject.getOptionC());
					radio4.setText("D." + subject.getOptionD());
					tvQuestionLabel.setText("【单选题"+subject.getSubjectIndex()+"】");
				} else {
					// 判断题
					radio1.setText("√（对）");
					radio2.setText("×（错）");
					radio3.setVisibility(View.GONE);
					radio4.setVisibility(View.GONE);
					tvQuestionLabel.setText("【判断题"+subject.getSubjectIndex()+"】");
				}
				
				//检测是否做过相同的题目
				//显示答案
				if(mySubject.getMyAnswer()!= null){
					seeAnswer();
				}
				//显示解析
				tvExplain.setText("答案为:" + subject.getCorrectAnswer()+"。"
										+subject.getRemark() +"\r\n");
				
			}
			//显示面板
			questionView.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
			
			
			super.onPostExecute(result);
		}

	};
}
