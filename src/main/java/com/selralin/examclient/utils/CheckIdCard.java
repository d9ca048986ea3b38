/*
 * Checks an 18-character resident ID number and reads the gender and birth date encoded in it. The
 * input is upper-cased once, so a trailing lowercase x is accepted.
 */
package com.selralin.examclient.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号码校验(GB 11643)
 */
public class CheckIdCard {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	private final String idCard;

	public CheckIdCard(String idCard) {
		this.idCard = idCard == null ? "" : idCard.toUpperCase();
	}

	public boolean validate() {
		if (!idCard.matches("\\d{17}[0-9X]") || getBirthDate() == null) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// Example 110105198001010016: the weighted sum of the first 17 digits is 116, 116 % 11 =
		// 6, and CHECK_CODES.charAt(6) is 6, which matches the last character.
		return CHECK_CODES.charAt(sum % 11) == idCard.charAt(17);
	}

	/**
	 * 第17位为奇数是男性
	 */
	public boolean isMale() {
		// This reads index 16 directly, so the number should pass validate first.
		return (idCard.charAt(16) - '0') % 2 == 1;
	}

	/**
	 * 第7到14位为出生日期，不是真实日期时为null
	 */
	public Date getBirthDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setLenient(false);
		try {
			Date birthDate = sdf.parse(idCard.substring(6, 14));
			// Non-lenient parsing rejects dates such as February 30, and a future date also yields
			// null. A string shorter than 14 characters ends in the IndexOutOfBoundsException
			// branch.
			return birthDate.after(new Date()) ? null : birthDate;
		} catch (ParseException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
}
