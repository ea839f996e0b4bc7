// Part of the backend stand-in for the tests and the start (stubs/server): the group-buy actions (issue 9).
package backend;

import java.util.Map;

final class GroupBuyActions {

	static void register(Map<String, Action> m) {
	}
}
