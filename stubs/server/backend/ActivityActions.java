// Part of the backend stand-in for the tests and the start (stubs/server): the community-activity
// actions. activities: the seed's fields plus userid, community, typeid, activitycount
// (people signed up) and cancleremark; a new one waits for review as 未审核, the operator then puts
// it on 报名中. activityapplies: the sign-ups, each one also the user's activity ticket (coupon,
// couponstatus 未到 / 已到). Activity notices and cancellations write a message to each member.
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class ActivityActions {

	private static final Random RANDOM = new Random();

	private ActivityActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("queryactivitys", ActivityActions::queryactivitys);
		m.put("queryactivityinfo", ActivityActions::queryactivityinfo);
		m.put("queryactivitycomment", ActivityActions::queryactivitycomment);
		m.put("hdbm", ActivityActions::hdbm);
		m.put("queryuserinitiateactivitys", ActivityActions::queryuserinitiateactivitys);
		m.put("queryuserpartakeactivitys", ActivityActions::queryuserpartakeactivitys);
		m.put("queryinitiateactivityinfo", ActivityActions::queryinitiateactivityinfo);
		m.put("querybusinessactivityinfo", ActivityActions::querybusinessactivityinfo);
		m.put("queryactivitytype", ActivityActions::queryactivitytype);
		m.put("addactivity", ActivityActions::addactivity);
		m.put("editactivity", ActivityActions::editactivity);
		m.put("deleteactivity", ActivityActions::deleteactivity);
		m.put("endactivity", ActivityActions::endactivity);
		m.put("cancleactivity", ActivityActions::cancleactivity);
		m.put("memberactivitynotice", ActivityActions::memberactivitynotice);
	}

	// 社区活动列表：已发布（报名中、报名结束）的，新的在前；给了 userid 时只取该用户发起的（达人的活动）
	static Object queryactivitys(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec a : Db.newestFirst(r.db.table("activities"), "activityid")) {
			if (r.accepts("community", a.str("community")) && r.accepts("userid", a.str("userid"))
					&& (a.str("activitystatus").equals("报名中") || a.str("activitystatus").equals("报名结束"))) {
				out.add(HomeActions.activityItem(r.db, a));
			}
		}
		return list(out, r);
	}

	// 活动详情：ActivityInfo，带评论摘要、已报名人数、剩余名额和报名人列表
	static Object queryactivityinfo(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		List<Rec> comments = comments(r.db, a.str("activityid"));
		double sum = 0;
		for (Rec c : comments) {
			sum += c.num("point");
		}
		Rec comment = Rec.of("commentcount", String.valueOf(comments.size()),
				"commentavgpoint", comments.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / comments.size()),
				"commentcontent", comments.isEmpty() ? "" : comments.get(0).str("commentcontent"));
		List<Rec> applies = new ArrayList<Rec>();
		for (Rec p : r.db.where("activityapplies", "activityid", a.str("activityid"))) {
			applies.add(p.pick("username", "adult", "children", "iscar"));
		}
		return ok(HomeActions.activityItem(r.db, a).pick("activityid", "activitytitle", "activitypic", "startdate",
				"enddate", "activitystatus", "username", "activitytype")
				.with("prompt", a.str("prompt")).with("activitycontent", a.str("activitycontent"))
				.with("iscar", a.str("iscar")).with("place", a.str("place")).with("costtype", a.str("costtype"))
				.with("cost", a.str("cost")).with("limitnumber", a.str("limitnumber"))
				.with("signendtime", a.str("signendtime")).with("userid", a.str("userid")).with("tel", a.str("tel"))
				.with("activitypiclist", a.get("activitypiclist")).with("comment", comment)
				.with("applyperson", a.str("activitycount"))
				.with("shengyu", String.valueOf(a.integer("limitnumber") - a.integer("activitycount")))
				.with("activityapply", applies));
	}

	// 活动评论：Comment，新的在前
	static Object queryactivitycomment(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec c : comments(r.db, r.str("activityid"))) {
			out.add(c.pick("username", "commenttime", "point", "commentcontent", "commentpic"));
		}
		return list(out, r);
	}

	// 活动报名：userid, activityid, adultnumber, childnumber, iscar（是/否：有车可带人）, kongwei, message。
	// 建一条报名（也是用户的活动券），报名人数计入 activitycount
	static Object hdbm(Req r) {
		Rec user = r.db.find("users", "userid", r.str("userid"));
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (user == null) {
			return fail("请先登录");
		}
		if (a == null) {
			return fail("活动不存在");
		}
		if (!a.str("activitystatus").equals("报名中") || Db.time(a.str("signendtime")) < System.currentTimeMillis()) {
			return fail("该活动报名已结束");
		}
		for (Rec p : r.db.where("activityapplies", "activityid", a.str("activityid"))) {
			if (p.str("userid").equals(user.str("userid"))) {
				return fail("您已报名该活动，不能重复报名");
			}
		}
		int adult = r.integer("adultnumber", -1);
		int children = r.integer("childnumber", -1);
		if (adult < 0 || children < 0 || adult + children == 0) {
			return fail("报名人数填写有误");
		}
		int left = a.integer("limitnumber") - a.integer("activitycount");
		if (adult + children > left) {
			return fail("名额不足，剩余名额" + Math.max(left, 0) + "人");
		}
		String coupon;
		do {
			coupon = String.valueOf(10000000 + RANDOM.nextInt(90000000));
		} while (r.db.find("activityapplies", "coupon", coupon) != null);
		r.db.insert("activityapplies", "applyid", Rec.of("activityid", a.str("activityid"),
				"userid", user.str("userid"), "username", r.db.userName(user.str("userid")), "mobile", user.str("mobile"),
				"adult", String.valueOf(adult), "children", String.valueOf(children),
				"iscar", r.str("iscar").equals("是") ? "有车" : "无车", "kongwei", r.str("kongwei"),
				"message", r.str("message"), "status", "已报名", "coupon", coupon, "couponstatus", "未到",
				"applytime", Db.now()));
		a.put("activitycount", String.valueOf(a.integer("activitycount") + adult + children));
		return ok("报名成功，您的活动券号为" + coupon, Rec.of("orderno", coupon, "total", String.valueOf(adult + children)));
	}

	// 我发起的活动：ActivityManage，全部状态，带评论条数
	static Object queryuserinitiateactivitys(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec a : Db.newestFirst(r.db.where("activities", "userid", r.str("userid")), "activityid")) {
			out.add(HomeActions.activityItem(r.db, a)
					.with("commentcount", String.valueOf(comments(r.db, a.str("activityid")).size())));
		}
		return list(out, r);
	}

	// 我参与的活动：ActivityManage（不带评论条数），按报名从新到旧
	static Object queryuserpartakeactivitys(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec p : Db.newestFirst(r.db.where("activityapplies", "userid", r.str("userid")), "applyid")) {
			Rec a = r.db.find("activities", "activityid", p.str("activityid"));
			if (a != null) {
				out.add(HomeActions.activityItem(r.db, a));
			}
		}
		return list(out, r);
	}

	// 我发起的活动详情：ActivityManageInfo，带报名人（电话、有车、空位、留言）与大人、儿童合计
	static Object queryinitiateactivityinfo(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		int adult = 0;
		int children = 0;
		List<Rec> applies = new ArrayList<Rec>();
		for (Rec p : r.db.where("activityapplies", "activityid", a.str("activityid"))) {
			adult += p.integer("adult");
			children += p.integer("children");
			applies.add(p.pick("username", "mobile", "adult", "children", "iscar", "kongwei", "message", "status"));
		}
		return ok(a.pick("activityid", "activitytitle", "activitypic", "activitystatus", "startdate", "enddate",
				"signendtime", "place", "costtype", "cost", "prompt")
				.with("applyperson", a.str("activitycount")).with("adult", String.valueOf(adult))
				.with("children", String.valueOf(children)).with("activityapply", applies));
	}

	// 编辑时取活动：ActivityAddInfo
	static Object querybusinessactivityinfo(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		return ok(a.pick("activitytitle", "activitypic", "startdate", "enddate", "prompt", "iscar", "place", "costtype",
				"cost", "limitnumber", "signendtime", "activitycontent", "typeid", "activitypiclist"));
	}

	// 活动分类：TypeList，按 sortid
	static Object queryactivitytype(Req r) {
		List<Rec> out = new ArrayList<Rec>(r.db.table("activitytypes"));
		out.sort((a, b) -> Double.compare(a.num("sortid"), b.num("sortid")));
		return list(out, r);
	}

	// 发布活动：发起人所在社区的新活动，待审核
	static Object addactivity(Req r) {
		Rec user = r.db.find("users", "userid", r.str("userid"));
		if (user == null) {
			return fail("请先登录");
		}
		Rec a = new Rec();
		String err = fill(r, a);
		if (err != null) {
			return fail(err);
		}
		a.put("userid", user.str("userid"));
		a.put("community", user.str("community"));
		a.put("tel", user.str("mobile"));
		a.put("activitystatus", "未审核");
		a.put("activitycount", "0");
		a.put("addtime", Db.now());
		r.db.insert("activities", "activityid", a);
		return ok("活动已提交，审核通过后即可报名", null);
	}

	// 修改活动：发起人的、还未审核的活动
	static Object editactivity(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		if (!a.str("userid").equals(r.str("userid"))) {
			return fail("只能修改自己发起的活动");
		}
		if (!a.str("activitystatus").equals("未审核")) {
			return fail("活动已审核，不能修改");
		}
		Rec changed = new Rec();
		String err = fill(r, changed);
		if (err != null) {
			return fail(err);
		}
		a.putAll(changed);
		return ok("修改成功", null);
	}

	// 删除活动：只有未审核的（app 只在未审核时给出删除）
	static Object deleteactivity(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		if (!a.str("activitystatus").equals("未审核")) {
			return fail("活动已发布，不能删除");
		}
		r.db.delete("activities", "activityid", a.str("activityid"));
		return ok("删除成功", null);
	}

	// 结束报名：报名中 → 报名结束
	static Object endactivity(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		if (!a.str("activitystatus").equals("报名中")) {
			return fail("活动不在报名中");
		}
		a.put("activitystatus", "报名结束");
		return ok("报名已结束", null);
	}

	// 取消活动：activityid, remark（原因）；活动取消，每个报名人收到一条消息
	static Object cancleactivity(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		if (!r.has("remark")) {
			return fail("请填写取消原因");
		}
		if (!a.str("activitystatus").equals("报名中") && !a.str("activitystatus").equals("报名结束")) {
			return fail("活动不能取消");
		}
		a.put("activitystatus", "活动取消");
		a.put("cancleremark", r.str("remark"));
		notice(r.db, a, "活动取消：" + a.str("activitytitle"), r.str("remark"));
		return ok("活动已取消", null);
	}

	// 活动通知：activityid, content；给每个报名人一条消息
	static Object memberactivitynotice(Req r) {
		Rec a = r.db.find("activities", "activityid", r.str("activityid"));
		if (a == null) {
			return fail("活动不存在");
		}
		if (!r.has("content")) {
			return fail("请填写消息内容");
		}
		if (notice(r.db, a, "活动通知：" + a.str("activitytitle"), r.str("content")) == 0) {
			return fail("还没有人报名该活动");
		}
		return ok("发送成功", null);
	}

	// 给活动的每个报名人写一条消息（messages，msgtype 0 不转到订单），返回条数
	private static int notice(Db db, Rec a, String title, String subject) {
		List<Rec> applies = db.where("activityapplies", "activityid", a.str("activityid"));
		for (Rec p : applies) {
			db.insert("messages", "messageid", Rec.of("userid", p.str("userid"), "title", title, "subject", subject,
					"time", Db.now(), "msgtype", 0, "orderno", ""));
		}
		return applies.size();
	}

	// 发布、修改时填的字段；有误时返回原因
	private static String fill(Req r, Rec a) {
		if (r.db.find("activitytypes", "typeid", r.str("typeid")) == null) {
			return "请选择活动分类";
		}
		for (String k : new String[] { "activitytitle", "starttime", "endtime", "signendtime", "place", "limitnumber", "pic" }) {
			if (!r.has(k)) {
				return "信息不完整";
			}
		}
		long start = Db.time(r.str("starttime"));
		long end = Db.time(r.str("endtime"));
		long signend = Db.time(r.str("signendtime"));
		if (start == 0 || end == 0 || signend == 0 || end <= start) {
			return "活动结束时间要晚于开始时间";
		}
		if (signend > start) {
			return "报名截止时间不能晚于活动开始时间";
		}
		if (r.integer("limitnumber", 0) <= 0) {
			return "限制人数填写有误";
		}
		a.put("typeid", r.str("typeid"));
		a.put("activitytitle", r.str("activitytitle"));
		a.put("activitypic", r.str("pic"));
		a.put("activitypiclist", r.db.pics(r.str("piclist")));
		a.put("startdate", r.str("starttime"));
		a.put("enddate", r.str("endtime"));
		a.put("signendtime", r.str("signendtime"));
		a.put("prompt", r.str("prompt"));
		a.put("activitycontent", r.str("activitycontent"));
		a.put("iscar", r.str("iscar"));
		a.put("place", r.str("place"));
		a.put("costtype", r.str("costtype"));
		a.put("cost", r.str("cost"));
		a.put("limitnumber", r.str("limitnumber"));
		return null;
	}

	// 活动的评论（comments 里 kind 为 activity 的），新的在前
	private static List<Rec> comments(Db db, String activityid) {
		return Db.newestFirst(db.where("comments", c -> c.str("kind").equals("activity") && c.str("targetid").equals(activityid)),
				"commentid");
	}
}
