// Stand-in for the third-party payment SDKs (Alipay, WeChat Pay, UnionPay) that PayActivity hands
// an online payment to. No payment service can be reached here: it takes no money and always
// answers "not paid".
package billing;

public class PayChannel {

	/**
	 * Pays amount (yuan) for order orderno through channel; returns whether it was paid.
	 */
	public static boolean pay(String channel, String orderno, String amount) {
		return false;
	}
}
