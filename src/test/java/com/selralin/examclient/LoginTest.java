/*
 * Drives the login screen through its outcomes, working against the database the class starts once
 * in BeforeClass. Each test first seeds or deletes the PersonInfo and IPConfig rows for its own ID
 * number with exec, so tests do not depend on one another or on their order. It then logs in
 * through Support.login or real clicks. It reads the result from three places: the activity
 * started next, the application's shared CurrentExam, and fresh queries through value. person,
 * exam and started are also called from the other test classes.
 */
package com.selralin.examclient;

import static com.selralin.examclient.Support.exec;
import static com.selralin.examclient.Support.lastMessage;
import static com.selralin.examclient.Support.login;
import static com.selralin.examclient.Support.settle;
import static com.selralin.examclient.Support.until;
import static com.selralin.examclient.Support.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selralin.examclient.activity.LoginActivity;
import com.selralin.examclient.activity.MainActivity;
import com.selralin.examclient.activity.PersonInfoActivity;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.service.UpdateIPConfigService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs log in, trial account, my details and online status, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/** A PersonInfo row of this test's own; null dates stay null. */
	static void person(String idCard, String name, String start, String end, int hours) {
		// The delete runs first so that a rerun, or another test seeding the same ID, still leaves
		// exactly one row. A null date becomes the bare word null rather than a quoted string. For
		// example, person(id, n, null, null, 48) ends in values(..., null, null, 48).
		exec("delete from PersonInfo where IDCard='" + idCard + "'");
		exec("insert into PersonInfo(CompanyCode,IDCard,Name,StartDate,EndDate,HourCount) values('"
				+ CurrentExam.COMPANY_CODE + "','" + idCard + "','" + name + "'," + (start == null ? "null" : "'" + start + "'")
				+ "," + (end == null ? "null" : "'" + end + "'") + "," + hours + ")");
	}

	/**
	 * This is the CurrentExam held by the application object. Its values reflect the most recent
	 * login in this process, so read it only after the login under test.
	 */
	static CurrentExam exam() {
		return ((MyCrashApplication) RuntimeEnvironment.getApplication()).getCurrentExam();
	}

	/**
	 * getNextStartedActivity removes the entry it returns, so a second call sees the following
	 * start. If nothing was started, the null intent fails this check at getComponent.
	 */
	static Intent started(LoginActivity login, Class<?> screen) {
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loginChecksRefuseBadInputWithTheirMessages() throws Exception {
		// Each row is a name, an ID number and the expected message. An empty name is reported
		// even when the ID is valid. The one- and five-character names fall outside the
		// two-to-four rule. The last ID differs from a valid one only in its final check digit, so
		// only the checksum rejects it.
		String[][] cases = { { "", "110101199001010111", "姓名不能为空!" }, { "张三", "", "身份证号不能为空!" },
				{ "Zhang", "110101199001010111", "姓名必须是中文!" }, { "张", "110101199001010111", "姓名不能少于2个汉字或者多于4个汉字！" },
				{ "欧阳小小明", "110101199001010111", "姓名不能少于2个汉字或者多于4个汉字！" },
				{ "张三", "110101199001010112", "身份证号校验失败!" } };
		for (String[] c : cases) {
			LoginActivity login = login(c[0], c[1]);
			assertEquals(c[2], lastMessage());
			// A refused login must not open any screen.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void licensedPersonReachesTheMainMenuNotOnTrial() throws Exception {
		person("110101199001010111", "赵一", "2014-01-01", "2099-01-01", 0);
		started(login("赵一", "110101199001010111"), MainActivity.class);
		assertFalse(exam().isTrial());
		assertEquals("赵一", exam().getPerson().getName());
	}

	@Test
	public void expiredPersonReachesTheMainMenuOnTrial() throws Exception {
		// An EndDate already in the past still lets the person reach the menu, but on trial. The
		// menu then shows this in its marquee.
		person("110101199002020223", "钱二", "2014-01-01", "2015-01-01", 0);
		Intent main = started(login("钱二", "110101199002020223"), MainActivity.class);
		assertTrue(exam().isTrial());
		// The menu is built from the intent that login started, so it receives the same extras as
		// in the app.
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(((TextView) menu.findViewById(R.id.marquee_text)).getText().toString().contains("当前为试用状态"));
	}

	@Test
	public void personWithoutDatesIsInitialisedFromHourCount() throws Exception {
		// With both dates null and HourCount 48, login must set StartDate no later than now and
		// EndDate more than 47 hours ahead. The one-hour margin covers the time between the login
		// and the query.
		person("110101199003030335", "孙三", null, null, 48);
		started(login("孙三", "110101199003030335"), MainActivity.class);
		assertFalse(exam().isTrial());
		assertEquals("1", value("select count(*) as N from PersonInfo where IDCard='110101199003030335'"
				+ " and EndDate > dateadd(hour,47,getdate()) and StartDate <= getdate()", "N"));
	}

	@Test
	public void enterpriseIdNeedsTheNameTheServerHolds() throws Exception {
		// An ID that is not a personal ID number must be matched together with the name. The wrong
		// name is refused and no screen starts. The right name gets in even with the ID typed in
		// lower case.
		person("ES900001", "企业甲", "2014-01-01", "2099-01-01", 0);
		LoginActivity wrong = login("企业乙", "ES900001");
		assertEquals("身份证号或识别号验证失败，请检查!", lastMessage());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		started(login("企业甲", "es900001"), MainActivity.class);
	}

	@Test
	public void unknownPersonalIdGoesOnTrialToMyDetails() throws Exception {
		// With no row for this ID, login opens the details screen on trial. Gender and birthday
		// come from the ID itself: 19900404 gives the birthday, and the even seventeenth digit, 4,
		// gives 女.
		exec("delete from PersonInfo where IDCard='110101199004040447'");
		started(login("李四", "110101199004040447"), PersonInfoActivity.class);
		PersonInfo person = exam().getPerson();
		assertTrue(exam().isTrial());
		assertEquals("女", person.getGender());
		assertEquals("1990-04-04", person.getBirthday());
	}

	@Test
	public void rememberMeFillsTheFieldsNextTime() throws Exception {
		person("110101199005050559", "周五", "2014-01-01", "2099-01-01", 0);
		// A second LoginActivity built later acts as reopening the screen. Its fields must start
		// with the values the first one kept because remember-me was checked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.etUserName)).setText("周五");
		((TextView) login.findViewById(R.id.etIdCardNum)).setText("110101199005050559");
		((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(true);
		// settle follows the click so the login's work is finished before the second screen reads
		// the kept values.
		login.findViewById(R.id.btnUserLogin).performClick();
		settle();
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("周五", ((TextView) next.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("110101199005050559", ((TextView) next.findViewById(R.id.etIdCardNum)).getText().toString());
	}

	@Test
	public void trialAccountForAnIdTheServerKnowsSaysLogInDirectly() throws Exception {
		// This ID is not seeded in this class. The expected message depends on the database
		// already holding a row for it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.etIdCardNum)).setText("110105198001010016");
		login.findViewById(R.id.btnTryUse).performClick();
		settle();
		assertEquals("当前身份证号或识别码已存在 ，请直接登录!", lastMessage());
	}

	@Test
	public void trialAccountFillsTheFieldsAndLogsInOnTrial() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the ID field empty, a trial request creates an account and writes its name and a
		// TY-plus-six-digit ID into the fields. The login below then uses those fields as they
		// stand.
		login.findViewById(R.id.btnTryUse).performClick();
		settle();
		assertEquals("试用申请成功，请登录!", lastMessage());
		String name = ((TextView) login.findViewById(R.id.etUserName)).getText().toString();
		String idCard = ((TextView) login.findViewById(R.id.etIdCardNum)).getText().toString();
		assertTrue(idCard.matches("TY\\d{6}"));
		// A trial account's licence ends as it is made; let the clock pass that second.
		Thread.sleep(1100);
		login.findViewById(R.id.btnUserLogin).performClick();
		settle();
		started(login, MainActivity.class);
		assertTrue(exam().isTrial());
		assertEquals(name, exam().getPerson().getName());
	}

	@Test
	public void registeringAnUnknownPersonAddsTheRow() throws Exception {
		exec("delete from PersonInfo where IDCard='110101199006060660'");
		// An unknown ID leads to the details screen, where gender is already filled in from the
		// ID. The row read back afterwards is keyed by ID and company code. Its birthday must also
		// come from the ID: 1990-06-06.
		Intent details = started(login("吴六", "110101199006060660"), PersonInfoActivity.class);
		PersonInfoActivity screen = Robolectric.buildActivity(PersonInfoActivity.class, details).setup().get();
		assertEquals("女", ((TextView) screen.findViewById(R.id.tvGender)).getText().toString());
		screen.findViewById(R.id.lyEducation).performClick();
		// clickOnItem uses a zero-based index, so 4 picks the fifth entry of the list opened by
		// the education row. The Education value checked below is the one stored for that entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		((TextView) screen.findViewById(R.id.etTelephone)).setText("13900000006");
		screen.findViewById(R.id.btnConfirm).performClick();
		settle();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		String where = " from PersonInfo where IDCard='110101199006060660' and CompanyCode='" + CurrentExam.COMPANY_CODE + "'";
		assertEquals("13900000006", value("select MobilePhone" + where, "MobilePhone"));
		assertEquals("本科", value("select Education" + where, "Education"));
		assertEquals("1990-06-06", value("select Birthday" + where, "Birthday"));
	}

	@Test
	public void editingMyDetailsFromTheMenuUpdatesTheRow() throws Exception {
		person("110101199007070772", "郑七", "2014-01-01", "2099-01-01", 0);
		// Opening the details screen from the menu edits the existing row. The email changes while
		// the row count stays at one, so confirm updates the row rather than inserting a new one.
		Intent main = started(login("郑七", "110101199007070772"), MainActivity.class);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		menu.findViewById(R.id.btn_detail).performClick();
		Intent details = shadowOf(menu).getNextStartedActivity();
		PersonInfoActivity screen = Robolectric.buildActivity(PersonInfoActivity.class, details).setup().get();
		((TextView) screen.findViewById(R.id.etEMail)).setText("zheng@example.com");
		screen.findViewById(R.id.btnConfirm).performClick();
		settle();
		assertEquals("zheng@example.com", value("select EMail from PersonInfo where IDCard='110101199007070772'", "EMail"));
		assertEquals("1", value("select count(*) as N from PersonInfo where IDCard='110101199007070772'", "N"));
	}

	@Test
	public void onlineStatusAddsThePersonsRowThenUpdatesIt() throws Exception {
		// Each login asks for UpdateIPConfigService to be started. The second pass comes after
		// EndDate is moved into the past, and must turn the same IPConfig row into a trial row.
		// The final count of one shows that no second row was added.
		person("110101199008080884", "王八", "2014-01-01", "2099-01-01", 0);
		exec("delete from IPConfig where Number='110101199008080884'");
		// IsTrialUser is appended per check: 0 for the licensed pass and 1 for the expired pass.
		final String row = "select count(*) as N from IPConfig where Number='110101199008080884' and Name='王八' and IsTrialUser=";
		login("王八", "110101199008080884");
		runOnlineStatus();
		// The row is polled through until rather than checked once, because the service's write
		// may land after startCommand returns.
		until(() -> value(row + "0", "N").equals("1"));

		exec("update PersonInfo set EndDate='2015-01-01' where IDCard='110101199008080884'");
		login("王八", "110101199008080884");
		runOnlineStatus();
		until(() -> value(row + "1", "N").equals("1"));
		assertEquals("1", value("select count(*) as N from IPConfig where Number='110101199008080884'", "N"));
	}

	private static void runOnlineStatus() {
		// Under Robolectric a service start is only recorded, not run. The recorded intent is
		// therefore taken here, and the service is created and given one start command with start
		// id 1.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateIPConfigService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateIPConfigService.class, start).create().startCommand(0, 1);
	}
}
