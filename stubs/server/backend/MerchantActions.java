// Part of the backend stand-in for the tests and the start (stubs/server): the merchant-side shop, goods-category, goods and flash-sale actions (issue 13).
package backend;

import java.util.Map;

final class MerchantActions {

	static void register(Map<String, Action> m) {
	}
}
