// Part of the backend stand-in for the tests and the start (stubs/server): the home page's
// actions (HomeFragment) and the community list (CommunityActivity). Lists are filtered by the
// community the app sends ("community" = shequcode; where it sends none, all) and cut by topsize
// or startRow/endRow. The item builders are shared with the parts that list the same entities.
package backend;

import static backend.Reply.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeActions {

	private HomeActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("queryad", HomeActions::queryad);
		m.put("queryshoptype", HomeActions::queryshoptype);
		m.put("tgtj", HomeActions::tgtj);
		m.put("hdtj", HomeActions::hdtj);
		m.put("mstj", HomeActions::mstj);
		m.put("jxtj", HomeActions::jxtj);
		m.put("queryshares", HomeActions::queryshares);
		m.put("queryshequ", HomeActions::queryshequ);
	}

	// 首页轮播图：HomeSlideShow
	static Object queryad(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec a : r.db.table("ads")) {
			if (r.accepts("community", a.str("community"))) {
				out.add(a.pick("advertname", "advertpic"));
			}
		}
		return list(out, r);
	}

	// 商家类别：StoreType（ApplyMerchantActivity 读作 TypeList）
	static Object queryshoptype(Req r) {
		return list(r.db.table("shoptype"), r);
	}

	// 最新拼购：已发布（拼团中、已截团）的，新的在前
	static Object tgtj(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.table("groupbuys"), "goodid")) {
			if (r.accepts("community", g.str("community"))
					&& (g.str("goodstatus").equals("拼团中") || g.str("goodstatus").equals("已截团"))) {
				out.add(groupbuyItem(r.db, g));
			}
		}
		return list(out, r);
	}

	// 最新活动：已发布（报名中、报名结束）的，新的在前
	static Object hdtj(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec a : Db.newestFirst(r.db.table("activities"), "activityid")) {
			if (r.accepts("community", a.str("community"))
					&& (a.str("activitystatus").equals("报名中") || a.str("activitystatus").equals("报名结束"))) {
				out.add(activityItem(r.db, a));
			}
		}
		return list(out, r);
	}

	// 首页秒杀：本社区店铺出售中商品的秒杀，按秒杀时间先后
	static Object mstj(Req r) {
		List<Rec> spikes = new ArrayList<Rec>(r.db.table("spikes"));
		spikes.sort((a, b) -> Long.compare(Db.time(a.str("spiketime")), Db.time(b.str("spiketime"))));
		List<Rec> out = new ArrayList<Rec>();
		for (Rec s : spikes) {
			Rec good = r.db.find("goods", "goodid", s.str("goodid"));
			if (good != null && good.str("goodstatus").equals("出售中") && shopIn(r, good.str("shopid"))) {
				out.add(spikeItem(r.db, s, good));
			}
		}
		return list(out, r);
	}

	// 首页精选推荐：本社区店铺出售中的推荐商品（isRecommend 1），新的在前；给了 recommendtype 时只取该类型
	static Object jxtj(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec g : Db.newestFirst(r.db.table("goods"), "goodid")) {
			if (g.str("isRecommend").equals("1") && g.str("goodstatus").equals("出售中")
					&& r.accepts("recommendtype", g.str("goodtype")) && shopIn(r, g.str("shopid"))) {
				out.add(storeGood(g));
			}
		}
		return list(out, r);
	}

	// 社区分享：新的在前；userid 给出时只取该用户发的（ShareMineActivity 看某人的分享），
	// 列表不知道是谁在看，赞踩为未投（isshare 0）
	static Object queryshares(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec s : Db.newestFirst(r.db.table("shares"), "shareid")) {
			if (r.accepts("community", s.str("community")) && r.accepts("userid", s.str("userid"))) {
				out.add(shareItem(r.db, s, ""));
			}
		}
		return list(out, r);
	}

	// 社区列表：Community
	static Object queryshequ(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec s : r.db.table("shequ")) {
			out.add(s.pick("shequcode", "shequname"));
		}
		return list(out, r);
	}

	private static boolean shopIn(Req r, String shopid) {
		Rec shop = r.db.find("shops", "shopid", shopid);
		return shop != null && r.accepts("community", shop.str("community"));
	}

	/** 拼购列表的一项：Groupbuy */
	static Rec groupbuyItem(Db db, Rec g) {
		return g.pick("goodid", "goodname", "goodpic", "goodprice", "originalprice", "amount", "salecount", "goodstatus")
				.with("username", db.userName(g.str("userid")));
	}

	/** 活动列表的一项：ActivityItem（activitytype 为分类名） */
	static Rec activityItem(Db db, Rec a) {
		Rec type = db.find("activitytypes", "typeid", a.str("typeid"));
		return a.pick("activityid", "activitytitle", "activitypic", "startdate", "enddate", "activitycount", "activitystatus")
				.with("username", db.userName(a.str("userid")))
				.with("activitytype", type == null ? "" : type.str("typename"));
	}

	/**
	 * 秒杀的一项：HomeGoodSecond / GoodSecond。starttime 为离开始还有的秒数（已开始时为负），
	 * goodstatus 抢光时为 "1"，否则 "0"，goodtype 为商品的分类名
	 */
	static Rec spikeItem(Db db, Rec s, Rec good) {
		Rec type = db.find("goodtypes", "typeid", good.str("typeid"));
		long start = (Db.time(s.str("spiketime")) - System.currentTimeMillis()) / 1000;
		return s.pick("spikeid", "goodid", "spikeprice", "spiketotal", "spiketime")
				.with("goodname", good.str("goodname")).with("goodpic", good.str("goodpic"))
				.with("goodprice", good.str("goodprice")).with("originalprice", good.str("originalprice"))
				.with("shopid", good.str("shopid")).with("goodtype", type == null ? "" : type.str("typename"))
				.with("goodstatus", s.num("salecount") >= s.num("spiketotal") ? "1" : "0")
				.with("starttime", String.valueOf(start));
	}

	/** 商品列表的一项：StoreGood */
	static Rec storeGood(Rec g) {
		return g.pick("goodid", "goodname", "goodpic", "goodprice", "originalprice", "goodstatus", "goodtype",
				"isRecommend", "salecount", "stock");
	}

	/** 分享的一项：ShareInfo，赞踩按 userid 的投票（sharevotes：shareid, userid, vote 1 赞 2 踩） */
	static Rec shareItem(Db db, Rec s, String userid) {
		Rec user = db.find("users", "userid", s.str("userid"));
		int vote = 0;
		for (Rec v : db.where("sharevotes", "shareid", s.str("shareid"))) {
			if (!userid.isEmpty() && v.str("userid").equals(userid)) {
				vote = v.integer("vote");
			}
		}
		return s.pick("shareid", "userid", "sharetime", "sharecontent", "sharepic", "good", "bad")
				.with("nickname", db.userName(s.str("userid")))
				.with("userphoto", user == null ? "" : user.str("userphoto"))
				.with("sharecommentcount", String.valueOf(db.where("sharecomments", "shareid", s.str("shareid")).size()))
				.with("isshare", vote).with("isgood", vote == 1).with("isbad", vote == 2);
	}
}
