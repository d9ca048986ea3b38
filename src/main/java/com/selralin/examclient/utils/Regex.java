/*
 * Checks that text is made up only of characters in the basic CJK ideograph range. Empty or null
 * text is false, and digits, punctuation or any character outside the range fail.
 */
package com.selralin.examclient.utils;

public class Regex {
	/**
	 * 是否全部为汉字(CJK统一汉字)
	 */
	public static boolean isChineseCharacter(String text) {
		return text != null && text.matches("[\\u4e00-\\u9fff]+");
	}
}
