// Part of the backend stand-in for the tests and the start (stubs/server): the group-buy actions.
// A group buy (groupbuys) runs 拼团中 -> 已截团 (businessgroupend) or 已取消
// (businessgroupcancle); 未审核 is a group taken off for editing (businessgroupcancletoedit),
// which editbusinessgroupgood publishes again (there is no reviewer here: publishing opens the
// group at once). amount is the number that makes the group, maxamount the most portions in all,
// stock what is left of it. Joining (buygroup) makes the member's order in the shared orders
// table (ordertype "2", shopid/shopname the publisher, groupid the group, shouhuoma the pickup
// code); an endtime given as a date runs to the end of that day.
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class GroupBuyActions {

	private static final Random RANDOM = new Random();

	private GroupBuyActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("querygroups", GroupBuyActions::querygroups);
		m.put("querygroupinfo", GroupBuyActions::querygroupinfo);
		m.put("querygroupcomment", GroupBuyActions::querygroupcomment);
		m.put("memberquerygroupquhuo", GroupBuyActions::memberquerygroupquhuo);
		m.put("querygrouptype", GroupBuyActions::querygrouptype);
		m.put("buygroup", GroupBuyActions::buygroup);
		m.put("queryuserpartakegroupgoods", GroupBuyActions::queryuserpartakegroupgoods);
		m.put("querybusinessgroupgoods", GroupBuyActions::querybusinessgroupgoods);
		m.put("queryuserinitiategroupgoodinfo", GroupBuyActions::queryuserinitiategroupgoodinfo);
		m.put("querybusinessgroupgoodinfo", GroupBuyActions::querybusinessgroupgoodinfo);
		m.put("addbusinessgroupgood", GroupBuyActions::addbusinessgroupgood);
		m.put("editbusinessgroupgood", GroupBuyActions::editbusinessgroupgood);
		m.put("deletebusinessgroupgood", GroupBuyActions::deletebusinessgroupgood);
		m.put("businessgroupend", GroupBuyActions::businessgroupend);
		m.put("businessgroupcancle", GroupBuyActions::businessgroupcancle);
		m.put("businessgroupnotice", GroupBuyActions::businessgroupnotice);
		m.put("businessgroupcancletoedit", GroupBuyActions::businessgroupcancletoedit);
	}

	// 拼购列表：本社区已发布的（拼团中、已截团），给了 userid 时只取他发起的，新的在前
	static Object querygroups(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.table("groupbuys"), "goodid")) {
			if (r.accepts("community", g.str("community")) && r.accepts("userid", g.str("userid"))
					&& (g.str("goodstatus").equals("拼团中") || g.str("goodstatus").equals("已截团"))) {
				out.add(HomeActions.groupbuyItem(r.db, g));
			}
		}
		return list(out, r);
	}

	// 拼购详情：GroupbuyInfo，带发起人、评论概况和参团记录
	static Object querygroupinfo(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("拼购不存在");
		}
		Rec user = r.db.find("users", "userid", g.str("userid"));
		int nth = 0;
		for (Rec x : r.db.where("groupbuys", "userid", g.str("userid"))) {
			nth += x.num("goodid") <= g.num("goodid") ? 1 : 0;
		}
		List<Rec> comments = Db.newestFirst(groupComments(r.db, g), "commentid");
		double sum = 0;
		for (Rec c : comments) {
			sum += c.num("point");
		}
		Rec comment = Rec.of("commentcount", String.valueOf(comments.size()),
				"commentavgpoint", String.format("%.1f", comments.isEmpty() ? 0 : sum / comments.size()),
				"commentcontent", comments.isEmpty() ? "" : comments.get(0).str("commentcontent"));
		return ok(g.pick("goodid", "goodname", "goodpic", "goodpiclist", "goodprice", "originalprice", "goodintro",
				"goodstatus", "amount", "stock", "salecount", "endtime", "deliverytype", "deliveryaddress", "tel", "userid")
				.with("username", r.db.userName(g.str("userid")))
				.with("userphoto", user == null ? "" : user.str("userphoto"))
				.with("usergroupcount", String.valueOf(nth))
				.with("comment", comment).with("grouporder", members(r.db, g)));
	}

	// 拼购评论：Comment，新的在前
	static Object querygroupcomment(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		List<Rec> out = new ArrayList<Rec>();
		if (g != null) {
			for (Rec c : Db.newestFirst(groupComments(r.db, g), "commentid")) {
				out.add(c.pick("username", "commenttime", "point", "commentcontent", "commentpic"));
			}
		}
		return list(out, r);
	}

	// 提货点：Pickup
	static Object memberquerygroupquhuo(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec p : r.db.table("pickups")) {
			if (r.accepts("community", p.str("community"))) {
				out.add(p.pick("id", "name"));
			}
		}
		return list(out, r);
	}

	// 拼购类型：TypeList
	static Object querygrouptype(Req r) {
		return list(r.db.table("grouptypes"), r);
	}

	// 参团：goodid, userid, buynumber, address, username, mobile, remark；建会员的订单（提货券），计入拼购的份数
	static Object buygroup(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		Rec user = r.db.find("users", "userid", r.str("userid"));
		int n = r.integer("buynumber", 0);
		if (user == null) {
			return fail("请先登录");
		}
		if (g == null || !g.str("goodstatus").equals("拼团中")) {
			return fail("该拼购不在拼团中");
		}
		if (ended(g)) {
			return fail("拼购已截止");
		}
		if (n < 1) {
			return fail("请填写购买份数");
		}
		if (n > g.integer("stock")) {
			return fail("剩余份数不足，还剩" + g.integer("stock") + "份");
		}
		g.put("stock", String.valueOf(g.integer("stock") - n));
		g.put("salecount", String.valueOf(g.integer("salecount") + n));
		String total = String.format("%.2f", g.num("goodprice") * n);
		Rec item = g.pick("goodid", "goodname", "goodpic", "goodprice", "originalprice").with("goodnumber", String.valueOf(n));
		List<Rec> items = new ArrayList<Rec>();
		items.add(item);
		Rec order = Rec.of("orderno", orderno(r.db), "userid", user.str("userid"), "ordertype", "2",
				"shopid", g.str("userid"), "shopname", r.db.userName(g.str("userid")), "shopaddress", g.str("deliveryaddress"),
				"groupid", g.str("goodid"), "orderstatus", "待付款", "ordertime", Db.now(), "orderpaytype", g.str("paytype"),
				"paytype", "", "commentstatus", "0", "totalprice", total, "sendtype", g.str("deliverytype"),
				"username", r.str("username"), "usertel", r.str("mobile"), "useraddress", r.str("address"),
				"remark", r.str("remark"), "gooditems", items, "shouhuoma", code(r.db));
		r.db.table("orders").add(order);
		return ok("参团成功", Rec.of("orderno", order.str("orderno"), "paytype", g.str("paytype"),
				"totalprice", total, "total", String.valueOf(n)));
	}

	// 我参与的拼购：userid 的拼购订单，新的在前（GroupbuyManage，带订单号和提货码）
	static Object queryuserpartakegroupgoods(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		List<Rec> orders = r.db.where("orders", o -> o.str("userid").equals(r.str("userid")) && o.str("ordertype").equals("2"));
		for (int i = orders.size() - 1; i >= 0; i--) {
			Rec o = orders.get(i);
			Rec g = r.db.find("groupbuys", "goodid", o.str("groupid"));
			if (g != null) {
				String s = o.str("orderstatus");
				String status = s.equals("已收货") || s.equals("交易成功") ? "已收货"
						: s.equals("待收货") ? "发货中" : s.equals("已取消") ? "已取消" : g.str("goodstatus");
				out.add(manageItem(r.db, g).with("orderno", o.str("orderno")).with("shouhuoma", o.str("shouhuoma"))
						.with("goodstatus", status)
						.with("commentstatus", o.str("commentstatus").equals("1") ? "已评价" : "未评价"));
			}
		}
		return list(out, r);
	}

	// 我发起的拼购：userid 发起的所有拼购，新的在前（GroupbuyManage，无订单号）
	static Object querybusinessgroupgoods(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.where("groupbuys", "userid", r.str("userid")), "goodid")) {
			out.add(manageItem(r.db, g));
		}
		return list(out, r);
	}

	// 我发起的拼购详情：GroupbuyManageInfo，带参团记录
	static Object queryuserinitiategroupgoodinfo(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("拼购不存在");
		}
		return ok(g.pick("goodid", "goodname", "goodpic", "goodprice", "originalprice", "goodstatus", "amount",
				"salecount", "endtime", "deliverytype", "deliveryaddress").with("grouporder", members(r.db, g)));
	}

	// 编辑用的拼购内容：GroupBuyAddInfo（截止日期为 yyyy-MM-dd，编辑页按它设日期）
	static Object querybusinessgroupgoodinfo(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("拼购不存在");
		}
		String end = g.str("endtime");
		return ok(g.pick("goodname", "tel", "amount", "maxamount", "originalprice", "goodprice", "deliverytype",
				"deliveryaddress", "deliveryid", "paytype", "goodintro", "goodpic", "goodpiclist")
				.with("endtime", end.length() > 10 ? end.substring(0, 10) : end));
	}

	// 发布拼购：在发布人的社区开团
	static Object addbusinessgroupgood(Req r) {
		Rec user = r.db.find("users", "userid", r.str("userid"));
		if (user == null) {
			return fail("请先登录");
		}
		String error = check(r, 0);
		if (error != null) {
			return fail(error);
		}
		Rec g = r.db.insert("groupbuys", "goodid", Rec.of("userid", user.str("userid"), "community", user.str("community"),
				"typeid", "", "salecount", "0", "addtime", Db.now()));
		fill(r, g);
		return ok("发布成功", null);
	}

	// 修改拼购：只改发布人自己撤回修改（未审核）的拼购，改好后重新开团
	static Object editbusinessgroupgood(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null || !g.str("userid").equals(r.str("userid"))) {
			return fail("拼购不存在");
		}
		if (!g.str("goodstatus").equals("未审核")) {
			return fail("请先撤回修改再编辑");
		}
		String error = check(r, g.integer("salecount"));
		if (error != null) {
			return fail(error);
		}
		fill(r, g);
		return ok("修改成功", null);
	}

	// 删除拼购：有人参团（未取消的订单）时不能删
	static Object deletebusinessgroupgood(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("拼购不存在");
		}
		if (!liveOrders(r.db, g).isEmpty()) {
			return fail("已有人参团，不能删除");
		}
		r.db.delete("groupbuys", "goodid", g.str("goodid"));
		return ok("删除成功", null);
	}

	// 截团：拼团中 -> 已截团
	static Object businessgroupend(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null || !g.str("goodstatus").equals("拼团中")) {
			return fail("只有拼团中的拼购可以截团");
		}
		g.put("goodstatus", "已截团");
		return ok("截团成功", null);
	}

	// 取消拼购：cancleremark 为理由；参团的订单一并取消，并通知每个参团人
	static Object businessgroupcancle(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (!r.has("cancleremark")) {
			return fail("请填写取消拼购理由");
		}
		if (g == null || !g.str("goodstatus").equals("拼团中")) {
			return fail("只有拼团中的拼购可以取消");
		}
		g.put("goodstatus", "已取消");
		g.put("cancleremark", r.str("cancleremark"));
		for (Rec o : liveOrders(r.db, g)) {
			o.put("orderstatus", "已取消");
			message(r.db, o, "拼购已取消：" + g.str("goodname"), r.str("cancleremark"));
		}
		return ok("取消成功", null);
	}

	// 通知取货：remark 为通知内容，发给每个参团人；已付款待发货的订单转为待收货
	static Object businessgroupnotice(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("拼购不存在");
		}
		if (!r.has("remark")) {
			return fail("请填写通知取货内容");
		}
		List<Rec> orders = liveOrders(r.db, g);
		if (orders.isEmpty()) {
			return fail("还没有人参团");
		}
		for (Rec o : orders) {
			if (o.str("orderstatus").equals("待发货")) {
				o.put("orderstatus", "待收货");
			}
			message(r.db, o, "拼购取货通知：" + g.str("goodname"), r.str("remark"));
		}
		return ok("通知成功", null);
	}

	// 撤回修改：拼团中且无人参团的拼购回到未审核，可以编辑
	static Object businessgroupcancletoedit(Req r) {
		Rec g = r.db.find("groupbuys", "goodid", r.str("goodid"));
		if (g == null || !g.str("goodstatus").equals("拼团中")) {
			return fail("只有拼团中的拼购可以撤回修改");
		}
		if (!liveOrders(r.db, g).isEmpty()) {
			return fail("已有人参团，不能撤回修改");
		}
		g.put("goodstatus", "未审核");
		return ok("已撤回，可以修改了", null);
	}

	// 发布、修改的内容检查；sold 为已参团的份数，最大数量不能比它少
	private static String check(Req r, int sold) {
		for (String f : new String[] { "goodname", "goodprice", "originalprice", "amount", "maxamount", "endtime",
				"mobile", "paytype", "deliverytype", "goodpic" }) {
			if (!r.has(f)) {
				return "信息不完整，请检查一下";
			}
		}
		if (r.dbl("goodprice", 0) <= 0 || r.dbl("originalprice", 0) <= 0) {
			return "价格填写不正确";
		}
		int amount = r.integer("amount", 0);
		int max = r.integer("maxamount", 0);
		if (amount < 1 || max < 1) {
			return "数量填写不正确";
		}
		if (amount > max) {
			return "成团数量不能大于最大数量";
		}
		if (max < sold) {
			return "最大数量不能少于已参团的" + sold + "份";
		}
		if (Db.time(r.str("endtime")) == 0) {
			return "截止日期不正确";
		}
		if (ended(r.str("endtime"))) {
			return "截止日期不能早于今天";
		}
		if (r.str("deliverytype").equals("提货点提") && r.db.find("pickups", "id", r.str("deliveryid")) == null) {
			return "请选择提货点";
		}
		return null;
	}

	// 按请求填写拼购内容，并开团
	private static void fill(Req r, Rec g) {
		for (String f : new String[] { "goodname", "goodprice", "originalprice", "amount", "maxamount", "endtime",
				"deliverytype", "deliveryaddress", "deliveryid", "paytype", "goodintro", "goodpic" }) {
			g.put(f, r.str(f));
		}
		g.put("tel", r.str("mobile"));
		g.put("goodpiclist", r.db.pics(r.str("goodpiclist")));
		g.put("stock", String.valueOf(r.integer("maxamount", 0) - g.integer("salecount")));
		g.put("goodstatus", "拼团中");
	}

	/** 我的拼购列表的一项：GroupbuyManage */
	private static Rec manageItem(Db db, Rec g) {
		return g.pick("goodid", "goodname", "goodpic", "goodprice", "originalprice", "amount", "salecount", "goodstatus")
				.with("commentcount", String.valueOf(groupComments(db, g).size()))
				.with("publishuser", db.userName(g.str("userid")));
	}

	/** 参团记录：GroupbuyJoinPerson，未取消的订单 */
	private static List<Rec> members(Db db, Rec g) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec o : liveOrders(db, g)) {
			String s = o.str("orderstatus");
			int n = 0;
			for (Object item : (List<?>) o.get("gooditems")) {
				n += ((Rec) item).integer("goodnumber");
			}
			out.add(Rec.of("orderno", o.str("orderno"), "username", o.str("username"), "goodnumber", String.valueOf(n),
					"useraddress", o.str("useraddress"), "orderremark", o.str("remark"),
					"paystatus", s.equals("待付款") ? "未付款" : "已付款",
					"orderstatus", s.equals("已收货") || s.equals("交易成功") ? "已收货" : "未收货"));
		}
		return out;
	}

	private static List<Rec> liveOrders(Db db, Rec g) {
		return db.where("orders", o -> o.str("ordertype").equals("2") && o.str("groupid").equals(g.str("goodid"))
				&& !o.str("orderstatus").equals("已取消"));
	}

	private static List<Rec> groupComments(Db db, Rec g) {
		return db.where("comments", c -> c.str("kind").equals("group") && c.str("targetid").equals(g.str("goodid")));
	}

	/** 给订单的买家发一条消息（msgtype 2：订单，点开看订单详情） */
	private static void message(Db db, Rec order, String title, String subject) {
		db.insert("messages", "messageid", Rec.of("userid", order.str("userid"), "title", title, "subject", subject,
				"time", Db.now(), "msgtype", 2, "orderno", order.str("orderno")));
	}

	private static boolean ended(Rec g) {
		return ended(g.str("endtime"));
	}

	/** 截止时间已过；只有日期时到那天结束 */
	private static boolean ended(String endtime) {
		long end = Db.time(endtime) + (endtime.trim().length() <= 10 ? 24 * 3600 * 1000L : 0);
		return System.currentTimeMillis() >= end;
	}

	/** 新订单号：下单时间加四位随机数，不与已有的重复 */
	private static String orderno(Db db) {
		String no;
		do {
			no = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + (1000 + RANDOM.nextInt(9000));
		} while (db.find("orders", "orderno", no) != null);
		return no;
	}

	/** 6 位提货码，不与已有订单的重复 */
	private static String code(Db db) {
		String code;
		do {
			code = String.valueOf(100000 + RANDOM.nextInt(900000));
		} while (db.find("orders", "shouhuoma", code) != null);
		return code;
	}
}
