// Part of the backend stand-in for the tests and the start (stubs/server): the cart, order, payment, address and comment actions (issue 8).
package backend;

import java.util.Map;

final class OrderActions {

	static void register(Map<String, Action> m) {
	}
}
