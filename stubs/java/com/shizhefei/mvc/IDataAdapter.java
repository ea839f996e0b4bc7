// Stand-in for the MVC list helper's IDataAdapter (com.shizhefei.mvc): the list adapter the
// helper feeds; a refresh replaces its data, a load-more appends to it.
package com.shizhefei.mvc;

public interface IDataAdapter<DATA> {

	void notifyDataChanged(DATA data, boolean isRefresh);

	DATA getData();

	boolean isEmpty();
}
