/*
 * Checks that the app runs under MyCrashApplication and that the package's launch intent names
 * LoginActivity. It then starts that activity from the launch intent and taps log in with both
 * fields empty, and expects an alert dialog with the empty-name message.
 */
package com.selralin.examclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.selralin.examclient.activity.LoginActivity;
import com.selralin.examclient.application.MyCrashApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensLoginAndRefusesAnEmptyName() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyCrashApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		// The activity is built from the launch intent so it receives what the launcher would
		// send. setup takes it through create, start and resume, so its views exist before the
		// click.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		login.findViewById(R.id.btnUserLogin).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("姓名不能为空!", shadowOf(dialog).getMessage().toString());
	}
}
