/*
 * Drives the app's account screens under Robolectric against the shared `server` and checks each
 * outcome in three ways: the toast shown, the record in server.db, and the user that
 * LoginInterceptor holds for the context. Each flow is a chain of clicks. Every screen that gets
 * started is picked up with next, which keeps a controller so back can resume it later, or with
 * follow, and is then filled in with type and submitted. Checks made on the device are asserted
 * right after the click, while answers from the server are awaited with toast or waitUntil. Reads
 * of server.db go through user() under the db's lock, and newPhone keeps each test's numbers
 * apart.
 */
package com.selterel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selterel.AppTest;
import com.selterel.activity.CommunityActivity;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.user.EditPassActivity;
import com.selterel.activity.user.EditTel2Activity;
import com.selterel.activity.user.EditTelActivity;
import com.selterel.activity.user.FindPassword2Activity;
import com.selterel.activity.user.FindPasswordActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.activity.user.LoginByMessageActivity;
import com.selterel.activity.user.RegistActivity;
import com.selterel.activity.user.SetPasswordActivity;
import com.selterel.activity.user.UserInfoActivity;
import com.selterel.app.APIContact;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.AbAppConfig;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Rec;

/** Register, log in by password or SMS code, log out; recover and change the password, change the phone. */
public class AccountTest extends AppTest {

	/** The screen that from asked to start next, started as the system does; its controller can bring it back. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
		// getNextStartedActivity takes the intent off the queue, so each started screen is read
		// once. A null intent compares null with the expected name, so the assertion fails with
		// that name in its message instead of throwing.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
		// Building from the same intent passes its extras on, and setup runs the activity through
		// create, start and resume so its views are ready.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** Back on the screen after another one closed. */
	static void back(ActivityController<?> c) {
		// Replays the lifecycle of a screen that was covered and then shown again, so code that
		// runs on restart or resume, such as finishing once a user is logged in, gets exercised.
		c.pause().stop().restart().start().resume();
		// Idling the main looper runs whatever the resume posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the community picker from field id of c's screen, picks row position and comes back. */
	static void pickCommunity(ActivityController<?> c, int id, int position) {
		click(c.get(), id);
		// The field's click must start CommunityActivity, or next fails.
		Activity picker = next(c.get(), CommunityActivity.class).get();
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.ac_community_gv2);
		// The grid fills asynchronously, so this waits for more rows than position: position 1
		// needs at least two rows.
		waitUntil("the communities", () -> count(grid) > position);
		clickItem(grid, position);
		// c is resumed afterwards so that callers can read the picked community in its field.
		back(c);
	}

	/** Asks for the SMS code with button id and types the stand-in's code into codeField once the screen has it. */
	static void getCode(Activity a, int button, int phoneField, String phone, int codeField) {
		type(a, phoneField, phone);
		click(a, button);
		// A disabled phone field marks that the code request went out; reading the code earlier
		// could find none yet for this phone.
		waitUntil("the SMS code for " + phone, () -> !a.findViewById(phoneField).isEnabled());
		// lastCode gives the newest code issued for phone, so after repeated requests the latest
		// one is typed.
		type(a, codeField, server.lastCode(phone));
	}

	static String newPhone() {
		// "135" plus eight zero-padded digits from 0 to 99999999 always makes 11 digits. For
		// example, 0.0423 gives 4230000, padded to "04230000", which yields "13504230000". Random
		// numbers make collisions between tests, or with the fixed 13800000001, unlikely.
		return "135" + String.format("%08d", (int) (Math.random() * 1e8));
	}

	static void toast(String what) {
		// Server answers arrive asynchronously, so this polls until the latest toast equals what
		// exactly.
		waitUntil("toast " + what, () -> what.equals(latestToast()));
	}

	private MainActivity mine() {
		// The position extra 3 opens MainActivity on the member centre, where mine_rl_user_top2
		// leads to the login screen or, once logged in, to the profile.
		return launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
	}

	private Activity openLogin() {
		MainActivity main = mine();
		click(main, R.id.mine_rl_user_top2);
		// follow(main) returns the screen that the click started, which is LoginActivity while
		// nobody is logged in.
		return follow(main);
	}

