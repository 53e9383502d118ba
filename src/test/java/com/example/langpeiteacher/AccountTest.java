/*
 * Drives the login, registration and password-reset screens end to end under Robolectric against
 * the in-process server started by AppTestBase. The tests check toasts, the screens started and
 * the stored user name. Each test builds its own activity, types into fields by id and clicks;
 * where a reply comes back asynchronously, it then polls with waitFor. Where a login must also
 * reach the chat server, a test opens the chat account beforehand with chatAccount.
 */
package com.example.langpeiteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import com.easemob.chat.EMChatManager;
import com.example.langpeiteacher.activity.ForgetPwdActivity;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.RegestActivity;

/** A1 log in, A2 register, A3 reset a forgotten password. */
public class AccountTest extends AppTestBase {

	@Test
	public void teacherLogsInAndReachesTheMainScreen() throws Exception {
		// The chat login must succeed as well, so the teacher's chat account is opened first;
		// 123456 is the seeded password.
		chatAccount(TEACHER);
		// logIn returns once the login screen finishes; started then checks that it launched
		// MainActivity.
		started(logIn(TEACHER, "123456"), MainActivity.class);
		assertEquals(TEACHER, LangPeiApp.getInstance().getUserName());
		// the next start remembers the account
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(TEACHER, ((android.widget.TextView) again.findViewById(R.id.tv_number)).getText().toString());
	}

	@Test
	public void loginChecksItsFields() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View screen = login.getWindow().getDecorView();
		// Clicks first with both fields empty, then with only the number, expecting the two
		// field-specific toasts in that order.
		click(screen, R.id.tv_login);
		assertEquals(login.getString(R.string.count_do_not_null), lastToast());
		type(screen, R.id.tv_number, TEACHER);
		click(screen, R.id.tv_login);
		assertEquals(login.getString(R.string.psw_do_not_null), lastToast());
		type(screen, R.id.tv_pwd, "wrong1");
		click(screen, R.id.tv_login);
		// A wrong password goes to the server, so its toast arrives asynchronously and is polled
		// for.
		waitFor(() -> "密码错误".equals(lastToast()));
		// A failed login must not start any screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void newTeacherRegistersAndIsLoggedIn() throws Exception {
		String phone = "13700000002";
		RegestActivity regest = Robolectric.buildActivity(RegestActivity.class).setup().get();
		View screen = regest.getWindow().getDecorView();
		// A seven-digit number is refused on the screen itself, before any code is requested.
		type(screen, R.id.tv_number, "1370000");
		click(screen, R.id.regest_get_identification);
		assertEquals("请输入正确的手机号", lastToast());
		type(screen, R.id.tv_number, phone);
		click(screen, R.id.regest_get_identification);
		// The test reads back the code the server recorded for this phone.
		waitFor(() -> server.lastCode(phone) != null);
		type(screen, R.id.tv_pwd, "abc123");
		// Prefixing "x" makes the code wrong, so registration must fail and start nothing.
		type(screen, R.id.tv_identification, "x" + server.lastCode(phone));
		click(screen, R.id.regest);
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertEquals(null, shadowOf(regest).getNextStartedActivity());
		type(screen, R.id.tv_identification, server.lastCode(phone));
		click(screen, R.id.regest);
		// With the right code the screen finishes and starts MainActivity; the user name is stored
		// asynchronously, hence its own wait.
		waitFor(regest::isFinishing);
		started(regest, MainActivity.class);
		waitFor(() -> phone.equals(LangPeiApp.getInstance().getUserName()));
		// A fresh login with the new password shows that the account was stored.
		started(logIn(phone, "abc123"), MainActivity.class);
	}

	@Test
	public void aFailedChatLoginIsToldAtRegistrationAndLogin() throws Exception {
		String phone = "13700000004";
		// The chat name is opened beforehand under a different password, so the app's own chat
		// sign-up and chat login for this phone fail; the test expects both failure toasts.
		EMChatManager.getInstance().createAccountOnServer(phone, "other"); // the chat name is taken already
		RegestActivity regest = Robolectric.buildActivity(RegestActivity.class).setup().get();
		View screen = regest.getWindow().getDecorView();
		type(screen, R.id.tv_number, phone);
		click(screen, R.id.regest_get_identification);
		waitFor(() -> server.lastCode(phone) != null);
		type(screen, R.id.tv_pwd, "abc123");
		type(screen, R.id.tv_identification, server.lastCode(phone));
		click(screen, R.id.regest);
		waitFor(() -> ShadowToast.showedToast("登录聊天服务器失败"));
		assertTrue(ShadowToast.showedToast("用户名已存在"));
		// Toasts are cleared so that the next wait only matches the toast from this login attempt.
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login.getWindow().getDecorView(), R.id.tv_number, phone);
		type(login.getWindow().getDecorView(), R.id.tv_pwd, "abc123");
		click(login.getWindow().getDecorView(), R.id.tv_login);
		waitFor(() -> ShadowToast.showedToast("登录聊天服务器失败"));
	}

	@Test
	public void forgottenPasswordIsResetThenUsed() throws Exception {
		String phone = "13700000003", teacher = "13800000002";
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		View screen = forget.getWindow().getDecorView();
		type(screen, R.id.tv_number, phone);
		click(screen, R.id.pwd_reset_get_identifycode);
		// An unregistered number is refused by the server before any code is sent.
		waitFor(() -> "该帐号未注册".equals(lastToast()));
		type(screen, R.id.tv_number, teacher);
		click(screen, R.id.pwd_reset_get_identifycode);
		waitFor(() -> server.lastCode(teacher) != null);
		type(screen, R.id.tv_pwd, "654321");
		type(screen, R.id.tv_identification, server.lastCode(teacher));
		click(screen, R.id.commit);
		waitFor(forget::isFinishing);
		// The chat account is opened only now, right before the login that needs it, which uses
		// the new password.
		chatAccount(teacher);
		started(logIn(teacher, "654321"), MainActivity.class);
	}
}
