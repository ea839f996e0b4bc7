// Part of the backend stand-in for the tests and the start (stubs/server): the account and member-centre actions.
// The screens compare the SMS code themselves (sendcode answers it) and send none with register,
// findpasstochange and memberchangemobile: those refuse a phone that has been sent no code.
// Gender comes as 1 / 2 / 0 and is kept as the text the profile shows (男 / 女 / 保密), as the seed has it.
package backend;

import static backend.Reply.fail;
import static backend.Reply.list;
import static backend.Reply.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountActions {

	private static final Map<String, String> GENDER = Map.of("1", "男", "2", "女", "0", "保密");

	private AccountActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("checkmobile", AccountActions::checkmobile);
		m.put("register", AccountActions::register);
		m.put("login", AccountActions::login);
		m.put("findpasstochange", AccountActions::findpasstochange);
		m.put("editpass", AccountActions::editpass);
		m.put("memberchangemobile", AccountActions::memberchangemobile);
		m.put("queryuser", AccountActions::queryuser);
		m.put("editphoto", AccountActions::editphoto);
		m.put("editnickname", AccountActions::editnickname);
		m.put("editgender", AccountActions::editgender);
		m.put("editbirthday", AccountActions::editbirthday);
		m.put("editshequ", AccountActions::editshequ);
		m.put("queryintegrals", AccountActions::queryintegrals);
		m.put("countorder", AccountActions::countorder);
		m.put("countcoupon", AccountActions::countcoupon);
	}

	// 手机号是否已注册：已注册答成功
	static Object checkmobile(Req r) {
		return r.db.find("users", "mobile", r.str("mobile")) == null ? fail("该手机号未注册") : ok("该手机号已注册", null);
	}

	// 注册：username（昵称）, password, mobile, shequcode, shequname, fanghao；答 User
	static Object register(Req r) {
		if (!r.has("username") || !r.has("password") || !r.has("mobile") || !r.has("shequcode")) {
			return fail("信息不完整");
		}
		if (r.db.find("users", "mobile", r.str("mobile")) != null) {
			return fail("该手机号已注册");
		}
		if (r.db.code(r.str("mobile")) == null) {
			return fail("请先获取验证码");
		}
		Rec u = r.db.addUser(r.str("mobile"), r.str("password"), r.str("username"), r.str("shequcode"));
		u.put("fanghao", r.str("fanghao"));
		return ok("注册成功", userItem(u));
	}

	// 登录：mobile, password；答 User
	static Object login(Req r) {
		Rec u = r.db.find("users", "mobile", r.str("mobile"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!u.str("password").equals(r.str("password"))) {
			return fail("密码错误");
		}
		return ok("登录成功", userItem(u));
	}

	// 找回密码：mobile, newpass
	static Object findpasstochange(Req r) {
		Rec u = r.db.find("users", "mobile", r.str("mobile"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (r.db.code(r.str("mobile")) == null) {
			return fail("请先获取验证码");
		}
		if (!r.has("newpass")) {
			return fail("新密码不能为空");
		}
		u.put("password", r.str("newpass"));
		return ok("密码重置成功", null);
	}

	// 修改密码：userid, oldpass, newpass
	static Object editpass(Req r) {
		Rec u = r.db.find("users", "userid", r.str("userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.str("password").equals(r.str("oldpass"))) {
			return fail("原密码错误");
		}
		if (!r.has("newpass")) {
			return fail("新密码不能为空");
		}
		u.put("password", r.str("newpass"));
		return ok("密码修改成功", null);
	}

	// 换绑手机：userid, mobile（新号码，须已收到验证码且未被使用）
	static Object memberchangemobile(Req r) {
		Rec u = r.db.find("users", "userid", r.str("userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.db.find("users", "mobile", r.str("mobile")) != null) {
			return fail("该手机号已被绑定");
		}
		if (r.db.code(r.str("mobile")) == null) {
			return fail("请先获取验证码");
		}
		u.put("mobile", r.str("mobile"));
		return ok("换绑成功", null);
	}

	// 用户信息：userid；答 User
	static Object queryuser(Req r) {
		Rec u = r.db.find("users", "userid", r.str("userid"));
		return u == null ? fail("用户不存在") : ok(userItem(u));
	}

	// 修改头像：userid 与文件 photo；答新头像地址
	static Object editphoto(Req r) {
		Rec u = r.db.find("users", "userid", r.str("userid"));
		Req.Upload f = r.file("photo");
		if (u == null) {
			return fail("用户不存在");
		}
		if (f == null || f.data.length == 0) {
			return fail("请选择头像图片");
		}
		u.put("userphoto", r.db.storeImage("photo", f.filename, f.data));
		return ok("头像修改成功", u.str("userphoto"));
	}

	static Object editnickname(Req r) {
		return edit(r, "nickname", r.str("nickname"), r.has("nickname") ? null : "昵称不能为空");
	}

	// 性别：app 发 1 男、2 女、0 保密
	static Object editgender(Req r) {
		String g = GENDER.get(r.str("gender"));
		return edit(r, "gender", g, g == null ? "性别不正确" : null);
	}

	static Object editbirthday(Req r) {
		return edit(r, "birthday", r.str("birthday"), Db.time(r.str("birthday")) == 0 ? "生日格式不正确" : null);
	}

	// 修改社区：userid, shequcode, shequname, fanghao
	static Object editshequ(Req r) {
		Rec u = r.db.find("users", "userid", r.str("userid"));
		Rec shequ = r.db.find("shequ", "shequcode", r.str("shequcode"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (shequ == null) {
			return fail("社区不存在");
		}
		u.with("community", shequ.str("shequcode")).with("shequ", shequ.str("shequname")).put("fanghao", r.str("fanghao"));
		return ok("修改成功", null);
	}

	// 积分记录：userid，新的在前，分页；IntegralList
	static Object queryintegrals(Req r) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec i : Db.newestFirst(r.db.where("integrals", "userid", r.str("userid")), "integralid")) {
			out.add(i.pick("point", "remark", "time"));
		}
		return list(out, r);
	}

	// 订单统计：OrderCount。待付款、待评价（交易成功未评价）为买到的，待发货为卖出的（本人店铺的订单）
	static Object countorder(Req r) {
		String userid = r.str("userid");
		int dfk = 0;
		int dpj = 0;
		int dfh = 0;
		for (Rec o : r.db.table("orders")) {
			if (o.str("userid").equals(userid)) {
				dfk += o.str("orderstatus").equals("待付款") ? 1 : 0;
				dpj += o.str("orderstatus").equals("交易成功") && o.str("commentstatus").equals("0") ? 1 : 0;
			}
			Rec shop = r.db.find("shops", "shopid", o.str("shopid"));
			if (shop != null && shop.str("userid").equals(userid) && o.str("orderstatus").equals("待发货")) {
				dfh++;
			}
		}
		return ok(Rec.of("dfkcount", dfk, "dpjcount", dpj, "dfhcount", dfh));
	}

	// 券统计：QuanCount。未提货的提货券（有提货码的拼购订单）与未报到的活动券
	static Object countcoupon(Req r) {
		int th = 0;
		for (Rec o : r.db.where("orders", "userid", r.str("userid"))) {
			// 已付款、未收货的拼购订单（自提券列表里待收货的那些）
			if (o.str("ordertype").equals("2") && !o.str("shouhuoma").isEmpty()
					&& List.of("待发货", "待收货").contains(o.str("orderstatus"))) {
				th++;
			}
		}
		int hd = r.db.where("activityapplies", a -> a.str("userid").equals(r.str("userid"))
				&& !a.str("couponstatus").equals("已到")).size();
		return ok(Rec.of("thcoupon", th, "hdcoupon", hd));
	}

	// 改用户的一项资料；error 不为 null 时答失败
	private static Object edit(Req r, String key, String value, String error) {
		Rec u = r.db.find("users", "userid", r.str("userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (error != null) {
			return fail(error);
		}
		u.put(key, value);
		return ok("修改成功", null);
	}

	/** 用户：User（不带密码） */
	static Rec userItem(Rec u) {
		return u.pick("userid", "username", "nickname", "mobile", "gender", "birthday", "community", "shequ",
				"userphoto", "usergroup", "userpoint");
	}
}
