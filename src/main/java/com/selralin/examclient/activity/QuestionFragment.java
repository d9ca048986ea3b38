/*
 * Shows one exam question, the entry at index position in the app-wide CurrentExam subject list,
 * inside a swipeable question screen. onCreateView reads the fragment arguments, hides the
 * question behind a progress bar and starts SubjectLoadTask. That task fills in the question text,
 * either by base64-decoding cached content once or by fetching it through SectionExamService, and
 * then sets up the radio options. Picking an option writes the answer back into the shared
 * SectionSubject. seeAnswer toggles the explanation and answer icons, and mark toggles a bookmark
 * both in memory and in the local database through MySubjectDAO.
 */
package com.selralin.examclient.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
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
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.dao.MySubjectDAO;
import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.MySubject;
import com.selralin.examclient.entity.SectionSubject;
import com.selralin.examclient.entity.StudentExam;
import com.selralin.examclient.utils.MyEncryption;
import com.selralin.examclient.ws.SectionExamService;

public class QuestionFragment extends Fragment { 

	/**
	 * Read from the fragment arguments; position indexes currentExam.getSubjectList() and is shown
	 * to the user as position+1.
	 */
	private String sectionNumber;
	private String subjectID;
	private int position;
	private TextView tvQuestionLabel;
	private TextView tvQuestion;
	private RadioGroup radioGroup1;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private RadioButton radio4;
	private ScrollView questionView;
	private ProgressBar progressBar1;
	private ImageView ivMark;
	private RelativeLayout explainLayout;
	private TextView tvExplain;
	private CurrentExam currentExam;
	
