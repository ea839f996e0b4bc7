/*
 * Edits the logged-in user's profile from the member centre through the app's popups, dialogs and
 * for-result screens, and reads each change back from server.db with field. Screens asked for a
 * result are answered by hand: answer checks the request's action or class and feeds back a result
 * intent. The nickname and community editors are instead built from the request, and their own
 * result is then delivered to the profile. NoMediaStore is registered for the camera path. The
 * points test seeds integral records straight into server.db to check paging, order and filtering
 * by user.
 */
package com.selterel.account;

import static com.selterel.account.AccountTest.back;
import static com.selterel.account.AccountTest.next;
import static com.selterel.account.AccountTest.pickCommunity;
import static com.selterel.account.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selterel.AppTest;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.user.IntegralListActivity;
import com.selterel.activity.user.UserInfoActivity;
import com.selterel.activity.user.UserInfoEditActivity;
import com.selterel.activity.user.UserInfoEditCommunityActivity;
import com.selterel.app.APIContact;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.Rec;

/** The profile (photo, nickname, gender, birthday, community) and the points list. */
public class ProfileTest extends AppTest {

	private MainActivity mine() {
		// As in the account tests, position 3 opens the member centre.
		return launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
	}

	private static String field(Rec user, String key) {
		synchronized (server.db) {
			// Looks the user up again by userid under the db lock, so the value read is the one
			// the server holds now.
			return server.db.find("users", "userid", user.str("userid")).str(key);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tapInPopup(int id) {
		// The popup is the one the last click opened; clicking its item and idling the looper runs
		// the choice.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the screen's request for a result the answer the other screen gives. */
	private static void answer(Activity a, String action, int resultCode, Intent data) {
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// Intents without an action, such as one naming a screen, are matched by their class name
		// instead.
		assertEquals(action, asked.intent.getAction() == null ? asked.intent.getComponent().getClassName() : asked.intent.getAction());
		// receiveResult hands the data to the screen's onActivityResult, and idling lets any
		// follow-up request start.
		shadowOf(a).receiveResult(asked.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editTheProfileFromTheMemberCentre() {
		// a user of 阳光水岸, not the app's default community
		Rec user = server.addUser(AccountTest.newPhone(), "pass123", "新邻居", "2");
		login(user);
		MainActivity main = mine();
		click(main, R.id.mine_rl_user_top2);
		ActivityController<UserInfoActivity> c = next(main, UserInfoActivity.class);
		UserInfoActivity info = c.get();
		assertEquals(user.str("mobile"), text(info, R.id.user_info_tel));

		// photo: a cancelled camera starts no crop
		Robolectric.setupContentProvider(NoMediaStore.class, MediaStore.AUTHORITY);
		click(info, R.id.user_info_rl_head);
		tapInPopup(R.id.phone_popup_paizhao);
		// The camera answers RESULT_CANCELED with no data.
		answer(info, "android.media.action.IMAGE_CAPTURE", Activity.RESULT_CANCELED, null);
		// peek leaves the queue intact, and the check passes if nothing more was asked or the next
		// request is not a crop.
		IntentForResult last = shadowOf(info).peekNextStartedActivityForResult();
		assertFalse(last != null && "com.android.camera.action.CROP".equals(last.intent.getAction()));
		// from the album, cropped, uploaded
		click(info, R.id.user_info_rl_head);
		tapInPopup(R.id.phone_popup_xiangce);
		// The album answers with a media store image uri ending in 7, after which the app asks for
		// a crop.
		answer(info, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// The crop's answer carries a 200×200 bitmap in the "data" extra.
		answer(info, "com.android.camera.action.CROP", Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		toast("头像修改成功！");
		assertTrue(field(user, "userphoto").startsWith(Db.IMG_URL + "photo-"));

		// nickname: the edit screen saves and hands the new name back
		click(info, R.id.user_info_rl_nickname);
		IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		// The editor is built from the request intent itself so that it receives the request's
		// extras.
		ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class, asked.intent).setup();
		type(edit.get(), R.id.user_info_edit_et, "老邻居");
		// offline, nothing is saved: the screen stays
		offline();
		click(edit.get(), R.id.title_tv_right);
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		assertFalse(edit.get().isFinishing());
		online();
		click(edit.get(), R.id.title_tv_right);
		// Back online, the save is awaited on both sides: the server's nickname and the editor
		// closing.
		waitUntil("the nickname saved", () -> field(user, "nickname").equals("老邻居") && edit.get().isFinishing());
		// The editor's result code and intent are delivered to the profile by hand, after which
		// the profile shows the new nickname.
		shadowOf(info).receiveResult(asked.intent, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
		assertEquals("老邻居", text(info, R.id.user_info_nickname));

		// gender from the popup
		click(info, R.id.user_info_rl_sex);
		tapInPopup(R.id.sex_popup_female);
		// Choosing female saves "女" on the server and shows it on the profile.
		waitUntil("the gender saved", () -> field(user, "gender").equals("女"));
		assertEquals("女", text(info, R.id.user_info_sex));

		// birthday from the date picker
		click(info, R.id.user_info_rl_birth);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May: 1990, 4, 9 is stored as "1990-05-09".
		date.updateDate(1990, 4, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the birthday saved", () -> field(user, "birthday").equals("1990-05-09"));

		// community: picked, with the room number, and handed back
		click(info, R.id.user_info_rl_comnunity);
		asked = shadowOf(info).getNextStartedActivityForResult();
		ActivityController<UserInfoEditCommunityActivity> com = Robolectric.buildActivity(UserInfoEditCommunityActivity.class, asked.intent).setup();
		// The editor opens with the user's current community.
		assertEquals("阳光水岸", text(com.get(), R.id.user_edit_community_et_community));
		// leaving the app and coming back without the picker keeps it
		back(com);
		assertEquals("阳光水岸", text(com.get(), R.id.user_edit_community_et_community));
		click(com.get(), R.id.user_edit_community_btn_save);
		// Saving with a community but no room number is refused at once.
		assertEquals("信息不完整，请检查一下！", latestToast());
		// Row 2 of the picker is stored as community "3" with the name 翠湖苑, which the profile
		// shows once the result is delivered.
		pickCommunity(com, R.id.user_edit_community_et_community, 2);
		type(com.get(), R.id.user_edit_community_et_room, "5-101");
		click(com.get(), R.id.user_edit_community_btn_save);
		waitUntil("the community saved", com.get()::isFinishing);
		assertEquals("3", field(user, "community"));
		assertEquals("翠湖苑", field(user, "shequ"));
		shadowOf(info).receiveResult(asked.intent, shadowOf(com.get()).getResultCode(), shadowOf(com.get()).getResultIntent());
		assertEquals("翠湖苑", text(info, R.id.user_info_com));

		// back in the member centre, the server's copy is shown and kept
		MainActivity again = mine();
		waitUntil("the new nickname", () -> text(again, R.id.mine_tv_uname).equals("老邻居"));
	}

	/** The device's media store as the camera's intent asks it (to scan the photo's file): it finds nothing, so the file: address stays. */
	public static class NoMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null cursor, so no row is found for any uri.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pointsListPagesThroughTheRecords() {
		Rec user = loginNewUser();
		// A second user's record checks that only the logged-in user's points are listed.
		Rec other = server.addUser(AccountTest.newPhone(), "pass123", "别人", "1");
		synchronized (server.db) {
			// Thirteen records, 签到1 to 签到13, and 130 points on the user, that is 13 × 10.
			for (int i = 1; i <= 13; i++) {
				server.db.insert("integrals", "integralid", Rec.of("userid", user.str("userid"), "point", "+10", "remark", "签到" + i, "time", Db.now()));
			}
			server.db.insert("integrals", "integralid", Rec.of("userid", other.str("userid"), "point", "+99", "remark", "别人的", "time", Db.now()));
			server.db.find("users", "userid", user.str("userid")).put("userpoint", "130");
		}
		MainActivity main = mine();
		// Waiting for the nickname makes sure the member centre has loaded the user before the
		// points tab is tapped.
		waitUntil("the member centre", () -> text(main, R.id.mine_tv_uname).equals(user.str("nickname")));
		click(main, R.id.mine_tab_rb_c);
		Activity points = follow(main);
		assertEquals(IntegralListActivity.class, points.getClass());
		ListView list = (ListView) points.findViewById(R.id.comment_list_lv);
		// The first page holds at least 10 rows; selecting the last row makes the list load the
		// rest.
		waitUntil("the first page", () -> rows(list).size() >= 10);
		assertEquals("130", text(points, R.id.user_integral));
		list.setSelection(list.getCount() - 1);
		waitUntil("the second page", () -> rows(list).size() == 13);
		// Newest first: 签到13 at the top and 签到1 last, and with exactly 13 rows the other user's
		// record is absent.
		assertEquals("签到13", rows(list).get(0));
		assertEquals("签到1", rows(list).get(12));

		click(points, R.id.user_integral_rule);
		Activity help = follow(points);
		assertEquals(HelpDetailActivity.class, help.getClass());
		// The rule link opens the help screen on the APIContact rule address.
		assertEquals(APIContact.积分规则, shadowOf((WebView) help.findViewById(R.id.pub_activity_webview)).getLastLoadedUrl());
	}

	/** The remarks of the list's points records, in order (without the header row). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Positions skip the header rows at the start and the footer rows at the end of
		// count(list).
		for (int i = list.getHeaderViewsCount(); i < count(list) - list.getFooterViewsCount(); i++) {
			// Adapter items in that range are IntegralList entries, and their remark is the
			// record's text.
			out.add(((com.selterel.entity.IntegralList) list.getAdapter().getItem(i)).getRemark());
		}
		return out;
	}
}
