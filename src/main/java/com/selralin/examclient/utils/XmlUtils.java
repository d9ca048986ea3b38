/*
 * Reads values from the web service's XML replies with Android's pull parser. The two getText
 * overloads scan a whole document, from a stream or from a string, and return the text of the last
 * element whose name matches ignoring case, or an empty string if nothing matches. getList first
 * uses the stream overload to pull out the text of a wrapper element. It then parses that text as
 * a second XML document and builds one object of the given class per Table element, filling the
 * object's fields by reflection.
 */
package com.selralin.examclient.utils;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
	public static String getText(InputStream inputStream, String name,
			String encoding) throws Exception {
		String data = "";
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, encoding); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Scanning goes on to END_DOCUMENT, so when several elements match, the last one
				// wins. nextText throws if the element has child elements.
				if (name.toLowerCase()
						.equals(parser.getName().toLowerCase())) {
					data = parser.nextText();
				}
				break;
			}
			eventType = parser.next();
		}

		return data;
	}

	public static String getText(String xmlStr, String name, String encoding)
			throws Exception {
		String data = "";
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(new StringReader(xmlStr));// 给parser填入数据

		int eventType = parser.getEventType();// 产生第一个事件
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (name.toLowerCase()
						.equals(parser.getName().toLowerCase())) {
					data = parser.nextText();
				}
				break;
			}
			eventType = parser.next();
		}

		return data;
	}

	public static <T> List<T> getList(InputStream inputStream, String rootName,
			String encoding, Class<T> cls) throws Exception {
		List<T> list = new ArrayList<T>();
		// The wrapper element's text content is itself XML, and it is parsed a second time below.
		String result = XmlUtils.getText(inputStream, rootName, encoding);
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(new StringReader(result));

		int eventType = parser.getEventType();
		T t = null;
		// getDeclaredFields leaves out inherited fields, so only fields declared directly on cls
		// get filled.
		Field[] fields = cls.getDeclaredFields();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName() != null) {
					// Each Table start tag begins a new object. The child tags that follow fill
					// the fields whose names match, ignoring case.
					if (parser.getName().equals("Table")) {
						t = cls.newInstance();
					}
					if (t != null) {
						for (Field field : fields) {
							if (parser.getName() != null
									&& parser.getName().toLowerCase()
											.equals(field.getName().toLowerCase())) {
								field.setAccessible(true);

								// Only String, Integer and Date fields are set; fields of any
								// other type keep their defaults. A non-numeric value for an
								// Integer field throws NumberFormatException out of getList.
								if (field.getType() == String.class) {
									field.set(t, parser.nextText());
								} else if (field.getType() == Integer.class) {
									field.set(t,
											new Integer(parser.nextText()));
								} else if (field.getType() == Date.class) {
									try {
										String newValue = parser.nextText();
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd");
										// Only the first 10 characters are parsed as yyyy-MM-dd,
										// so a value in the form yyyy-MM-ddThh:mm:ss keeps only
										// its date part. Shorter values leave the field null, and
										// parse errors are only logged.
										if (newValue.length() >= 10) {
											field.set(t, sdf.parse(newValue
													.substring(0, 10)));
										}
									} catch (Exception ex) {
										Log.e("ExamClient", ex.getMessage());
									}

								}
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName() != null && parser.getName().equals("Table")) {
					// The object is added at the Table end tag. cls needs an accessible
					// no-argument constructor for newInstance.
					list.add(t);
				}
				break;
			}
			eventType = parser.next();
		}

		return list;
	}
}
