// Stand-in for the MVC list helper's ResponseSender (com.shizhefei.mvc): a data source hands
// the result of one refresh or load-more to the helper through it, from any thread.
package com.shizhefei.mvc;

public interface ResponseSender<DATA> {

	void sendData(DATA data);

	void sendError(Exception exception);
}
