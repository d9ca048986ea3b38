/*
 * Keeps IPConfig rows, keyed by Number and CompanyCode, up to date with SQL sent through the base
 * service. existIpConfig counts the matching rows and returns false both when the count is zero
 * and when anything fails. String values are quoted after escapeSql doubles their single quotes.
 * ClientSoftType, IsTrialUser and Score are appended without quotes, as numbers. Both write
 * methods set LastTime to the server's current time.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.IPConfig;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;

public class IPConfigService extends ExamBaseService {
	public int addIpConfig(IPConfig ipConfig) {
		String strSql = " insert into IPConfig(Name,Number,LastTime,IP,CompanyCode, ClientSoftType,ClientSoftVersion,IsTrialUser) values(";
		strSql += " '" + escapeSql(ipConfig.getName()) + "',";
		strSql += " '" + escapeSql(ipConfig.getNumber()) + "',";
		strSql += " getdate(),";
		strSql += " '" + escapeSql(ipConfig.getIP()) + "',";
		strSql += " '" + escapeSql(ipConfig.getCompanyCode()) + "',";
		// Appended without quotes, so its string form goes into the SQL as a numeric literal.
		strSql += " " + ipConfig.getClientSoftType() + ",";
		strSql += " '" + escapeSql(ipConfig.getClientSoftVersion()) + "',";
		strSql += " " + ipConfig.getIsTrialUser() + " ";
		strSql += ")";
		return execUpdateSQL(strSql);
	}

	public boolean existIpConfig(String number, String companyCode) {
		boolean returnResult = false;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(" select count(*) as DataCount from IPConfig");
		stringBuilder.append(" where Number='" + escapeSql(number)
				+ "' and CompanyCode='" + escapeSql(companyCode) + "'");
		int dataCount = 0;
		try {
			InputStream xmlPullStream = getDataXmlString(stringBuilder.toString());
			// The service returns the row XML as the text of GetDataXmlStringResult. The second
			// getText reads DataCount from that inner XML, e.g. a count of 1 gives true.
			String dataCountString = XmlUtils.getText(xmlPullStream,
					"GetDataXmlStringResult", "UTF-8");
			dataCountString = XmlUtils.getText(dataCountString, "DataCount",
					"UTF-8");
			// An empty or non-numeric count throws NumberFormatException, which the catch below
			// absorbs, leaving the result false.
			dataCount = Integer.valueOf(dataCountString);
			returnResult = (dataCount != 0);
		} catch (Exception e) {
			Log.e("ExamClient", e.getMessage());

		}
		return returnResult;
	}

	public int updateIpConfig(IPConfig ipConfig) {
		String strSql = " update IPConfig set";
		strSql += " Name='" + escapeSql(ipConfig.getName()) + "',";
		strSql += " LastTime=getdate(),";
		strSql += " IP='" + escapeSql(ipConfig.getIP()) + "',";
		strSql += " ClientSoftType=" + ipConfig.getClientSoftType() + ",";
		strSql += " ClientSoftVersion='" + escapeSql(ipConfig.getClientSoftVersion()) + "',";
		strSql += " IsTrialUser=" + ipConfig.getIsTrialUser() + ",";
		// Score is written only here; addIpConfig does not set it.
		strSql += " Score=" + ipConfig.getScore();
		strSql += " where Number='" + escapeSql(ipConfig.getNumber()) + "'";
		strSql += " and CompanyCode='" + escapeSql(ipConfig.getCompanyCode()) + "'";
		return execUpdateSQL(strSql);
	}

	// 单引号转义，防止SQL注入
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

}
