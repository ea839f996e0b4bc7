// Part of the backend stand-in for the tests and the start (stubs/server): one record of a table,
// its keys being the JSON field names of the app's entity classes (plus the links between tables,
// such as userid, shopid or community), so a record, or a pick() of it, serialises straight into
// the entity the app parses.
package backend;

import java.util.LinkedHashMap;

public class Rec extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/** 由键值对建一条记录：Rec.of("imageurl", url) */
	public static Rec of(Object... kv) {
		Rec r = new Rec();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	/** 取文字值，没有时为 "" */
	public String str(String key) {
		Object v = get(key);
		return v == null ? "" : v.toString();
	}

	/** 取数值，没有或不是数时为 0 */
	public double num(String key) {
		try {
			return Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int integer(String key) {
		return (int) num(key);
	}

	/** 设值并返回自己，便于连写 */
	public Rec with(String key, Object value) {
		put(key, value);
		return this;
	}

	/** 只取这些键（实体的字段），组成一条新记录；没有的键不带 */
	public Rec pick(String... keys) {
		Rec r = new Rec();
		for (String k : keys) {
			if (containsKey(k)) {
				r.put(k, get(k));
			}
		}
		return r;
	}
}
