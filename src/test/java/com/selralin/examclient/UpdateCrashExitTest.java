/*
 * Tests the app-wide jobs under Robolectric against the in-process server: the update check and
 * download, crash capture and upload, exit, and the shop link. A crash is caught on a plain thread
 * and kept in the "error" preferences, then sent at the next login. The update test points the
 * server's update site at its own temporary folder through a system property and clears it in
 * finally. The server reads that property on each request and is shared by later tests.
 */
package com.selralin.examclient;

import static com.selralin.examclient.Support.click;
import static com.selralin.examclient.Support.exec;
import static com.selralin.examclient.Support.login;
import static com.selralin.examclient.Support.nextController;
import static com.selralin.examclient.Support.until;
import static com.selralin.examclient.Support.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;

import com.selralin.examclient.activity.ContactUsActivity;
import com.selralin.examclient.activity.MainActivity;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.service.UpdateAppService;
import com.selralin.examclient.service.UpdateIPConfigService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs update check and download, crash capture and upload, exit and the shop link. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCrashExitTest {

	@BeforeClass
	public static void server() throws Exception {
		// Starts the shared server once; later classes reuse the one already listening.
		Support.startServer();
	}

	@Test
	public void anEqualVersionIsAnsweredAsTheLatest() throws Exception {
		// Only building the login screen is needed, because the check runs at launch and the
		// default update site holds the same version.
		Robolectric.buildActivity(com.selralin.examclient.activity.LoginActivity.class).setup();
		until(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndRefusedByTheSignerCheck() throws Exception {
		// an update site of this test's own: version 2, and this app's package unsigned
		Path site = Files.createTempDirectory("update");
		// The dialog title below shows "2.0", the name given after the separator.
		Files.write(site.resolve("ExamClient.txt"), "2|2.0".getBytes("UTF-8"));
		Files.copy(new File("target/resources.ap_").toPath(), site.resolve("ExamClient.apk"));
		System.setProperty("examserver.update", site.toString());
		try {
			MainActivity menu = ExamTest.menu("110101199606060613", "卫十六", true);
			click(menu, "检查更新");
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "2.0,是否立即更新?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			assertEquals("立即更新", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// peek waits without taking the intent, then getNextStartedService takes it, so it is
			// read only once.
			until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(UpdateAppService.class.getName(), download.getComponent().getClassName());
			// Set before the service runs, because the download goes to Robolectric's external
			// storage, which is checked below.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// The service is built with the intent the dialog started and given one start command
			// (flags 0, start id 1).
			Robolectric.buildService(UpdateAppService.class, download).create().startCommand(0, 1);
			until(() -> "下载失败，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
			// Both earlier toasts must have been shown, which proves the download completed and
			// the failure came at the install step.
			assertTrue(ShadowToast.showedToast("开始下载"));
			assertTrue(ShadowToast.showedToast("下载完成，准备安装"));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "ExamClientV2.0.apk").exists());
		} finally {
			// Cleared even when an assert fails, so other tests see the default update folder.
			System.clearProperty("examserver.update");
		}
	}

	@Test
	public void aCrashIsSavedAndUploadedAtTheNextLogin() throws Exception {
		// An exception thrown on a new thread reaches the default handler. join returns only after
		// the thread has died, so the preferences are written by then.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("测试崩溃");
		});
		crashing.start();
		crashing.join();
		SharedPreferences error = RuntimeEnvironment.getApplication().getSharedPreferences("error", Context.MODE_PRIVATE);
		assertTrue(error.getString("errorInfo", "").contains("测试崩溃"));
		assertEquals("1.0(1)", error.getString("versionInfo", ""));
		assertTrue(error.getString("mobileInfo", "").contains(Build.MODEL));

		// Earlier rows for this ID are removed, because the server's table outlives single tests.
		exec("delete from exception where examID='110101199606060613'");
		LoginTest.person("110101199606060613", "卫十六", "2014-01-01", "2099-01-01", 0);
		login("卫十六", "110101199606060613");
		// The upload happens during login, and settle inside login waits for it, so the row can be
		// read right away.
		assertTrue(value("select exceptionDetail from exception where examID='110101199606060613'", "exceptionDetail").contains("测试崩溃"));
		// errorInfo is emptied once it is sent, so the same crash is not uploaded again.
		assertEquals("", error.getString("errorInfo", ""));
	}

	@Test
	public void backThenExitClosesEveryScreenAndStopsOnlineStatus() throws Exception {
		MainActivity menu = ExamTest.menu("110101199606060613", "卫十六", true);
		click(menu, "联系我们");
		ActivityController<ContactUsActivity> contact = nextController(menu, ContactUsActivity.class);
		// The first back press only shows the toast and leaves the menu open.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		// Exit finishes every screen still open, the contact screen included, and clears
		// UpdateIPConfigService.Running.
		click(menu, "退出");
		assertTrue(menu.isFinishing());
		assertTrue(contact.get().isFinishing());
		assertFalse(UpdateIPConfigService.Running);
		// a closed screen leaves the list that exit finishes
		contact.pause().stop().destroy();
		// The list is private, so it is read by reflection; a destroyed screen must no longer be
		// in it.
		Field screens = MyCrashApplication.class.getDeclaredField("activityList");
		screens.setAccessible(true);
		assertFalse(((List<?>) screens.get(RuntimeEnvironment.getApplication())).contains(contact.get()));
	}

	@Test
	public void theShopButtonOpensTheShopInABrowser() throws Exception {
		MainActivity menu = ExamTest.menu("110101199606060613", "卫十六", true);
		// top_back carries the shop label on this screen instead of acting as a back button.
		assertEquals("淘宝店", ExamTest.text(menu, R.id.top_back));
		menu.findViewById(R.id.top_back).performClick();
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// The link is read from the string resource, so the test follows any change to the
		// address.
		assertEquals(menu.getString(R.string.taobaoshop), shop.getDataString());
	}
}
