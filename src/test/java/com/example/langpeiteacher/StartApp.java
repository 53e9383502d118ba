package com.example.langpeiteacher;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.activity.MainActivity;

/**
 * The app's start, run on Robolectric outside the test run (README): Android starts LangPeiApp
 * (from the manifest) and the launcher LoginActivity, pointed at the server named by the
 * langpei.web_url setting; the screen is saved as target/start.png, then the teacher logs in and
 * MainActivity's is saved as target/main.png. NATIVE graphics run on x86 only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		save(login, "target/start.png");
		// log in as the teacher of the sample seed (langpei.phone / langpei.password)
		String phone = System.getProperty("langpei.phone", "13800000001");
		AppTestBase.chatAccount(phone);
		AppTestBase.type(login.getWindow().getDecorView(), R.id.tv_number, phone);
		AppTestBase.type(login.getWindow().getDecorView(), R.id.tv_pwd, System.getProperty("langpei.password", "123456"));
		AppTestBase.click(login.getWindow().getDecorView(), R.id.tv_login);
		AppTestBase.waitFor(login::isFinishing);
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AppTestBase.waitFor(() -> true);
		Thread.sleep(1000);
		AppTestBase.waitFor(() -> true);
		save(main, "target/main.png");
	}

	private static void save(Activity activity, String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(path);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " against " + System.getProperty("langpei.web_url")
				+ ": screen saved to " + png.getAbsolutePath());
	}
}
