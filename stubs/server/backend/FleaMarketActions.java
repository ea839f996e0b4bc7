// Part of the backend stand-in for the tests and the start (stubs/server): the flea-market actions.
// Items (table fleamarket) go 未审核 (published, waiting for the site's review, which is done
// outside the app) -> 出售中 -> 已下架 / 已售出; the owner edits and deletes them as
// TransferManageAdapter offers. The community's list shows the items on sale and those sold.
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FleaMarketActions {

	private FleaMarketActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("queryfleamarkets", FleaMarketActions::queryfleamarkets);
		m.put("queryfleamarketinfo", FleaMarketActions::queryfleamarketinfo);
		m.put("querybusinessfleamarketgoods", FleaMarketActions::querybusinessfleamarketgoods);
		m.put("querybusinessfleamarketgoodinfo", FleaMarketActions::querybusinessfleamarketgoodinfo);
		m.put("addbusinessfleamarketgood", FleaMarketActions::addbusinessfleamarketgood);
		m.put("editbusinessfleamarketgood", FleaMarketActions::editbusinessfleamarketgood);
		m.put("deletebusinessfleamarketgood", FleaMarketActions::deletebusinessfleamarketgood);
		m.put("editbusinessfleamarketgoodstatus", FleaMarketActions::editbusinessfleamarketgoodstatus);
		m.put("fleamarketgoodsaleout", FleaMarketActions::fleamarketgoodsaleout);
	}

	// 社区的转让：出售中和已售出的，新的在前：TransferManage
	static Object queryfleamarkets(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.table("fleamarket"), "goodid")) {
			String status = g.str("goodstatus");
			if (r.accepts("community", g.str("community")) && (status.equals("出售中") || status.equals("已售出"))) {
				out.add(item(g));
			}
		}
		return list(out, r);
	}

	// 转让详情：TransferInfo
	static Object queryfleamarketinfo(Req r) {
		Rec g = r.db.find("fleamarket", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("该转让信息不存在");
		}
		return ok(g.pick("goodid", "goodname", "goodpic", "goodpiclist", "goodprice", "originalprice", "recency",
				"goodstatus", "goodintro", "contact", "tel", "publishtime"));
	}

	// 我的转让：userid 的、状态为 goodstatus 的，新的在前
	static Object querybusinessfleamarketgoods(Req r) {
		if (!r.has("userid")) {
			return fail("请先登录");
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.where("fleamarket", "userid", r.str("userid")), "goodid")) {
			if (r.accepts("goodstatus", g.str("goodstatus"))) {
				out.add(item(g));
			}
		}
		return list(out, r);
	}

	// 编辑用的转让信息：TransferAddInfo
	static Object querybusinessfleamarketgoodinfo(Req r) {
		Rec g = r.db.find("fleamarket", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("该转让信息不存在");
		}
		return ok(g.pick("goodid", "goodname", "goodpic", "originalprice", "goodprice", "recency", "goodstatus",
				"goodpiclist", "goodintro"));
	}

	// 发布转让：联系人、电话取发布人的；等待审核
	static Object addbusinessfleamarketgood(Req r) {
		Rec user = r.db.find("users", "userid", r.str("userid"));
		if (user == null) {
			return fail("请先登录");
		}
		String error = check(r);
		if (error != null) {
			return fail(error);
		}
		Rec g = fill(r, new Rec()).with("userid", user.str("userid")).with("community", user.str("community"))
				.with("goodstatus", "未审核").with("contact", r.db.userName(user.str("userid")))
				.with("tel", user.str("mobile")).with("publishtime", Db.now());
		r.db.insert("fleamarket", "goodid", g);
		return ok("发布成功，请等待审核", null);
	}

	// 修改转让：发布人的、未审核或已下架的
	static Object editbusinessfleamarketgood(Req r) {
		Rec g = r.db.find("fleamarket", "goodid", r.str("goodid"));
		if (g == null || !g.str("userid").equals(r.str("userid"))) {
			return fail("该转让信息不存在");
		}
		if (!g.str("goodstatus").equals("未审核") && !g.str("goodstatus").equals("已下架")) {
			return fail("请先下架再修改");
		}
		String error = check(r);
		if (error != null) {
			return fail(error);
		}
		fill(r, g);
		return ok("修改成功", null);
	}

	// 删除转让：未审核的
	static Object deletebusinessfleamarketgood(Req r) {
		Rec g = r.db.find("fleamarket", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("该转让信息不存在");
		}
		if (!g.str("goodstatus").equals("未审核")) {
			return fail("只能删除未审核的转让");
		}
		r.db.delete("fleamarket", "goodid", g.str("goodid"));
		return ok("删除成功", null);
	}

	// 上架（已下架 -> 出售中）、下架（出售中 -> 已下架）
	static Object editbusinessfleamarketgoodstatus(Req r) {
		Rec g = r.db.find("fleamarket", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("该转让信息不存在");
		}
		String from = r.str("goodstatus").equals("上架") ? "已下架" : r.str("goodstatus").equals("下架") ? "出售中" : null;
		if (from == null) {
			return fail("状态不正确");
		}
		if (!g.str("goodstatus").equals(from)) {
			return fail("该转让当前为" + g.str("goodstatus"));
		}
		g.put("goodstatus", from.equals("已下架") ? "出售中" : "已下架");
		return ok(r.str("goodstatus") + "成功", null);
	}

	// 售出：出售中的
	static Object fleamarketgoodsaleout(Req r) {
		Rec g = r.db.find("fleamarket", "goodid", r.str("goodid"));
		if (g == null) {
			return fail("该转让信息不存在");
		}
		if (!g.str("goodstatus").equals("出售中")) {
			return fail("该转让当前为" + g.str("goodstatus"));
		}
		g.put("goodstatus", "已售出");
		return ok("已售出", null);
	}

	/** 列表的一项：TransferManage */
	private static Rec item(Rec g) {
		return g.pick("goodid", "goodname", "goodpic", "goodprice", "originalprice", "recency", "goodstatus");
	}

	// 发布、修改共同的要求：名称、价格、原价（数）和封面图
	private static String check(Req r) {
		if (!r.has("goodname") || !r.has("goodprice") || !r.has("originalprice")) {
			return "信息不完整";
		}
		if (r.dbl("goodprice", -1) < 0 || r.dbl("originalprice", -1) < 0) {
			return "价格不正确";
		}
		if (!r.has("goodpic")) {
			return "请选择要上传的图片";
		}
		return null;
	}

	// 发来的内容写进记录；介绍按段落存（app 显示时去掉 <p></p>）
	private static Rec fill(Req r, Rec g) {
		return g.with("goodname", r.str("goodname")).with("goodprice", r.str("goodprice"))
				.with("originalprice", r.str("originalprice")).with("recency", r.str("recency"))
				.with("goodintro", "<p>" + r.str("goodintro") + "</p>").with("goodpic", r.str("goodpic"))
				.with("goodpiclist", r.db.pics(r.str("goodpiclist")));
	}
}
