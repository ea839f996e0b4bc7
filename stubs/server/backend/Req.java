// Part of the backend stand-in for the tests and the start (stubs/server): one API request, its
// form fields read from the GET query and the POST body, either
// application/x-www-form-urlencoded (UTF-8; async-http and Volley) or multipart/form-data
// (async-http's RequestParams with a File, as act=uploadimg sends imgFile), and the paging the
// app's lists send: startRow/endRow (1-based, both inclusive) or topsize (the first n).
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

	/** 上传的文件 */
	public static class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public final Db db;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Req(Db db, String query, String contentType, byte[] body) {
		this.db = db;
		form(query);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			multipart(contentType, body);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	public String act() {
		return str("act");
	}

	/** 字段值（去掉首尾空白），没有时为 "" */
	public String str(String name) {
		String v = fields.get(name);
		return v == null ? "" : v.trim();
	}

	/** 有这个字段且不为空 */
	public boolean has(String name) {
		return !str(name).isEmpty();
	}

	public int integer(String name, int def) {
		try {
			return Integer.parseInt(str(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double dbl(String name, double def) {
		try {
			return Double.parseDouble(str(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 上传的文件，没有时为 null */
	public Upload file(String name) {
		return files.get(name);
	}

	/** 请求没给这个字段（或为空），或给的值与 value 相同：用于按社区、店铺等筛选 */
	public boolean accepts(String name, String value) {
		return !has(name) || str(name).equals(value);
	}

	/** 按 startRow/endRow（从 1 起，含两端）或 topsize（前 n 条）取一页；都没给时全部 */
	public <T> List<T> page(List<T> all) {
		int from = 0;
		int to = all.size();
		if (has("startRow") || has("endRow")) {
			from = Math.max(integer("startRow", 1) - 1, 0);
			to = Math.min(integer("endRow", to), to);
		} else if (has("topsize")) {
			to = Math.min(integer("topsize", to), to);
		}
		return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
	}

	private void form(String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// 各部分以 "\r\n--" + boundary 隔开，每部分是头、空行、内容
	private void multipart(String contentType, byte[] body) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int pos = indexOf(all, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
				break;
			}
			start += 2;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(all, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = new byte[next - headEnd - 4];
			System.arraycopy(all, headEnd + 4, content, 0, content.length);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename != null) {
				files.put(name, new Upload(filename, content));
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		String k = key + "=\"";
		int i = head.indexOf("; " + k);
		if (i < 0) {
			return null;
		}
		i += k.length() + 2;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
