// Part of the backend stand-in for the tests and the start (stubs/server): the cart, order, payment, address and comment actions.
// Tables: carts (cartid, userid, shopid, goodid, goodnumber), orders (the shape shared with the group-buy and ticket actions, plus
// orderid, the points spent "integral" and groupid for group buys), addresses (addressid, userid,
// username, mobile, address, isdefault), integrals, comments and messages.
// Order states: 待付款 -> (paynow / integralpay) 待发货 -> (sendorder) 待收货 -> (finsorder, or the
// seller's fhyz with the buyer's shouhuoma) 交易成功; only 待付款 can be cancelled (已取消).
// Points pay 1 yuan a point (nothing in the app gives another rate). Online pay ways go to the
// third-party channel, which here takes no money: paynow with one of them answers "not paid".
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

final class OrderActions {

	private static final Random RANDOM = new Random();
	private static final Gson GSON = new Gson();

	private OrderActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("querycart", OrderActions::querycart);
		m.put("addcart", OrderActions::addcart);
		m.put("updatecart", OrderActions::updatecart);
		m.put("deletecart", OrderActions::deletecart);
		m.put("addorder", OrderActions::addorder);
		m.put("paynow", OrderActions::paynow);
		m.put("integralpay", OrderActions::integralpay);
		m.put("queryuserorder", OrderActions::queryuserorder);
		m.put("queryusersaleorder", OrderActions::queryusersaleorder);
		m.put("queryorderinfo", OrderActions::queryorderinfo);
		m.put("cancleorder", OrderActions::cancleorder);
		m.put("sendorder", OrderActions::sendorder);
		m.put("finsorder", OrderActions::finsorder);
		m.put("checkfhyz", OrderActions::checkfhyz);
		m.put("fhyz", OrderActions::fhyz);
		m.put("queryaddresslist", OrderActions::queryaddresslist);
		m.put("addaddress", OrderActions::addaddress);
		m.put("editaddress", OrderActions::editaddress);
		m.put("deleteaddress", OrderActions::deleteaddress);
		m.put("commentorder", OrderActions::commentorder);
		m.put("membergroupordercomment", OrderActions::membergroupordercomment);
		m.put("membercommentactivity", OrderActions::membercommentactivity);
	}

	// 购物车：按店铺分组（CartInfo，shopgooditem 为 CartShopGood）；给了 shopid 时只取该店
	static Object querycart(Req r) {
		Map<String, Rec> shops = new LinkedHashMap<String, Rec>();
		for (Rec c : r.db.where("carts", "userid", r.str("userid"))) {
			Rec good = r.db.find("goods", "goodid", c.str("goodid"));
			if (good == null || !r.accepts("shopid", c.str("shopid"))) {
				continue;
			}
			Rec info = shops.get(c.str("shopid"));
			if (info == null) {
				Rec shop = r.db.find("shops", "shopid", c.str("shopid"));
				info = Rec.of("shopid", c.str("shopid"), "shopname", shop == null ? "" : shop.str("shopname"),
						"shoptotalprice", 0.0, "shopgooditem", new ArrayList<Rec>());
				shops.put(c.str("shopid"), info);
			}
			info.put("shoptotalprice", (double) info.get("shoptotalprice") + good.num("goodprice") * c.num("goodnumber"));
			items(info).add(c.pick("cartid", "goodid", "shopid", "goodnumber")
					.with("goodname", good.str("goodname")).with("goodpic", good.str("goodpic"))
					.with("goodprice", good.str("goodprice")).with("goodstatus", good.str("goodstatus")));
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec info : shops.values()) {
			out.add(info.with("shoptotalprice", money((double) info.get("shoptotalprice"))));
		}
		return list(out, r);
	}

	// 加入购物车：已有该商品时数量相加
	static Object addcart(Req r) {
		Rec line = cartLine(r);
		Object err = checkCart(r, line == null ? 0 : line.integer("goodnumber"));
		if (err != null) {
			return err;
		}
		if (line == null) {
			Rec good = r.db.find("goods", "goodid", r.str("goodid"));
			r.db.insert("carts", "cartid", Rec.of("userid", r.str("userid"), "shopid", good.str("shopid"),
					"goodid", r.str("goodid"), "goodnumber", r.str("goodnumber")));
		} else {
			line.put("goodnumber", String.valueOf(line.integer("goodnumber") + r.integer("goodnumber", 0)));
		}
		return ok("已加入购物车", null);
	}

	// 修改数量（goodnumber 为新的数量）
	static Object updatecart(Req r) {
		Object err = checkCart(r, 0);
		if (err != null) {
			return err;
		}
		Rec line = cartLine(r);
		if (line == null) {
			return fail("购物车中没有该商品");
		}
		line.put("goodnumber", r.str("goodnumber"));
		return ok("修改成功", null);
	}

	static Object deletecart(Req r) {
		Rec line = cartLine(r);
		if (line == null) {
			return fail("购物车中没有该商品");
		}
		r.db.table("carts").remove(line);
		return ok("已移出购物车", null);
	}

	// 提交订单：cartlist 为各店铺的 OrderSubmit（shopid, cartids, sendtype, username, mobile, address,
	// remark）；每个店铺一张订单，用掉的购物车行删去，库存扣下。答第一张订单（GroupbuySubmit）
	static Object addorder(Req r) {
		Rec user = r.db.find("users", "userid", r.str("userid"));
		if (user == null) {
			return fail("请先登录");
		}
		List<Rec> subs = new ArrayList<Rec>();
		for (JsonElement e : JsonParser.parseString(r.has("cartlist") ? r.str("cartlist") : "[]").getAsJsonArray()) {
			subs.add(GSON.fromJson(e, Rec.class));
		}
		if (subs.isEmpty()) {
			return fail("请选择商品");
		}
		// 先全部检查，都可以时再下单
		List<List<Rec>> lines = new ArrayList<List<Rec>>();
		for (Rec s : subs) {
			List<Rec> ls = new ArrayList<Rec>();
			double total = 0;
			for (String id : s.str("cartids").split(",")) {
				Rec c = r.db.find("carts", "cartid", id.trim());
				if (c == null || !c.str("userid").equals(user.str("userid")) || !c.str("shopid").equals(s.str("shopid"))) {
					return fail("购物车中没有这些商品，请刷新购物车");
				}
				Rec good = r.db.find("goods", "goodid", c.str("goodid"));
				if (!good.str("goodstatus").equals("出售中")) {
					return fail(good.str("goodname") + "已下架");
				}
				if (c.integer("goodnumber") > good.integer("stock")) {
					return fail(good.str("goodname") + "库存不足");
				}
				total += good.num("goodprice") * c.num("goodnumber");
				ls.add(c);
			}
			Rec shop = r.db.find("shops", "shopid", s.str("shopid"));
			if (s.str("sendtype").equals("送货上门")) {
				if (s.str("address").isEmpty() || s.str("username").isEmpty() || s.str("mobile").isEmpty()) {
					return fail("请选择送货地址");
				}
				if (total < shop.num("limitprice")) {
					return fail(shop.str("shopname") + "满" + shop.str("limitprice") + "元起送");
				}
			}
			lines.add(ls);
		}
		Rec answer = null;
		for (int i = 0; i < subs.size(); i++) {
			Rec s = subs.get(i);
			Rec shop = r.db.find("shops", "shopid", s.str("shopid"));
			List<Rec> goods = new ArrayList<Rec>();
			double total = 0;
			int count = 0;
			for (Rec c : lines.get(i)) {
				Rec good = r.db.find("goods", "goodid", c.str("goodid"));
				goods.add(Rec.of("goodid", good.str("goodid"), "goodname", good.str("goodname"), "goodpic", good.str("goodpic"),
						"goodprice", good.str("goodprice"), "goodnumber", c.str("goodnumber")));
				total += good.num("goodprice") * c.num("goodnumber");
				count += c.integer("goodnumber");
				stock(good, -c.integer("goodnumber"));
				r.db.table("carts").remove(c);
			}
			Rec o = newOrder(r.db, user.str("userid"), "1", Rec.of("shopid", shop.str("shopid"), "shopname", shop.str("shopname"),
					"shopaddress", shop.str("shopaddress"), "orderpaytype", shop.str("shoppaytype"), "totalprice", money(total),
					"sendtype", s.str("sendtype"), "username", s.str("username"), "usertel", s.str("mobile"),
					"useraddress", s.str("address"), "remark", s.str("remark"), "gooditems", goods));
			if (answer == null) {
				answer = Rec.of("orderno", o.str("orderno"), "totalprice", o.str("totalprice"), "total", String.valueOf(count),
						"paytype", o.str("orderpaytype"));
			}
		}
		return ok("订单提交成功", answer);
	}

	// 新订单（待付款、未评价，带订单号和 6 位收货码），加入 orders 表并返回；fields 为其余字段
	private static Rec newOrder(Db db, String userid, String ordertype, Rec fields) {
		String code;
		do {
			code = String.valueOf(100000 + RANDOM.nextInt(900000));
		} while (db.find("orders", "shouhuoma", code) != null);
		Rec o = db.insert("orders", "orderid", Rec.of("userid", userid, "ordertype", ordertype));
		o.putAll(fields);
		o.put("orderno", Db.now().replaceAll("\\D", "").substring(0, 8) + String.format("%06d", o.integer("orderid")));
		o.put("orderstatus", "待付款");
		o.put("ordertime", Db.now());
		o.put("paytype", "");
		o.put("commentstatus", "0");
		o.put("integral", "0");
		o.put("shouhuoma", code);
		return o;
	}

	// 库存与销量：n 为负时卖出，为正时退回（秒杀只记销量）
	private static void stock(Rec t, int n) {
		if (t.containsKey("stock")) {
			t.put("stock", String.valueOf(t.integer("stock") + n));
		}
		t.put("salecount", String.valueOf(t.integer("salecount") - n));
	}

	// 订单还需支付的金额：总价减去已用积分（1 积分抵 1 元）
	private static double due(Rec o) {
		return o.num("totalprice") - o.num("integral");
	}

	// 买家自己的待付款订单，否则为 null
	private static Rec unpaid(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		return o != null && o.str("userid").equals(r.str("userid")) && o.str("orderstatus").equals("待付款") ? o : null;
	}

	// 立即支付：货到付款（店铺收货到付款时）确认订单；在线支付方式由第三方收款，替身渠道不收钱，答未支付
	static Object paynow(Req r) {
		Rec o = unpaid(r);
		if (o == null) {
			return fail("订单不存在或不是待付款状态");
		}
		String paytype = r.str("paytype");
		if (paytype.equals("货到付款")) {
			if (!o.str("orderpaytype").contains("货到付款")) {
				return fail("该店铺不支持货到付款");
			}
			paid(r.db, o, paytype);
			return ok("下单成功，请在收货时付款", null);
		}
		return fail(paytype + "未收到付款，订单尚未支付");
	}

	// 积分支付：从用户积分中扣除 integral（1 积分抵 1 元），抵满订单金额时订单即已付款
	static Object integralpay(Req r) {
		Rec o = unpaid(r);
		if (o == null) {
			return fail("订单不存在或不是待付款状态");
		}
		if (!o.str("ordertype").equals("1")) {
			return fail("积分只能支付商家订单");
		}
		Rec user = r.db.find("users", "userid", r.str("userid"));
		int n = r.integer("integral", 0);
		if (n <= 0) {
			return fail("请填写使用的积分");
		}
		if (n > user.integer("userpoint")) {
			return fail("积分不足，可用积分" + user.str("userpoint"));
		}
		if (n > due(o)) {
			return fail("使用的积分超过了订单金额");
		}
		points(r.db, user, -n, "订单" + o.str("orderno") + "积分支付");
		o.put("integral", String.valueOf(o.integer("integral") + n));
		if (due(o) <= 0) {
			paid(r.db, o, "积分支付");
			return ok("积分支付成功", null);
		}
		return ok("积分已抵扣" + n + "元，还需支付" + money(due(o)) + "元", null);
	}

	// 积分变动：记一条积分记录并改用户的积分
	private static void points(Db db, Rec user, int n, String remark) {
		user.put("userpoint", String.valueOf(user.integer("userpoint") + n));
		db.insert("integrals", "integralid", Rec.of("userid", user.str("userid"), "point", (n > 0 ? "+" : "") + n,
				"remark", remark, "time", Db.now()));
	}

	// 已付款：待发货，通知卖家发货
	private static void paid(Db db, Rec o, String paytype) {
		o.put("paytype", paytype);
		o.put("orderstatus", "待发货");
		message(db, seller(db, o), "新订单待发货", "订单" + o.str("orderno") + "已付款（" + paytype + "），请及时发货。", 1, o);
	}

	private static void message(Db db, String userid, String title, String subject, int msgtype, Rec o) {
		db.insert("messages", "messageid", Rec.of("userid", userid, "title", title, "subject", subject, "time", Db.now(),
				"msgtype", msgtype, "orderno", o.str("orderno")));
	}

	// 订单的卖家：商家订单为店主，拼购订单为拼购的发起人
	private static String seller(Db db, Rec o) {
		Rec owner = o.str("ordertype").equals("1") ? db.find("shops", "shopid", o.str("shopid"))
				: db.find("groupbuys", "goodid", o.str("groupid"));
		return owner == null ? "" : owner.str("userid");
	}

	// 我的订单（买家）：orderstatus 为 全部、待评价（交易成功且未评价）或某一状态，新的（后加入的）在前，分页
	static Object queryuserorder(Req r) {
		return orderList(r, o -> o.str("userid").equals(r.str("userid")));
	}

	// 卖出的订单：自己店铺的订单和自己发起的拼购的订单
	static Object queryusersaleorder(Req r) {
		return orderList(r, o -> seller(r.db, o).equals(r.str("userid")));
	}

	private static Object orderList(Req r, Predicate<Rec> mine) {
		String status = r.str("orderstatus");
		List<Rec> out = new ArrayList<Rec>();
		List<Rec> all = r.db.table("orders");
		for (int i = all.size() - 1; i >= 0; i--) {
			Rec o = all.get(i);
			boolean st = status.equals("全部") || status.isEmpty() || o.str("orderstatus").equals(status)
					|| status.equals("待评价") && o.str("orderstatus").equals("交易成功") && o.str("commentstatus").equals("0");
			if (st && mine.test(o)) {
				out.add(orderItem(o));
			}
		}
		return list(out, r);
	}

	/** 订单的一项：OrderInfo */
	static Rec orderItem(Rec o) {
		return o.pick("orderno", "ordertype", "orderstatus", "ordertime", "orderpaytype", "paytype", "commentstatus", "totalprice",
				"shopid", "shopname", "shopaddress", "sendtype", "username", "usertel", "useraddress", "remark", "gooditems");
	}

	// 订单详情：订单类型答其名称（商家订单、拼购订单），详情页显示它并按它打开商品
	static Object queryorderinfo(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		if (o == null) {
			return fail("订单不存在");
		}
		return ok(orderItem(o).with("ordertype", o.str("ordertype").equals("1") ? "商家订单" : "拼购订单"));
	}

	// 取消订单：只有待付款的可以取消；退回份数和已用的积分
	static Object cancleorder(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!o.str("orderstatus").equals("待付款")) {
			return fail("订单" + o.str("orderstatus") + "，不能取消");
		}
		o.put("orderstatus", "已取消");
		// 退回份数：拼购退回该拼购，秒杀退回该秒杀，其余退回商品
		for (Rec g : goods(o)) {
			Rec t = o.str("ordertype").equals("2") ? r.db.find("groupbuys", "goodid", o.str("groupid"))
					: o.containsKey("spikeid") ? r.db.find("spikes", "spikeid", o.str("spikeid"))
					: r.db.find("goods", "goodid", g.str("goodid"));
			if (t != null) {
				stock(t, g.integer("goodnumber"));
			}
		}
		if (o.integer("integral") > 0) {
			points(r.db, r.db.find("users", "userid", o.str("userid")), o.integer("integral"), "订单" + o.str("orderno") + "取消，退还积分");
		}
		return ok("订单已取消", null);
	}

	// 发货：待发货 -> 待收货，告诉买家收货码（收货时交给卖家验证）
	static Object sendorder(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		if (o == null || !o.str("orderstatus").equals("待发货")) {
			return fail("订单不是待发货状态");
		}
		o.put("orderstatus", "待收货");
		message(r.db, o.str("userid"), "订单已发货", "订单" + o.str("orderno") + "已发货，收货码" + o.str("shouhuoma")
				+ "，收货时请交给卖家验证。", 2, o);
		return ok("已发货", null);
	}

	// 确认收货：待收货 -> 交易成功
	static Object finsorder(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		if (o == null || !o.str("orderstatus").equals("待收货")) {
			return fail("订单不是待收货状态");
		}
		finish(r.db, o);
		return ok("已确认收货", null);
	}

	// 交易成功，提醒买家评价
	private static void finish(Db db, Rec o) {
		o.put("orderstatus", "交易成功");
		message(db, o.str("userid"), "订单待评价", "订单" + o.str("orderno") + "已完成，欢迎评价。", 3, o);
	}

	// 发货验证查看商品：卖家（userid）输入买家的收货码，答该订单的商品（OrderGood）
	static Object checkfhyz(Req r) {
		Rec o = byCode(r);
		return o == null ? fail("收货码不正确") : ok(goods(o));
	}

	// 发货验证：收货码正确时订单交易成功
	static Object fhyz(Req r) {
		Rec o = byCode(r);
		if (o == null) {
			return fail("收货码不正确");
		}
		finish(r.db, o);
		return ok("验证成功，订单已完成", null);
	}

	// 卖家的、已付款未完成（待发货、待收货）的、收货码为 shouhuoma 的订单
	private static Rec byCode(Req r) {
		for (Rec o : r.db.where("orders", "shouhuoma", r.str("shouhuoma"))) {
			if ((o.str("orderstatus").equals("待发货") || o.str("orderstatus").equals("待收货"))
					&& seller(r.db, o).equals(r.str("userid"))) {
				return o;
			}
		}
		return null;
	}

	// 订单的商品（各部分建的订单里可能是 Rec 或别的 Map）
	private static List<Rec> goods(Rec o) {
		List<Rec> out = new ArrayList<Rec>();
		for (Object g : (List<?>) o.get("gooditems")) {
			out.add(GSON.fromJson(GSON.toJson(g), Rec.class));
		}
		return out;
	}

	// 收货地址列表：默认地址在前
	static Object queryaddresslist(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec a : Db.newestFirst(r.db.where("addresses", "userid", r.str("userid")), "addressid")) {
			out.add(a.str("isdefault").equals("1") ? 0 : out.size(), a.pick("addressid", "username", "mobile", "address", "isdefault"));
		}
		return list(out, r);
	}

	// 添加地址；用户的第一个地址为默认地址
	static Object addaddress(Req r) {
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		Rec a = Rec.of("userid", r.str("userid"));
		Object err = fillAddress(r, a);
		if (err != null) {
			return err;
		}
		if (r.db.where("addresses", "userid", r.str("userid")).isEmpty()) {
			a.put("isdefault", "1");
		}
		r.db.insert("addresses", "addressid", a);
		return ok("添加成功", null);
	}

	static Object editaddress(Req r) {
		Rec a = r.db.find("addresses", "addressid", r.str("addressid"));
		if (a == null) {
			return fail("地址不存在");
		}
		Object err = fillAddress(r, a);
		return err != null ? err : ok("修改成功", null);
	}

	static Object deleteaddress(Req r) {
		return r.db.delete("addresses", "addressid", r.str("addressid")) ? ok("删除成功", null) : fail("地址不存在");
	}

	// 检查并填入收货人、电话、地址和默认标记；设为默认时该用户其余地址不再默认
	private static Object fillAddress(Req r, Rec a) {
		if (!r.has("username") || !r.has("mobile") || !r.has("address")) {
			return fail("收货人、电话和地址都不能为空");
		}
		if (!r.str("mobile").matches("\\d{11}")) {
			return fail("手机号码不正确");
		}
		if (r.str("isdefault").equals("1")) {
			for (Rec other : r.db.where("addresses", "userid", a.str("userid"))) {
				other.put("isdefault", "0");
			}
		}
		a.put("username", r.str("username"));
		a.put("mobile", r.str("mobile"));
		a.put("address", r.str("address"));
		a.put("isdefault", r.str("isdefault").equals("1") ? "1" : "0");
		return null;
	}

	// 评价订单：交易成功、未评价的自己的订单；商家订单每件商品一条评价（商品评论里显示），拼购订单记在该拼购下
	static Object commentorder(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		if (o == null || !o.str("userid").equals(r.str("userid")) || !o.str("orderstatus").equals("交易成功")) {
			return fail("只能评价交易成功的订单");
		}
		if (o.str("commentstatus").equals("1")) {
			return fail("该订单已评价");
		}
		if (!r.has("commentcontent")) {
			return fail("请填写评价内容");
		}
		if (o.str("ordertype").equals("2")) {
			comment(r, "group", o.str("groupid"), o.str("orderno"));
		}
		for (Rec g : o.str("ordertype").equals("1") ? goods(o) : new ArrayList<Rec>()) {
			comment(r, "good", g.str("goodid"), o.str("orderno"));
		}
		o.put("commentstatus", "1");
		return ok("评价成功", null);
	}

	// 评价拼购：自己的、未评价的拼购订单，评价记在该拼购下
	static Object membergroupordercomment(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		if (o == null || !o.str("userid").equals(r.str("userid")) || !o.str("ordertype").equals("2")) {
			return fail("拼购订单不存在");
		}
		if (o.str("commentstatus").equals("1")) {
			return fail("该拼购已评价");
		}
		if (!r.has("commentcontent")) {
			return fail("请填写评价内容");
		}
		comment(r, "group", o.str("groupid"), o.str("orderno"));
		o.put("commentstatus", "1");
		return ok("评价成功", null);
	}

	// 评价活动：报了名的活动，每人一次
	static Object membercommentactivity(Req r) {
		boolean joined = false;
		for (Rec a : r.db.where("activityapplies", "activityid", r.str("activityid"))) {
			joined |= a.str("userid").equals(r.str("userid"));
		}
		if (!joined) {
			return fail("您没有参加该活动");
		}
		for (Rec c : r.db.where("comments", "targetid", r.str("activityid"))) {
			if (c.str("kind").equals("activity") && c.str("userid").equals(r.str("userid"))) {
				return fail("您已评价过该活动");
			}
		}
		if (!r.has("commentcontent")) {
			return fail("请填写评价内容");
		}
		comment(r, "activity", r.str("activityid"), "");
		return ok("评价成功", null);
	}

	private static void comment(Req r, String kind, String targetid, String orderno) {
		r.db.insert("comments", "commentid", Rec.of("kind", kind, "targetid", targetid, "orderno", orderno,
				"userid", r.str("userid"), "username", r.db.userName(r.str("userid")), "point", r.str("point"),
				"commentcontent", r.str("commentcontent"), "commentpic", new ArrayList<Rec>(), "commenttime", Db.now()));
	}

	// 加入和修改共同的检查：登录、商品在售、数量（加上购物车里已有的 had）不超过库存
	private static Object checkCart(Req r, int had) {
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		Rec good = r.db.find("goods", "goodid", r.str("goodid"));
		if (good == null || !good.str("goodstatus").equals("出售中")) {
			return fail("该商品已下架");
		}
		int n = r.integer("goodnumber", 0);
		if (n < 1) {
			return fail("商品数量不正确");
		}
		if (n + had > good.integer("stock")) {
			return fail("库存不足");
		}
		return null;
	}

	private static Rec cartLine(Req r) {
		for (Rec c : r.db.where("carts", "userid", r.str("userid"))) {
			if (c.str("goodid").equals(r.str("goodid"))) {
				return c;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Rec> items(Rec r) {
		return (List<Rec>) r.get("shopgooditem");
	}

	/** 金额，两位小数 */
	static String money(double v) {
		return String.format("%.2f", v);
	}
}
