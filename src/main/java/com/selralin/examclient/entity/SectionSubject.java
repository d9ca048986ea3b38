/*
 * Holds one exam question as read from the server, plus per-user state kept beside it. Among the
 * question's own fields, only Content, the four options and Remark can be replaced after loading.
 * The decrypted flag records whether the content has been decoded.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;

/**
 * 试卷题目(SectionSubject / TrialSectionSubject表)。myAnswer、mark、decrypted没有对应的列
 */
public class SectionSubject implements Serializable {

	private Integer SubjectIndex;
	private String SectionNumber;
	private String SubjectID;
	private String CorrectAnswer;
	private String Content;
	private String OptionA;
	private String OptionB;
	private String OptionC;
	private String OptionD;
	private String Remark;

	/**
	 * Holds the chosen answer's text; ExamTest expects √ here after the first option of a
	 * true/false question is clicked.
	 */
	private String myAnswer; // 我的答案
	private boolean mark; // 是否标记
	private boolean decrypted; // 内容是否已解密

	public Integer getSubjectIndex() {
		return SubjectIndex;
	}

	public String getSectionNumber() {
		return SectionNumber;
	}

	public String getSubjectID() {
		return SubjectID;
	}

	public String getCorrectAnswer() {
		return CorrectAnswer;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getOptionA() {
		return OptionA;
	}

	public void setOptionA(String optionA) {
		OptionA = optionA;
	}

	public String getOptionB() {
		return OptionB;
	}

	public void setOptionB(String optionB) {
		OptionB = optionB;
	}

	public String getOptionC() {
		return OptionC;
	}

	public void setOptionC(String optionC) {
		OptionC = optionC;
	}

	public String getOptionD() {
		return OptionD;
	}

	public void setOptionD(String optionD) {
		OptionD = optionD;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	public boolean isMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public boolean isDecrypted() {
		return decrypted;
	}

	public void setDecrypted(boolean decrypted) {
		this.decrypted = decrypted;
	}
}
