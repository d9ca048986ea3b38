/*
 * Writes and reads per-question exam results in the StudentExamResult table. Inserts go out in
 * chunks of up to 20 statements per execUpdateSQL call, and reads map the XML reply to
 * StudentExamResult objects.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.StudentExamResult;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.util.List;

public class StudentExamResultService extends ExamBaseService {

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 批量写入考生的逐题成绩，每20条执行一次
	 * 
	 * @param studentExamResultList
	 *            批量写入每位考生的成绩
	 * @return 写入条数
	 */
	public int batchAddStudentExamResult(List<StudentExamResult> studentExamResultList) {
		int sumAffectRowCount = 0;

		int i = 0;
		// Each outer pass builds one chunk: 45 results give three calls with 20, 20 and 5 inserts,
		// and an empty list makes no call and returns 0.
		while (i < studentExamResultList.size()) {
			StringBuilder sb = new StringBuilder();

			int maxCount = 20;
			int currentCount = 0;

			while (currentCount < maxCount && (i < studentExamResultList.size())) {
				StudentExamResult studentResult = studentExamResultList.get(i);
				sb.append(" insert into StudentExamResult(BatchNumber,ExamID,SubjectID,Result,ExamAnswer,CompanyCode)");
				sb.append(" values(");

				String batchNumber = "'" + escapeSql(studentResult.getBatchNumber()) + "',";
				String examID = "'" + escapeSql(studentResult.getExamID()) + "',";
				String subjectID = "'" + escapeSql(studentResult.getSubjectID()) + "',";
				// Result and ExamAnswer are appended without quotes or escaping, so their string
				// form goes straight into the values list.
				String result = studentResult.getResult() + ",";
				String examAnswer = studentResult.getExamAnswer() + ",";
				String companyCode = "'" + escapeSql(studentResult.getCompanyCode()) + "'";

				sb.append(batchNumber);
				sb.append(examID);
				sb.append(subjectID);
				sb.append(result);
				sb.append(examAnswer);
				sb.append(companyCode);

				// The semicolon separates the inserts sent together in one string.
				sb.append(");");

				i++;
				currentCount++;
			}
			int affectRowCount = this.execUpdateSQL(sb.toString());
			// The total is the sum of the counts execUpdateSQL reports for each chunk.
			sumAffectRowCount += affectRowCount;
		}

		return sumAffectRowCount;
	}

	/**
	 * 获取某一场考试的学生成绩列表（逐题成绩）
	 * 
	 * @param examID
	 *            考试编号
	 * @return 考生成绩列表
	 */
	public List<StudentExamResult> getList(String examID) {

		List<StudentExamResult> result = null;

		StringBuilder sb = new StringBuilder();
		sb.append(" select * from StudentExamResult");
		// Rows for one exam ID come back ordered by SubjectID; failures are logged and give null.
		sb.append(" where examID='" + escapeSql(examID) + "'");
		sb.append(" order by SubjectID asc");

		try {
			// 获取XML数据
			InputStream xmlStream = this.getDataXmlString(sb.toString());
			if (xmlStream != null) {
				result = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", StudentExamResult.class);
			}

		} catch (Exception ex) {
			Log.e("ExamClient", ex.getMessage());
			result = null;
		}

		return result;
	}

}
