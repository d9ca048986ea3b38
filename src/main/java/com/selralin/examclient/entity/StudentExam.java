/*
 * One student's sitting of an exam: company code, exam ID, student number and batch, start and
 * commit times, score, type and remark, all kept as strings. It also carries the client software
 * type, the version and a trial flag, which are the same values the online-status service puts
 * into IPConfig. Serializable, so it can be passed between Android components in a Bundle.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;

//学生考试
public class StudentExam implements Serializable {

	private String CompanyCode; //单位代码
	private String examID; //考试ID
	private String studentNumber; //学生编号
	/**
	 * Times are plain strings with no parsing here, so any ordering or duration math needs the
	 * caller to convert them first.
	 */
	private String startTime; //考试开始时间
	private String CommitTime; //考试提交时间
	private String batchNumber; //学生批次号
	/**
	 * The score is text, not a number, so callers must parse it before any arithmetic.
	 */
	private String score; //成绩
	private String examType; //考试类型
	private String weizuo;
	private String ExamRemark;// 考试内容备注信息
	/**
	 * A primitive int, so it reads 0 when never set, while the boxed sectionIndex reads null.
	 */
	private int clientSoftType;// 客户端软件类型
	private String clientSoftVersion;// 客户端软件版本
	/**
	 * A primitive int flag; UpdateIPConfigService encodes trial as 1 and non-trial as 0.
	 */
	private int isTrialUser;// 是否试用用户
	private String sectionName;// 方案名字
	private Integer sectionIndex;// 方案编号

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public Integer getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(Integer sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	public String getCompanyCode() {
		return CompanyCode;
	}
	public void setCompanyCode(String companyCode) {
		CompanyCode = companyCode;
	}
	public String getExamID() {
		return examID;
	}
	public void setExamID(String examID) {
		this.examID = examID;
	}
	public String getStudentNumber() {
		return studentNumber;
	}
	public void setStudentNumber(String studentNumber) {
		this.studentNumber = studentNumber;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getCommitTime() {
		return CommitTime;
	}
	public void setCommitTime(String commitTime) {
		CommitTime = commitTime;
	}
	public String getBatchNumber() {
		return batchNumber;
	}
	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getExamType() {
		return examType;
	}
	public void setExamType(String examType) {
		this.examType = examType;
	}
	public String getWeizuo() {
		return weizuo;
	}
	public void setWeizuo(String weizuo) {
		this.weizuo = weizuo;
	}
	public String getExamRemark() {
		return ExamRemark;
	}
	public void setExamRemark(String examRemark) {
		ExamRemark = examRemark;
	}

	public int getClientSoftType() {
		return clientSoftType;
	}

	public void setClientSoftType(int clientSoftType) {
		this.clientSoftType = clientSoftType;
	}

	public String getClientSoftVersion() {
		return clientSoftVersion;
	}

	public void setClientSoftVersion(String clientSoftVersion) {
		this.clientSoftVersion = clientSoftVersion;
	}

	public int getIsTrialUser() {
		return isTrialUser;
	}

	public void setIsTrialUser(int isTrialUser) {
		this.isTrialUser = isTrialUser;
	}
}
