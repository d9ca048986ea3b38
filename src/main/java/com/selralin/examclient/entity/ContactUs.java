/*
 * Plain holder for one contact message's text and time, both kept as strings.
 */
package com.selralin.examclient.entity;

public class ContactUs {

	private String ContactContent;
	private String ContactTime;
	public String getContactContent() {
		return ContactContent;
	}
	
	public void setContactContent(String contactContent) {
		ContactContent = contactContent;
	}
	public String getContactTime() {
		return ContactTime;
	}
	public void setContactTime(String contactTime) {
		ContactTime = contactTime;
	}
}
