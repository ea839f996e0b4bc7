/*
 * Holds the server action names and help-page URLs used across the app, as public static strings
 * grouped by feature: home page, group buying, shops, activities, transfers, shares, cart and
 * orders, shop management, users, flash sales and reviews. Most values are bare action names
 * rather than full URLs, so they only make sense once combined with a base address elsewhere. The
 * last group is full URLs and depends on no base. The fields are static but not final, so any code
 * can reassign one at runtime and every later reader sees the new value.
 */
package com.selterel.app;

/**
 * Only has static fields and no behaviour, so it never needs an instance; any field can be read
 * straight through the class name.
 */
public class APIContact {

	/**************************拼购接口****************************************/
	// 首页数据获取
	// 首页轮播图
	public static String 首页轮播图 = "queryad";
	// 最新拼购
	public static String 最新拼购 = "tgtj";
	//最新活动
	public static String 最新活动 = "hdtj";
	// 首页秒杀专区
	public static String 首页秒杀专区 = "mstj";
	// 首页精选推荐
	public static String 首页精选推荐 = "jxtj";
	// 查询社区
	public static String 查询社区 = "queryshequ";
	//查询用户收藏的商家列表
	public static String 店铺收藏列表 = "queryusershopfavorites";
	//查询用户收藏的商品列表
	public static String 商品收藏列表 = "queryusergoodfavorites";
	//验证商家或商品是否已收藏
	public static String 验证店铺是否已收藏 = "checkshopfavorite";
	/**
	 * Shop and product favorites are checked through separate actions, while adding and removing a
	 * favorite each use one shared action for both kinds.
	 */
	public static String 验证商品是否已收藏 = "checkgoodfavorite";
	//添加收藏
	public static String 添加收藏 = "addfavorite";
	//取消收藏
	public static String 取消收藏 = "canclefavorite";
	
	
	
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
	//我发起的拼购详情
	public static String 我发布的拼购详情 = "queryuserinitiategroupgoodinfo";
	// 我发起的拼购
	public static String 我发布的拼购列表 = "querybusinessgroupgoods";
	// 我参与的拼购
	public static String 我参与的拼购列表 = "queryuserpartakegroupgoods";
	// 拼购提货点列表
	public static String 拼购提货点列表 = "memberquerygroupquhuo";
	// 发布拼购
	public static String 发布拼购 = "addbusinessgroupgood";
	// 拼购详情
	public static String 拼购详情 = "querybusinessgroupgoodinfo";
	// 修改拼购
	public static String 修改拼购 = "editbusinessgroupgood";
	// 删除拼购
	public static String 删除拼购 = "deletebusinessgroupgood";
	// 拼购截团
	public static String 拼购截团 = "businessgroupend";
	//取消拼购
	public static String 取消拼购 = "businessgroupcancle";
	//拼购通知
	public static String 拼购通知 = "businessgroupnotice";
	//拼购把团变成可以编辑
	public static String 拼购撤回修改 = "businessgroupcancletoedit";
	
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
	// 店铺搜索
	public static String 店铺搜索 = "searchshop";
	// 精选推荐
	public static String 精选推荐 = "queryjxtjgoods";
	// 店铺秒杀商品
	public static String 店铺秒杀商品列表 = "queryshopspikegoods";
	/**
	 * Sits with the shop's flash-sale list but answers a different question: whether the current
	 * user already joined a given flash sale.
	 */
	public static String 验证用户是否已参加过该秒杀 = "checkuserspike";
	
