// Part of the backend stand-in for the tests and the start (stubs/server): the share actions.
// Shares (table shares) carry their like / dislike counts (good, bad); each user's vote is one
// row of sharevotes (shareid, userid, vote 1 赞 2 踩). As ShareAdapter and ShareDetailActivity
// expect, sharegood / sharebad set the user's vote, or take it back when it is already that one;
// a user has one vote at a time. The share list (queryshares) is in HomeActions.
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShareActions {

	private ShareActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("queryshareinfo", ShareActions::queryshareinfo);
		m.put("querysharecomment", ShareActions::querysharecomment);
		m.put("sharecomment", ShareActions::sharecomment);
		m.put("sharegood", r -> vote(r, 1));
		m.put("sharebad", r -> vote(r, 2));
		m.put("queryusershares", ShareActions::queryusershares);
		m.put("addusershare", ShareActions::addusershare);
	}

	// 分享详情：ShareInfo，带 userid 的赞踩
	static Object queryshareinfo(Req r) {
		Rec s = r.db.find("shares", "shareid", r.str("shareid"));
		if (s == null) {
			return fail("该分享不存在");
		}
		return ok(HomeActions.shareItem(r.db, s, r.str("userid")));
	}

	// 分享的评论：ShareComment，新的在前
	static Object querysharecomment(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec c : Db.newestFirst(r.db.where("sharecomments", "shareid", r.str("shareid")), "commentid")) {
			out.add(c.pick("commentcontent").with("nickname", r.db.userName(c.str("userid"))));
		}
		return list(out, r);
	}

	// 评论分享：shareid, userid, commentcontent
	static Object sharecomment(Req r) {
		if (r.db.find("users", "userid", r.str("userid")) == null) {
			return fail("请先登录");
		}
		if (r.db.find("shares", "shareid", r.str("shareid")) == null) {
			return fail("该分享不存在");
		}
		if (!r.has("commentcontent")) {
			return fail("请输入评论内容");
		}
		r.db.insert("sharecomments", "commentid", Rec.of("shareid", r.str("shareid"), "userid", r.str("userid"),
				"commentcontent", r.str("commentcontent"), "commenttime", Db.now()));
		return ok("评论成功", null);
	}

	// 赞（1）或踩（2）：没有投过时投上，已投的是它时收回；另一种投着时不能投
	private static Object vote(Req r, int vote) {
		String userid = r.str("userid");
		if (r.db.find("users", "userid", userid) == null) {
			return fail("请先登录");
		}
		Rec s = r.db.find("shares", "shareid", r.str("shareid"));
		if (s == null) {
			return fail("该分享不存在");
		}
		Rec mine = null;
		for (Rec v : r.db.where("sharevotes", "shareid", s.str("shareid"))) {
			if (v.str("userid").equals(userid)) {
				mine = v;
			}
		}
		String count = vote == 1 ? "good" : "bad";
		if (mine == null) {
			r.db.table("sharevotes").add(Rec.of("shareid", s.str("shareid"), "userid", userid, "vote", vote));
			s.put(count, String.valueOf(s.integer(count) + 1));
			return ok(vote == 1 ? "已赞" : "已踩", null);
		}
		if (mine.integer("vote") != vote) {
			return fail(vote == 1 ? "您已经踩过了" : "您已经赞过了");
		}
		r.db.table("sharevotes").remove(mine);
		s.put(count, String.valueOf(s.integer(count) - 1));
		return ok(vote == 1 ? "已取消赞" : "已取消踩", null);
	}

	// 我的分享：userid 的，新的在前
	static Object queryusershares(Req r) {
		if (!r.has("userid")) {
			return fail("请先登录");
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec s : Db.newestFirst(r.db.where("shares", "userid", r.str("userid")), "shareid")) {
			out.add(HomeActions.shareItem(r.db, s, r.str("userid")));
		}
		return list(out, r);
	}

	// 发布分享：文字和已上传的图片（逗号分隔，至少一张：首页显示每条分享的第一张图），发在发布人的社区
	static Object addusershare(Req r) {
		Rec user = r.db.find("users", "userid", r.str("userid"));
		if (user == null) {
			return fail("请先登录");
		}
		if (!r.has("sharecontent")) {
			return fail("请填写分享内容");
		}
		List<Rec> pics = r.db.pics(r.str("sharepic"));
		if (pics.isEmpty()) {
			return fail("请选择要上传的图片");
		}
		r.db.insert("shares", "shareid", Rec.of("userid", user.str("userid"), "community", user.str("community"),
				"sharetime", Db.now(), "sharecontent", r.str("sharecontent"), "sharepic", pics, "good", "0", "bad", "0"));
		return ok("发布成功", null);
	}
}
