package com.selterel.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.selterel.AppTest;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Community;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** What the shop part's tests share: finding lists and rows on the screens. */
abstract class ShopTestBase extends AppTest {

	/** The default community as the current one, as the launcher sets it on first start. */
	protected void community() {
		// Stores the community as JSON under the current-community key, which the screens read.
		SharedUtil.putString(context, MyApplication.current_community,
				new Gson().toJson(new Community(MyApplication.communityID, MyApplication.communityName)));
	}

	protected Intent intent(Class<? extends Activity> c, String... extras) {
		Intent i = new Intent(context, c);
		// Extras come as name and value pairs. An odd number of arguments throws at extras[k + 1].
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	/** The view of page i of the ViewPager with that id. */
	protected static View page(Activity a, int pagerId, int i) {
		ViewPager pager = (ViewPager) a.findViewById(pagerId);
		// The page's view comes from the fragment the adapter holds for position i.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** The first list or grid of the activity's screen. */
	protected static AbsListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	protected static AbsListView list(View root) {
		AbsListView l = find(root, AbsListView.class);
		assertNotNull("no list", l);
		return l;
	}


	/** Row position of the list as its adapter makes it (a tap on it runs the row's own listener). */
	protected static View row(AbsListView list, int position) {
		// A fresh view every call, so views on screen are never the ones checked or tapped.
		return list.getAdapter().getView(position, null, list);
	}

	/** The first row of the list showing that text. */
	protected static View row(AbsListView list, String text) {
		for (int i = 0; i < count(list); i++) {
			// The matching row is made a second time, so the view returned is new.
			if (shows(row(list, i), text)) {
				return row(list, i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The texts of all rows of the list, as its adapter makes them (shown on screen or not). */
	protected static List<String> rowTexts(AbsListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			out.addAll(texts(row(list, i)));
		}
		return out;
	}

	/** The items are among the texts, in this order (rows that other tests add may stand between). */
	protected static void assertInOrder(List<String> texts, String... items) {
		int last = -1;
		for (String item : items) {
			// Searches only after the previous match. last += i + 1 turns the sublist index back
			// into a full index. E.g. [a, x, b] with a, b: a at 0 makes last 0; b is at 1 in [x,
			// b], so last becomes 2.
			int i = texts.subList(last + 1, texts.size()).indexOf(item);
			assertTrue(texts + " lacks " + item + " in order", i >= 0);
			last += i + 1;
		}
	}

	/** Taps the title bar's favourite icon once the page has its favourite state, and waits for the answer. */
	protected static void favourite(Activity a, String answer) {
		ImageView icon = favouriteState(a);
		// The toast count before the tap, so an earlier toast with the same text does not end the
		// wait.
		int shown = ShadowToast.shownToastCount();
		icon.performClick();
		waitUntil(answer, () -> ShadowToast.shownToastCount() > shown && answer.equals(latestToast()));
	}

	/** Waits until a shop or goods page shows whether it is a favourite (its check, which records the visit, is answered). */
	protected static ImageView favouriteState(Activity a) {
		ImageView icon = (ImageView) a.findViewById(R.id.title_iv_right2);
		// header_add is shown until the favourite check answers. Any other drawable means the
		// state is known.
		waitUntil("the favourite state", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.header_add);
		return icon;
	}
}