	/** The password typed in is kept nowhere on the device. */
	private void noPasswordKept(String password) {
		// Compares every value in the prefs file named by AbAppConfig.SHARED_PATH with the exact
		// password, so every key of that one file is covered.
		assertFalse(context.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE).getAll().containsValue(password));
	}

	private static Rec user(String key, String value) {
		// Every read and write of server.db in these tests holds this lock, so a lookup never
		// interleaves with another update made under it.
		synchronized (server.db) {
			return server.db.find("users", key, value);
		}
	}

	@Test
	public void registerLogInByPasswordAndLogOut() {
		MainActivity main = mine();
		click(main, R.id.mine_rl_user_top2);
		// The controller is kept so that back(login) can later resume the login screen, which sits
		// under the registration screen.
		ActivityController<LoginActivity> login = next(main, LoginActivity.class);
		click(login.get(), R.id.title_tv_right);
		ActivityController<RegistActivity> reg = next(login.get(), RegistActivity.class);
		RegistActivity r = reg.get();
		// the user agreement
		click(r, R.id.user_regist_ll_agreement);
		// The agreement link opens a help screen whose WebView loads the APIContact agreement
		// address.
		Activity help = follow(r);
		assertEquals(HelpDetailActivity.class, help.getClass());
		assertEquals(APIContact.用户协议, shadowOf((WebView) help.findViewById(R.id.pub_activity_webview)).getLastLoadedUrl());
		// back from it, no community is filled in for the user
		back(reg);
		assertEquals("", ((TextView) r.findViewById(R.id.user_regist_et_community)).getText().toString());

		String phone = newPhone();
		type(r, R.id.user_regist_et_nickname, "新邻居");
		// The nickname is typed first, then the SMS code, because getCode types both the phone and
		// the code itself.
		getCode(r, R.id.user_regist_tv_getpass, R.id.user_regist_et_tel, phone, R.id.user_regist_et_identify);
		type(r, R.id.user_regist_et_pwd, "secret1");
		type(r, R.id.user_regist_et_pwd2, "secret1");
		type(r, R.id.user_regist_et_room, "3-201");
		// Row 1 of the picker is 阳光水岸, which is stored on the server as community "2".
		pickCommunity(reg, R.id.user_regist_et_community, 1);
		assertEquals("阳光水岸", ((TextView) r.findViewById(R.id.user_regist_et_community)).getText().toString());
		// Submits with every field filled, matching passwords and the code that was just sent.
		click(r, R.id.user_regist_btn_regist);
		toast("恭喜您，注册成功！");
		assertTrue(r.isFinishing());
		noPasswordKept("secret1");
		// The new record carries the picked community and room, and its userid is the one
		// LoginInterceptor now holds, so registering also logs the user in.
		Rec u = user("mobile", phone);
		assertEquals("2", u.str("community"));
		assertEquals("3-201", u.str("fanghao"));
		assertEquals(u.str("userid"), LoginInterceptor.getUserInfo(context).getUserid());
		// the login screen closes too, back to the member centre, which shows the new user
		back(login);
		assertTrue(login.get().isFinishing());
		MainActivity again = mine();
		// A fresh member centre loads the user asynchronously, and the nickname shows once it has.
		waitUntil("the nickname", () -> "新邻居".equals(((TextView) again.findViewById(R.id.mine_tv_uname)).getText().toString()));

		// log out from the profile
		click(again, R.id.mine_rl_user_top2);
		Activity info = follow(again);
		click(info, R.id.user_btn_logout);
		// Logging out asks for confirmation, and confirm_btn of the latest dialog accepts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// The stored user is cleared at once; the profile then closes and opens the login screen.
		assertNull(LoginInterceptor.getUserInfo(context));
		assertTrue(info.isFinishing());
		Activity relogin = follow(info);
		assertEquals(LoginActivity.class, relogin.getClass());

		// log in by password
		type(relogin, R.id.user_login_et_name, phone);
		type(relogin, R.id.user_login_et_pwd, "secret1");
		click(relogin, R.id.user_login_btn_login);
		toast("登录成功！");
		assertTrue(relogin.isFinishing());
		// Logging in by password must not store the password either.
		noPasswordKept("secret1");
		assertEquals(u.str("userid"), LoginInterceptor.getUserInfo(context).getUserid());
	}

	@Test
	public void logInBySmsCodeAndASetPassword() {
		// An existing user with password pass123, who logs in by SMS code and then sets a new
		// password.
		Rec u = server.addUser(newPhone(), "pass123", "短信用户", "1");
		MainActivity main = mine();
		click(main, R.id.mine_rl_user_top2);
		ActivityController<LoginActivity> login = next(main, LoginActivity.class);
		click(login.get(), R.id.user_login_message_login);
		Activity sms = follow(login.get());
		assertEquals(LoginByMessageActivity.class, sms.getClass());
		// With empty fields the toast is checked straight after the click, with no wait.
		click(sms, R.id.user_login_bymessage_btn_login);
		assertEquals("信息不完整，请检查一下！", latestToast());
		// Ten digits, one short of a mobile number, are refused at once.
		type(sms, R.id.user_login_bymessage_et_tel, "1380000000");
		click(sms, R.id.user_login_bymessage_tv_getpass);
		assertEquals("你输入的号码为空，或者不正确，请检查！", latestToast());
		type(sms, R.id.user_login_bymessage_et_tel, u.str("mobile"));
		click(sms, R.id.user_login_bymessage_tv_getpass);
		// The code request is answered asynchronously, so the code is read only once the server
		// has one for this phone.
		waitUntil("the SMS code", () -> server.lastCode(u.str("mobile")) != null);
		String code = server.lastCode(u.str("mobile"));
		// A code that is sure to differ from the real one: 654321 if the real one is 123456,
		// otherwise 123456.
		type(sms, R.id.user_login_bymessage_et_identify, code.equals("123456") ? "654321" : "123456");
		click(sms, R.id.user_login_bymessage_btn_login);
		assertEquals("验证码错误！", latestToast());
		type(sms, R.id.user_login_bymessage_et_identify, code);
		// The click is repeated inside the wait, so a tap made before the app can accept the code
		// is retried until a CustomDialog shows.
		waitUntil("the code taken", () -> {
			click(sms, R.id.user_login_bymessage_btn_login);
			return ShadowDialog.getLatestDialog() instanceof CustomDialog;
		});
		// Confirming the dialog leads to SetPasswordActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Activity set = follow(sms);
		assertEquals(SetPasswordActivity.class, set.getClass());
		type(set, R.id.user_set_password_et_pwd1, "abc123");
		// abc123 against abc124 gives the mismatch toast straight away.
		type(set, R.id.user_set_password_et_pwd2, "abc124");
		click(set, R.id.user_set_password_btn_save);
		assertEquals("密码不一致，请检查一下！", latestToast());
		type(set, R.id.user_set_password_et_pwd2, "abc123");
		click(set, R.id.user_set_password_btn_save);
		toast("登录成功！");
		// Saving closes both the set-password screen and the SMS screen.
		assertTrue(set.isFinishing() && sms.isFinishing());
		noPasswordKept("abc123");
		// As after registering, the login screen finishes on resume.
		back(login);
		assertTrue(login.get().isFinishing());
		MainActivity again = mine();
		waitUntil("the user", () -> "短信用户".equals(((TextView) again.findViewById(R.id.mine_tv_uname)).getText().toString()));

		// later, by password
		Activity relogin = launch(LoginActivity.class);
		type(relogin, R.id.user_login_et_name, u.str("mobile"));
		type(relogin, R.id.user_login_et_pwd, "abc123");
		click(relogin, R.id.user_login_btn_login);
		toast("登录成功！");
	}

	@Test
	public void registerChecksFieldsCodeAndPhone() {
		// Built directly, without the login screen in front.
		ActivityController<RegistActivity> reg = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity r = reg.get();
		click(r, R.id.user_regist_btn_regist);
		assertEquals("信息不完整，请检查一下！", latestToast());
		// 13800000001 is already taken on the server, so asking for its code is refused with a
		// toast that arrives asynchronously.
		type(r, R.id.user_regist_et_tel, "13800000001");
		click(r, R.id.user_regist_tv_getpass);
		toast("您的手机号码已被注册过了，请换一个号码！");
		String phone = newPhone();
		type(r, R.id.user_regist_et_nickname, "重复");
		getCode(r, R.id.user_regist_tv_getpass, R.id.user_regist_et_tel, phone, R.id.user_regist_et_identify);
		pickCommunity(reg, R.id.user_regist_et_community, 0);
		// Each row holds the password, the confirmation and the expected toast. "123" has 3
		// characters, outside the range 6 to 16, and secret1 and secret2 differ. Both cases are
		// checked right after the click.
		String[][] wrong = { { "123", "123", "密码字符长度错误，请输入6-16位字符！" }, { "secret1", "secret2", "密码不一致，请检查一下！" } };
		for (String[] w : wrong) {
			type(r, R.id.user_regist_et_pwd, w[0]);
			type(r, R.id.user_regist_et_pwd2, w[1]);
			click(r, R.id.user_regist_btn_regist);
			assertEquals(w[2], latestToast());
		}
		// Leaves the password secret1 with a matching confirmation, so the code is the only wrong
		// input next.
		type(r, R.id.user_regist_et_pwd2, "secret1");
		String code = server.lastCode(phone);
		// The same trick as in the SMS login: a code sure to differ from the one issued.
		type(r, R.id.user_regist_et_identify, code.equals("123456") ? "654321" : "123456");
		click(r, R.id.user_regist_btn_regist);
		assertEquals("验证码错误！", latestToast());
		// the phone got used meanwhile: the server refuses
		server.addUser(phone, "x", "先到", "1");
		type(r, R.id.user_regist_et_identify, code);
		click(r, R.id.user_regist_btn_regist);
		toast("该手机号已注册");
		// After the refusal the screen stays open.
		assertFalse(r.isFinishing());
	}

	@Test
	public void logInChecksFieldsAndPassword() {
		Rec u = server.addUser(newPhone(), "pass123", "登录", "1");
		Activity login = launch(LoginActivity.class);
		// An empty name and password are refused at once.
		click(login, R.id.user_login_btn_login);
		assertEquals("信息不完整，请检查一下！", latestToast());
		type(login, R.id.user_login_et_name, u.str("mobile"));
		// One character off the real password pass123; the server's reason comes back prefixed in
		// the toast.
		type(login, R.id.user_login_et_pwd, "pass124");
		click(login, R.id.user_login_btn_login);
		toast("失败原因:密码错误");
		// The password field keeps pass124, and only the phone changes to an unregistered one.
		type(login, R.id.user_login_et_name, newPhone());
		click(login, R.id.user_login_btn_login);
		toast("失败原因:该手机号未注册");
		// None of the failed attempts stored a user.
		assertNull(LoginInterceptor.getUserInfo(context));
	}

	@Test
	public void recoverThePasswordInTwoSteps() {
		Rec u = server.addUser(newPhone(), "pass123", "忘记", "1");
		Activity login = openLogin();
		click(login, R.id.user_login_miss_pass);
		Activity find = follow(login);
		assertEquals(FindPasswordActivity.class, find.getClass());
		// The code is requested for the user's own phone and typed into the first step.
		getCode(find, R.id.user_findpwd_tv_getpass, R.id.user_findpwd_et_tel, u.str("mobile"), R.id.user_findpwd_et_identify);
		click(find, R.id.user_findpwd_btn_next);
		// Step one closes itself and opens step two.
		assertTrue(find.isFinishing());
		Activity find2 = follow(find);
		assertEquals(FindPassword2Activity.class, find2.getClass());
		type(find2, R.id.user_findpwd_et_pwd1, "newpass1");
		type(find2, R.id.user_findpwd_et_pwd2, "newpass1");
		click(find2, R.id.user_findpwd_btn_save);
		// Saving closes the second step only after the server has answered, so the stored password
		// is read after that.
		waitUntil("the reset", find2::isFinishing);
		// The server keeps the new password as it was typed.
		assertEquals("newpass1", user("userid", u.str("userid")).str("password"));
	}

	@Test
	public void changeThePasswordAndThePhone() {
		// The user from loginNewUser has the password pass123, which the old-password field below
		// relies on.
		Rec u = loginNewUser();
		MainActivity main = mine();
		click(main, R.id.mine_rl_user_top2);
		// The profile is kept as a controller so that back(info) can resume it after the phone
		// change.
		ActivityController<UserInfoActivity> info = next(main, UserInfoActivity.class);
		click(info.get(), R.id.user_info_rl_update_pass);
		Activity pass = follow(info.get());
		assertEquals(EditPassActivity.class, pass.getClass());
		type(pass, R.id.user_editpwd_et_oldpwd, "pass123");
		type(pass, R.id.user_editpwd_et_newpwd, "pass456");
		type(pass, R.id.user_editpwd_et_newpwd2, "pass456");
		click(pass, R.id.user_editpwd_btn_save);
		// After old pass123 and new pass456 typed twice, the server's record holds pass456.
		toast("新密码设置成功！");
		assertEquals("pass456", user("userid", u.str("userid")).str("password"));

		// the phone: the current one's code, then the new one's
		click(info.get(), R.id.user_info_rl_tel);
		Activity tel = follow(info.get());
		assertEquals(EditTelActivity.class, tel.getClass());
		// The first phone screen opens already filled with the current number.
		assertEquals(u.str("mobile"), ((TextView) tel.findViewById(R.id.user_edittel1_et_tel)).getText().toString());
		getCode(tel, R.id.user_edittel1_tv_getpass, R.id.user_edittel1_et_tel, u.str("mobile"), R.id.user_edittel1_et_identify);
		click(tel, R.id.user_edittel1_btn_next);
		Activity tel2 = follow(tel);
		assertEquals(EditTel2Activity.class, tel2.getClass());
		String phone = newPhone();
		getCode(tel2, R.id.user_edittel2_tv_getpass, R.id.user_edittel2_et_tel, phone, R.id.user_edittel2_et_identify);
		click(tel2, R.id.user_edittel2_btn_save);
		toast("手机换绑成功，请用新的手机账户登录！");
		assertEquals(phone, user("userid", u.str("userid")).str("mobile"));
		// After the change the user is logged out, and the screen opens the login screen.
		assertNull(LoginInterceptor.getUserInfo(context));
		assertEquals(LoginActivity.class.getName(), shadowOf(tel2).getNextStartedActivity().getComponent().getClassName());
		// Resumed without a user, the profile finishes too.
		back(info);
		assertTrue(info.get().isFinishing());
	}

	@Test
	public void recoveryAndChangesCheckTheirInput() {
		Rec u = loginNewUser();
		// The logged-in user from loginNewUser is used for the code and phone checks below.
		Activity find = launch(FindPasswordActivity.class);
		click(find, R.id.user_findpwd_btn_next);
		assertEquals("信息不完整，请检查一下！", latestToast());
		type(find, R.id.user_findpwd_et_tel, newPhone());
		click(find, R.id.user_findpwd_tv_getpass);
		// Recovery refuses a phone that no user has.
		toast("您的手机号码还未被注册过，请去注册！");
		getCode(find, R.id.user_findpwd_tv_getpass, R.id.user_findpwd_et_tel, u.str("mobile"), R.id.user_findpwd_et_identify);
		// Overwrites the received code with 000000, which the next step refuses.
		type(find, R.id.user_findpwd_et_identify, "000000");
		click(find, R.id.user_findpwd_btn_next);
		assertEquals("验证码错误！", latestToast());

		// step 2 reached without a code sent to the phone: the server refuses
		Rec other = server.addUser(newPhone(), "pass123", "无码", "1");
		Activity find2 = launch(FindPassword2Activity.class, new Intent(context, FindPassword2Activity.class).putExtra("mobile", other.str("mobile")));
		type(find2, R.id.user_findpwd_et_pwd1, "a12345");
		type(find2, R.id.user_findpwd_et_pwd2, "a12346");
		click(find2, R.id.user_findpwd_btn_save);
		// The mismatch is caught right after the click; the matching pair then reaches the server,
		// which refuses it and leaves pass123.
		assertEquals("密码不一致，请检查一下！", latestToast());
		type(find2, R.id.user_findpwd_et_pwd2, "a12345");
		click(find2, R.id.user_findpwd_btn_save);
		toast("请先获取验证码");
		assertEquals("pass123", user("userid", other.str("userid")).str("password"));

		Activity pass = launch(EditPassActivity.class);
		click(pass, R.id.user_editpwd_btn_save);
		assertEquals("信息不完整，请检查一下！", latestToast());
		type(pass, R.id.user_editpwd_et_oldpwd, "wrong1");
		type(pass, R.id.user_editpwd_et_newpwd, "pass456");
		type(pass, R.id.user_editpwd_et_newpwd2, "pass457");
		click(pass, R.id.user_editpwd_btn_save);
		// The mismatch is reported first, while the wrong old password is still typed in. The
		// wrong old password is reported by the server only once the new ones match.
		assertEquals("新密码不一致，请检查一下！", latestToast());
		type(pass, R.id.user_editpwd_et_newpwd2, "pass456");
		click(pass, R.id.user_editpwd_btn_save);
		toast("原密码错误");

		Activity tel = launch(EditTelActivity.class);
		type(tel, R.id.user_edittel1_et_tel, u.str("mobile"));
		type(tel, R.id.user_edittel1_et_identify, "000000");
		click(tel, R.id.user_edittel1_btn_next);
		// A wrong code stops the first phone step.
		assertEquals("验证码错误！", latestToast());
		Activity tel2 = launch(EditTel2Activity.class);
		type(tel2, R.id.user_edittel2_et_tel, other.str("mobile"));
		click(tel2, R.id.user_edittel2_tv_getpass);
		// Binding a number that another user has is refused, and the user's mobile stays as it
		// was.
		toast("您的手机号码已被绑定过了，请换一个号码！");
		assertEquals(u.str("mobile"), user("userid", u.str("userid")).str("mobile"));
	}
}
