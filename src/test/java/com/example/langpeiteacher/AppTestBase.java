package com.example.langpeiteacher;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.PublicWay;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.adpter.PicturesAdapter;
import com.example.langpeiteacher.utils.ParseMD5;
import com.example.langpeiteacher.utils.StaticConstantsDynamicAndClassImage;

import langpei.server.LangPeiServer;

/**
 * What the job tests share: the backend stand-in started in-process on a free port with the
 * tests' seed, the app pointed at it by the langpei.web_url setting, and a bounded wait for replies.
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
}
