/*
 * Robolectric tests that drive the real screens against a shared test server, from login through
 * the menu into practice and exam question screens. Helpers chain the steps, menu then section
 * then loaded then page, and each waits for asynchronous loading instead of assuming it has
 * finished. Server rows are read back with value and local rows through the DAOs.
 */
package com.selralin.examclient;

import static com.selralin.examclient.Support.click;
import static com.selralin.examclient.Support.clickRow;
import static com.selralin.examclient.Support.exec;
import static com.selralin.examclient.Support.login;
import static com.selralin.examclient.Support.next;
import static com.selralin.examclient.Support.nextController;
import static com.selralin.examclient.Support.settle;
import static com.selralin.examclient.Support.until;
import static com.selralin.examclient.Support.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selralin.examclient.activity.ConfigActivity;
import com.selralin.examclient.activity.ExamListActivity;
import com.selralin.examclient.activity.ExamResultActivity;
import com.selralin.examclient.activity.MainActivity;
import com.selralin.examclient.activity.QuestionActivity;
import com.selralin.examclient.activity.QuestionGridActivity;
import com.selralin.examclient.activity.SectionListActivity;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.dao.MySubjectDAO;
import com.selralin.examclient.dao.StudentExamResultDAO;
import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.MySubject;
import com.selralin.examclient.entity.StudentExamResult;
import com.selralin.examclient.service.UpdateIPConfigService;
import com.selralin.examclient.utils.MyEncryption;
import com.selralin.examclient.ws.SectionExamService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs free practice, simulated exam with hand-in and result, exam settings, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	/**
	 * Starts the shared server once for every test in the class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/** Logs in (licensed or on trial), starts the online status as the app does, and opens the menu. */
	static MainActivity menu(String idCard, String name, boolean licensed) throws Exception {
		// The licensed flag only picks the fourth argument: a far-future date for licensed users
		// and an already-past one for trial users.
		LoginTest.person(idCard, name, "2014-01-01", licensed ? "2099-01-01" : "2015-01-01", 0);
		MainActivity menu = next(login(name, idCard), MainActivity.class);
		// Robolectric only records started services, so the app's online-status service intent is
		// taken and run by hand with create and startCommand.
		Intent online = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateIPConfigService.class, online).create().startCommand(0, 1);
		// Waits until the in-memory IPConfig belongs to this ID card and the server holds exactly
		// one IPConfig row for it, so later score checks see that row.
		until(() -> CurrentExam.getIpConfig() != null && idCard.equals(CurrentExam.getIpConfig().getNumber())
				&& value("select count(*) as N from IPConfig where Number='" + idCard + "'", "N").equals("1"));
		return menu;
	}

	/** Menu button, directory row and section row, then waits for the questions. */
	static QuestionActivity section(MainActivity menu, String button, int dirRow, int sectionRow) throws Exception {
		return loaded(sectionController(menu, button, dirRow, sectionRow).get());
	}

	/**
	 * Returns the controller rather than the activity so a test can recreate the question screen.
	 */
	static ActivityController<QuestionActivity> sectionController(MainActivity menu, String button, int dirRow, int sectionRow)
			throws Exception {
		click(menu, button);
		SectionListActivity dirs = next(menu, SectionListActivity.class);
		clickRow((ListView) dirs.findViewById(R.id.lvSection), dirRow);
		ExamListActivity sections = next(dirs, ExamListActivity.class);
		clickRow((ListView) sections.findViewById(R.id.lvSection), sectionRow);
		return nextController(sections, QuestionActivity.class);
	}

	static QuestionActivity loaded(final QuestionActivity questions) throws Exception {
		// The title gains index/total, as in 1/3, only once the questions have loaded.
		until(() -> text(questions, R.id.top_title).contains("/"));
		return questions;
	}

	static String text(Object root, int id) {
		// Accepts either a page View or a whole Activity as the root.
		View view = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The page of the question at position, once its text has loaded. */
	static View page(QuestionActivity questions, int position) throws Exception {
		// Labels end with the 1-based number and the closing bracket, so position 0 looks for 1】.
		return page(questions, (position + 1) + "】");
	}

	/** The pager's page whose question label ends so, once its question has loaded. */
	static View page(android.app.Activity screen, String labelEnd) throws Exception {
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		final View[] found = new View[1];
		until(() -> {
			// The pager holds only the pages it has built, in no guaranteed item order, so
			// children are matched by label rather than by index.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (text(pager.getChildAt(i), R.id.question_multi_label).endsWith(labelEnd)) {
					found[0] = pager.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static int icon(RadioButton radio) {
		// Returns the drawable resource of the radio's left icon, or 0 when it has none, so tests
		// can tell the right and wrong marks apart.
		return radio.getCompoundDrawables()[0] == null ? 0 : shadowOf(radio.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	static RadioButton radio(View page, int id) {
		return (RadioButton) page.findViewById(id);
	}

	@Test
	public void freePracticeAnswersMovesOnShowsTheAnswerMarksAndJumps() throws Exception {
		MainActivity menu = menu("110101199010101015", "陈十", false);
		final QuestionActivity questions = section(menu, "自由练习", 0, 0);
		assertEquals("【基础练习一】 1/3", text(questions, R.id.top_title));
		assertEquals("答案", text(questions, R.id.btn_mode));
		final ViewPager pager = (ViewPager) questions.findViewById(R.id.pager);

		View judge = page(questions, 0);
		assertEquals("从业人员有权拒绝违章指挥和强令冒险作业。", text(judge, R.id.question_content));
		assertEquals("√（对）", radio(judge, R.id.radio1).getText().toString());
		// A true/false question shows only two options, so the third radio is hidden.
		assertEquals(View.GONE, radio(judge, R.id.radio3).getVisibility());
		radio(judge, R.id.radio1).performClick();
		// With the default auto-advance setting, answering moves the pager to the next item.
		until(() -> pager.getCurrentItem() == 1);

		View single = page(questions, 1);
		assertEquals("A.全面负责", radio(single, R.id.radio1).getText().toString());
		// Pressing the mode button reveals the explanation and puts the correct-mark icon on
		// option A.
		questions.findViewById(R.id.btn_mode).performClick();
		assertEquals(View.VISIBLE, single.findViewById(R.id.explain_real_panel).getVisibility());
		assertTrue(text(single, R.id.explain_content).startsWith("答案为:A。"));
		assertEquals(R.drawable.exercise_option_t, icon(radio(single, R.id.radio1)));

		questions.findViewById(R.id.btn_favor).performClick();
		assertEquals(View.VISIBLE, single.findViewById(R.id.ivMark).getVisibility());
		// The mark is stored locally per section, ID card and subject, with mark 1.
		MySubject marked = new MySubjectDAO(new DBOpenHelper(questions)).get("T-01", "110101199010101015", "A0001");
		assertEquals(Integer.valueOf(1), marked.getMark());

		// The label opens a popup grid of all questions, and its third cell jumps the pager to
		// item 2.
		questions.findViewById(R.id.txt_label).performClick();
		GridView grid = (GridView) ((View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.findViewById(R.id.exam_summary_grid);
		clickRow(grid, 2);
		assertEquals(2, pager.getCurrentItem());
		// previousSubject and nextSubject are called with a null view, and each moves exactly one
		// item.
		questions.previousSubject(null);
		assertEquals(1, pager.getCurrentItem());
		questions.nextSubject(null);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void simulatedExamIsHandedInScoredAndReviewed() throws Exception {
		MainActivity menu = menu("110105198001010016", "张三", true);
		// A licensed user's simulated exam has six questions, and a hand-in button takes the place
		// of answer mode.
		final QuestionActivity questions = section(menu, "模拟考试", 0, 0);
		assertEquals("【法规练习一】 1/6", text(questions, R.id.top_title));
		assertEquals("交卷", text(questions, R.id.btn_mode));
		// The countdown label reaches 29:5x within the first seconds of the exam.
		until(() -> text(questions, R.id.txt_label).matches("29:5\\d"));
		final ViewPager pager = (ViewPager) questions.findViewById(R.id.pager);
		radio(page(questions, 0), R.id.radio1).performClick(); // √, right
		until(() -> pager.getCurrentItem() == 1);
		radio(page(questions, 1), R.id.radio1).performClick(); // √, wrong
		until(() -> pager.getCurrentItem() == 2);
		radio(page(questions, 2), R.id.radio1).performClick(); // A, right; three left unanswered

		// Hand-in asks for confirmation; the positive button submits and opens the result screen.
		questions.findViewById(R.id.btn_mode).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		ExamResultActivity result = next(questions, ExamResultActivity.class);
		settle();
		assertEquals("法规练习一", text(result, R.id.view_exam_title));
		assertTrue(text(result, R.id.view_exam_used_time).matches("0分\\d+秒"));
		assertEquals("3", text(result, R.id.view_exam_finished_count));
		assertEquals("2", text(result, R.id.view_exam_right_count));
		assertEquals("1", text(result, R.id.view_exam_error_count));
		// Two right out of three answered gives 2 / 3 = 66.67% to two decimals, and the score
		// equals the right count.
		assertEquals("66.67%", text(result, R.id.view_exam_right_rate));
		assertEquals("2", text(result, R.id.view_exam_result));

		String examId = LoginTest.exam().getStudentExam().getExamID();
		assertEquals("2", value("select Score from StudentExam where ExamID='" + examId + "'", "Score"));
		// WeiZuo holds the unanswered count, 6 questions minus 3 answered, and only the 3 answered
		// questions get result rows.
		assertEquals("3", value("select WeiZuo from StudentExam where ExamID='" + examId + "'", "WeiZuo"));
		assertEquals("3", value("select count(*) as N from StudentExamResult where ExamID='" + examId + "'", "N"));
		assertEquals("2", value("select Score from IPConfig where Number='110105198001010016'", "Score"));
		// The wrongly answered question is counted once in the local wrong-question record.
		MySubject wrong = new MySubjectDAO(new DBOpenHelper(result)).get("S-01", "110105198001010016", "C0002");
		assertEquals(Integer.valueOf(1), wrong.getWrong());

		result.findViewById(R.id.view_exam_btn_detail).performClick();
		QuestionGridActivity grid = next(result, QuestionGridActivity.class);
		GridView cells = (GridView) grid.findViewById(R.id.exam_summary_grid);
		// Grid cells follow question order: right, wrong, right, then the first unanswered one.
		String[] status = { "正确", "错误", "正确", "未做" };
		for (int i = 0; i < status.length; i++) {
			assertEquals(status[i], text(cells.getAdapter().getView(i, null, cells), R.id.question_status));
		}
		clickRow(cells, 1);
		QuestionActivity review = next(grid, QuestionActivity.class);
		View reviewed = page(review, 1);
		// In review, the wrong option chosen shows the wrong mark and the correct one shows the
		// right mark, and options can no longer be clicked.
		assertEquals(R.drawable.exercise_option_f, icon(radio(reviewed, R.id.radio1)));
		assertEquals(R.drawable.exercise_option_t, icon(radio(reviewed, R.id.radio2)));
		assertFalse(radio(reviewed, R.id.radio1).isEnabled());

		result.findViewById(R.id.view_exam_btn_close).performClick();
		// Closing the result screen goes back to the menu.
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void examTimeRunningOutAsksToHandIn() throws Exception {
		MainActivity menu = menu("110101199001010111", "赵一", true);
		final QuestionActivity questions = section(menu, "模拟考试", 0, 1);
		// one second left; set again until the timer's tick has taken it, since the tick writes the time back
		until(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && "考试结束时间已到!".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return true;
			}
			CurrentExam.setRemainTime(1);
			return false;
		});
		// Confirming the time-up dialog hands the exam in, just as the hand-in button would.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		next(questions, ExamResultActivity.class);
	}

	@Test
	public void aRecreatedExamScreenRunsOneTimerAndFindsItsRestoredPages() throws Exception {
		MainActivity menu = menu("110101199003030335", "孙三", true);
		ActivityController<QuestionActivity> controller = sectionController(menu, "模拟考试", 0, 0);
		final QuestionActivity first = loaded(controller.get());
		// Reads the private timer field by reflection so the old screen's timer can be checked
		// after recreation.
		final Field timer = QuestionActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		until(() -> timer.get(first) != null);
		page(first, 0);
		// recreate destroys the first screen and builds a new one from its saved state.
		controller.recreate();
		QuestionActivity questions = loaded(controller.get());
		// A cancelled Timer rejects schedule with IllegalStateException, so reaching fail means
		// the destroyed screen left its timer running.
		try {
			((Timer) timer.get(first)).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			fail("the destroyed screen's timer still runs");
		} catch (IllegalStateException cancelled) {
		}
		View restored = page(questions, 0);
		// The favorite button must act on the restored page, which shows that the new screen is
		// bound to the pages it restored.
		questions.findViewById(R.id.btn_favor).performClick();
		assertEquals(View.VISIBLE, restored.findViewById(R.id.ivMark).getVisibility());
	}

	@Test
	public void examSettingTurnsAutoNextOff() throws Exception {
		MainActivity menu = menu("110101199002020223", "钱二", false);
		click(menu, "考试设置");
		ConfigActivity config = next(menu, ConfigActivity.class);
		ImageView onOff = (ImageView) config.findViewById(R.id.ivAutoGoNext);
		// The switch starts on; one click turns it off and stores autoGoNext as false in the
		// config preferences.
		assertEquals(R.drawable.switch_open, shadowOf(onOff.getDrawable()).getCreatedFromResId());
		onOff.performClick();
		assertEquals(R.drawable.switch_close, shadowOf(onOff.getDrawable()).getCreatedFromResId());
		assertFalse(config.getSharedPreferences("config", 0).getBoolean("autoGoNext", true));

		QuestionActivity questions = section(menu, "自由练习", 0, 0);
		radio(page(questions, 0), R.id.radio1).performClick();
		settle();
		// With auto-advance off, the pager stays on item 0 while the answer is still recorded on
		// the subject.
		assertEquals(0, ((ViewPager) questions.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("√", LoginTest.exam().getSubjectList().get(0).getMyAnswer());
	}

	@Test
	public void localResultsAreAddedUpdatedAndQueriedByExam() {
		// Uses only the local database, with no server and no screens.
		StudentExamResultDAO dao = new StudentExamResultDAO(new DBOpenHelper(RuntimeEnvironment.getApplication()));
		StudentExamResult result = new StudentExamResult();
		result.setExamID("E1");
		result.setSubjectID("A0001");
		result.setResult(0);
		result.setExamAnswer(result.convertAnswer("B"));
		dao.add(result);
		result.setResult(1);
		result.setExamAnswer(result.convertAnswer("×"));
		// update rewrites the row with the same exam and subject, while the E2 row with the same
		// subject stays separate.
		dao.update(result);
		StudentExamResult other = new StudentExamResult();
		other.setExamID("E2");
		other.setSubjectID("A0001");
		dao.add(other);
		List<StudentExamResult> e1 = dao.queryByExamID("E1");
		assertEquals(1, e1.size());
		assertEquals(Integer.valueOf(1), e1.get(0).getResult());
		// × converts to 2, the answer left after the update.
		assertEquals(Integer.valueOf(2), dao.get("E1", "A0001").getExamAnswer());
	}

	@Test
	public void answersConvertToTheirCodes() {
		StudentExamResult result = new StudentExamResult();
		String[] answers = { "A", "B", "C", "D", "√", "×", "a", null };
		// A to D map to 1 to 4, √ and × share 1 and 2 with A and B, and anything else, lowercase a
		// or null included, gives 7.
		int[] codes = { 1, 2, 3, 4, 1, 2, 7, 7 };
		for (int i = 0; i < answers.length; i++) {
			assertEquals(codes[i], result.convertAnswer(answers[i]));
		}
	}

	@Test
	public void questionTextTheServerStoresIsDecoded() {
		// A Base64 round trip through UTF-8 leaves Chinese text and markup unchanged.
		MyEncryption encryption = new MyEncryption();
		assertEquals("题目<b>内容</b>", encryption.base64Decode(encryption.base64Encode("题目<b>内容</b>", "UTF-8"), "UTF-8"));
		// Subject text fetched from the server comes back already decoded as plain text.
		String content = new SectionExamService().getSubject("SectionSubject", "S-03", "A0001").getContent();
		assertEquals("特种作业人员必须经专门的安全作业培训，取得（ ）后方可上岗作业。", content);
	}
}
