/*
 * Exercises the notices list, the contact-us list and the news screens against rows seeded once
 * for the class. Further pages load on pull from the PullToRefreshListView. Row text is read by
 * rendering adapter views, and each load is awaited with until because it completes after the
 * click. The seeded counts leave the last page short, so the tests see a partial page and then the
 * all-loaded toast once nothing is left.
 */
package com.selralin.examclient;

import static com.selralin.examclient.RecordsTest.row;
import static com.selralin.examclient.RecordsTest.rows;
import static com.selralin.examclient.Support.click;
import static com.selralin.examclient.Support.clickRow;
import static com.selralin.examclient.Support.exec;
import static com.selralin.examclient.Support.next;
import static com.selralin.examclient.Support.pull;
import static com.selralin.examclient.Support.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selralin.examclient.activity.ContactUsActivity;
import com.selralin.examclient.activity.MainActivity;
import com.selralin.examclient.activity.MsgListActivity;
import com.selralin.examclient.activity.NewsDetailActivity;
import com.selralin.examclient.activity.NewsListActivity;
import com.selralin.examclient.activity.NewsTypeListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs latest notices, contact us and news. */
@RunWith(RobolectricTestRunner.class)
public class NoticesNewsTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
		// four notices (pages of three) and fifteen news of type 1 (pages of ten): last pages that are not full
		StringBuilder sql = new StringBuilder("delete from Message; delete from News where NewsType='1';");
		// Notice i is timed 2015-01-0i, so 通知4 is the newest. The pattern holds only for
		// single-digit i, and four notices stay within that.
		for (int i = 1; i <= 4; i++) {
			sql.append("insert into Message(MessageContent,MessageTime) values('通知" + i + "','2015-01-0" + i + " 08:00:00');");
		}
		for (int i = 1; i <= 15; i++) {
			// %02d pads the day, so 新闻15 is timed 2015-02-15 and is the newest. Each content is a
			// paragraph naming its own number, which the detail view is later checked against.
			sql.append(String.format("insert into News(NewsType,Title,NewsTime,Content) values('1','新闻%d','2015-02-%02d 08:00:00',"
					+ "'<p>第%d条新闻</p>');", i, i, i));
		}
		// All statements go in one exec call, and the deletes come first, so every run starts from
		// the same four notices and fifteen news items.
		exec(sql.toString());
	}

	static MainActivity menu() throws Exception {
		return ExamTest.menu("110101199404040411", "杨十四", true);
	}

	static String content(ListView list, int position) {
		// Renders the row at that position without a recycled view and reads its text_content
		// field.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_content)).getText().toString();
	}

	@Test
	public void latestNoticesArePagedInNewestFirst() throws Exception {
		MainActivity menu = menu();
		menu.findViewById(R.id.ivLatestMsg).performClick();
		MsgListActivity notices = next(menu, MsgListActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) notices.findViewById(R.id.lvExamResult);
		final ListView list = ptr.getRefreshableView();
		// Data rows are read from position 1. The first page of three starts with the newest
		// notice, dated 2015-01-04. After the second pull, position i holds 通知(5 - i), from 通知4 at
		// 1 down to 通知1 at 4.
		until(() -> rows(list) == 3);
		assertEquals("发布时间:2015-01-04", row(list, 1));
		pull(ptr);
		until(() -> rows(list) == 4);
		for (int i = 1; i <= 4; i++) {
			assertEquals("通知" + (5 - i), content(list, i));
		}
		pull(ptr);
		// A third pull finds nothing new: the toast reports that everything is loaded, and the
		// count stays at four.
		until(() -> "已全部加载!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows(list));
	}

	@Test
	public void contactUsListsTheEntriesInTimeOrder() throws Exception {
		// The entries are inserted out of time order, so the check shows the list arrives sorted
		// by time, oldest first, rather than in insertion order.
		exec("delete from ContactUs; insert into ContactUs values('第二条','2015-01-02 00:00:00');"
				+ "insert into ContactUs values('第一条','2015-01-01 00:00:00');insert into ContactUs values('第三条','2015-01-03 00:00:00');");
		MainActivity menu = menu();
		click(menu, "联系我们");
		ContactUsActivity contact = next(menu, ContactUsActivity.class);
		final ListView list = (ListView) contact.findViewById(R.id.lvContactUs);
		until(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(new String[] { "第一条", "第二条", "第三条" }[i], row(list, i));
		}
	}

	@Test
	public void newsOfATypeArePagedInAndOneIsRead() throws Exception {
		MainActivity menu = menu();
		click(menu, "新闻资讯");
		NewsTypeListActivity types = next(menu, NewsTypeListActivity.class);
		// Row 0 of the type list opens the news type whose title is checked next. Its
		// ten-then-fifteen counts match the type 1 rows seeded above.
		clickRow((ListView) types.findViewById(R.id.listView), 0);
		NewsListActivity news = next(types, NewsListActivity.class);
		assertEquals("行业新闻", ExamTest.text(news, R.id.top_title));
		PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.lvNews);
		final ListView list = ptr.getRefreshableView();
		until(() -> rows(list) == 10);
		// The first page holds ten items, newest first, so position 1 shows day 15. The second
		// pull adds the last five, and position i then holds 新闻(16 - i).
		assertEquals("2015-02-15", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_sub_title)).getText().toString());
		pull(ptr);
		until(() -> rows(list) == 15);
		for (int i = 1; i <= 15; i++) {
			assertEquals("新闻" + (16 - i), row(list, i));
		}
		pull(ptr);
		until(() -> "已全部加载!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, rows(list));

		// Position 2 is the second newest item, 新闻14. The detail screen must show its title and
		// hand its HTML to the WebView, which Robolectric records as the last loadData call.
		clickRow(list, 2);
		NewsDetailActivity detail = next(news, NewsDetailActivity.class);
		assertEquals("新闻14", ExamTest.text(detail, R.id.top_title));
		final WebView page = (WebView) detail.findViewById(R.id.news_detail);
		until(() -> shadowOf(page).getLastLoadData() != null);
		assertEquals("<p>第14条新闻</p>", shadowOf(page).getLastLoadData().data);
	}
}
