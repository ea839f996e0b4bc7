// Part of the backend stand-in for the tests and the start (stubs/server): the share actions (issue 12).
package backend;

import java.util.Map;

final class ShareActions {

	static void register(Map<String, Action> m) {
	}
}
