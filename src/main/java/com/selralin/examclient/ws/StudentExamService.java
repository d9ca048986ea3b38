/*
 * Stores and pages through whole-paper exam results in StudentExam. Results are joined to a
 * caller-named exam table on BatchNumber equal to sectionNumber to pick up sectionName. getCount
 * applies the same join and filters, so its total matches the rows getPageList pages over. Reads
 * map the XML reply through XmlUtils and log failures instead of throwing.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.StudentExam;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.util.List;

/**
 * 分卷考试成绩
 * 
 */
public class StudentExamService extends ExamBaseService {

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 添加一个考生的考试成绩
	 * 
	 * @param studentExam
	 *            考生对象
	 * @return 受影响的行数
	 */
	public int addStudentExam(StudentExam studentExam) {
		// Text values are escaped and quoted, and CommitTime is filled by getdate() on the server.
		String sqlParamExamID = "'" + escapeSql(studentExam.getExamID()) + "',";
		String sqlParamStudentNumber = "'" + escapeSql(studentExam.getStudentNumber()) + "',";
		String sqlParamStartTime = "'" + escapeSql(studentExam.getStartTime()) + "',";
		String sqlParamBatchNumber = "'" + escapeSql(studentExam.getBatchNumber()) + "',";
		String sqlParamScore = "'" + escapeSql(studentExam.getScore()) + "',";
		String sqlParamExamType = "'" + escapeSql(studentExam.getExamType()) + "',";
		String sqlParamWeiZuo = "'" + escapeSql(studentExam.getWeizuo()) + "',";
		String sqlParamExamRemark = "'" + escapeSql(studentExam.getExamRemark()) + "',";
		String sqlParamCompanyCode = "'" + escapeSql(studentExam.getCompanyCode()) + "',";
		// ClientSoftType and IsTrialUser are appended unquoted, so their string form enters the
		// values list directly.
		String sqlParamClientSoftType = " " + studentExam.getClientSoftType() + ",";
		String sqlParamClientSoftVersion = "'" + escapeSql(studentExam.getClientSoftVersion()) + "',";
		String sqlParamIsTrialUser = " " + studentExam.getIsTrialUser();

		String sql = "insert into StudentExam(ExamID,StudentNumber,StartTime,CommitTime,BatchNumber,Score,ExamType,WeiZuo,ExamRemark,CompanyCode,ClientSoftType,ClientSoftVersion,IsTrialUser)"
				+ " values("
				+ sqlParamExamID
				+ sqlParamStudentNumber
				+ sqlParamStartTime
				+ "getdate(),"
				+ sqlParamBatchNumber
				+ sqlParamScore
				+ sqlParamExamType
				+ sqlParamWeiZuo
				+ sqlParamExamRemark
				+ sqlParamCompanyCode
				+ sqlParamClientSoftType
				+ sqlParamClientSoftVersion
				+ sqlParamIsTrialUser
				+ ")";
		int affectRowCount = this.execUpdateSQL(sql);

		return affectRowCount;
	}

	/**
	 * 获取分页后的考生考试成绩
	 * 
	 * @param examTable
	 *            考试表名称，用于获取考试试卷名称
	 * @param companyCode
	 *            企业编号
	 * @param studentNumber
	 *            考生编号（身份证）
	 * @param pageIndex
	 *            当前页码
	 * @param pageSize
	 *            每页记录数
	 * 
	 * @return 考生成绩列表
	 */
	public List<StudentExam> getPageList(String examTable, String companyCode, String studentNumber, int pageIndex,
			int pageSize) {

		List<StudentExam> result = null;

		// SQL语句
		StringBuilder sb = new StringBuilder();

		// 当前页最后一行的行号
		int topRowIndex = pageIndex * pageSize;

		// Three nested selects page without row numbers: the inner one keeps the newest
		// topRowIndex rows, the middle one reverses them and keeps pageSize rows, and the outer
		// one restores newest-first order. With pageIndex 2 and pageSize 10, the inner keeps the
		// 20 newest, the middle keeps the 11th to 20th newest, and the outer lists those newest
		// first.
		sb.append(" select * from (");
		sb.append(" select top " + pageSize + " * from (");
		sb.append(" select top " + topRowIndex);
		// 考试ID
		sb.append(" t1.ExamID,t1.StudentNumber,");
		// 考试开始时间
		sb.append(" convert(varchar(255),t1.StartTime,120) as StartTime,");
		// 考试提交时间
		sb.append(" convert(varchar(255),t1.CommitTime,120) as CommitTime,");
		sb.append(" t1.BatchNumber,t1.Score,t1.ExamType,t1.WeiZuo,");
		sb.append(" t1.ExamRemark,t2.sectionName,t1.CompanyCode,");
		sb.append(" t1.ClientSoftType,t1.ClientSoftVersion,t1.IsTrialUser");
		// examTable is written into the SQL as a raw table name.
		sb.append(" from StudentExam as t1," + examTable + " as t2");
		sb.append(" where t1.studentNumber='" + escapeSql(studentNumber) + "'");
		sb.append(" and t1.companyCode='" + escapeSql(companyCode) + "'");
		// 考试表SectionExam的标识SectionNumber对应学生考试表StudentExam的批号BatchNumber
		sb.append(" and t1.BatchNumber=t2.sectionNumber");
		sb.append(" order by t1.StartTime desc");
		sb.append(" ) as a");
		sb.append(" order by StartTime asc");
		sb.append(" ) as b");
		sb.append(" order by StartTime desc");

		try {
			// 获取XML数据
			InputStream xmlStream = this.getDataXmlString(sb.toString());
			if (xmlStream != null) {
				result = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", StudentExam.class);
			}

		} catch (Exception ex) {
			Log.e("ExamClient", ex.getMessage());
			result = null;
		}

		return result;

	}

	/**
	 * 获取考生成绩的总条数
	 * 
	 * @param examTable
	 *            试卷表名称
	 * @param companyCode
	 *            企业编号
	 * @param studentNumber
	 *            考生编号（身份证）
	 * @return 成绩总条数
	 */
	public Integer getCount(String examTable, String companyCode, String studentNumber) {
		int count = 0;
		StringBuilder sb = new StringBuilder();

		sb.append(" select count(*) as DataCount");
		sb.append(" from StudentExam as t1," + examTable + " as t2");
		sb.append(" where t1.studentNumber='" + escapeSql(studentNumber) + "'");
		sb.append(" and t1.companyCode='" + escapeSql(companyCode) + "'");
		sb.append(" and t1.BatchNumber=t2.sectionNumber");

		try {
			// 获取XML数据
			InputStream xmlStream = this.getDataXmlString(sb.toString());
			if (xmlStream != null) {
				// The result element's text is itself XML, and a second getText reads DataCount
				// from it.
				String countText = XmlUtils.getText(xmlStream, "GetDataXmlStringResult", "UTF-8");
				countText = XmlUtils.getText(countText, "DataCount", "UTF-8");
				count = Integer.valueOf(countText);
			}
		} catch (Exception ex) {
			// An error leaves count at 0, and a null stream also returns 0.
			Log.e("ExamClient", ex.getMessage());
		}

		return count;
	}

}