	// 活动
	// 活动达人
	public static String 活动达人 = "queryactivitydaren";
	// 活动列表
	public static String 活动列表 = "queryactivitys";
	// 活动详情
	public static String 活动详细信息 = "queryactivityinfo";
	// 活动详情评论
	public static String 活动评论列表 = "queryactivitycomment";
	// 活动报名
	public static String 活动报名 = "hdbm";
	// 我的活动
	//我发起的活动
	public static String 我发起的活动 = "queryuserinitiateactivitys";
	//我参与的活动
	public static String 我参与的活动 = "queryuserpartakeactivitys";
	//我发起的活动详情
	public static String 发布的活动详情 = "queryinitiateactivityinfo";
	/**
	 * The activity management actions from here to the notice action come as a set, so they must
	 * be changed together with the screens that publish, edit, end, cancel and delete activities.
	 */
	public static String 发布活动 = "addactivity";
	public static String 修改活动 = "editactivity";
	public static String 活动详情 = "querybusinessactivityinfo";
	public static String 删除活动 = "deleteactivity";
	public static String 结束活动 = "endactivity";
	public static String 取消活动 = "cancleactivity";
	/**
	 * Unlike the other activity actions in this group, this value carries a "member" prefix, so it
	 * cannot be derived from the others by pattern.
	 */
	public static String 活动通知 = "memberactivitynotice";

	// 转让
	public static String 转让详情 = "queryfleamarketinfo";
	/**
	 * Transfer detail and list serve the public market view; the business-prefixed actions below
	 * manage a user's own transfer listings.
	 */
	public static String 转让列表 = "queryfleamarkets";
	// 转让管理
	public static String 转让管理详情 = "querybusinessfleamarketgoodinfo";
	public static String 转让管理列表 = "querybusinessfleamarketgoods";
	public static String 发布转让 = "addbusinessfleamarketgood";
	public static String 修改转让 = "editbusinessfleamarketgood";
	public static String 删除转让 = "deletebusinessfleamarketgood";
	/**
	 * Changes listing status, on sale or off the shelf, through its own action, separate from the
	 * full edit above.
	 */
	public static String 转让商品出售下架 = "editbusinessfleamarketgoodstatus";
	/**
	 * Marking a transfer as sold has its own action instead of going through the status change
	 * above.
	 */
	public static String 转让售出 = "fleamarketgoodsaleout";
	
	// 社区
	//分享列表
	public static String 社区分享列表 = "queryshares";
	/**
	 * Share detail, comments, likes and dislikes all refer to one share; publishing and the user's
	 * own list use user-prefixed actions.
	 */
	public static String 分享详情 = "queryshareinfo";
	public static String 获取分享评论 = "querysharecomment";
	public static String 评论分享 = "sharecomment";
	public static String 点赞分享 = "sharegood";
	public static String 差评分享 = "sharebad";
	public static String 发布分享 = "addusershare";
	/**
	 * Lists only the current user's shares, as opposed to the community-wide list above.
	 */
	public static String 我的分享 = "queryusershares";

	// 购物车
	// 购物车信息
	public static String 购物车信息 = "querycart";
	/**
	 * Add, update and delete each have a separate action; the cart contents are read back through
	 * the query action above.
	 */
	public static String 购物车添加 = "addcart";
	public static String 购物车更新 = "updatecart";
	public static String 购物车移除 = "deletecart";

	// 提交订单
	public static String 提交订单 = "addorder";
	// 提交秒杀订单
	public static String 提交秒杀订单 = "addspikeorder";
	// 立即支付
	public static String 立即支付 = "paynow";
	// 积分支付
	public static String 积分支付 = "integralpay";
	// 提货券列表
	public static String 提货券列表 = "queryusergroupcoupon";
	// 提货券确认收货
	public static String 提货券确认收货 = "groupcouponshouhuo";
	//参加活动券列表
	public static String 活动券列表 = "queryuseractivitycoupon";
	//参加活动报到
	public static String 活动券报到 = "editactivitycoupon";

	// 我要开店
	public static String 我要开店 = "applyshop";
	//修改店铺名称
	public static String 修改店铺名称 = "editshopname";
	//修改店铺介绍
	public static String 修改店铺介绍 = "editshopintro";
	//修改店铺电话
	public static String 修改店铺电话 = "editshoptel";
	//修改店铺起送价
	public static String 修改店铺起送价 = "membereditshopprice";
	//修改店铺类别
	public static String 修改店铺类别 = "editshoptype";
	//修改店铺图片
	public static String 修改店铺图片 = "membereditshoppic";
	//修改店铺地址
	public static String 修改店铺地址 = "editshopaddress";
	//修改店铺广告语
	public static String 修改店铺广告语 = "editshopkeyword";
	
