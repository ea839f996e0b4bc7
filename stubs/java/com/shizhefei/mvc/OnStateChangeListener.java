// Stand-in for the MVC list helper's OnStateChangeListener (com.shizhefei.mvc): told when a
// refresh or load-more starts, and when its data has arrived (after the adapter got it).
package com.shizhefei.mvc;

public interface OnStateChangeListener<DATA> {

	void onStartRefresh(IDataAdapter<DATA> adapter);

	void onEndRefresh(IDataAdapter<DATA> adapter, DATA result);

	void onStartLoadMore(IDataAdapter<DATA> adapter);

	void onEndLoadMore(IDataAdapter<DATA> adapter, DATA result);
}
