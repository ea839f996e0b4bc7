package com.selterel.market;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.testpic.Bimp;
import com.selterel.AppTest;
import com.selterel.activity.MainActivity;
import com.selterel.mthumbstreet.R;

import java.io.IOException;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the flea-market and share tests share: the entries, popups, dialogs, the photo picker. */
abstract class MarketTest extends AppTest {

	/**
	 * Bimp's lists and max are static and outlive a test, so each test starts as after a publish
	 * screen's onDestroy.
	 */
	@Before
	public void noPickedPhotos() {
		// the picker's static state, as a publish screen's onDestroy leaves it
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	/** Opens the main screen on tab position and taps the entry id of that tab; returns the main screen. */
	Activity entry(int position, int id) {
		// The position extra chooses the tab that MainActivity opens on.
		MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", position));
		main.getSupportFragmentManager().findFragmentById(R.id.tab_content).getView().findViewById(id).performClick();
		// The click's posted work runs before the caller looks for the started activity.
		idle();
		return main;
	}

	/** Starts the activity asked for last, keeping its controller (to leave it and come back). */
	static ActivityController<? extends Activity> open(Activity from) {
		// This consumes the activity's next started intent. setup takes the new screen through
		// create to resume, with the intent's extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(c, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The row of list showing text, made by its adapter. */
	static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < count(list); i++) {
			// A null convertView makes the adapter build a new row each time. Clicks on it run the
			// adapter's listeners, though it isn't the row on screen.
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, text)) {
				return v;
			}
		}
		return null;
	}

	static void tap(View v, int id) {
		v.findViewById(id).performClick();
		idle();
	}

	static void tapInPopup(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(p.getContentView(), id);
	}

	static boolean dialogTitled(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null before any dialog has been shown.
		View t = d == null ? null : d.findViewById(R.id.dialog_title);
		return t != null && d.isShowing() && title.equals(((TextView) t).getText().toString());
	}

	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idle();
	}

	/** The picker from started by from: a new picture in Pictures, picked, 完成. */
	static void pickPhoto(Activity from) throws IOException {
		// A unique name adds a new file on every call and never reuses an earlier one.
		picture("p" + System.nanoTime() + ".png");
		Activity album = follow(from);
		View root = album.getWindow().getDecorView();
		clickItem(find(root, GridView.class), 0);
		find(root, Button.class).performClick();
	}


	static void idle() {
		// Runs everything queued on the main looper that is already due.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
