/*
 * Helpers shared by the Robolectric tests. One set starts the in-process server and runs SQL
 * through the exam-service calls that this class inherits. Another drives the UI as a user would.
 * The app's background tasks post their results to the main looper, so the waiting helpers idle
 * that looper in a loop with a 15-second limit. The navigation helpers take the intent that the
 * last screen started and build the next activity from it, so calls must follow the same order as
 * the screens.
 */
package com.selralin.examclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.selralin.examclient.activity.LoginActivity;
import com.selralin.examclient.utils.XmlUtils;
import com.selralin.examclient.ws.ExamBaseService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import examserver.ExamServer;

/** Test helpers: the in-process stand-in server, SQL through it, waiting for the app's background work. */
public class Support extends ExamBaseService {

	public static void startServer() throws Exception {
		ExamServer.ensureStarted();
	}

	public static int exec(String sql) {
		// Returns the row count the server reports, which is summed over every semicolon-separated
		// statement. For example, one delete of 0 rows plus 45 inserts gives 45.
		return new Support().execUpdateSQL(sql);
	}

	/** The column of the query's first row, "" when there is none. */
	public static String value(String sql, String column) throws Exception {
		// The result element carries the dataset XML as escaped text. The first getText unwraps
		// that text, and the second reads the column from it.
		String rows = XmlUtils.getText(new Support().getDataXmlString(sql), "GetDataXmlStringResult", "UTF-8");
		return XmlUtils.getText(rows, column, "UTF-8");
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline is fixed when the call starts. A condition that never holds fails with
		// "timed out" instead of hanging the build.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is idled before each check so that results already posted are handled.
			// The sleep then gives the background threads and the HTTP server time to move on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until no progress dialog that was shown is still showing (a later dialog may stand over one). */
	public static void settle() throws Exception {
		// getShownDialogs keeps every dialog ever shown, so checking isShowing on each one also
		// finds a progress dialog that is still open behind a later alert.
		until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
	}

	public static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert was shown. A dialog without a message gives the string "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Opens the launcher, types name and ID card, presses login and waits for the answer. */
	public static LoginActivity login(String name, String idCard) throws Exception {
		// setup takes the screen through create, start and resume, so its click handlers are wired
		// before the fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.etUserName)).setText(name);
		((TextView) login.findViewById(R.id.etIdCardNum)).setText(idCard);
		login.findViewById(R.id.btnUserLogin).performClick();
		// The login request runs in the background behind a progress dialog, and the test
		// continues only once that dialog closes.
		settle();
		return login;
	}

	/** The view under root whose text is the given one (the menu buttons have no ids). */
	public static View withText(View root, String text) {
		// Searches depth first in child order, so the first match wins. It returns null when
		// nothing matches, and click then fails with a NullPointerException.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The screen that the activity started last, opened as the manifest joins it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		return nextController(from, screen).get();
	}

	/** As next, with the controller that can recreate the screen. */
	public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent off Robolectric's list, so each started screen
		// can be opened only once. A second call finds nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The activity is built with the started intent, so it sees the same extras the app
		// passed.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Taps a row once the list has its adapter. */
	public static void clickRow(final AbsListView list, int position) throws Exception {
		// The position counts list headers, so the wait needs the adapter to hold more items than
		// the position.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Pulls the list down past its header and lets go, as a finger would. */
	public static void pull(View list) {
		// All events share one time stamp. The finger goes down at y 10 and moves in 50 steps of
		// 20 up to 1000, then lifts, a drag of 990 pixels.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 1000; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	public static void click(Activity activity, String text) {
		// Searches the whole window's decor view, so buttons inside any layout are found.
		withText(activity.getWindow().getDecorView(), text).performClick();
	}
}