    @Override      
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
    	// Inflated with a null parent, so the root's layout params come from whatever container
    	// the fragment is later attached to.
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.question_panel, null);

    	tvQuestion = (TextView)view.findViewById(R.id.question_content);
    	radioGroup1 = (RadioGroup)view.findViewById(R.id.radioGroup1);
    	
    	radio1 = (RadioButton)view.findViewById(R.id.radio1);
    	radio2 = (RadioButton)view.findViewById(R.id.radio2);
    	radio3 = (RadioButton)view.findViewById(R.id.radio3);
    	radio4 = (RadioButton)view.findViewById(R.id.radio4);
    	
    	ivMark = (ImageView)view.findViewById(R.id.ivMark);
    	// The listener is attached before SubjectLoadTask runs, so the setChecked call that
    	// restores a saved answer fires it too. That pass finds the same letter already stored and
    	// takes the plain-store branch, so restoring never auto-advances.
    	radioGroup1.setOnCheckedChangeListener(new CheckedAnswerChangeListener());
    	
    	progressBar1 = (ProgressBar)view.findViewById(R.id.progressBar1);
        questionView = (ScrollView) view.findViewById(R.id.questionView);
        
		sectionNumber = getArguments().getString("sectionNumber");
		subjectID = getArguments().getString("subjectID");		
		position = getArguments().getInt("position");
		Log.d("ExamClient", "创建fragment："+position);
		
		// Content stays hidden until onPostExecute has filled the widgets; the progress bar shows
		// meanwhile.
		questionView.setVisibility( View.GONE );
		progressBar1.setVisibility( View.VISIBLE);
		
		tvQuestionLabel = (TextView)view.findViewById(R.id.question_multi_label);
		explainLayout = (RelativeLayout)view.findViewById(R.id.explain_real_panel);
		tvExplain = (TextView)view.findViewById(R.id.explain_content);
		
		MyCrashApplication application = (MyCrashApplication)getActivity().getApplication();
		currentExam = application.getCurrentExam();
		// For a finished exam the explanation panel toggles from its layout default via seeAnswer;
		// otherwise it starts hidden.
		if(currentExam.isFinish()) 
		{
			seeAnswer();
		}
		else
		{
			explainLayout.setVisibility(View.GONE);
		}
		
		SubjectLoadTask task = new SubjectLoadTask();
		task.execute();
		
		return view;
    }
    @Override
    public void onResume() {
     	super.onResume();
    }
    
    /**
     * Toggles the explanation panel. When opening it, the student's choice gets the
     * exercise_option_f icon and the correct option gets exercise_option_t. The correct-answer
     * loop runs second, so if both are the same option the _t icon replaces the _f one. Options
     * match by text prefix: a stored answer "B" matches the radio text "B.…".
     */
    public void seeAnswer() {
    	if(explainLayout.getVisibility()==View.GONE)
    	{
			explainLayout.setVisibility(View.VISIBLE);
			SectionSubject sectionSubject = currentExam.getSubjectList().get(position);
			for(int i=0; i<radioGroup1.getChildCount();i++)
			{
				RadioButton tempRadio = (RadioButton)radioGroup1.getChildAt(i);
				if(sectionSubject.getMyAnswer()!=null && tempRadio.getText().toString().startsWith(sectionSubject.getMyAnswer()))
				{
					tempRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exercise_option_f, 0, 0, 0);
				}
			}
				
			for(int i=0; i<radioGroup1.getChildCount();i++)
			{
				RadioButton tempRadio = (RadioButton)radioGroup1.getChildAt(i);
				if(sectionSubject.getCorrectAnswer()!=null && tempRadio.getText().toString().startsWith(sectionSubject.getCorrectAnswer()))
				{
					tempRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exercise_option_t, 0, 0, 0);
				}
			}
    	}
    	else
    	{
			explainLayout.setVisibility(View.GONE);
    	}
    }
    /**
     * Toggles the bookmark for this question and saves it. The record is looked up by section
     * number, the person's ID card and the subject ID, and is created from StudentExam fields when
     * absent. The visibility of ivMark decides the new state: GONE becomes marked (1), anything
     * else becomes unmarked (0). The current answer is copied along each time. The DB helper is
     * opened and closed within this call.
     */
    public void mark()
    {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(getActivity());
		MySubjectDAO mySubjectDAO = new MySubjectDAO(dbOpenHelper);
		SectionSubject sectionSubject = currentExam.getSubjectList().get(position);
		StudentExam studentExam = currentExam.getStudentExam();
		String studentNumber =  currentExam.getPerson().getIDCard();
		
		MySubject mySubject = mySubjectDAO.get(sectionSubject.getSectionNumber(), studentNumber, sectionSubject.getSubjectID());
		boolean bAdd = false;
		if(mySubject == null)
		{
			mySubject = new MySubject();
			mySubject.setSectionName(studentExam.getSectionName());
			mySubject.setSectionNumber(studentExam.getBatchNumber());
			mySubject.setSortIndex(studentExam.getSectionIndex());
			mySubject.setSubjectID(sectionSubject.getSubjectID());
			mySubject.setSubjectIndex(sectionSubject.getSubjectIndex());
			mySubject.setStudentNumber(studentNumber);
			bAdd = true;
		}
		mySubject.setMyAnswer(sectionSubject.getMyAnswer());

		if(ivMark.getVisibility()==View.GONE)
		{
			ivMark.setVisibility(View.VISIBLE);
			sectionSubject.setMark(true);
			mySubject.setMark(1);
			Toast.makeText(getActivity(), "已标记", Toast.LENGTH_SHORT).show();
		}
		else
		{
			ivMark.setVisibility(View.GONE);
			mySubject.setMark(0);
			sectionSubject.setMark(false);
			Toast.makeText(getActivity(), "取消标记", Toast.LENGTH_SHORT).show();
		}
		// bAdd records whether the row existed, choosing an insert or an update of the same keyed
		// record.
		if(bAdd)
		{
			mySubjectDAO.add(mySubject);
		}
		else
		{
			mySubjectDAO.update(mySubject);
		}
		dbOpenHelper.close();
    }
	/**
	 * Stores the chosen option's first character as the answer: "C.…" becomes "C", "√（对）" becomes
	 * "√".
	 */
	private class CheckedAnswerChangeListener implements RadioGroup.OnCheckedChangeListener{
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Guards against a subject list shorter than this page's index.
			if(currentExam.getSubjectList().size()>position)
			{
				RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
				SectionSubject sectionSubject = currentExam.getSubjectList().get(position);
				String myAnswer = radioButton.getText().toString().substring(0, 1);
				// Only a new or changed answer on an unfinished exam triggers auto-advance. The
				// "autoGoNext" preference in the "config" file defaults to true when it is unset.
				if(!currentExam.isFinish() && (sectionSubject.getMyAnswer()==null || !sectionSubject.getMyAnswer().equals(myAnswer)))
				{
					SharedPreferences sharedPref = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
					sectionSubject.setMyAnswer(myAnswer);
					if(sharedPref.getBoolean("autoGoNext", true ))
					{
						QuestionActivity questionActivity = (QuestionActivity)getActivity();
						questionActivity.nextSubject(null);
					}
				}
				else
				{
					sectionSubject.setMyAnswer(myAnswer);
				}
			}
		}
	}
	/**
	 * Returns the SectionSubject for this page, or null when the list is missing or too short.
	 * onPostExecute then only reveals the view and fills nothing.
	 */
	private class SubjectLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
		    	SectionSubject sectionSubject = null;
		    	if(currentExam.getSubjectList() != null && currentExam.getSubjectList().size()>position)
				{
		    		sectionSubject = currentExam.getSubjectList().get(position);
					String content = sectionSubject.getContent();
					if(content != null && content.length()>0)
					{
						// The isDecrypted flag makes the base64 decoding happen once per subject
						// even when the page is rebuilt.
						if(sectionSubject.isDecrypted()==false)
						{
							MyEncryption myEncryption = new MyEncryption();
							sectionSubject.setContent(myEncryption.base64Decode(sectionSubject.getContent(), "UTF-8"));
							sectionSubject.setDecrypted(true);
						}
					}
					else
					{
						SectionExamService service = new SectionExamService();
						// Fetches the question from the service when no content is cached and
						// copies the option, remark, content and decrypted fields into the shared
						// subject.
						SectionSubject netSectionSubject = service.getSubject(currentExam.getSectionSubjectTableName(), sectionNumber, subjectID);
						if(netSectionSubject != null)
						{
							sectionSubject.setOptionA( netSectionSubject.getOptionA());
							sectionSubject.setOptionB( netSectionSubject.getOptionB());
							sectionSubject.setOptionC( netSectionSubject.getOptionC());
							sectionSubject.setOptionD( netSectionSubject.getOptionD());
							sectionSubject.setRemark( netSectionSubject.getRemark());
							sectionSubject.setContent( netSectionSubject.getContent());
							sectionSubject.setDecrypted( netSectionSubject.isDecrypted());
						}
						else
						{
							// On a failed fetch every field is blanked, so onPostExecute sees
							// empty content and shows the network toast instead of the question.
							sectionSubject.setOptionA("");
							sectionSubject.setOptionB("");
							sectionSubject.setOptionC("");
							sectionSubject.setOptionD("");
							sectionSubject.setRemark("");
							sectionSubject.setContent("");
						}
					}
				}
		    	return sectionSubject;
		}

		@Override
		protected void onPostExecute(Object result) {
			SectionSubject subject = (SectionSubject)result;
			if(subject != null)
			{
				if(subject.getContent().length()==0)
				{
					// Checked because the fragment may already be detached when the background
					// work ends.
					if(getActivity() != null)
					{
						Toast.makeText(getActivity(), "网络不通，请左右滑动刷新!", Toast.LENGTH_LONG).show();
					}
				}
				else
				{				
					tvQuestion.setText(Html.fromHtml(subject.getContent()));
					// The subject ID prefix selects the layout. "A" shows four lettered options,
					// "C" shows two true/false options with radios 3 and 4 hidden, and any other
					// prefix keeps the layout's option texts.
					if(subject.getSubjectID().startsWith("A")) //单选
					{
						radio1.setText("A." + subject.getOptionA());
						radio2.setText("B." + subject.getOptionB());
						radio3.setText("C." + subject.getOptionC());
						radio4.setText("D." + subject.getOptionD());
						tvQuestionLabel.setText("【单选题"+(position+1)+"】");
					}
					else if(subject.getSubjectID().startsWith("C"))//判断
					{
						radio1.setText("√（对）");
						radio2.setText("×（错）");
						radio3.setVisibility(View.GONE);
						radio4.setVisibility(View.GONE);
						tvQuestionLabel.setText("【判断题"+(position+1)+"】");
					}		
					
					// In answer-review mode the options are disabled and marked the same way as in
					// seeAnswer, and the explanation is shown. Otherwise a previously saved answer
					// is re-checked by prefix match.
					boolean showAnswer = getArguments().getBoolean("showAnswer");
					if(showAnswer)
					{
						radioGroup1.setEnabled(false); 
						for(int i=0; i<radioGroup1.getChildCount();i++)
						{
							RadioButton tempRadio = (RadioButton)radioGroup1.getChildAt(i);
							tempRadio.setEnabled(false);
							if(subject.getMyAnswer()!=null && tempRadio.getText().toString().startsWith(subject.getMyAnswer()))
							{
								tempRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exercise_option_f, 0, 0, 0);
							}
						}
						
						for(int i=0; i<radioGroup1.getChildCount();i++)
						{
							RadioButton tempRadio = (RadioButton)radioGroup1.getChildAt(i);
							if(subject.getCorrectAnswer()!=null && tempRadio.getText().toString().startsWith(subject.getCorrectAnswer()))
							{
								tempRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exercise_option_t, 0, 0, 0);
							}
						}
						explainLayout.setVisibility(View.VISIBLE);
					}
					else if(subject.getMyAnswer()!=null)
					{
						radioGroup1.setEnabled(true);
						for(int i=0; i<radioGroup1.getChildCount();i++)
						{
							RadioButton tempRadio = (RadioButton)radioGroup1.getChildAt(i);
							if(tempRadio.getText().toString().startsWith(subject.getMyAnswer()))
							{
								tempRadio.setChecked(true);
							}
						}
						explainLayout.setVisibility(View.GONE);
					}

					if(subject.isMark()){
						ivMark.setVisibility(View.VISIBLE);
					}
					else{
						ivMark.setVisibility(View.GONE);
					}
					// The explanation text is set in every mode, so seeAnswer can later reveal it
					// without reloading.
					tvExplain.setText("答案为:"+subject.getCorrectAnswer()+"。"+subject.getRemark()+"\r\n");
				}
			}
			// Runs even when the subject was null or empty, so the progress bar never stays up.
			questionView.setVisibility( View.VISIBLE);
			progressBar1.setVisibility( View.GONE);

			super.onPostExecute(result);
		}
	}   

}
