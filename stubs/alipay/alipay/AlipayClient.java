/*
 * pay ignores its trade number, subject and amount and returns only what answerPaid set.
 */
package alipay;

/**
 * Stand-in for the Alipay payment client, which can't be had here. It takes no money and asks no
 * one: every payment answers the cancelled status (unpaid). Only a test's own call to answerPaid
 * makes it answer paid.
 */
public class AlipayClient {
	/** Result status of a payment that went through. */
	public static final String PAID = "9000";
	/** Result status of a payment the payer cancelled. */
	public static final String CANCELLED = "6001";

	private static boolean answerPaid = false;

	/** For tests only: whether the next payments answer paid. */
	public static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** Pays the order (trade number, subject, amount) and returns the result status. */
	public static String pay(String tradeNo, String subject, String amount) {
		return answerPaid ? PAID : CANCELLED;
	}
}
