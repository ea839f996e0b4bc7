// Stand-in for the zrc pull-to-refresh list's SimpleHeader (zrc.widget): the header ZrcListView
// shows at its top while the list is pulled down, refreshing, or showing the refresh result.
package zrc.widget;

import android.content.Context;

public class SimpleHeader extends SimpleState {

	public SimpleHeader(Context context) {
		super(context);
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
