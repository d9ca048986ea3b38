/*
 * Reads Message rows and the scroll text through the base service's getDataXmlString and maps the
 * XML with XmlUtils. getNewMsg loads every message newest first, keeps only the first one, and
 * lets failures propagate. getPageList, getCount and getScrollText log failures and return null, 0
 * or an empty string instead.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.Message;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.util.List;

public class MessageService extends ExamBaseService {
	public Message getNewMsg() throws Exception {
		List<Message> list = null;
		StringBuilder builder = new StringBuilder();
		builder.append(" select *");
		builder.append(" from Message");
		builder.append(" order by MessageTime desc");
		InputStream inputStream = this.getDataXmlString(builder.toString());
		if (inputStream != null) {
			list = XmlUtils.getList(inputStream, "GetDataXmlStringResult",
					"UTF-8", Message.class);
		}

		// The result is null when the stream is null or no rows came back.
		return (list != null && list.size() > 0) ? list.get(0) : null;
	}

	public List<Message> getPageList(int pageIndex, int pageSize) {
		List<Message> list = null;
		StringBuilder builder = new StringBuilder();
		// Pages with nested TOP: take the newest pageIndex*pageSize rows, keep the oldest pageSize
		// of them, then sort those newest first. For example, pageIndex 2 and pageSize 10 take the
		// 20 newest rows and return entries 11 to 20. pageIndex starts at 1; 0 gives TOP 0 and no
		// rows.
		int pageHighBound = pageIndex * pageSize;
		builder.append(" select * from (");
		builder.append(" select top " + pageSize + " * from (");
		builder.append(" select top " + pageHighBound + " * ");
		builder.append(" from Message");
		builder.append(" order by MessageTime desc");
		builder.append(" ) as a");
		builder.append(" order by MessageTime asc");
		builder.append(" ) as b");
		builder.append(" order by MessageTime desc");
		try {
			InputStream inputStream = this.getDataXmlString(builder.toString());
			if (inputStream != null) {
				list = XmlUtils.getList(inputStream,
						"GetDataXmlStringResult", "UTF-8", Message.class);
			}
		} catch (Exception e) {
			Log.e("ExamClient", e.getMessage());
		}
		return list;
	}

	public Integer getCount() {
		StringBuilder builder = new StringBuilder();
		builder.append(" select count(*) as DataCount from Message");
		// Stays 0 when the stream is null or the count cannot be read.
		Integer dataCount = 0;
		try {
			InputStream inputStream = getDataXmlString(builder.toString());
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

	/*
	 * 滚动字幕
	 */
	public String getScrollText() {
		String scrollText = "";
		try {
			StringBuilder builder=new StringBuilder();
			// If Version holds several rows, getText keeps the ScrollText of the last one.
			builder.append("Select ScrollText FROM Version");
			InputStream inputStream = this.getDataXmlString(builder.toString());
			if (inputStream != null) {
				String resultXml = XmlUtils.getText(inputStream,
						"GetDataXmlStringResult", "UTF-8");
				scrollText = XmlUtils.getText(resultXml,
						"ScrollText", "UTF-8");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ExamClient", ex.getMessage());
		}
		return scrollText;
	}
}
