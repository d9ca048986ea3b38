/*
 * Covers the main menu reached by a licensed login. It checks the marquee text, the new-message
 * icon turning plain once the notices list has been opened, and the screen each menu button
 * starts. openMenu seeds a person licensed until 2099 through LoginTest.person, logs in, and
 * builds MainActivity from the intent the login started, so every test works on a fresh menu.
 */
package com.selralin.examclient;

import static com.selralin.examclient.Support.click;
import static com.selralin.examclient.Support.login;
import static com.selralin.examclient.Support.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.selralin.examclient.activity.ConfigActivity;
import com.selralin.examclient.activity.ContactUsActivity;
import com.selralin.examclient.activity.ExamRelateActivity;
import com.selralin.examclient.activity.MainActivity;
import com.selralin.examclient.activity.MsgListActivity;
import com.selralin.examclient.activity.NewsTypeListActivity;
import com.selralin.examclient.activity.PersonInfoActivity;
import com.selralin.examclient.activity.ProductListActivity;
import com.selralin.examclient.activity.SectionListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job main menu: the marquee, the new-message icon and a button for each screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	static MainActivity openMenu() throws Exception {
		LoginTest.person("110101199009090996", "冯九", "2014-01-01", "2099-01-01", 0);
		Intent main = shadowOf(login("冯九", "110101199009090996")).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/**
	 * Returns the drawable resource the icon was last set from, which tells the new-message image
	 * apart from the plain one.
	 */
	static int icon(MainActivity menu) {
		return shadowOf(((ImageView) menu.findViewById(R.id.ivLatestMsg)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void marqueeAndTheNewMessageIconUntilTheNoticesAreRead() throws Exception {
		final MainActivity menu = openMenu();
		final TextView marquee = (TextView) menu.findViewById(R.id.marquee_text);
		// The marquee text arrives after setup, so the test waits for its opening words before
		// comparing the whole text. That text includes the name and the EndDate 2099-01-01 seeded
		// by openMenu.
		until(() -> marquee.getText().toString().startsWith("欢迎使用考试练习系统!"));
		assertEquals("欢迎使用考试练习系统! 尊敬的用户:冯九,软件使用到期时间为:2099-01-01。", marquee.getText().toString());
		assertEquals(R.drawable.message_new, icon(menu));

		// Tapping the icon starts the notices list. A menu built afterwards from the same intent
		// must then show the plain icon, so opening the list is what clears the new-message state.
		menu.findViewById(R.id.ivLatestMsg).performClick();
		assertEquals(MsgListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		final MainActivity again = Robolectric.buildActivity(MainActivity.class, menu.getIntent()).setup().get();
		final TextView marqueeAgain = (TextView) again.findViewById(R.id.marquee_text);
		until(() -> marqueeAgain.getText().toString().startsWith("欢迎使用考试练习系统!"));
		assertEquals(R.drawable.message, icon(again));
	}

	@Test
	public void eachMenuButtonOpensItsScreen() throws Exception {
		MainActivity menu = openMenu();
		// Each pair is a button label and the screen it must start. Two labels both lead to
		// SectionListActivity, so they are told apart afterwards by the exam type they set on the
		// shared CurrentExam: 2 for 自由练习 and 1 for 模拟考试.
		Object[][] buttons = { { "自由练习", SectionListActivity.class }, { "模拟考试", SectionListActivity.class },
				{ "产品购买", ProductListActivity.class }, { "考试记录", ExamRelateActivity.class },
				{ "联系我们", ContactUsActivity.class }, { "新闻资讯", NewsTypeListActivity.class },
				{ "考试设置", ConfigActivity.class }, { "个人信息", PersonInfoActivity.class } };
		for (Object[] button : buttons) {
			click(menu, (String) button[0]);
			// The started intent is taken off the queue here, so the next button's check sees only
			// its own start.
			assertEquals(((Class<?>) button[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		click(menu, "自由练习");
		assertEquals("2", LoginTest.exam().getStudentExam().getExamType());
		click(menu, "模拟考试");
		assertEquals("1", LoginTest.exam().getStudentExam().getExamType());
	}
}
