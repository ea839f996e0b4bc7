// Part of the backend stand-in for the tests and the start (stubs/server): the merchant-side shop, goods-category, goods and flash-sale actions.
// The merchant's screens send their userid: the shop is the one whose userid it is, and applyshop
// gives a new shop the merchant's userid as its shopid (ShopInfoActivity asks queryshopinfo with
// shopid = userid). Goods: a new good waits for the platform's review (待审核); 上架 / 下架 move it
// between 出售中 and 已下架. Flash sales (spikes): one per time slot of addspikegood; the price may be at
// most SPIKE_DISC tenths of the original price; one that has started can no longer be revoked.
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MerchantActions {

	/** 平台设定：秒杀价不高于原价的几折 */
	static final int SPIKE_DISC = 8;

	private MerchantActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("applyshop", MerchantActions::applyshop);
		m.put("editshopname", edit("shopname", "shopname"));
		m.put("editshopintro", edit("shopintro", "shopintro"));
		m.put("editshoptel", edit("shoptel", "shoptel"));
		m.put("editshopaddress", edit("shopaddress", "shopaddress"));
		m.put("editshopkeyword", edit("shopkeyword", "shopkeyword"));
		m.put("membereditshopprice", MerchantActions::editshopprice);
		m.put("editshoptype", MerchantActions::editshoptype);
		m.put("membereditshoppic", MerchantActions::editshoppic);
		m.put("editshopstarttime", r -> editshoptime(r, "starttime", 0));
		m.put("editshopendtime", r -> editshoptime(r, "endtime", 1));
		m.put("editshoppaytype", MerchantActions::editshoppaytype);
		m.put("querybusinessshopgoodtype", MerchantActions::querygoodtypes);
		m.put("addbusinessshopgoodtype", MerchantActions::addgoodtype);
		m.put("editbusinessshopgoodtype", MerchantActions::editgoodtype);
		m.put("deletebusinessshopgoodtype", MerchantActions::deletegoodtype);
		m.put("querybusinessgoods", MerchantActions::querygoods);
		m.put("querybusinessgoodinfo", MerchantActions::querygoodinfo);
		m.put("addbusinessgood", r -> savegood(r, null));
		m.put("editbusinessgood", MerchantActions::editgood);
		m.put("deletebusinessgood", MerchantActions::deletegood);
		m.put("editbusinessgoodstatus", MerchantActions::editgoodstatus);
		m.put("querybusinessshopspikegoods", MerchantActions::queryspikes);
		m.put("querybusinessshopsalegoods", MerchantActions::querysalegoods);
		m.put("queryspikegoodinfo", MerchantActions::queryspikeinfo);
		m.put("queryspikedisc", r -> ok(Rec.of("disc", SPIKE_DISC)));
		m.put("addspikegood", MerchantActions::addspike);
		m.put("deletespikegood", MerchantActions::deletespike);
	}

	// 我要开店：用户成为商家会员，店铺编号即其 userid；营业时间存为 "开始-结束"，支付方式先为在线支付
	static Object applyshop(Req r) {
		Rec user = r.db.find("users", "userid", r.str("userid"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (r.db.find("shops", "userid", user.str("userid")) != null) {
			return fail("您已开通店铺");
		}
		Rec type = r.db.find("shoptype", "typeid", r.str("shoptype"));
		if (!r.has("shopname") || type == null) {
			return fail("请填写店铺名称并选择类别");
		}
		r.db.table("shops").add(Rec.of("shopid", user.str("userid"), "userid", user.str("userid"),
				"community", user.str("community"), "shopname", r.str("shopname"), "shoppic", r.str("shoplogo"),
				"shopkeyword", r.str("shopkeyword"), "shopintro", r.str("shopintro"), "shoptypeid", type.str("typeid"),
				"shoptype", type.str("typename"), "shoptel", r.str("shoptel"), "shopaddress", r.str("shopaddress"),
				"limitprice", r.str("shoplimit"), "shoptime", r.str("starttime") + "-" + r.str("endtime"),
				"shoppaytype", "在线支付"));
		user.put("usergroup", "商家会员");
		return ok("申请已提交", null);
	}

	/** 登录用户（userid）的店铺，没有时为 null */
	static Rec shopOf(Req r) {
		return r.db.find("shops", "userid", r.str("userid"));
	}

	// 店铺的一项文字信息：请求字段 param 存入 field
	private static Action edit(String field, String param) {
		return r -> {
			Rec shop = shopOf(r);
			if (shop == null) {
				return fail("您还没有开通店铺");
			}
			if (!r.has(param)) {
				return fail("内容不能为空");
			}
			shop.put(field, r.str(param));
			return ok("修改成功", null);
		};
	}

	// 起送价：price，须为数
	static Object editshopprice(Req r) throws Exception {
		if (r.dbl("price", -1) < 0) {
			return fail("起送价应为数字");
		}
		return edit("limitprice", "price").handle(r);
	}

	// 主营业务：shoptype 为商家类别编号
	static Object editshoptype(Req r) {
		Rec shop = shopOf(r);
		Rec type = r.db.find("shoptype", "typeid", r.str("shoptype"));
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		if (type == null) {
			return fail("请选择类别");
		}
		shop.put("shoptypeid", type.str("typeid"));
		shop.put("shoptype", type.str("typename"));
		return ok("修改成功", null);
	}

	// 店铺图片：上传的 imgFile；答图片地址
	static Object editshoppic(Req r) {
		Rec shop = shopOf(r);
		Req.Upload f = r.file("imgFile");
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		if (f == null || f.data.length == 0) {
			return fail("请选择要上传的图片");
		}
		shop.put("shoppic", r.db.storeImage("shop", f.filename, f.data));
		return ok("上传成功", shop.str("shoppic"));
	}

	// 开店、打烊时间：shoptime "开始-结束" 的一半
	static Object editshoptime(Req r, String param, int half) {
		Rec shop = shopOf(r);
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		if (!r.str(param).matches("\\d{2}:\\d{2}")) {
			return fail("时间格式不正确");
		}
		String[] t = (shop.str("shoptime") + "-").split("-");
		t[half] = r.str(param);
		shop.put("shoptime", t[0] + "-" + t[1]);
		return ok("修改成功", null);
	}

	// 支付方式：在线支付、货到付款，或两者以逗号相连
	static Object editshoppaytype(Req r) throws Exception {
		if (!r.str("paytype").matches("在线支付|货到付款|在线支付,货到付款")) {
			return fail("请选择支付方式");
		}
		return edit("shoppaytype", "paytype").handle(r);
	}

	// 商品分类：按 sortid 排；没有分类时答失败（添加商品的界面据此提示先添加分类）
	static Object querygoodtypes(Req r) {
		Rec shop = shopOf(r);
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		List<Rec> types = r.db.where("goodtypes", "shopid", shop.str("shopid"));
		if (types.isEmpty()) {
			return fail("还没有商品分类");
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec t : types) {
			out.add(t.pick("typeid", "typename", "sortid"));
		}
		out.sort((a, b) -> Double.compare(a.num("sortid"), b.num("sortid")));
		return list(out, r);
	}

	// 添加商品分类：typename、sortid（空时排在最后）；同店不能重名
	static Object addgoodtype(Req r) {
		Rec shop = shopOf(r);
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		String error = checkgoodtype(r, shop, "");
		if (error != null) {
			return fail(error);
		}
		int sort = 0;
		for (Rec t : r.db.where("goodtypes", "shopid", shop.str("shopid"))) {
			sort = Math.max(sort, t.integer("sortid"));
		}
		r.db.insert("goodtypes", "typeid", Rec.of("shopid", shop.str("shopid"), "typename", r.str("typename"),
				"sortid", r.has("sortid") ? r.str("sortid") : String.valueOf(sort + 1)));
		return ok("添加成功", null);
	}

	// 修改商品分类：typeid、typename、sortid
	static Object editgoodtype(Req r) {
		Rec shop = shopOf(r);
		Rec type = r.db.find("goodtypes", "typeid", r.str("typeid"));
		if (shop == null || type == null || !type.str("shopid").equals(shop.str("shopid"))) {
			return fail("分类不存在");
		}
		String error = checkgoodtype(r, shop, type.str("typeid"));
		if (error != null) {
			return fail(error);
		}
		type.put("typename", r.str("typename"));
		if (r.has("sortid")) {
			type.put("sortid", r.str("sortid"));
		}
		return ok("修改成功", null);
	}

	private static String checkgoodtype(Req r, Rec shop, String typeid) {
		if (!r.has("typename")) {
			return "分类名称不能为空";
		}
		if (r.has("sortid") && r.integer("sortid", -1) < 0) {
			return "排序应为数字";
		}
		for (Rec t : r.db.where("goodtypes", "shopid", shop.str("shopid"))) {
			if (t.str("typename").equals(r.str("typename")) && !t.str("typeid").equals(typeid)) {
				return "该分类已存在";
			}
		}
		return null;
	}

	// 删除商品分类：typeid；分类下还有商品时不能删
	static Object deletegoodtype(Req r) {
		if (r.db.find("goodtypes", "typeid", r.str("typeid")) == null) {
			return fail("分类不存在");
		}
		if (r.db.find("goods", "typeid", r.str("typeid")) != null) {
			return fail("该分类下还有商品，不能删除");
		}
		r.db.delete("goodtypes", "typeid", r.str("typeid"));
		return ok("删除成功", null);
	}

	// 商品管理列表：本店 goodstatus 状态的商品（给了 typeid 时只取该分类），新的在前
	static Object querygoods(Req r) {
		Rec shop = shopOf(r);
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.where("goods", "shopid", shop.str("shopid")), "goodid")) {
			if (g.str("goodstatus").equals(r.str("goodstatus")) && r.accepts("typeid", g.str("typeid"))) {
				out.add(HomeActions.storeGood(g));
			}
		}
		return list(out, r);
	}

	// 商品详情（编辑用）：GoodManageInfo
	static Object querygoodinfo(Req r) {
		Rec g = r.db.find("goods", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("商品不存在");
		}
		return ok(g.pick("goodid", "typeid", "goodname", "goodsku", "goodpic", "originalprice", "goodprice", "stock",
				"goodintro", "goodstatus", "isRecommend", "goodtype", "goodpiclist"));
	}

	// 修改商品：本店的商品才能改，状态不变
	static Object editgood(Req r) {
		Rec shop = shopOf(r);
		Rec g = r.db.find("goods", "goodid", r.str("goodid"));
		if (shop == null || g == null || !g.str("shopid").equals(shop.str("shopid"))) {
			return fail("商品不存在");
		}
		return savegood(r, g);
	}

	// 发布（g 为 null，新商品待审核）或修改商品：分类须是本店的，价格、库存须为数，现价不高于原价
	static Object savegood(Req r, Rec g) {
		Rec shop = shopOf(r);
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		Rec type = r.db.find("goodtypes", "typeid", r.str("typeid"));
		if (type == null || !type.str("shopid").equals(shop.str("shopid"))) {
			return fail("请选择商品分类");
		}
		if (!r.has("goodname") || !r.has("goodpic")) {
			return fail("请填写商品名称并上传图片");
		}
		double price = r.dbl("goodprice", -1);
		double original = r.dbl("originalprice", -1);
		if (price <= 0 || original <= 0 || r.integer("stock", -1) < 0) {
			return fail("价格和库存应为正数");
		}
		if (price > original) {
			return fail("现价不能高于原价");
		}
		if (g == null) {
			g = r.db.insert("goods", "goodid", Rec.of("shopid", shop.str("shopid"), "salecount", "0", "goodstatus", "待审核"));
		}
		for (String k : new String[] { "typeid", "goodname", "goodsku", "goodpic", "originalprice", "goodprice", "stock",
				"goodintro", "goodtype" }) {
			g.put(k, r.str(k));
		}
		g.put("isRecommend", r.str("isRecommend").equals("1") ? "1" : "0");
		g.put("goodpiclist", r.db.pics(r.str("goodpiclist")));
		return ok(r.act().equals("addbusinessgood") ? "发布成功，等待审核" : "修改成功", null);
	}

	// 删除商品：goodid，连同它的秒杀
	static Object deletegood(Req r) {
		if (!r.db.delete("goods", "goodid", r.str("goodid"))) {
			return fail("商品不存在");
		}
		r.db.delete("spikes", "goodid", r.str("goodid"));
		return ok("删除成功", null);
	}

	// 上架（已下架 → 出售中）、下架（出售中 → 已下架）
	static Object editgoodstatus(Req r) {
		Rec g = r.db.find("goods", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("商品不存在");
		}
		String op = r.str("goodstatus");
		String from = op.equals("上架") ? "已下架" : op.equals("下架") ? "出售中" : "";
		if (!from.equals(g.str("goodstatus"))) {
			return fail("商品" + g.str("goodstatus") + "，不能" + op);
		}
		g.put("goodstatus", op.equals("上架") ? "出售中" : "已下架");
		return ok("操作成功", null);
	}

	// 本店的秒杀：新的在前；starttime 为秒杀时间（管理列表显示它）
	static Object queryspikes(Req r) {
		Rec shop = shopOf(r);
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec s : Db.newestFirst(r.db.table("spikes"), "spikeid")) {
			Rec good = r.db.find("goods", "goodid", s.str("goodid"));
			if (good != null && good.str("shopid").equals(shop.str("shopid"))) {
				out.add(HomeActions.spikeItem(r.db, s, good).with("starttime", s.str("spiketime")));
			}
		}
		return list(out, r);
	}

	// 设置秒杀时可选的商品：本店出售中的
	static Object querysalegoods(Req r) {
		Rec shop = shopOf(r);
		if (shop == null) {
			return fail("您还没有开通店铺");
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.where("goods", "shopid", shop.str("shopid")), "goodid")) {
			if (g.str("goodstatus").equals("出售中")) {
				out.add(HomeActions.storeGood(g));
			}
		}
		return list(out, r);
	}

	// 一个秒杀：GoodSecond
	static Object queryspikeinfo(Req r) {
		Rec s = r.db.find("spikes", "spikeid", r.str("spikeid"));
		Rec good = s == null ? null : r.db.find("goods", "goodid", s.str("goodid"));
		if (good == null) {
			return fail("秒杀商品不存在");
		}
		return ok(HomeActions.spikeItem(r.db, s, good));
	}

	// 添加秒杀：goodid、spikeprice 与 json [{total, time}]，每个时段一个秒杀
	static Object addspike(Req r) {
		Rec good = r.db.find("goods", "goodid", r.str("goodid"));
		if (good == null || !good.str("goodstatus").equals("出售中")) {
			return fail("只能为出售中的商品设置秒杀");
		}
		double price = r.dbl("spikeprice", -1);
		if (price <= 0 || price > good.num("originalprice") * SPIKE_DISC / 10) {
			return fail("秒杀价应低于原价的" + SPIKE_DISC + "折");
		}
		List<Rec> slots = new ArrayList<Rec>();
		for (JsonElement e : JsonParser.parseString(r.has("json") ? r.str("json") : "[]").getAsJsonArray()) {
			String total = e.getAsJsonObject().get("total").getAsString();
			String time = e.getAsJsonObject().get("time").getAsString();
			int n = total.matches("\\d+") ? Integer.parseInt(total) : 0;
			if (n <= 0 || n > good.integer("stock")) {
				return fail("秒杀份数应在1到库存（" + good.str("stock") + "）之间");
			}
			if (Db.time(time) <= System.currentTimeMillis()) {
				return fail("秒杀时间应晚于现在：" + time);
			}
			slots.add(Rec.of("goodid", good.str("goodid"), "spikeprice", r.str("spikeprice"), "spiketotal", String.valueOf(n),
					"spiketime", Db.format(Db.time(time)), "salecount", "0"));
		}
		if (slots.isEmpty()) {
			return fail("请添加生效时间及份数");
		}
		for (Rec s : slots) {
			r.db.insert("spikes", "spikeid", s);
		}
		return ok("添加成功", null);
	}

	// 撤销秒杀：spikeid；已开始的不能撤销
	static Object deletespike(Req r) {
		Rec s = r.db.find("spikes", "spikeid", r.str("spikeid"));
		if (s == null) {
			return fail("秒杀商品不存在");
		}
		if (Db.time(s.str("spiketime")) <= System.currentTimeMillis()) {
			return fail("秒杀已开始，不能撤销");
		}
		r.db.delete("spikes", "spikeid", s.str("spikeid"));
		return ok("撤销成功", null);
	}
}
