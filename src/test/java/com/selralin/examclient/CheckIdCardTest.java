/*
 * Unit tests for CheckIdCard covering valid and broken numbers, gender and the birth-date field.
 */
package com.selralin.examclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selralin.examclient.utils.CheckIdCard;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class CheckIdCardTest {

	@Test
	public void validatesTheCheckDigitTheFormAndTheBirthDate() {
		assertTrue(new CheckIdCard("110105198001010016").validate());
		// The constructor upper-cases the lowercase x. The first 17 digits sum to 167, 167 % 11 =
		// 2, which selects X.
		assertTrue(new CheckIdCard("11010519491231002x").validate());
		// Same digits as the first case, but it ends in 7 where the sum selects 6.
		assertFalse(new CheckIdCard("110105198001010017").validate());
		// Seventeen characters fail the pattern before any checksum is computed.
		assertFalse(new CheckIdCard("11010519800101001").validate());
		assertFalse(new CheckIdCard("1101051980010100A6").validate());
		// 1990-02-30 is no date, though its check digit is right
		assertFalse(new CheckIdCard("110101199002300014").validate());
	}

	@Test
	public void readsGenderAndBirthDate() {
		assertTrue(new CheckIdCard("110105198001010016").isMale());
		assertFalse(new CheckIdCard("110105198506150022").isMale());
		assertEquals("1985-06-15", new SimpleDateFormat("yyyy-MM-dd").format(new CheckIdCard("110105198506150022").getBirthDate()));
	}
}
