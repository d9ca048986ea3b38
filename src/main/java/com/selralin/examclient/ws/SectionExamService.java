/*
 * Serves the exam catalogue and question bank: directory names with exam counts, the exams in a
 * directory, the ordered question list of one paper and the full text of one question. Table names
 * come from CurrentExam or the caller and are written into the SQL unquoted, while string values
 * are escaped and quoted. Each query returns XML that XmlUtils maps to an entity class, and
 * failures are logged with null returned. getSubject base64-decodes the stored question content
 * before handing it back.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.DirInfo;
import com.selralin.examclient.entity.SectionExamInfo;
import com.selralin.examclient.entity.SectionSubject;
import com.selralin.examclient.utils.MyEncryption;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;

public class SectionExamService extends ExamBaseService {

	public SectionExamService() {
		super();
	}

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeSql(Object value) {
		// Doubles single quotes so the value fits inside a quoted literal; null becomes the text
		// null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 获取考试目录<br>
	 * <p>
	 * 考试目录已DirInfo形式返回
	 * 
	 * @param currentExam当前考试信息
	 * @return 目录列表
	 */
	public List<DirInfo> getDirList(CurrentExam currentExam) {
		List<DirInfo> result = null;
		// Grouping yields one row per directory with its count in DataCount, so two exams under A
		// and one under B give rows A 2 and B 1.
		String sqlTemplate = "select DirName,count(*) as DataCount FROM {0} group by DirName order by DirName asc";
		String sql = MessageFormat.format(sqlTemplate, currentExam.getSectionExamTableName());

		try {
			// 获取XML数据
			InputStream xmlStream = getDataXmlString(sql);
			if (xmlStream != null) {
				result = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", DirInfo.class);
			}
		} catch (Exception e) {
			Log.e("ExamClient", "获取考试目录列表失败!");
		}

		return result;

	}

	/**
	 * 获取考试列表
	 * 
	 * @param currentExam当前考试信息
	 * @param dirName
	 *            目录名
	 * @return 考试列表
	 */
	public List<SectionExamInfo> getSectionExamList(CurrentExam currentExam, String dirName) {

		List<SectionExamInfo> result = null;
		// The correlated subquery counts, for each exam row b, the question rows with the same
		// SectionNumber and returns that as DataCount.
		StringBuilder sbSelectSQL = new StringBuilder();

		// 从题库考试试卷关系表中获取所有的与试卷对应的SectionNumber和本地
		sbSelectSQL.append(MessageFormat
				.format(" select b.*,(select count(*) from {0} as a where a.SectionNumber=b.SectionNumber) as DataCount from {1} as b",
						currentExam.getSectionSubjectTableName(), currentExam.getSectionExamTableName()));

		// 本地目录选择后的条件
		if (dirName != null && dirName.length() > 0) {
			// A null or empty dirName leaves out the filter, so exams from all directories are
			// listed.
			sbSelectSQL.append(" where b.DirName='" + escapeSql(dirName) + "'");
		}

		// 最后，考试列表按目录名和排序号进行排序
		sbSelectSQL.append(" order by b.DirName,b.SortIndex");

		try {
			// 获取考试列表数据
			InputStream xmlStream = this.getDataXmlString(sbSelectSQL.toString());
			if (xmlStream != null) {
				result = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", SectionExamInfo.class);
			}
		} catch (Exception ex) {
			Log.e("ExamClient", ex.getMessage());
			result = null;
		}

		return result;

	}

	/**
	 * 获取分卷试卷题目
	 * 
	 * @param sectionSubjectTableName
	 *            试卷题目表名
	 * @param batchNumber
	 *            试卷编号
	 * @return 题目集合
	 */
	public List<SectionSubject> getSectionSubjectList(String sectionSubjectTableName, String batchNumber) {

		List<SectionSubject> result = null;

		// Questions sort by the first character of SubjectID descending and then by SubjectIndex,
		// so that prefix groups them before index order applies.
		String sqlTemplate = "Select SubjectIndex,SectionNumber,SubjectID,CorrectAnswer from {0} "
				+ "where SectionNumber ={1} order by SUBSTRING(SubjectID,1,1) desc,SubjectIndex asc";

		// 组织的参数数据
		String sqlParamSectionNumber = "'" + escapeSql(batchNumber) + "'";

		// The section number is quoted beforehand and passed as an argument, since a quote inside
		// the MessageFormat pattern would act as an escape.
		String sql = MessageFormat.format(sqlTemplate, sectionSubjectTableName, sqlParamSectionNumber);
		try {
			// 获取考试列表数据
			long start = System.currentTimeMillis();
			// Request time and parse time are measured separately and logged at debug level.
			InputStream xmlStream = this.getDataXmlString(sql);
			long end = System.currentTimeMillis();
			Log.d("ExamClient", "读取题库耗时：" + (end - start) + "ms");
			if (xmlStream != null) {
				start = System.currentTimeMillis();
				result = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", SectionSubject.class);
				end = System.currentTimeMillis();
				Log.d("ExamClient", "解析xml耗时：" + (end - start) + "ms");
			}
		} catch (Exception ex) {
			Log.e("ExamClient", ex.getMessage());
			result = null;
		}

		return result;
	}

	/**
	 * 获取分卷试题
	 * 
	 * @param tableName
	 *            SQL表名
	 * @param currentSectionNumber
	 *            当前试卷ID
	 * @param currentSubjectID
	 *            当前题目ID
	 * @return 考试题目
	 */
	public SectionSubject getSubject(String tableName, String currentSectionNumber, String currentSubjectID) {
		List<SectionSubject> result = null;

		StringBuilder sbSQL = new StringBuilder();

		sbSQL.append("Select * from {0} where SectionNumber ={1} and SubjectID={2} order by SubjectIndex");

		// 组织的参数数据
		String sqlParamSectionNumber = "'" + escapeSql(currentSectionNumber) + "'";
		String sqlParamSubjectID = "'" + escapeSql(currentSubjectID) + "'";

		String sql = MessageFormat.format(sbSQL.toString(), tableName, sqlParamSectionNumber, sqlParamSubjectID);

		try {
			// 获取XML数据
			InputStream xmlStream = this.getDataXmlString(sql);

			if (xmlStream != null) {
				result = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", SectionSubject.class);
			}

		} catch (Exception e) {
			Log.e("ExamClient", "网络读取题目失败!");
		}

		SectionSubject section = null;

		// Only the first matching row is used; its base64 content is decoded as UTF-8 and
		// setDecrypted records that the text is now readable. No row, a null stream or a failed
		// request gives null.
		if (result != null && result.size() > 0) {
			section = result.get(0);
			MyEncryption myEnc = new MyEncryption();
			section.setContent(myEnc.base64Decode(section.getContent(), "UTF-8"));
			section.setDecrypted(true);
		}

		return section;
	}

}
