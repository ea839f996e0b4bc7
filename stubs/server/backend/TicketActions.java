// Part of the backend stand-in for the tests and the start (stubs/server): the ticket and message actions (issue 14).
package backend;

import java.util.Map;

final class TicketActions {

	static void register(Map<String, Action> m) {
	}
}
