/*
 * Read-only news record exposing ID, title, time and content. Because it is Serializable, an
 * instance can be put whole into an Intent extra or a Bundle.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 新闻公告(News表)
 */
public class News implements Serializable {

	private Integer ID;
	private String NewsType;
	private String Title;
	private Date NewsTime;
	private String Content;

	public Integer getID() {
		return ID;
	}

	public String getTitle() {
		return Title;
	}

	public Date getNewsTime() {
		return NewsTime;
	}

	public String getContent() {
		return Content;
	}
}
