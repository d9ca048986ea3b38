/*
 * Tests the exam-records screens under Robolectric against the in-process server. Each test seeds
 * exam rows through the server's SQL and saved questions through MySubjectDAO on the app's
 * database. It then opens the main menu, taps 考试记录 and picks a row of that screen: 0 for exam
 * records, 1 for wrong questions, 2 for marked questions. The server's database outlives each
 * test, so every test uses its own student number and clears what it reuses. List positions
 * include the pull-to-refresh header, so the first data row is position 1.
 */
package com.selralin.examclient;

import static com.selralin.examclient.Support.click;
import static com.selralin.examclient.Support.clickRow;
import static com.selralin.examclient.Support.exec;
import static com.selralin.examclient.Support.next;
import static com.selralin.examclient.Support.pull;
import static com.selralin.examclient.Support.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selralin.examclient.activity.ExamRelateActivity;
import com.selralin.examclient.activity.MainActivity;
import com.selralin.examclient.activity.MySubjectActivity;
import com.selralin.examclient.activity.MySubjectListActivity;
import com.selralin.examclient.activity.QuestionActivity;
import com.selralin.examclient.activity.StudentExamListActivity;
import com.selralin.examclient.common.CurrentExam;
import com.selralin.examclient.dao.MySubjectDAO;
import com.selralin.examclient.dao.StudentExamResultDAO;
import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.MySubject;
import com.selralin.examclient.entity.StudentExamResult;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs exam records with review, my wrong questions, my marked questions. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/**
	 * Runs once before this class's tests; if the server is already up from another class, the
	 * call returns at once and that server is shared.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/**
	 * Each call opens a new helper on the Robolectric application, so rows added through one DAO
	 * are read back through another.
	 */
	static MySubjectDAO mySubjects() {
		return new MySubjectDAO(new DBOpenHelper(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Saves one question for a student; the tests pass wrong and mark as 0 or 1 flags, read by the
	 * DAO's mode 0 (wrong) and mode 1 (marked). The sort index is the section number after its
	 * first two characters: "S-02" gives "02", which is 2. A section whose tail is not a number
	 * throws NumberFormatException.
	 */
	static void mySubject(String student, String section, String sectionName, String subjectId, int index, int wrong, int mark) {
		MySubject subject = new MySubject();
		subject.setStudentNumber(student);
		subject.setSectionNumber(section);
		subject.setSectionName(sectionName);
		subject.setSubjectID(subjectId);
		subject.setSubjectIndex(index);
		subject.setSortIndex(Integer.parseInt(section.substring(2)));
		subject.setWrong(wrong);
		subject.setMark(mark);
		mySubjects().add(subject);
	}

	/**
	 * Only builds the row; the caller stores it. The tests pass 1 for a right answer and 0 for a
	 * wrong one, and answer is the chosen option number.
	 */
	static StudentExamResult result(String examId, String subjectId, int answer, int right) {
		StudentExamResult result = new StudentExamResult();
		result.setExamID(examId);
		result.setSubjectID(subjectId);
		result.setExamAnswer(answer);
		result.setResult(right);
		return result;
	}

	/** Menu, 考试记录, then the row of ExamRelateActivity. */
	static <T extends android.app.Activity> T record(MainActivity menu, int row, Class<T> screen) throws Exception {
		click(menu, "考试记录");
		ExamRelateActivity relate = next(menu, ExamRelateActivity.class);
		clickRow((ListView) relate.findViewById(R.id.listView), row);
		return next(relate, screen);
	}

	/** Data rows, without the pull-to-refresh header and footer. */
	static int rows(ListView list) {
		// For example, with one header, one footer and 20 loaded items, the adapter counts 22 and
		// this gives 20.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String row(ListView list, int position) {
		// Builds a fresh row view (convertView null) instead of reading an on-screen child, so
		// rows that were never laid out can still be checked.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_title)).getText().toString();
	}

	@Test
	public void examRecordsArePagedInAndOneIsReviewed() throws Exception {
		// The server's database is shared by all tests, so this student's earlier exams are
		// deleted before the 45 new ones go in.
		String student = "110101199111111116";
		StringBuilder sql = new StringBuilder("delete from StudentExam where StudentNumber='" + student + "';");
		for (int i = 1; i <= 45; i++) {
			// Exam i gets id R01 to R45, a commit time that grows with i, and score i. The
			// statements are joined with semicolons and split again by the server.
			sql.append(String.format("insert into StudentExam(ExamID,StudentNumber,StartTime,CommitTime,BatchNumber,Score,ExamType,CompanyCode)"
					+ " values('R%02d','%s','2014-07-01 10:%02d:00','2014-07-01 10:%02d:30','S-01',%d,'1','%s');", i, student, i, i, i,
					CurrentExam.COMPANY_CODE));
		}
		exec(sql.toString());
		// Answers exist only for R45, the newest exam, which is the one reviewed below.
		StudentExamResultDAO results = new StudentExamResultDAO(new DBOpenHelper(RuntimeEnvironment.getApplication()));
		results.add(result("R45", "C0001", 1, 1));
		results.add(result("R45", "A0001", 2, 0));
		// Marks A0001 for this student, so the review shows the mark icon on that question.
		mySubject(student, "S-01", "法规练习一", "A0001", 1, 0, 1);

		MainActivity menu = ExamTest.menu(student, "蒋十一", true);
		StudentExamListActivity records = record(menu, 0, StudentExamListActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.lvExamResult);
		final ListView list = ptr.getRefreshableView();
		// The first page arrives from a background task, so the test waits for any rows before
		// checking that a page holds 20.
		until(() -> rows(list) > 0);
		assertEquals(20, rows(list));
		// Each pull loads the next page: 20 plus 20 gives 40, and the last pull adds the remaining
		// 5 for 45.
		pull(ptr);
		until(() -> rows(list) == 40);
		pull(ptr);
		until(() -> rows(list) == 45);
		// The newest exam comes first: position 1 shows score 46 - 1 = 45 (R45), and position 45
		// shows score 1 (R01).
		for (int i = 1; i <= 45; i++) {
			assertEquals("法规练习一(" + (46 - i) + "分)", row(list, i));
		}
		// With all 45 loaded, another pull only shows the toast and adds no rows.
		pull(ptr);
		until(() -> "已全部加载!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(45, rows(list));

		// Row 1 is R45. settle waits for the progress dialog of the loading request before the
		// started screen is read.
		clickRow(list, 1);
		Support.settle();
		QuestionActivity review = next(records, QuestionActivity.class);
		ViewPager pager = (ViewPager) review.findViewById(R.id.pager);
		// The pager gets its adapter only after the exam's questions are loaded.
		until(() -> pager.getAdapter() != null);
		pager.setCurrentItem(2);
		View single = ExamTest.page(review, 2);
		// The icons follow the seeded answers. The question answered with option 2 and result 0
		// shows option 1 as right and option 2 as wrong, and it shows the mark because A0001 was
		// saved with mark 1.
		assertEquals(R.drawable.exercise_option_t, ExamTest.icon(ExamTest.radio(single, R.id.radio1)));
		assertEquals(R.drawable.exercise_option_f, ExamTest.icon(ExamTest.radio(single, R.id.radio2)));
		assertEquals(View.VISIBLE, single.findViewById(R.id.ivMark).getVisibility());
		assertEquals(R.drawable.exercise_option_t, ExamTest.icon(ExamTest.radio(ExamTest.page(review, 0), R.id.radio1)));
	}

	@Test
	public void wrongQuestionsAreListedAnsweredJumpedAndRemoved() throws Exception {
		String student = "110101199212121217";
		// Two wrong questions in S-02 and one marked-only question in S-01 (wrong 0), so the wrong
		// list must show only S-02.
		mySubject(student, "S-02", "法规练习二", "A0001", 1, 1, 0);
		mySubject(student, "S-02", "法规练习二", "C0001", 2, 1, 0);
		mySubject(student, "S-01", "法规练习一", "A0002", 2, 0, 1);
		MainActivity menu = ExamTest.menu(student, "沈十二", true);
		MySubjectListActivity wrongList = record(menu, 1, MySubjectListActivity.class);
		final ListView list = ((PullToRefreshListView) wrongList.findViewById(R.id.lvMySubject)).getRefreshableView();
		until(() -> rows(list) == 1);
		assertEquals("法规练习二", row(list, 1));

		clickRow(list, 1);
		MySubjectActivity wrong = next(wrongList, MySubjectActivity.class);
		// The page is found by its title text. Choosing option 2 shows the explanation panel and
		// the right icon on that option.
		View judge = ExamTest.page(wrong, "【判断题2】");
		ExamTest.radio(judge, R.id.radio2).performClick();
		assertEquals(View.VISIBLE, judge.findViewById(R.id.explain_real_panel).getVisibility());
		assertEquals(R.drawable.exercise_option_t, ExamTest.icon(ExamTest.radio(judge, R.id.radio2)));

		// Tapping the label opens the jump popup; "1/2" means the first of the two questions is
		// shown.
		wrong.findViewById(R.id.txt_label).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("1/2", ExamTest.text(popup, R.id.tv_practice_pop));
		((android.widget.SeekBar) popup.findViewById(R.id.practice_pop_seekbar_jump)).setProgress(1);
		popup.findViewById(R.id.practice_pop_button_confirm).performClick();
		ViewPager pager = (ViewPager) wrong.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		View single = ExamTest.page(wrong, "【单选题1】");
		// btn_mode shows the explanation on the current question without an answer.
		wrong.findViewById(R.id.btn_mode).performClick();
		assertEquals(View.VISIBLE, single.findViewById(R.id.explain_real_panel).getVisibility());

		// On this screen btn_favor removes the current question from the wrong list. The count
		// falls from 2 to 1, and the A0001 row is deleted from the database.
		wrong.findViewById(R.id.btn_favor).performClick();
		until(() -> "1/1".equals(ExamTest.text(wrong, R.id.txt_label)));
		assertNull(mySubjects().get("S-02", student, "A0001"));
		// Removing the last question restarts the list screen and finishes this one.
		wrong.findViewById(R.id.btn_favor).performClick();
		until(() -> shadowOf(wrong).peekNextStartedActivity() != null);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertEquals(MySubjectListActivity.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wrong.isFinishing());
		// Mode 0 asks for wrong questions, and S-02 has none left.
		assertEquals(0, mySubjects().queryBySectionNumber("S-02", student, 0).size());
	}

	@Test
	public void markedQuestionsAreListedBySection() throws Exception {
		String student = "110101199303030310";
		// S-01 has two questions with mark 1, and S-02's only question has mark 0, so the marked
		// list has one section with 2 questions.
		mySubject(student, "S-01", "法规练习一", "A0001", 1, 1, 1);
		mySubject(student, "S-01", "法规练习一", "A0002", 2, 0, 1);
		mySubject(student, "S-02", "法规练习二", "A0001", 1, 1, 0);
		MainActivity menu = ExamTest.menu(student, "韩十三", true);
		MySubjectListActivity marked = record(menu, 2, MySubjectListActivity.class);
		// The same activity class serves both lists, so the title shows that row 2 opened the
		// marked mode.
		assertEquals("我的收藏", ExamTest.text(marked, R.id.top_title));
		final ListView list = ((PullToRefreshListView) marked.findViewById(R.id.lvMySubject)).getRefreshableView();
		until(() -> rows(list) == 1);
		assertEquals("法规练习一", row(list, 1));
		assertEquals("2题", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_sub_title)).getText().toString());
	}

	@Test
	public void myQuestionsAreGroupedAndQueriedByMode() {
		// Student S2's row is also in S-01 and must not be counted for S1.
		mySubject("S1", "S-01", "法规练习一", "A0001", 1, 1, 0);
		mySubject("S1", "S-01", "法规练习一", "C0001", 5, 1, 1);
		mySubject("S1", "S-02", "法规练习二", "A0001", 1, 0, 1);
		mySubject("S2", "S-01", "法规练习一", "A0002", 2, 1, 1);
		MySubjectDAO dao = mySubjects();
		// In mode 0, S1's wrong questions (A0001 and C0001) are both in S-01, so there is one
		// group with a dataCount of 2.
		List<Map> wrong = dao.group("S1", 0, 20, 0);
		assertEquals(1, wrong.size());
		assertEquals(2, wrong.get(0).get("dataCount"));
		// In mode 1, S1 has marked questions in S-01 (C0001) and S-02 (A0001). That gives two
		// groups, with S-01 (sort index 1) before S-02 (sort index 2).
		List<Map> marked = dao.group("S1", 1, 20, 0);
		assertEquals(2, marked.size());
		assertEquals("S-01", marked.get(0).get("sectionNumber"));
		// With the last argument 1, one group fewer comes back (2 becomes 1), as an offset into
		// the groups would give.
		assertEquals(1, dao.group("S1", 1, 20, 1).size());
		// C0001 is listed before A0001 even though its subject index is 5 and A0001's is 1, so the
		// order is not ascending subject index.
		List<MySubject> wrongInSection = dao.queryBySectionNumber("S-01", "S1", 0);
		assertEquals("C0001", wrongInSection.get(0).getSubjectID());
		assertEquals(2, wrongInSection.size());
		assertEquals(1, dao.queryBySectionNumber("S-01", "S1", 1).size());
	}
}
