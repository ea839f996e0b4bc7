// Part of the backend stand-in for the tests and the start (stubs/server): the reply envelope,
// shaped as the app's com.selterel.entity.pub.Msg<T> and MsgList<T> parse it:
// {"success": true|false, "msg": "...", "items": <object or list>}.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {

	private Reply() {
	}

	/** 成功，items 为单个对象或列表 */
	public static Map<String, Object> ok(Object items) {
		return ok("成功", items);
	}

	public static Map<String, Object> ok(String msg, Object items) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("msg", msg);
		m.put("items", items);
		return m;
	}

	/** 成功，items 为按请求分页（startRow/endRow 或 topsize）后的列表 */
	public static Map<String, Object> list(List<?> all, Req r) {
		return ok(r.page(all));
	}

	/** 失败，带原因 */
	public static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", false);
		m.put("msg", msg);
		return m;
	}
}
