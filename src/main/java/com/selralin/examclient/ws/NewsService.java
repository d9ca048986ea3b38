/*
 * Reads News rows through the base service: one page of list entries for a news type, the row
 * count for that type, and a single item by ID. Query text is built as strings, with the type name
 * passed through escapeSql. The XML reply is unwrapped from GetDataXmlStringResult and mapped by
 * XmlUtils. getPageList and getCount log failures and return null or 0, while get throws to its
 * caller.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.News;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.util.List;

public class NewsService extends ExamBaseService {
	public List<News> getPageList(String newsTypeName, int pageIndex,
			int pageSize) {
		List<News> list = null;
		StringBuilder builder = new StringBuilder();
		// Uses the same nested TOP paging as MessageService, limited to one type. For example,
		// pageIndex 3 and pageSize 5 take the newest 15 rows, keep the last 5 of them, and return
		// those newest first.
		int pageHighBound = pageIndex * pageSize;
		// The outer select returns only these four columns, so other News fields stay unset in
		// page results; get loads every column.
		builder.append(" select ID,NewsType,Title,NewsTime from (");
		builder.append(" select top " + pageSize + " * from (");
		builder.append(" select top " + pageHighBound + " * ");
		builder.append(" from News");
		builder.append(" where newsType='" + escapeSql(newsTypeName) + "'");
		builder.append(" order by NewsTime desc");
		builder.append(" ) as a");
		builder.append(" order by NewsTime asc");
		builder.append(" ) as b");
		builder.append(" order by NewsTime desc");
		try {
			InputStream inputStream = this.getDataXmlString(builder.toString());
			if (inputStream != null) {
				list = XmlUtils.getList(inputStream,
						"GetDataXmlStringResult", "UTF-8", News.class);
			}
		} catch (Exception e) {
			Log.e("ExamClient", e.getMessage());
		}
		return list;
	}

	public Integer getCount(String newsTypeName) {
		StringBuilder builder = new StringBuilder();
		builder.append(" select count(*) as DataCount from News");
		builder.append(" where newsType='" + escapeSql(newsTypeName) + "'");
		Integer dataCount = 0;
		try {
			InputStream inputStream = this.getDataXmlString(builder.toString());
			if (inputStream != null) {
				String dataCountString = XmlUtils.getText(inputStream,
						"GetDataXmlStringResult", "UTF-8");
				dataCountString = XmlUtils.getText(dataCountString,
						"DataCount", "UTF-8");
				dataCount = Integer.valueOf(dataCountString);
			}
		} catch (Exception e) {
			Log.e("ExamClient", e.getMessage());
		}
		return dataCount;
	}

	public News get(int id) throws Exception {
		List<News> list = null;
		// id is an int, so it is appended directly with no quoting.
		String whereClause = " where ID=" + id;
		StringBuilder builder = new StringBuilder();
		builder.append(" select *");
		builder.append(" from News" + whereClause + "");
		InputStream inputStream = this.getDataXmlString(builder.toString());
		if (inputStream != null) {
			list = XmlUtils.getList(inputStream, "GetDataXmlStringResult",
					"UTF-8", News.class);
		}

		// null when no row has that ID or the stream is null.
		return (list != null && list.size() > 0) ? list.get(0) : null;
	}

	// 单引号转义，防止SQL注入
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
}
