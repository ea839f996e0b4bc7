// Part of the backend stand-in for the tests and the start (stubs/server): the account and member-centre actions (issue 6).
package backend;

import java.util.Map;

final class AccountActions {

	static void register(Map<String, Action> m) {
	}
}
