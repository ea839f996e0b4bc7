// Part of the backend stand-in for the tests and the start (stubs/server): the flea-market actions (issue 11).
package backend;

import java.util.Map;

final class FleaMarketActions {

	static void register(Map<String, Action> m) {
	}
}
