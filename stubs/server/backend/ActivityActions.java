// Part of the backend stand-in for the tests and the start (stubs/server): the community-activity actions (issue 10).
package backend;

import java.util.Map;

final class ActivityActions {

	static void register(Map<String, Action> m) {
	}
}
