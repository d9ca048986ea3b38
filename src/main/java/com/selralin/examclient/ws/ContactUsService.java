/*
 * Loads all ContactUs rows, oldest ContactTime first. It sends a select to the base service's
 * getDataXmlString and maps the XML reply into ContactUs objects with XmlUtils.getList. It returns
 * null when the stream is null or any step throws.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.ContactUs;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.util.List;

public class ContactUsService extends ExamBaseService {
	public List<ContactUs> list() {
		List<ContactUs> list = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(" select *");
			builder.append(" from ContactUs");
			builder.append(" order by ContactTime asc");
			InputStream inputStream = this.getDataXmlString(builder.toString());
			if (inputStream != null) {
				list = XmlUtils.getList(inputStream, "GetDataXmlStringResult",
						"UTF-8", ContactUs.class);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ExamClient", ex.getMessage());
		}
		return list;
	}
}
