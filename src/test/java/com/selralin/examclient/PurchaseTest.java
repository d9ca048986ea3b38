/*
 * Checks buying a product from the menu. buy clears this ID's orders, logs in, opens the product
 * list, picks a row, enters a phone number and confirms. The tests then read the resulting
 * AliPayOrder row and the person's EndDate. AlipayClient.answerPaid decides whether the payment
 * answer is paid, and the After hook sets it back to unpaid so every test starts from an unpaid
 * answer.
 */
package com.selralin.examclient;

import static com.selralin.examclient.Support.click;
import static com.selralin.examclient.Support.clickRow;
import static com.selralin.examclient.Support.exec;
import static com.selralin.examclient.Support.lastMessage;
import static com.selralin.examclient.Support.next;
import static com.selralin.examclient.Support.settle;
import static com.selralin.examclient.Support.value;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selralin.examclient.activity.MainActivity;
import com.selralin.examclient.activity.ProductListActivity;

import java.time.LocalDate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import alipay.AlipayClient;

/** Job products and purchase: the order is kept, and the licence moves only on a paid answer. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Both tests share this ID. The unpaid test expects its EndDate to stay at 2015-01-01.
	 */
	private static final String ID_CARD = "110101199505050512";

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	@After
	public void unpaidAgain() {
		AlipayClient.answerPaid(false);
	}

	/** Logs in, opens the products, buys the row with a phone number and waits for the answer. */
	static void buy(int row, String phone) throws Exception {
		// Old orders for this ID are removed so that order reads only the row this purchase
		// creates.
		exec("delete from AliPayOrder where IDCard='" + ID_CARD + "'");
		MainActivity menu = ExamTest.menu(ID_CARD, "褚十五", false);
		click(menu, "产品购买");
		ProductListActivity products = next(menu, ProductListActivity.class);
		ListView list = (ListView) products.findViewById(R.id.lvProduct);
		clickRow(list, row);
		// Row 0 is checked whichever row is bought, which confirms the product list has loaded.
		assertEquals("一个月", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.proName)).getText().toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.user_phone_number)).setText(phone);
		dialog.findViewById(R.id.confirmBuy).performClick();
		settle();
	}

	static String order(String column) throws Exception {
		return value("select " + column + " from AliPayOrder where IDCard='" + ID_CARD + "'", column);
	}

	static String endDate() throws Exception {
		// Style 120 renders the date as yyyy-mm-dd hh:mi:ss, so the result can be compared as
		// text.
		return value("select convert(varchar(255),EndDate,120) as E from PersonInfo where IDCard='" + ID_CARD + "'", "E");
	}

	@Test
	public void anUnpaidPurchaseKeepsTheOrderAndLeavesTheEndDate() throws Exception {
		buy(0, "13900000015");
		assertEquals("支付未完成，请稍后再试!", lastMessage());
		assertEquals(AlipayClient.CANCELLED, order("resultStatus"));
		assertEquals("13900000015", order("phoneNo"));
		assertEquals("P01", order("productId"));
		// Row 0 records product P01 with proDesc 30, the day count of the product listed as 一个月.
		assertEquals("30", order("proDesc"));
		assertEquals("2015-01-01 00:00:00", endDate());
	}

	@Test
	public void aPaidPurchaseMovesTheEndDateOnByTheProductsDays() throws Exception {
		AlipayClient.answerPaid(true);
		buy(1, "13900000016");
		assertEquals("支付成功，软件使用期已延长90天!", lastMessage());
		assertEquals(AlipayClient.PAID, order("resultStatus"));
		// The new end is counted from today, not from the 2015 EndDate that has already passed.
		// The 90-day product therefore ends today plus 90 days. Only the first ten characters are
		// compared, so the time of day does not matter.
		assertEquals(LocalDate.now().plusDays(90).toString(), endDate().substring(0, 10));
	}
}
