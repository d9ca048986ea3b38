/*
 * Serializable person record. The fields a user may edit have setters. Start date, end date, hour
 * count and current date have getters only.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;

/**
 * 考生(PersonInfo表)，字段名与列名一致以便XmlUtils按名填充
 */
public class PersonInfo implements Serializable {

	private String CompanyCode;
	/**
	 * The ID card number is the key PersonInfoActivity passes to existPerson, and BuyTask sends it
	 * with each order and end-date update.
	 */
	private String IDCard;
	private String Name;
	private String Birthday;
	private String Gender;
	private String Education;
	private String MobilePhone;
	/**
	 * The accessors are spelled getEmail and setEmail, while the field keeps the capitalised
	 * EMail.
	 */
	private String EMail;
	private String StartDate;
	private String EndDate;
	private Integer HourCount;
	private String Remark;
	private String NowDate;

	public String getCompanyCode() {
		return CompanyCode;
	}

	public void setCompanyCode(String companyCode) {
		CompanyCode = companyCode;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String iDCard) {
		IDCard = iDCard;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getEducation() {
		return Education;
	}

	public void setEducation(String education) {
		Education = education;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	public String getEmail() {
		return EMail;
	}

	public void setEmail(String email) {
		EMail = email;
	}

	public String getStartDate() {
		return StartDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public Integer getHourCount() {
		return HourCount;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getNowDate() {
		return NowDate;
	}
}
