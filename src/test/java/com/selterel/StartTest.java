/*
 * Starts the app the way the launcher would, by resolving the package's launch intent to an
 * activity class, and checks that it lands on MainActivity with the first bottom tab checked. It
 * then clicks the four content tabs in order, checks which fragment fills tab_content, and prints
 * each fragment's visible texts. It also checks that the shop tab starts StoreHomeActivity without
 * changing the checked tab. A second test starts MainActivity with a position extra and expects
 * the fourth tab.
 */
package com.selterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selterel.activity.MainActivity;
import com.selterel.activity.store.StoreHomeActivity;
import com.selterel.fragment.ConnectionFragment;
import com.selterel.fragment.HomeFragment;
import com.selterel.fragment.MineFragment;
import com.selterel.fragment.ShopCartFragment;
import com.selterel.mthumbstreet.R;

import java.util.List;

import org.junit.Test;

/**
 * The start (README): the launcher activity that the manifest names, started as the system does,
 * with each bottom tab shown and what it shows printed.
 */
public class StartTest extends AppTest {

	@Test
	public void launcherShowsEachTab() throws Exception {
		// The package manager's launch intent names the activity that the manifest marks as
		// launcher, so resolving the class from its component name makes the class assertion below
		// check the manifest, not just MainActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		FragmentActivity main = (FragmentActivity) launch(c, launch);
		assertEquals(MainActivity.class, main.getClass());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
		// The first tab is checked before any click, so the default selection comes from the
		// activity's start-up.
		assertEquals(R.id.tab_rb_a, tabs.getCheckedRadioButtonId());

		int[] ids = { R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d };
		Class<?>[] shown = { HomeFragment.class, ShopCartFragment.class, ConnectionFragment.class, MineFragment.class };
		for (int i = 0; i < ids.length; i++) {
			RadioButton tab = (RadioButton) main.findViewById(ids[i]);
			tab.performClick();
			// The first pass waits 3000 and each later pass 1000, both handed to settle before the
			// fragment is looked up.
			settle(i == 0 ? 3000 : 1000);
			// The fragment is read back from the tab_content container, so a click that left the
			// previous fragment there fails the class check.
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
			assertEquals(shown[i], f.getClass());
			print(tab.getText().toString(), f.getView());
		}
		// 商家 opens the shop home and keeps the current tab
		main.findViewById(R.id.tab_rb_e).performClick();
		// The checked tab stays tab_rb_d, the last one clicked in the loop, because tab_rb_e
		// starts a screen instead of becoming selected.
		assertEquals(StoreHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.id.tab_rb_d, tabs.getCheckedRadioButtonId());
		// the home tab shows the seed data of the default community
		main.findViewById(R.id.tab_rb_a).performClick();
		// The home page's data is waited for, not read once; a ￥ anywhere under tab_content counts
		// as its group buys being shown.
		waitUntil("the home page's group buys", () -> shows(main.findViewById(R.id.tab_content), "￥"));
	}

	@Test
	public void positionExtraSelectsTheTab() {
		// Index 3 is the fourth tab, tab_rb_d, which holds MineFragment.
		Intent intent = new Intent(context, MainActivity.class).putExtra("position", 3);
		MainActivity main = launch(MainActivity.class, intent);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
		assertEquals(R.id.tab_rb_d, tabs.getCheckedRadioButtonId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof MineFragment);
	}

	/**
	 * Prints the tab name, then the view's texts joined by " | ", flushing a line before a text
	 * would push it past 100 characters; newlines inside a text become spaces. With 95 characters
	 * buffered, a 10-character text first prints the 95 and then starts a new line. A first text
	 * longer than 100 prints an empty indented line, then stands on a line of its own, and an
	 * empty list prints a single indented blank line.
	 */
	private static void print(String tab, View view) {
		List<String> texts = texts(view);
		StringBuilder line = new StringBuilder();
		System.out.println("== " + tab);
		for (String t : texts) {
			if (line.length() + t.length() > 100) {
				System.out.println("   " + line);
				line.setLength(0);
			}
			line.append(t.replace('\n', ' ')).append(" | ");
		}
		System.out.println("   " + line);
	}
}
