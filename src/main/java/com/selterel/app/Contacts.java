/*
 * Keeps a smaller, separate table of server action names. Every value here also appears in
 * APIContact, and most field names match there too, but the two classes share no storage, so
 * reassigning a field in one never changes the other. Three fields use different names for the
 * same values: the activity list, detail and comment actions and the SMS code action.
 */
package com.selterel.app;

/**
 * Static fields only; reads go through the class name with no instance.
 */
public class Contacts {

	// 首页轮播图
	public static String 首页轮播图 = "queryad";
	// 查询社区
	public static String 查询社区 = "queryshequ";

	// 拼购达人
	public static String 拼购达人 = "querygroupdaren";
	// 商品列表
	public static String 拼购商品列表 = "querygroups";
	// 商品详情
	public static String 拼购商品详情 = "querygroupinfo";
	// 商品详情评论列表
	public static String 拼购商品评论列表 = "querygroupcomment";
	// 立即拼购
	public static String 立即拼购 = "buygroup";
	// 我的拼购
	// 某一条拼购商品详细信息
	public static String 我发布的拼购详情 = "queryuserinitiategroupgoodinfo";
	// 我发起的拼购
	public static String 我发布的拼购列表 = "querybusinessgroupgoods";
	// 我参与的拼购
	public static String 我参与的拼购列表 = "queryuserpartakegroupgoods";

	// 商家类别
	public static String 商家类别 = "queryshoptype";
	// 人气店铺
	public static String 人气店铺 = "queryrecommendshop";
	// 我逛过的店
	public static String 我逛过的店 = "queryusershophistory";
	// 我买过的商品
	public static String 我买过的商品 = "queryusergoodhistory";
	// 店铺列表
	public static String 店铺列表 = "queryshops";
	// 店铺详细信息
	public static String 店铺详细信息 = "queryshopinfo";
	// 店铺商品列表
	public static String 店铺商品列表 = "queryshopgood";
	// 店铺推荐商品列表
	public static String 店铺推荐商品列表 = "queryrecommendgood";
	// 商家商品详细信息
	public static String 商家商品详细信息 = "querygoodinfo";
	// 商品搜索
	public static String 商品搜索 = "searchshopgood";
	// 商品评论信息
	public static String 商品评论信息 = "queryshopgoodcomment";

	// 活动
	// 活动达人
	public static String 活动达人 = "queryactivitydaren";
	// 活动商品列表
	public static String 活动商品列表 = "queryactivitys";
	// 活动商品详情
	public static String 活动商品详情 = "queryactivityinfo";
	// 活动商品详情评论
	public static String 活动商品评论列表 = "queryactivitycomment";
	// 活动报名
	public static String 活动报名 = "hdbm";

	// 我要开店
	public static String 我要开店 = "applyshop";
	/**
	 * Shop edit actions that follow the apply-to-open-shop entry, one per editable shop property.
	 */
	public static String 修改店铺名称 = "editshopname";
	public static String 修改店铺介绍 = "editshopintro";
	public static String 修改店铺电话 = "editshoptel";
	public static String 修改店铺起送价 = "membereditshopprice";
	public static String 修改店铺类别 = "editshoptype";
	public static String 修改店铺图片 = "membereditshoppic";

	/**
	 * Category list, add, edit and delete for a shop's own product categories.
	 */
	public static String 商品类别列表 = "querybusinessshopgoodtype";
	public static String 添加商品类别 = "addbusinessshopgoodtype";
	public static String 修改商品类别 = "editbusinessshopgoodtype";
	public static String 删除商品类别 = "deletebusinessshopgoodtype";

	/**
	 * Product management for the shop owner. These are the business-prefixed actions, not the
	 * public product detail queries above.
	 */
	public static String 商品列表 = "querybusinessgoods";
	public static String 商品详细信息 = "querybusinessgoodinfo";
	public static String 商品上架下架 = "editbusinessgoodstatus";
	public static String 发布商品 = "addbusinessgood";
	public static String 修改商品信息 = "editbusinessgood";
	/**
	 * Deleting a product is a separate action from taking it off sale.
	 */
	public static String 删除商品 = "deletebusinessgood";

	// 用户登录
	public static String 用户登录 = "login";
	// 用户注册短信验证
	public static String 用户注册短信验证 = "sendcode";
	// 用户注册
	public static String 用户注册 = "register";
	// 找回密码短信验证
	public static String 找回密码短信验证 = "findpass";
	// 找回密码修改密码
	public static String 找回密码修改密码 = "findpasstochange";
	// 用户信息
	public static String 用户信息 = "queryuser";

}
