// Stand-in for the zrc pull-to-refresh list's SimpleFooter (zrc.widget): the footer ZrcListView
// shows at its bottom while more items are loading.
package zrc.widget;

import android.content.Context;

public class SimpleFooter extends SimpleState {

	public SimpleFooter(Context context) {
		super(context);
	}
}
