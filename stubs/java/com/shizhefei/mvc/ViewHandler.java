// Stand-in for the MVC list helper's view handler (com.shizhefei.mvc): knows the list view
// inside the helper's content view, puts the adapter on it and reports scrolling to its end.
package com.shizhefei.mvc;

import android.view.View;

public interface ViewHandler {

	void setAdapter(View contentView, IDataAdapter<?> adapter);

	/** onScrollBottom runs each time the list is moved so that its last item shows. */
	void setOnScrollBottom(View contentView, Runnable onScrollBottom);
}