	//商品类别列表
	public static String 商品类别列表 = "querybusinessshopgoodtype";
	//添加商品类别
	public static String 添加商品类别 = "addbusinessshopgoodtype";
	//修改商品类别
	public static String 修改商品类别 = "editbusinessshopgoodtype";
	//删除商品类别
	public static String 删除商品类别 = "deletebusinessshopgoodtype";

	//商品列表
	public static String 商品列表 = "querybusinessgoods";
	//商品详细信息
	public static String 商品详细信息 = "querybusinessgoodinfo";
	//商品上架下架
	public static String 商品上架下架 = "editbusinessgoodstatus";
	//发布商品
	public static String 发布商品 = "addbusinessgood";
	//修改商品信息
	public static String 修改商品信息 = "editbusinessgood";
	//删除商品
	public static String 删除商品 = "deletebusinessgood";

	// 用户
	// 用户登录
	public static String 用户登录 = "login";
	//验证手机号是否存在
	public static String 验证手机号是否存在 = "checkmobile";
	// 短信验证
	public static String 短信验证 = "sendcode";
	// 用户注册
	public static String 用户注册 = "register";
	// 找回密码短信验证
	public static String 找回密码短信验证 = "findpass";
	// 找回密码修改密码
	public static String 找回密码修改密码 = "findpasstochange";
	// 用户信息
	public static String 用户信息 = "queryuser";
	// 用户修改社区
	public static String 用户修改社区 = "editshequ";
	// 用户修改密码
	public static String 用户修改密码 = "editpass";

	// 订单
	// 购买的订单
	public static String 购买的订单 = "queryuserorder";
	//卖出的订单
	public static String 卖出的订单 = "queryusersaleorder";
	//发货验证查看商品
	public static String 发货验证查看商品 = "checkfhyz";
	//发货验证
	public static String 发货验证 = "fhyz";
	//订单统计
	public static String 订单统计 = "countorder";
	//券统计
	public static String 券统计 = "countcoupon";

	// 秒杀(商家端)
	// 秒杀商品列表
	public static String 秒杀商品列表 = "querybusinessshopspikegoods";
	// 店铺在售商品列表
	public static String 店铺在售商品 = "querybusinessshopsalegoods";
	// 添加秒杀商品
	public static String 添加秒杀商品 = "addspikegood";
	// 获取秒杀商品
	public static String 获取秒杀商品 = "queryspikegoodinfo";
	// 撤销秒杀商品
	public static String 撤销秒杀商品 = "deletespikegood";
	// 获取秒杀商品折扣
	public static String 获取秒杀折扣 = "queryspikedisc";
	
	//附加功能
	//评价拼购
	public static String 评价拼购 = "membergroupordercomment";
	//评价活动
	public static String 评价活动 = "membercommentactivity";
	//评价订单
	public static String 评价订单 = "commentorder";

	/***************** 官方帮助 *******************************/
	public static String 转让帮助 = "http://www.shop.example/mobile/FleamarketHelp.aspx";
	/**
	 * From here to the end of the class the values are absolute URLs for web help and agreement
	 * pages, not action names.
	 */
	public static String 团购帮助 = "http://www.shop.example/mobile/GroupHelp.aspx";
	public static String 活动帮助 = "http://www.shop.example/mobile/ActivityHelp.aspx";
	public static String 商家帮助 = "http://www.shop.example/mobile/MerchantHelp.aspx";
	public static String 用户协议 = "http://www.shop.example/mobile/RegisterAgreement.aspx";
	public static String 商家入住协议 = "http://www.shop.example/mobile/MerchantAgreement.aspx";
	public static String 积分规则 = "http://www.shop.example/mobile/IntegralRule.aspx";
	public static String 社区黄页 = "http://www.shop.example/mobile/CommunityPage.aspx";
	/**
	 * The last entry points to a page listing delivery staff, although it sits in the help group.
	 */
	public static String 配送员列表 = "http://www.shop.example/mobile/StafferList.aspx";

}
