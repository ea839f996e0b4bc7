// Stand-in for the MVC list helper's RequestHandle (com.shizhefei.mvc): a request under way,
// which the helper can cancel when a newer refresh replaces it.
package com.shizhefei.mvc;

public interface RequestHandle {

	void cancel();

	boolean isRunning();
}
