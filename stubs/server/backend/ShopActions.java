// Part of the backend stand-in for the tests and the start (stubs/server): the shop, goods, search, flash-sale and favourite actions.
// Tables: shops, goods, goodtypes, spikes and comments (read), favorites (favid, userid, favtype
// "shop"/"good", targetid, time), visits (userid, shopid, goodid, time) and the shared orders
// (addspikeorder; the order keeps its spikeid). A visit is recorded when a logged-in user opens a
// shop or a goods page: of the requests such a page sends, checkshopfavorite / checkgoodfavorite
// are the ones carrying the user (queryshopinfo and querygoodinfo send only the id).
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class ShopActions {

	private static final String ON_SALE = "出售中";
	/** 推荐类型（goodtype）的名称，与精选推荐页的三栏相同 */
	private static final String[] RECOMMEND_TYPES = { "热销", "新品", "特价" };

	private ShopActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("queryrecommendshop", ShopActions::queryrecommendshop);
		m.put("queryshops", ShopActions::queryshops);
		m.put("queryshopinfo", ShopActions::queryshopinfo);
		m.put("queryshopgood", ShopActions::queryshopgood);
		m.put("queryrecommendgood", ShopActions::queryrecommendgood);
		m.put("querygoodinfo", ShopActions::querygoodinfo);
		m.put("queryshopgoodcomment", ShopActions::queryshopgoodcomment);
		m.put("searchshopgood", ShopActions::searchshopgood);
		m.put("searchshop", ShopActions::searchshop);
		m.put("queryjxtjgoods", HomeActions::jxtj);
		m.put("queryshopspikegoods", ShopActions::queryshopspikegoods);
		m.put("checkuserspike", ShopActions::checkuserspike);
		m.put("addspikeorder", ShopActions::addspikeorder);
		m.put("queryusershophistory", ShopActions::queryusershophistory);
		m.put("queryusergoodhistory", ShopActions::queryusergoodhistory);
		m.put("queryusershopfavorites", ShopActions::queryusershopfavorites);
		m.put("queryusergoodfavorites", ShopActions::queryusergoodfavorites);
		m.put("checkshopfavorite", ShopActions::checkshopfavorite);
		m.put("checkgoodfavorite", ShopActions::checkgoodfavorite);
		m.put("addfavorite", ShopActions::addfavorite);
		m.put("canclefavorite", ShopActions::canclefavorite);
	}

	// 人气店铺：本社区的店铺，按商品销量之和从多到少
	static Object queryrecommendshop(Req r) {
		List<Rec> shops = r.db.where("shops", s -> r.accepts("community", s.str("community")));
		shops.sort((a, b) -> Double.compare(sales(r.db, b), sales(r.db, a)));
		return list(stores(shops), r);
	}

	// 店铺列表：本社区某类别（type 为空时全部类别）的店铺
	static Object queryshops(Req r) {
		return list(stores(r.db.where("shops", s -> r.accepts("community", s.str("community"))
				&& r.accepts("type", s.str("shoptypeid")))), r);
	}

	static Object queryshopinfo(Req r) {
		Rec shop = r.db.find("shops", "shopid", r.str("shopid"));
		return shop == null ? fail("店铺不存在") : ok(store(shop));
	}

	// 店铺的商品：按店内分类分组（StoreGoodList），只有出售中的，空的分类不列
	static Object queryshopgood(Req r) {
		List<Rec> types = r.db.where("goodtypes", "shopid", r.str("shopid"));
		types.sort((a, b) -> Double.compare(a.num("sortid"), b.num("sortid")));
		List<Rec> out = new ArrayList<Rec>();
		for (Rec t : types) {
			List<Rec> goods = new ArrayList<Rec>();
			for (Rec g : r.db.where("goods", "typeid", t.str("typeid"))) {
				if (g.str("goodstatus").equals(ON_SALE)) {
					goods.add(good(g));
				}
			}
			if (!goods.isEmpty()) {
				out.add(Rec.of("typename", t.str("typename"), "gooditems", goods));
			}
		}
		return ok(out);
	}

	// 店铺推荐商品：出售中且推荐的
	static Object queryrecommendgood(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : r.db.where("goods", "shopid", r.str("shopid"))) {
			if (g.str("goodstatus").equals(ON_SALE) && g.str("isRecommend").equals("1")) {
				out.add(good(g));
			}
		}
		return list(out, r);
	}

	// 商品详情：StoreGoodInfo，带店铺名称电话和评论条数
	static Object querygoodinfo(Req r) {
		Rec g = r.db.find("goods", "goodid", r.str("goodid"));
		if (g == null || !g.str("goodstatus").equals(ON_SALE)) {
			return fail("该商品已下架");
		}
		Rec shop = r.db.find("shops", "shopid", g.str("shopid"));
		return ok(g.pick("goodid", "goodname", "goodpic", "goodpiclist", "goodprice", "originalprice", "goodintro",
				"isRecommend", "shopid").with("goodtype", typeName(g))
				.with("commentcount", String.valueOf(goodComments(r).size()))
				.with("shopname", shop.str("shopname")).with("shoptel", shop.str("shoptel")));
	}

	// 商品评论：新的在前
	static Object queryshopgoodcomment(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec c : Db.newestFirst(goodComments(r), "commentid")) {
			out.add(c.pick("username", "commenttime", "point", "commentcontent", "commentpic"));
		}
		return list(out, r);
	}

	// 搜索商品：本社区店铺出售中、名称含关键字的
	static Object searchshopgood(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : r.db.table("goods")) {
			Rec shop = r.db.find("shops", "shopid", g.str("shopid"));
			if (g.str("goodstatus").equals(ON_SALE) && g.str("goodname").contains(r.str("key"))
					&& shop != null && r.accepts("community", shop.str("community"))) {
				out.add(good(g));
			}
		}
		return list(out, r);
	}

	// 搜索店铺：本社区名称或广告语含关键字的
	static Object searchshop(Req r) {
		String key = r.str("key");
		return list(stores(r.db.where("shops", s -> r.accepts("community", s.str("community"))
				&& (s.str("shopname").contains(key) || s.str("shopkeyword").contains(key)))), r);
	}

	// 秒杀商品：本社区（给了 shopid 时该店）出售中商品的秒杀，按秒杀时间先后
	static Object queryshopspikegoods(Req r) {
		List<Rec> spikes = new ArrayList<Rec>(r.db.table("spikes"));
		spikes.sort((a, b) -> Long.compare(Db.time(a.str("spiketime")), Db.time(b.str("spiketime"))));
		List<Rec> out = new ArrayList<Rec>();
		for (Rec s : spikes) {
			Rec g = r.db.find("goods", "goodid", s.str("goodid"));
			Rec shop = g == null ? null : r.db.find("shops", "shopid", g.str("shopid"));
			if (shop != null && g.str("goodstatus").equals(ON_SALE) && r.accepts("shopid", shop.str("shopid"))
					&& r.accepts("community", shop.str("community"))) {
				out.add(HomeActions.spikeItem(r.db, s, g));
			}
		}
		return list(out, r);
	}

	static Object checkuserspike(Req r) {
		Object err = checkSpike(r);
		return err != null ? err : ok("可以参加", null);
	}

	// 秒杀下单：一份，秒杀价，订单待付款；答 GroupbuySubmit（orderno, paytype, totalprice, total）
	static Object addspikeorder(Req r) {
		Object err = checkSpike(r);
		if (err != null) {
			return err;
		}
		Rec s = r.db.find("spikes", "spikeid", r.str("spikeid"));
		Rec g = r.db.find("goods", "goodid", s.str("goodid"));
		Rec shop = r.db.find("shops", "shopid", g.str("shopid"));
		Rec order = r.db.insert("orders", "orderid", Rec.of("userid", r.str("userid"), "ordertype", "1",
				"shopid", shop.str("shopid"), "shopname", shop.str("shopname"), "shopaddress", shop.str("shopaddress"),
				"spikeid", s.str("spikeid"), "orderstatus", "待付款", "ordertime", Db.now(),
				"orderpaytype", shop.str("shoppaytype"), "paytype", "", "commentstatus", "0",
				"totalprice", s.str("spikeprice"), "sendtype", r.str("sendtype"), "username", r.str("username"),
				"usertel", r.str("mobile"), "useraddress", r.str("address"), "remark", r.str("remark"),
				"gooditems", new ArrayList<Rec>(List.of(Rec.of("goodid", g.str("goodid"), "goodname", g.str("goodname"),
						"goodpic", g.str("goodpic"), "goodprice", s.str("spikeprice"), "goodnumber", "1"))),
				"shouhuoma", String.valueOf(100000 + new Random().nextInt(900000))));
		order.put("orderno", Db.now().replaceAll("\\D", "") + order.str("orderid"));
		s.put("salecount", String.valueOf(s.integer("salecount") + 1));
		return ok("下单成功", Rec.of("orderno", order.str("orderno"), "paytype", shop.str("shoppaytype"),
				"totalprice", s.str("spikeprice"), "total", "1"));
	}

	// 逛过的店铺：最近逛过的在前
	static Object queryusershophistory(Req r) {
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		Set<String> ids = new LinkedHashSet<String>();
		List<Rec> visits = r.db.where("visits", "userid", r.str("userid"));
		Collections.reverse(visits);
		for (Rec v : visits) {
			ids.add(v.str("shopid"));
		}
		List<Rec> shops = new ArrayList<Rec>();
		for (String id : ids) {
			Rec shop = r.db.find("shops", "shopid", id);
			if (shop != null) {
				shops.add(shop);
			}
		}
		return list(stores(shops), r);
	}

	// 买过的商品：已付款（未取消）的店铺订单里的商品，最近的订单在前
	static Object queryusergoodhistory(Req r) {
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		Set<String> ids = new LinkedHashSet<String>();
		for (Rec o : Db.newestFirst(r.db.where("orders", "userid", r.str("userid")), "orderid")) {
			if (o.str("ordertype").equals("1") && !o.str("orderstatus").equals("待付款")
					&& !o.str("orderstatus").equals("已取消")) {
				for (Object item : (List<?>) o.get("gooditems")) {
					ids.add(((Map<?, ?>) item).get("goodid").toString());
				}
			}
		}
		List<Rec> out = new ArrayList<Rec>();
		for (String id : ids) {
			Rec g = r.db.find("goods", "goodid", id);
			if (g != null) {
				out.add(good(g));
			}
		}
		return list(out, r);
	}

	// 收藏的店铺、商品：新收藏的在前
	static Object queryusershopfavorites(Req r) {
		return favorites(r, "shop", "shops", "shopid");
	}

	static Object queryusergoodfavorites(Req r) {
		return favorites(r, "good", "goods", "goodid");
	}

	// 是否已收藏（IsFavorite）；登录的用户打开店铺页时发来，记下这次逛店
	static Object checkshopfavorite(Req r) {
		visit(r, r.str("shopid"), "");
		return ok(Rec.of("isfavorite", favorite(r, "shop", r.str("shopid")) == null ? 0 : 1));
	}

	static Object checkgoodfavorite(Req r) {
		Rec g = r.db.find("goods", "goodid", r.str("goodid"));
		if (g != null) {
			visit(r, g.str("shopid"), g.str("goodid"));
		}
		return ok(Rec.of("isfavorite", favorite(r, "good", r.str("goodid")) == null ? 0 : 1));
	}

	// 收藏：valueid 为店铺或商品的 id，favoritetype 为 shop 或 good
	static Object addfavorite(Req r) {
		String type = r.str("favoritetype");
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		if (!type.equals("shop") && !type.equals("good")
				|| r.db.find(type + "s", type + "id", r.str("valueid")) == null) {
			return fail("收藏的对象不存在");
		}
		if (favorite(r, type, r.str("valueid")) != null) {
			return fail("已经收藏过了");
		}
		r.db.insert("favorites", "favid", Rec.of("userid", r.str("userid"), "favtype", type,
				"targetid", r.str("valueid"), "time", Db.now()));
		return ok("收藏成功", null);
	}

	static Object canclefavorite(Req r) {
		Rec f = favorite(r, r.str("favoritetype"), r.str("valueid"));
		if (f == null) {
			return fail("还没有收藏");
		}
		r.db.table("favorites").remove(f);
		return ok("已取消收藏", null);
	}

	// 秒杀的检查：登录、秒杀存在、已开始、未抢光、该用户没有参加过（未取消的秒杀订单）
	private static Object checkSpike(Req r) {
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		Rec s = r.db.find("spikes", "spikeid", r.str("spikeid"));
		if (s == null) {
			return fail("秒杀不存在");
		}
		if (Db.time(s.str("spiketime")) > System.currentTimeMillis()) {
			return fail("秒杀还未开始");
		}
		if (s.num("salecount") >= s.num("spiketotal")) {
			return fail("已抢光");
		}
		for (Rec o : r.db.where("orders", "userid", r.str("userid"))) {
			if (o.str("spikeid").equals(s.str("spikeid")) && !o.str("orderstatus").equals("已取消")) {
				return fail("您已参加过该秒杀");
			}
		}
		return null;
	}

	private static Object favorites(Req r, String type, String table, String key) {
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec f : Db.newestFirst(r.db.where("favorites", "userid", r.str("userid")), "favid")) {
			Rec t = f.str("favtype").equals(type) ? r.db.find(table, key, f.str("targetid")) : null;
			if (t != null) {
				out.add(type.equals("shop") ? store(t) : good(t));
			}
		}
		return list(out, r);
	}

	private static Rec favorite(Req r, String type, String targetid) {
		for (Rec f : r.db.where("favorites", "userid", r.str("userid"))) {
			if (f.str("favtype").equals(type) && f.str("targetid").equals(targetid)) {
				return f;
			}
		}
		return null;
	}

	// 记下一次逛店（同一店铺同一商品只留最近一次，表的顺序即先后）
	private static void visit(Req r, String shopid, String goodid) {
		String userid = r.str("userid");
		if (r.db.find("users", "userid", userid) == null || r.db.find("shops", "shopid", shopid) == null) {
			return;
		}
		r.db.table("visits").removeIf(v -> v.str("userid").equals(userid) && v.str("shopid").equals(shopid)
				&& v.str("goodid").equals(goodid));
		r.db.table("visits").add(Rec.of("userid", userid, "shopid", shopid, "goodid", goodid, "time", Db.now()));
	}

	private static List<Rec> goodComments(Req r) {
		return r.db.where("comments", c -> c.str("kind").equals("good") && c.str("targetid").equals(r.str("goodid")));
	}

	private static double sales(Db db, Rec shop) {
		double n = 0;
		for (Rec g : db.where("goods", "shopid", shop.str("shopid"))) {
			n += g.num("salecount");
		}
		return n;
	}

	/** 店铺的一项：Store */
	private static Rec store(Rec s) {
		return s.pick("shopid", "shopname", "shoppic", "shopkeyword", "shopintro", "shoptype", "shoptel",
				"shopaddress", "limitprice", "shoptime", "shoppaytype");
	}

	private static List<Rec> stores(List<Rec> shops) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec s : shops) {
			out.add(store(s));
		}
		return out;
	}

	/** 商品的一项：StoreGood，goodtype 为推荐类型的名称 */
	private static Rec good(Rec g) {
		return HomeActions.storeGood(g).with("goodtype", typeName(g));
	}

	private static String typeName(Rec g) {
		int t = g.integer("goodtype");
		return t >= 1 && t <= RECOMMEND_TYPES.length ? RECOMMEND_TYPES[t - 1] : "";
	}
}
