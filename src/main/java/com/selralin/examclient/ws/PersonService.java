/*
 * Reads and writes examinee rows in the PersonInfo table by building SQL text for the inherited
 * getDataXmlString and execUpdateSQL calls. Queries return an XML stream whose
 * GetDataXmlStringResult element XmlUtils maps to PersonInfo objects, and updates return an
 * affected-row count. Every string value passes through escapeSql before it is wrapped in single
 * quotes. A usual sequence is existPerson to check an ID number, then addPerson or updatePerson to
 * write the profile, then initPerson to start the timed period and read the row back.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;

public class PersonService extends ExamBaseService {

	public PersonService() {
		super();
	}

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeSql(Object value) {
		// Doubling each single quote lets the value sit inside a quoted SQL literal, so O'Brien
		// becomes O''Brien; String.valueOf turns a null argument into the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 获取一个考生
	 * 
	 * @param IDCard
	 *            证件号码
	 * @return 人员对象
	 * @throws Exception 
	 */
	public PersonInfo getPerson(String IDCard) throws Exception {
		PersonInfo result = null;
		// Style 120 renders the dates as yyyy-mm-dd hh:mi:ss text, and NowDate carries the server
		// clock in that same format.
		String sqlWhere = " where IDCard='" + escapeSql(IDCard) + "'";
		// 读取选择的部分
		String selectSQL = " select  CompanyCode,IDCard,Name,Birthday, Gender,Education,MobilePhone,EMail,"
				+ " convert(varchar(255),StartDate,120) as StartDate, convert(varchar(255),EndDate,120) as EndDate, HourCount, Remark,"
				+ " convert(varchar(255),getdate(),120) as NowDate from PersonInfo";
		// 查询条件
		selectSQL += sqlWhere;
		// 按结束时间逆排序
		selectSQL += " order by EndDate desc";
		// 获取XML数据
		InputStream xmlStream = null;
		List<PersonInfo> list = null;
		// Nothing is caught here, so any exception from the request or from parsing reaches the
		// caller.
		xmlStream = this.getDataXmlString(selectSQL);
		if (xmlStream != null) {
			list = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", PersonInfo.class);
		}

		// When several rows share the ID number, the descending EndDate order makes this the row
		// with the latest end time; no rows or a null stream gives null.
		if (list != null && list.size() > 0) {
			result = list.get(0);
		}

		return result;
	}

	/**
	 * 添加一个人员
	 * 
	 * @param personInfo
	 *            人员对象
	 * @return 执行后受影响的记录条数
	 */
	public int addPerson(PersonInfo personInfo) {
		// StartDate and EndDate are both set to the server time and HourCount to 0, so a new
		// person has a zero-length period until initPerson runs.
		String sqlParamCompanyCode = "'" + escapeSql(personInfo.getCompanyCode()) + "',";
		String sqlParamIDCard = "'" + escapeSql(personInfo.getIDCard()) + "',";
		String sqlParamName = "'" + escapeSql(personInfo.getName()) + "',";
		String sqlParamBirthday = "'" + escapeSql(personInfo.getBirthday()) + "',";
		String sqlParamGender = "'" + escapeSql(personInfo.getGender()) + "',";
		String sqlParamEducation = "'" + escapeSql(personInfo.getEducation()) + "',";
		String sqlParamMobilePhone = "'" + escapeSql(personInfo.getMobilePhone()) + "',";
		String sqlParamEMail = "'" + escapeSql(personInfo.getEmail()) + "',";
		String sqlParamRemark = "'" + escapeSql(personInfo.getRemark()) + "'";

		String sql = "insert into PersonInfo(CompanyCode,IDCard,Name,Birthday,Gender,Education,MobilePhone,EMail,StartDate,EndDate,HourCount,Remark)"
				+ "values(" + sqlParamCompanyCode + sqlParamIDCard + sqlParamName + sqlParamBirthday + sqlParamGender
				+ sqlParamEducation + sqlParamMobilePhone + sqlParamEMail + "getdate(),getdate(),0," + sqlParamRemark
				+ ")";

		return this.execUpdateSQL(sql);
	}

	/**
	 * 判断证件号码是否存在
	 * 
	 * @param IDCard
	 *            证件号码
	 * @return 存在：true，不存在：false
	 */
	public boolean existPerson(String IDCard) {
		boolean result = false;
		StringBuilder sb = new StringBuilder();
		// The quoted ID is passed as a MessageFormat argument because single quotes written into
		// the pattern itself are treated as escape characters.
		sb.append("Select count(*) as DataCount from PersonInfo where IDCard={0}");
		String sqlParamIDCard = "'" + escapeSql(IDCard) + "'";
		String sql = MessageFormat.format(sb.toString(), sqlParamIDCard);

		int count = 0;
		// A failure in the request, either text extraction or the parse is logged and leaves count
		// at 0, so the method returns false.
		try {
			InputStream xmlStream = getDataXmlString(sql);
			String countText = XmlUtils.getText(xmlStream, "GetDataXmlStringResult", "UTF-8");
			// The outer element's text is itself XML, and a second getText pulls DataCount out of
			// it.
			countText = XmlUtils.getText(countText, "DataCount", "UTF-8");
			count = Integer.valueOf(countText);
		} catch (Exception e) {
			Log.e("ExamClient", e.getMessage());
		}

		if (count != 0) {
			result = true;
		}

		return result;
	}

	/**
	 * 更新一人人员
	 * 
	 * @param personInfo
	 * @return 执行后受影响的记录条数
	 */
	public int updatePerson(PersonInfo personInfo) {
		// Only these six profile fields change; dates and HourCount stay as they are, and a row
		// matches only when both CompanyCode and IDCard agree.
		String sqlParamName = " Name='" + escapeSql(personInfo.getName()) + "',";
		String sqlParamBirthday = " Birthday='" + escapeSql(personInfo.getBirthday()) + "',";
		String sqlParamGender = " Gender='" + escapeSql(personInfo.getGender()) + "',";
		String sqlParamEducation = " Education='" + escapeSql(personInfo.getEducation()) + "',";
		String sqlParamMobilePhone = " MobilePhone='" + escapeSql(personInfo.getMobilePhone()) + "',";
		String sqlParamEMail = " EMail='" + escapeSql(personInfo.getEmail()) + "'";
		String sqlParamWhere = " where CompanyCode='" + escapeSql(personInfo.getCompanyCode()) + "' and IDCard='"
				+ escapeSql(personInfo.getIDCard()) + "'";

		String sql = " update  PersonInfo set " + sqlParamName + sqlParamBirthday + sqlParamGender + sqlParamEducation
				+ sqlParamMobilePhone + sqlParamEMail + sqlParamWhere;

		return this.execUpdateSQL(sql);
	}

	/**
	 * 初始化一个考生 <br>
	 * 如果小时数为Null，小时数为0<br>
	 * 开始时间设定为当前时间，结束时间=开始时间+小时数<br>
	 * 
	 * @param personInfo
	 *            人员对象
	 * @return 初始化后的人员对象
	 * @throws Exception
	 */
	public PersonInfo initPerson(PersonInfo personInfo) throws Exception {

		StringBuilder sb = new StringBuilder();

		// This reset must run before the date update, whose EndDate adds HourCount hours; it
		// matches every row with the ID number regardless of company.
		if (personInfo.getHourCount() == null) {
			this.execUpdateSQL("update  PersonInfo set HourCount=0  where IDCard='" + escapeSql(personInfo.getIDCard()) + "'");
		}

		sb.append(" update  PersonInfo ");
		// With HourCount 8 and a start at 09:00, EndDate becomes 17:00 the same day.
		sb.append(" set StartDate=getdate(),EndDate=dateadd(hour,HourCount,getdate())");
		sb.append(" where IDCard='" + escapeSql(personInfo.getIDCard()) + "'");

		if (personInfo.getCompanyCode() != null) {
			sb.append(" and CompanyCode='" + escapeSql(personInfo.getCompanyCode()) + "'");
		}

		this.execUpdateSQL(sb.toString());

		// The row is read back through the company-filtered query, which does not select
		// HourCount.
		return this.getPerson(personInfo.getCompanyCode(), personInfo.getIDCard());
	}

	/**
	 * 获取一个考生
	 * 
	 * @param companyCode
	 *            企业编码
	 * @param IDCard
	 *            证件号码
	 * @return 人员对象
	 * @throws Exception
	 */
	private PersonInfo getPerson(String companyCode, String IDCard) throws Exception {
		PersonInfo result = null;
		String sqlWhere = " where IDCard='" + escapeSql(IDCard) + "'";
		String sqlParamCompanyCode = " and CompanyCode='" + escapeSql(companyCode) + "'";

		// 读取选择的部分
		String selectSQL = " select  CompanyCode,IDCard,Name,Birthday, Gender,Education,MobilePhone,EMail,"
				+ " convert(varchar(255),StartDate,120) as StartDate, convert(varchar(255),EndDate,120) as EndDate,"
				+ " Remark, convert(varchar(255),getdate(),120) as NowDate from PersonInfo";
		// 查询条件
		selectSQL += sqlWhere + sqlParamCompanyCode;
		// 按结束时间逆排序
		selectSQL += " order by EndDate desc";

		// 获取XML数据
		InputStream xmlStream = null;
		List<PersonInfo> list = null;
		xmlStream = this.getDataXmlString(selectSQL);
		if (xmlStream != null) {    
			list = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", PersonInfo.class);
		}

		if (list != null && list.size() > 0) {
			result = list.get(0);
		}

		return result;
	}

}
