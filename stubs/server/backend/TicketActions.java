// Part of the backend stand-in for the tests and the start (stubs/server): the ticket and message
// actions. A pickup ticket is one of the user's paid group-buy orders (orders,
// ordertype "2"), an activity ticket one of the user's sign-ups (activityapplies); messages are
// the notices other actions leave in messages. Lists are newest first, cut by startRow/endRow.
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class TicketActions {

	/** 已付款的拼购订单状态：有提货券 */
	private static final List<String> PAID = Arrays.asList("待发货", "待收货", "交易成功");

	private TicketActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("queryusergroupcoupon", TicketActions::queryusergroupcoupon);
		m.put("groupcouponshouhuo", TicketActions::groupcouponshouhuo);
		m.put("queryuseractivitycoupon", TicketActions::queryuseractivitycoupon);
		m.put("editactivitycoupon", TicketActions::editactivitycoupon);
		m.put("querymessage", TicketActions::querymessage);
		m.put("deletemessage", TicketActions::deletemessage);
	}

	// 提货券：userid 已付款的拼购订单，PickupTicket；交易成功的读作 已收货，原价取自拼购
	static Object queryusergroupcoupon(Req r) {
		List<Rec> all = r.db.table("orders");
		List<Rec> out = new ArrayList<Rec>();
		for (int i = all.size() - 1; i >= 0; i--) {
			Rec o = all.get(i);
			if (o.str("userid").equals(r.str("userid")) && o.str("ordertype").equals("2")
					&& PAID.contains(o.str("orderstatus"))) {
				Map<?, ?> good = (Map<?, ?>) ((List<?>) o.get("gooditems")).get(0);
				Rec g = r.db.find("groupbuys", "goodid", o.str("groupid"));
				out.add(o.pick("orderno", "shouhuoma", "sendtype")
						.with("orderstatus", o.str("orderstatus").equals("交易成功") ? "已收货" : o.str("orderstatus"))
						.with("goodname", good.get("goodname")).with("goodpic", good.get("goodpic"))
						.with("goodprice", good.get("goodprice")).with("goodnumber", good.get("goodnumber"))
						.with("originalprice", g == null ? "" : g.str("originalprice")));
			}
		}
		return list(out, r);
	}

	// 提货券确认收货：orderno；待发货、待收货的拼购订单变为交易成功
	static Object groupcouponshouhuo(Req r) {
		Rec o = r.db.find("orders", "orderno", r.str("orderno"));
		if (o == null || !o.str("ordertype").equals("2")) {
			return fail("提货券不存在");
		}
		String status = o.str("orderstatus");
		if (status.equals("交易成功")) {
			return fail("该提货券已确认收货");
		}
		if (!status.equals("待发货") && !status.equals("待收货")) {
			return fail("订单" + status + "，不能确认收货");
		}
		o.put("orderstatus", "交易成功");
		return ok("确认收货成功", null);
	}

	// 活动券：userid 的报名，ActivityTicket（券号、报到状态与活动的标题、图片、时间、状态）
	static Object queryuseractivitycoupon(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec a : Db.newestFirst(r.db.where("activityapplies", "userid", r.str("userid")), "applyid")) {
			Rec act = r.db.find("activities", "activityid", a.str("activityid"));
			if (act != null) {
				Rec t = act.pick("activityid", "activitytitle", "activitypic", "startdate", "enddate", "activitystatus");
				t.putAll(a.pick("applyid", "coupon", "couponstatus"));
				out.add(t);
			}
		}
		return list(out, r);
	}

	// 活动券报到：applyid；进行中（报名中、报名结束）活动的未到券变为已到
	static Object editactivitycoupon(Req r) {
		Rec a = r.db.find("activityapplies", "applyid", r.str("applyid"));
		if (a == null) {
			return fail("活动券不存在");
		}
		if (a.str("couponstatus").equals("已到")) {
			return fail("已经报到过了");
		}
		Rec act = r.db.find("activities", "activityid", a.str("activityid"));
		if (act == null) {
			return fail("活动不存在");
		}
		if (!act.str("activitystatus").equals("报名中") && !act.str("activitystatus").equals("报名结束")) {
			return fail("活动状态为" + act.str("activitystatus") + "，不能报到");
		}
		a.put("couponstatus", "已到");
		return ok("报到成功", null);
	}

	// 我的消息：userid 的消息，MessageList
	static Object querymessage(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec m : Db.newestFirst(r.db.where("messages", "userid", r.str("userid")), "messageid")) {
			out.add(m.pick("messageid", "title", "subject", "time", "msgtype", "orderno"));
		}
		return list(out, r);
	}

	// 删除消息：messageid
	static Object deletemessage(Req r) {
		if (!r.db.delete("messages", "messageid", r.str("messageid"))) {
			return fail("消息不存在");
		}
		return ok("删除成功", null);
	}
}
