/*
 * Plain data holder for one online-status row. Its accessors pass values through unchanged, and
 * ExamId and BatchNumber can only be set.
 */
package com.selralin.examclient.entity;

/**
 * 在线状态(IPConfig表)
 */
public class IPConfig {

	private String Name;
	/**
	 * ExamTest waits for CurrentExam's IPConfig to report the logged-in ID card number here before
	 * it treats the online status as started.
	 */
	private String Number;
	private String IP;
	private String CompanyCode;
	private int ClientSoftType;
	private String ClientSoftVersion;
	private int IsTrialUser;
	/**
	 * After a scored exam, ExamTest expects the table's Score column for that ID card to equal the
	 * result, which is 2 in its run.
	 */
	private int Score;
	private String ExamId;
	private String BatchNumber;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getCompanyCode() {
		return CompanyCode;
	}

	public void setCompanyCode(String companyCode) {
		CompanyCode = companyCode;
	}

	public int getClientSoftType() {
		return ClientSoftType;
	}

	public void setClientSoftType(int clientSoftType) {
		ClientSoftType = clientSoftType;
	}

	public String getClientSoftVersion() {
		return ClientSoftVersion;
	}

	public void setClientSoftVersion(String clientSoftVersion) {
		ClientSoftVersion = clientSoftVersion;
	}

	public int getIsTrialUser() {
		return IsTrialUser;
	}

	public void setIsTrialUser(int isTrialUser) {
		IsTrialUser = isTrialUser;
	}

	public int getScore() {
		return Score;
	}

	public void setScore(int score) {
		Score = score;
	}

	public void setExamId(String examId) {
		ExamId = examId;
	}

	public void setBatchNumber(String batchNumber) {
		BatchNumber = batchNumber;
	}
}
