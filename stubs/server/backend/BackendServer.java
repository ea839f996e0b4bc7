// The backend stand-in for the tests and the start: the app's own backend can't be had, so this
// plain server (the JDK's com.sun.net.httpserver) does its work in memory. It listens on the
// address www.service.example resolves to (the JVM gets -Djdk.net.hosts.file=stubs/hosts, which
// maps the app's hosts to 127.0.0.1), ports 80 and 8001, and answers:
//   /api/appapi_v1.0.0.1.aspx  form fields in, JSON out (Reply), the action picked by "act";
//   /mobile/<Name>.aspx        the help pages, a plain HTML page each;
//   /img/<name>                the images: the seed's placeholders (stubs/img) and uploads.
// Data comes from stubs/seed.json (Db; stubs/ of the working directory, the project's root).
// Each part of the app has its actions in one class backend.<Part>Actions, registered in
// registerAll below.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

	private static BackendServer instance;

	/** 帮助页：页名和标题（com.selterel.app.APIContact 里用到的） */
	private static final Map<String, String> HELP = new LinkedHashMap<String, String>();
	static {
		HELP.put("FleamarketHelp", "转让帮助");
		HELP.put("GroupHelp", "团购帮助");
		HELP.put("ActivityHelp", "活动帮助");
		HELP.put("MerchantHelp", "商家帮助");
		HELP.put("RegisterAgreement", "用户协议");
		HELP.put("MerchantAgreement", "商家入住协议");
		HELP.put("IntegralRule", "积分规则");
		HELP.put("CommunityPage", "社区黄页");
		HELP.put("StafferList", "配送员列表");
	}

	/** 各部分的操作：每个部分一个 backend.<Part>Actions 类，在这里各占一行 */
	private static void registerAll(Map<String, Action> m) {
		CoreActions.register(m);
		HomeActions.register(m);
		AccountActions.register(m);
		ShopActions.register(m);
		OrderActions.register(m);
		GroupBuyActions.register(m);
		ActivityActions.register(m);
		FleaMarketActions.register(m);
		ShareActions.register(m);
		MerchantActions.register(m);
		TicketActions.register(m);
	}

	/** 数据；测试直接读写时先 synchronized (server.db)，与处理请求的线程错开 */
	public final Db db;
	private final Map<String, Action> actions = new HashMap<String, Action>() {
		@Override
		public Action put(String act, Action a) {
			if (containsKey(act)) {
				throw new IllegalStateException("act 重复登记: " + act);
			}
			return super.put(act, a);
		}
	};
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/** 启动服务（每个 JVM 一次，再调用时返回同一个） */
	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				instance = new BackendServer(new File("stubs"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	private BackendServer(File dir) throws IOException {
		db = new Db(dir);
		registerAll(actions);
		InetAddress address = InetAddress.getByName("www.service.example");
		ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		List<HttpServer> servers = new ArrayList<HttpServer>();
		for (int port : new int[] { 80, 8001 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
			server.createContext("/", this::handle);
			server.setExecutor(executor);
			servers.add(server);
		}
		// 在守护线程里 start：HttpServer 的分发线程随之为守护线程，测试或启动跑完时 JVM 能退出
		Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** 手机号最近收到的短信验证码（sendcode），没有时为 null */
	public String lastCode(String phone) {
		synchronized (db) {
			return db.code(phone);
		}
	}

	/** 新建一个普通会员，返回它的记录（userid 等）；手机号已用时抛出 IllegalArgumentException */
	public Rec addUser(String mobile, String password, String nickname, String shequcode) {
		synchronized (db) {
			return db.addUser(mobile, password, nickname, shequcode);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equalsIgnoreCase("/api/appapi_v1.0.0.1.aspx")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				Req r = new Req(db, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer(r)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/mobile/") && path.endsWith(".aspx") && HELP.containsKey(page(path))) {
				String title = HELP.get(page(path));
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
						+ "<body><h1>" + title + "</h1></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				byte[] data;
				synchronized (db) {
					data = db.image(path.substring(5));
				}
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			ex.close();
		}
	}

	private static String page(String path) {
		return path.substring("/mobile/".length(), path.length() - ".aspx".length());
	}

	// 按 act 找操作；未知的操作和出错都答 success false 与原因
	private Object answer(Req r) {
		Action a = actions.get(r.act());
		if (a == null) {
			return Reply.fail("未知的操作: " + r.act());
		}
		synchronized (db) {
			try {
				return a.handle(r);
			} catch (Exception e) {
				e.printStackTrace();
				return Reply.fail("服务器错误: " + e);
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
