package com.example.langpeiteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.PublicWay;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.adpter.PicturesAdapter;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.utils.ParseMD5;
import com.example.langpeiteacher.utils.StaticConstantsDynamicAndClassImage;

import langpei.server.LangPeiServer;

/**
 * What the job tests share: the backend stand-in started in-process on a free port with the
 * tests' seed, the app pointed at it by the langpei.web_url setting, a bounded wait for replies,
 * the login, the screens started, and the phone's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String TEACHER = "13800000001";
	protected static LangPeiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new LangPeiServer(new InputStreamReader(
				AppTestBase.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8));
		server.start(0);
		System.setProperty("langpei.web_url", server.baseUrl());
	}

	/** Each test is a fresh run of the app: the picker's process-wide state starts as a new process has it. */
	@Before
	public void freshProcess() {
		Bimp.tempSelectBitmap.clear();
		PublicWay.num = 9;
		PicturesAdapter.setCountImage(9);
		StaticConstantsDynamicAndClassImage.classImageOrDynamicImage = -1;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("langpei.web_url");
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The seeded teacher's chat account, as the school's side would have opened it. */
	protected static void chatAccount(String phone) {
		try {
			EMChatManager.getInstance().createAccountOnServer(phone, ParseMD5.parseStrToMd5U32(phone));
		} catch (EaseMobException e) {
			// already there
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs phone in through the login screen with the password; the login screen, once it has finished. */
	protected static LoginActivity logIn(String phone, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View screen = login.getWindow().getDecorView();
		type(screen, R.id.tv_number, phone);
		type(screen, R.id.tv_pwd, password);
		click(screen, R.id.tv_login);
		waitFor(login::isFinishing);
		return login;
	}

	/** A seeded user (password 123456) logged in, server and chat; the finished login screen. */
	protected static LoginActivity logIn(String phone) throws InterruptedException {
		chatAccount(phone);
		return logIn(phone, "123456");
	}

	/** A seeded user logged in; the MainActivity the login started, shown. */
	protected static ActivityController<MainActivity> logInToMain(String phone) throws InterruptedException {
		return open(logIn(phone), MainActivity.class);
	}

	/** The Intent the activity started last, checked to be for the screen. */
	protected static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity started last, shown. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup();
	}

	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(from, screen).get();
	}

	/** The view under root showing this text, or null. */
	protected static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void befriend(int a, int b) {
		synchronized (server.store()) {
			server.store().users.get(a).friends.add(b);
			server.store().users.get(b).friends.add(a);
		}
	}

	/** A phone's content provider that only serves its rows (query). */
	public abstract static class PhoneProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The phone's pictures as the media store gives them (_data, a file's path), the last added first. */
	public static class PhonePictures extends PhoneProvider {
		static final List<String> paths = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = paths.size() - 1; i >= 0; i--) {
				cursor.addRow(new Object[] { paths.get(i) });
			}
			return cursor;
		}
	}

	/** The phone's pictures are these files (the last the newest), from now on. */
	protected static void phonePictures(String... paths) {
		PhonePictures.paths.clear();
		Collections.addAll(PhonePictures.paths, paths);
		Robolectric.setupContentProvider(PhonePictures.class, MediaStore.AUTHORITY);
	}

	/** Taps a picture form's publish while the session has lapsed, so the upload is refused. */
	protected static void refusedUpload(Activity form) throws Exception {
		String sid = SESSION.getInstance().sid;
		Integer teacher;
		synchronized (server.store()) {
			teacher = server.store().sessions.remove(sid);
		}
		click(form.getWindow().getDecorView(), R.id.tv_register_btn);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		synchronized (server.store()) {
			server.store().sessions.put(sid, teacher);
		}
	}
}
