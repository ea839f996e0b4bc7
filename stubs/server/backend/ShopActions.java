// Part of the backend stand-in for the tests and the start (stubs/server): the shop, goods, search, flash-sale and favourite actions (issue 7).
package backend;

import java.util.Map;

final class ShopActions {

	static void register(Map<String, Action> m) {
	}
}
