/*
 * One answer row for the StudentExamResult table, keyed by exam ID and question ID, with an
 * integer score and an integer answer code of the kind convertAnswer produces.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;

public class StudentExamResult implements Serializable {

	private String companyCode; //单位代码   
	private String batchNumber; //学生批次号
	private String examID; //考试ID
	private String subjectID;
	private Integer result; //得分
	private Integer examAnswer; //考试答案
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public String getBatchNumber() {
		return batchNumber;
	}
	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}
	public String getExamID() {
		return examID;
	}
	public void setExamID(String examID) {
		this.examID = examID;
	}
	public String getSubjectID() {
		return subjectID;
	}
	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}
	public Integer getResult() {
		return result;
	}
	public void setResult(Integer result) {
		this.result = result;
	}
	public Integer getExamAnswer() {
		return examAnswer;
	}
	public void setExamAnswer(Integer examAnswer) {
		this.examAnswer = examAnswer;
	}
	
	//答案转化编码，未识别的答案为7
	public int convertAnswer(String answer){
		// The match is exact and case-sensitive. A to D map to 1 to 4, and the tick and cross
		// marks reuse 1 and 2, so true/false answers share codes with A and B. Null, lowercase
		// "a", "AB" or any other text keeps the default 7.
		int answerCode=7;
		if(answer!=null){
			 if(answer.equals("A")){  answerCode=1;} 
			 else if(answer.equals("B")) { answerCode=2;} 
			 else if(answer.equals("C")) { answerCode=3;} 
			 else if(answer.equals("D")) { answerCode=4;}
			 else if(answer.equals("√")) { answerCode=1;}
			 else if(answer.equals("×")) { answerCode=2;}
		}

        return answerCode;
	}
}
