// Part of the backend stand-in for the tests and the start (stubs/server): the data, in memory.
// Tables of records (Rec) by name, loaded at start from stubs/seed.json ({"table": [records]});
// a table the seed lacks starts empty on first use. In the seed, "now+N" / "now-N" stands for the
// time N seconds from the start (yyyy-MM-dd HH:mm:ss), a file name ending in .png for that image
// of stubs/img (stored as its URL), and an array of such names for a picture list (GoodPic:
// url, width, height). Uploaded images are kept in memory; every image is served at
// http://www.service.example/img/<name>. Nothing is saved: each JVM starts from the seed.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Db {

	public static final String IMG_URL = "http://www.service.example/img/";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final File imgDir;
	private final Map<String, List<Rec>> tables = new LinkedHashMap<String, List<Rec>>();
	private final Map<String, Integer> seqs = new HashMap<String, Integer>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private final long started = System.currentTimeMillis();

	Db(File dir) throws IOException {
		imgDir = new File(dir, "img");
		String seed = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), "UTF-8");
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(seed).getAsJsonObject().entrySet()) {
			List<Rec> t = table(e.getKey());
			for (JsonElement el : e.getValue().getAsJsonArray()) {
				t.add((Rec) seedValue(el));
			}
		}
	}

	/** 表（没有时建一张空表） */
	public List<Rec> table(String name) {
		List<Rec> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Rec>();
			tables.put(name, t);
		}
		return t;
	}

	/** 第一条 key 等于 value 的记录，没有时为 null */
	public Rec find(String table, String key, String value) {
		for (Rec r : table(table)) {
			if (r.str(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	/** key 等于 value 的所有记录 */
	public List<Rec> where(String table, String key, String value) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec r : table(table)) {
			if (r.str(key).equals(value)) {
				out.add(r);
			}
		}
		return out;
	}

	public List<Rec> where(String table, Predicate<Rec> p) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec r : table(table)) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** 加入一条记录，idKey 取下一个编号 */
	public Rec insert(String table, String idKey, Rec r) {
		r.put(idKey, nextId(table, idKey));
		table(table).add(r);
		return r;
	}

	/** 下一个编号：比表里和以前给过的编号都大一 */
	public String nextId(String table, String idKey) {
		int last = seqs.containsKey(table) ? seqs.get(table) : 0;
		for (Rec r : table(table)) {
			last = Math.max(last, r.integer(idKey));
		}
		seqs.put(table, last + 1);
		return String.valueOf(last + 1);
	}

	/** 删去 key 等于 value 的记录，返回是否删了 */
	public boolean delete(String table, String key, String value) {
		return table(table).removeIf(r -> r.str(key).equals(value));
	}

	/** 按编号从新到旧排好的副本 */
	public static List<Rec> newestFirst(List<Rec> list, String idKey) {
		List<Rec> out = new ArrayList<Rec>(list);
		out.sort((a, b) -> Double.compare(b.num(idKey), a.num(idKey)));
		return out;
	}

	/** 现在的时间，yyyy-MM-dd HH:mm:ss */
	public static String now() {
		return format(System.currentTimeMillis());
	}

	public static String format(long millis) {
		return new SimpleDateFormat(TIME).format(millis);
	}

	/** 解析 yyyy-MM-dd[ HH:mm[:ss]]，不能解析时为 0 */
	public static long time(String s) {
		for (String p : new String[] { TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(p).parse(s).getTime();
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return 0;
	}

	/** 用户显示的名字：昵称，没有时为用户名 */
	public String userName(String userid) {
		Rec u = find("users", "userid", userid);
		if (u == null) {
			return "";
		}
		return u.str("nickname").isEmpty() ? u.str("username") : u.str("nickname");
	}

	/** 新建一个普通会员（注册和测试用）；手机号已用时抛出 IllegalArgumentException */
	public Rec addUser(String mobile, String password, String nickname, String shequcode) {
		if (find("users", "mobile", mobile) != null) {
			throw new IllegalArgumentException("手机号已注册: " + mobile);
		}
		Rec shequ = find("shequ", "shequcode", shequcode);
		return insert("users", "userid", Rec.of("username", nickname, "nickname", nickname, "mobile", mobile,
				"password", password, "gender", "", "birthday", "", "community", shequcode,
				"shequ", shequ == null ? "" : shequ.str("shequname"), "userphoto", imgUrl("avatar.png"),
				"usergroup", "普通会员", "userpoint", "0"));
	}

	/** 为手机号生成一个新的 6 位短信验证码并记下 */
	public String newCode(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobile, code);
		return code;
	}

	/** 手机号最近一次的验证码，没有时为 null */
	public String code(String mobile) {
		return codes.get(mobile);
	}

	public String imgUrl(String name) {
		return IMG_URL + name;
	}

	/** 存一张上传的图片，返回它的地址 */
	public String storeImage(String dir, String filename, byte[] data) {
		int dot = filename.lastIndexOf('.');
		String ext = dot < 0 ? ".jpg" : filename.substring(dot).toLowerCase();
		String safe = dir.replaceAll("\\W", "");
		String name = (safe.isEmpty() ? "upload" : safe) + "-" + (uploads.size() + 1) + ext.replaceAll("[^.\\w]", "");
		uploads.put(name, data);
		return imgUrl(name);
	}

	/** 图片内容：上传的或 stubs/img 下的文件，没有时为 null */
	byte[] image(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File f = new File(imgDir, name);
		return name.contains("/") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
	}

	/** 逗号分隔的图片地址（app 发来的 "a,b,"）变成图片列表（GoodPic：url, width, height） */
	public List<Rec> pics(String csv) {
		List<Rec> out = new ArrayList<Rec>();
		for (String url : csv.split(",")) {
			if (!url.trim().isEmpty()) {
				out.add(pic(url.trim()));
			}
		}
		return out;
	}

	private Rec pic(String url) {
		int w = 0;
		int h = 0;
		try {
			byte[] data = url.startsWith(IMG_URL) ? image(url.substring(IMG_URL.length())) : null;
			if (data != null) {
				ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
				Iterator<ImageReader> it = ImageIO.getImageReaders(in);
				if (it.hasNext()) {
					ImageReader reader = it.next();
					reader.setInput(in);
					w = reader.getWidth(0);
					h = reader.getHeight(0);
				}
			}
		} catch (IOException e) {
			// 读不出尺寸时为 0
		}
		return Rec.of("url", url, "width", w, "height", h);
	}

	// 种子的值：对象为记录，图片名的数组为图片列表，"now±秒" 为时间，图片名为地址
	private Object seedValue(JsonElement el) {
		if (el.isJsonObject()) {
			Rec r = new Rec();
			for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
				r.put(e.getKey(), seedValue(e.getValue()));
			}
			return r;
		}
		if (el.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			StringBuilder names = new StringBuilder();
			for (JsonElement x : el.getAsJsonArray()) {
				Object v = seedValue(x);
				list.add(v);
				names.append(v).append(',');
			}
			boolean images = !list.isEmpty();
			for (Object v : list) {
				images &= v instanceof String && ((String) v).startsWith(IMG_URL);
			}
			return images ? pics(names.toString()) : list;
		}
		if (el.isJsonNull()) {
			return null;
		}
		if (el.getAsJsonPrimitive().isBoolean()) {
			return el.getAsBoolean();
		}
		String s = el.getAsString();
		if (s.matches("now[+-]\\d+")) {
			return format(started + 1000 * Long.parseLong(s.substring(3).replace("+", "")));
		}
		if (s.matches("[\\w-]+\\.png")) {
			return imgUrl(s);
		}
		return s;
	}
}
