/*
 * Builds the full server address for each mall, property, order, cart, activity, transport and
 * renovation request, then hands it to HttpRequests along with the caller's parameters, Handler,
 * alert flag and dialog message. Each static method reads a relative path from string resources
 * through the given Context and puts baseUrl in front of it at call time. Methods that take a Map
 * of parameters call HttpRequests.post, and methods that take RequestParams call HttpRequests.get;
 * each call also passes a fixed string tag. The only shared state is the mutable static baseUrl.
 * No method returns a value or looks at a response, so everything after the URL is built is left
 * to HttpRequests.
 */
package com.garretor.citicfuturecity.service;

import android.content.Context;
import android.os.Handler;

import com.garretor.citicfuturecity.R;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Every member is static, so the class is never instantiated for state; any caller holding a
 * Context can use it as a namespace of request builders.
 */
public class CallServices {

	private static String TAG = "CallServices";

	/**
	 * Prefix for every URL here except uploadPic's. It is public and non-final and is read each
	 * time a method runs, so assigning a new value sends all later calls elsewhere. Concatenation
	 * below adds no separator, so this trailing slash is what joins the prefix to each resource
	 * path: a path value "x" becomes ".../garretorMallWeb/x".
	 */
	public static String baseUrl = "http://203.0.113.1:8081/garretorMallWeb/";
	public static String baseUrlShare = "http://203.0.113.2/garretorManage/";

	/* 商城接口 */

	// 获取慧生活商品
	public static void getHuiLifeList(Context c,
			Map<String, Object> paramsMap, Handler serviceHandler,
			boolean alert, String dialogMsg) {
		// The path is looked up on every call and not cached, so it follows the current baseUrl. A
		// null Context throws NullPointerException here, before any request is started.
		String url = baseUrl
				+ c.getResources().getString(R.string.hui_life_url);
		// The tag is this method's own name. A Map of parameters always goes through post; methods
		// further down that receive RequestParams use get.
		HttpRequests.post(c, "getHuiLifeList", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 首页-搜索商品
	public static void getSearchGoods(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Same composition as getHuiLifeList: baseUrl plus one resource path, with nothing escaped
		// or appended.
		String url = baseUrl
				+ c.getResources().getString(R.string.search_goods);
		// Search terms travel inside paramsMap, not in the URL, because post receives the map
		// separately.
		HttpRequests.post(c, "getSearchGoods", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 根据商品ID返回详情
	public static void getGoodsDetails(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The URL carries no query string of its own; the goods ID reaches the server only through
		// params.
		String url = baseUrl
				+ c.getResources().getString(R.string.goods_details);
		// Sent through get with the caller's RequestParams. The declared
		// UnsupportedEncodingException makes every caller catch or rethrow it, even though
		// getMerchantDetails-style siblings without the clause build their URL the same way.
		HttpRequests.get(c, "getGoodsDetails", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 返回商品推荐商品列表
	public static void getRecommetGoodsList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// goods_list is also the path for getGoodsZiyin, getGoodsHot and getGoodsXianshi, so only
		// the tag and the caller's map tell these four requests apart.
		String url = baseUrl + c.getResources().getString(R.string.goods_list);
		// The tag here has no trailing s, which is the only difference from getRecommetGoodsLists'
		// tag.
		HttpRequests.post(c, "getRecommetGoodsList", serviceHandler, params,
				url, alert, dialogMsg);
	}

	// 返回热门推荐商品列表
	public static void getRecommetGoodsLists(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Unlike getRecommetGoodsList, this one reads a separate path resource,
		// hot_recommend_goods.
		String url = baseUrl + c.getResources().getString(R.string.hot_recommend_goods);
		// The tag ends in s; keep the spelling exact wherever tags are matched against each other.
		HttpRequests.post(c, "getRecommetGoodsLists", serviceHandler, params,
				url, alert, dialogMsg);
	}


	 // 返回商品详情页面商品的图片
	 public static void getGoodsPics(Context c, RequestParams params,
	 Handler serviceHandler, boolean alert, String dialogMsg)
	 throws UnsupportedEncodingException {
	 // Built exactly like getGoodsDetails' URL, but from the goods_pics resource.
	 String url = baseUrl +
	 c.getResources().getString(R.string.goods_pics);
	 // Sent through get, so the goods identifier must already be packed into the RequestParams by
	 // the caller.
	 HttpRequests.get(c, "getGoodsPics", serviceHandler, params, url, alert,
	 dialogMsg);
	 }

	// 返回商铺详情
	public static void getMerchantDetails(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The merchant detail path joined to baseUrl; params carries the shop identifier.
		String url = baseUrl
				+ c.getResources().getString(R.string.merchant_details);
		// Uses get like the other RequestParams-based lookups and declares the same encoding
		// exception.
		HttpRequests.get(c, "getMerchantDetails", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 返回商品评论列表
	public static void getCommentList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Comment lists take a Map rather than RequestParams, so this lookup is a post even though
		// it only reads data.
		String url = baseUrl
				+ c.getResources().getString(R.string.comment_list);
		// Tagged getCommentList; getPingjiaList further down uses a different path and tag for its
		// list.
		HttpRequests.post(c, "getCommentList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 获取验证码发送到用户指定手机号
	public static void getCheckCode(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The phone number and any other fields come only from paramsMap; the URL is fixed.
		String url = baseUrl
				+ c.getResources().getString(R.string.get_sms_check_code);
		// Each call sends one request; nothing here stops repeated taps from sending repeated code
		// requests.
		HttpRequests.post(c, "getCheckCode", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 验证验证码是否正确
	public static void checkCode(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Path for verifying the code, kept separate from get_sms_check_code so the two steps can
		// be called in order: getCheckCode first, then checkCode.
		String url = baseUrl + c.getResources().getString(R.string.check_code);
		// This method has no encoding exception in its signature, so callers need no try block.
		HttpRequests.post(c, "checkCode", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 注册
	public static void register(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The registration path is login_regist, a different resource from login_login.
		String url = baseUrl
				+ c.getResources().getString(R.string.login_regist);
		// Credentials travel in paramsMap through post, never in the URL.
		HttpRequests.post(c, "register", serviceHandler, paramsMap, url, alert,
				dialogMsg);
	}

	// 登录
	public static void login(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Login path; checkLoginStatus later uses the separate isonline path.
		String url = baseUrl + c.getResources().getString(R.string.login_login);
		// The tag is the plain word "login", which callers must match exactly.
		HttpRequests.post(c, "login", serviceHandler, paramsMap, url, alert,
				dialogMsg);
	}

	// 获取物业列表
	public static void getWuyeList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// property_list is shared with getProperty, so both methods hit the same address and
		// differ only in tag and parameters.
		String url = baseUrl
				+ c.getResources().getString(R.string.property_list);
		// Tagged getWuyeList; getProperty uses its own tag for the same endpoint.
		HttpRequests.post(c, "getWuyeList", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 添加小区
	public static void putCells(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// put_cells is a POST-only path here; getAllCells and getCellByCity read cells through
		// get.
		String url = baseUrl + c.getResources().getString(R.string.put_cells);
		// Cell data goes in paramsMap; the method adds nothing of its own.
		HttpRequests.post(c, "putCells", serviceHandler, paramsMap, url, alert,
				dialogMsg);
	}

	// 修改用户信息
	public static void update(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// login_update is also used by addUserInfo, so both profile edits post to one endpoint.
		String url = baseUrl
				+ c.getResources().getString(R.string.login_update);
		// Tagged "update", as distinct from addUserInfo's tag for the same URL.
		HttpRequests
				.post(c, "update", serviceHandler, paramsMap, url, alert, dialogMsg);
	}

	// 订单提交
	public static void tijiao(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Plain order submission uses order_tijiao; group-buy orders use order_tuangou below and
		// addOrder uses order_add_order.
		String url = baseUrl + c.getResources().getString(R.string.order_tijiao);
		// The tag is this method's name, tijiao.
		HttpRequests.post(c, "tijiao", serviceHandler, paramsMap, url, alert,
				dialogMsg);
	}

	// 团购订单提交
	public static void groupBuy(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Group-buy orders have their own path resource, separate from tijiao's.
		String url = baseUrl + c.getResources().getString(R.string.order_tuangou);
		// Tagged groupBuy.
		HttpRequests.post(c, "groupBuy", serviceHandler, paramsMap, url, alert,
				dialogMsg);
	}

	// 返回我的订单列表
	public static void getOrderList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Order list path; paging or filter fields, if any, come from params.
		String url = baseUrl + c.getResources().getString(R.string.my_order);
		// Declares UnsupportedEncodingException even though it builds its URL the same way as
		// getOrderDetails, which does not.
		HttpRequests.post(c, "getOrderList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 获取团购订单
	public static void getTuanGouOrderList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Group-buy orders are listed from tuangou_list, apart from my_order.
		String url = baseUrl + c.getResources().getString(R.string.tuangou_list);
		// Tagged getTuanGouOrderList.
		HttpRequests.post(c, "getTuanGouOrderList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 获取订单详情
	public static void getOrderDetails(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Detail of a regular order; group orders use tuangou_details in getGroupOrderDetails.
		String url = baseUrl
				+ c.getResources().getString(R.string.order_detail);
		// The order ID is carried in params by the caller.
		HttpRequests.post(c, "getOrderDetails", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 获取团购订单详情
	public static void getGroupOrderDetails(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The group order detail path.
		String url = baseUrl
				+ c.getResources().getString(R.string.tuangou_details);
		// Tagged getGroupOrderDetails.
		HttpRequests.post(c, "getGroupOrderDetails", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 获取默认收货地址
	public static void getDefaultReceiveAddress(Context c,
			RequestParams params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// Default address is read through get with RequestParams, while the full list in
		// getReceiveAddressList is posted with a Map.
		String url = baseUrl
				+ c.getResources().getString(R.string.receive_default_addr);
		// No encoding exception is declared here, unlike several other get-based methods.
		HttpRequests.get(c, "getDefaultReceiveAddress", serviceHandler,
				params, url, alert, dialogMsg);
	}

	// 返回收货地址列表
	public static void getReceiveAddressList(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// The paged address list path.
		String url = baseUrl
				+ c.getResources().getString(R.string.receive_page_addr);
		// Posted with a Map, so paging values belong in params.
		HttpRequests.post(c, "getReceiveAddressList", serviceHandler, params,
				url, alert, dialogMsg);
	}

	// 订单付款
	public static void orderPay(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Payment request path; the amount and order fields are whatever the caller puts in
		// params.
		String url = baseUrl + c.getResources().getString(R.string.order_pay);
		// One call sends one request; nothing here guards against a repeated payment call.
		HttpRequests.post(c, "orderPay", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 添加收货地址
	public static void reciveInsert(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The insert path for addresses; reciveUpdate posts to a separate recive_update path.
		String url = baseUrl
				+ c.getResources().getString(R.string.recive_insert);
		// Tagged reciveInsert.
		HttpRequests.post(c, "reciveInsert", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 修改收货地址
	public static void reciveUpdate(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Editing an address uses its own path, not recive_insert.
		String url = baseUrl
				+ c.getResources().getString(R.string.recive_update);
		// Tagged reciveUpdate.
		HttpRequests.post(c, "reciveUpdate", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 获取收货地址
	public static void getReciveInfo(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// A single address is fetched through get, so its identifier must be in the RequestParams.
		String url = baseUrl
				+ c.getResources().getString(R.string.recive_reciveinfo);
		// Tagged getReciveInfo.
		HttpRequests.get(c, "getReciveInfo", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 获取小区物业信息
	public static void getProperty(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Same property_list path as getWuyeList.
		String url = baseUrl
				+ c.getResources().getString(R.string.property_list);
		// Only this tag separates its request from getWuyeList's.
		HttpRequests.post(c, "getProperty", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 完善用户信息
	public static void addUserInfo(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Shares login_update with update.
		String url = baseUrl
				+ c.getResources().getString(R.string.login_update);
		// Tagged addUserInfo, though the URL is identical to update's.
		HttpRequests.post(c, "addUserInfo", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 图片上传
	public static void uploadPic(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The only URL not built from baseUrl: it joins the img_list_base_url resource and the
		// uploadfile resource with an explicit "/", so the joint depends on neither value carrying
		// its own slash.
		String url = c.getResources().getString(R.string.img_list_base_url)
				+ "/" + c.getResources().getString(R.string.uploadfile);
		// Uses a longer post overload that takes RequestParams, the extra arguments true and 360,
		// the dialog message and an explicit HttpMethod.POST, unlike every other method in this
		// class.
		HttpRequests.post(c, "uploadPic", serviceHandler, params, url, alert,
				true, 360, dialogMsg, HttpRequest.HttpMethod.POST);
	}

	// 换绑手机号
	public static void updatePhone(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Path for changing the bound phone number; the new number comes in paramsMap.
		String url = baseUrl + c.getResources().getString(R.string.changePhone);
		// Tagged updatePhone.
		HttpRequests.post(c, "updatePhone", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	/**
	 * Posts the category request to the goodsCates path, which getHuiGoodsCatelist also uses.
	 */
	public static void getGoodsCatelist(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		String url = baseUrl + c.getResources().getString(R.string.goodsCates);
		// Tagged getGoodsCatelist, which is the only difference from getHuiGoodsCatelist's
		// request.
		HttpRequests.post(c, "getGoodsCatelist", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	/**
	 * Same URL as getGoodsCatelist; any difference in the result depends on what the caller puts
	 * in paramsMap.
	 */
	public static void getHuiGoodsCatelist(Context c,
			Map<String, Object> paramsMap, Handler serviceHandler,
			boolean alert, String dialogMsg) {
		String url = baseUrl + c.getResources().getString(R.string.goodsCates);
		HttpRequests.post(c, "getHuiGoodsCatelist", serviceHandler, paramsMap,
				url, alert, dialogMsg);
	}

	/**
	 * Child categories are fetched through get with RequestParams from a separate goods_child_type
	 * path.
	 */
	public static void getChildGoodsCatelist(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		String url = baseUrl
				+ c.getResources().getString(R.string.goods_child_type);
		HttpRequests.get(c, "getChildGoodsCatelist", serviceHandler, params,
				url, alert, dialogMsg);
	}

	/**
	 * Reads all cells through get; getCellByCity narrows the query by city through its own path.
	 */
	public static void getAllCells(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		String url = baseUrl + c.getResources().getString(R.string.all_cells);
		HttpRequests.get(c, "getAllCells", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * Posts to the shared goods_list path, like getRecommetGoodsList, getGoodsHot and
	 * getGoodsXianshi.
	 */
	public static void getGoodsZiyin(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl + c.getResources().getString(R.string.goods_list);
		HttpRequests.post(c, "getGoodsZiyin", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * Also goods_list; only the tag "getGoodsHot" and the caller's params distinguish it.
	 */
	public static void getGoodsHot(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl + c.getResources().getString(R.string.goods_list);
		HttpRequests.post(c, "getGoodsHot", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * The fourth method on goods_list.
	 */
	public static void getGoodsXianshi(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {

		String url = baseUrl + c.getResources().getString(R.string.goods_list);
		HttpRequests.post(c, "getGoodsXianshi", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * Community notice list, posted with a Map.
	 */
	public static void getComuntyNotice(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl
				+ c.getResources().getString(R.string.community_notice);
		HttpRequests.post(c, "getComuntyNotice", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * Posts to the getparmes path under the tag "getParms"; the two spellings differ and both must
	 * be kept as they are.
	 */
	public static void getParms(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl
				+ c.getResources().getString(R.string.getparmes);
		HttpRequests.post(c, "getParms", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * Reads messages for the user from user_msg.
	 */
	public static void getUserMsg(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl + c.getResources().getString(R.string.user_msg);
		HttpRequests.post(c, "getUserMsg", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * Posts a new message to userMsgInsert; the tag keeps the capitalised spelling SendMsgs.
	 */
	public static void SendMsgs(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl
				+ c.getResources().getString(R.string.userMsgInsert);
		HttpRequests.post(c, "SendMsgs", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * The pingjia list path, separate from comment_list.
	 */
	public static void getPingjiaList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl + c.getResources().getString(R.string.pingjia);
		HttpRequests.post(c, "getPingjiaList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * Inserting a pingjia has its own path, insert_pingjia.
	 */
	public static void insertPingjia(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl
				+ c.getResources().getString(R.string.insert_pingjia);
		HttpRequests.post(c, "insertPingjia", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/*********** 物业网络请求接口部分 ***********/
	// 物业 报修接口
	public static void wuYeBaoXxiu(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Repair request path for the property section.
		String url = baseUrl + c.getResources().getString(R.string.wuye_baoxiu);
		// The tag keeps the method's spelling, wuYeBaoXxiu.
		HttpRequests.post(c, "wuYeBaoXxiu", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 物业 物业缴费 接口
	public static void wuYeJiaoFei(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Property payment path.
		String url = baseUrl + c.getResources().getString(R.string.wuye_jiaofei);
		HttpRequests.post(c, "wuYeJiaoFei", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 物业 缴费列表 接口
	public static void wuYeLieBiao(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The payment list path, read from the resource named jiaofei_leibiao.
		String url = baseUrl
				+ c.getResources().getString(R.string.jiaofei_leibiao);
		HttpRequests.post(c, "wuYeLieBiao", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 物业 缴费 接口
	public static void jiaoFeiNow(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// jiaofei_now is separate from wuye_jiaofei.
		String url = baseUrl
				+ c.getResources().getString(R.string.jiaofei_now);
		HttpRequests.post(c, "jiaoFeiNow", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 物业 物业投诉（保修投诉）接口
	public static void wuYeTouShu(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Complaint path for the property section; BaoXiuTouSu below posts to a different
		// baoxiutousu path.
		String url = baseUrl
				+ c.getResources().getString(R.string.wuye_toushu);
		HttpRequests.post(c, "wuYeTouShu", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/*********** 网络请求接口部分 ***********/

	// 获取中信fc.hui信息
	public static void getGarretorHui(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Fetched through get; the tag is getGarretorHui.
		String url = baseUrl + c.getResources().getString(R.string.garretor_hui);
		HttpRequests.get(c, "getGarretorHui", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * 获取生活的广告 广告标识：1、生活2、维修3、中心
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static void adertList_shenghuo(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// All three advert methods read the same adert_list path, so the advert flag described
		// above has to reach the server through params.
		String url = baseUrl + c.getResources().getString(R.string.adert_list);
		HttpRequests.get(c, "adertList_shenghuo", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 获取报修的广告 广告标识：1、生活2、维修3、中心
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static void adertList_server(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Same URL as adertList_shenghuo; only the tag adertList_server differs.
		String url = baseUrl + c.getResources().getString(R.string.adert_list);
		HttpRequests.get(c, "adertList_server", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 获取中心的广告 广告标识：1、生活2、维修3、中心
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static void adertList_zhongx(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Same URL again; tagged adertList_zhongx.
		String url = baseUrl + c.getResources().getString(R.string.adert_list);
		HttpRequests.get(c, "adertList_zhongx", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * Posts an order change to order_change; declares the encoding exception although its body
	 * matches the methods that do not.
	 */
	public static void orderChange(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		String url = baseUrl + c.getResources().getString(R.string.order_change);
		HttpRequests.post(c, "orderChange", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	/**
	 * 获取关于中信的信息
	 * 
	 * @param c
	 * @param params
	 */
	public static void getAboutGarretor(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The garretor_home path read through get.
		String url = baseUrl + c.getResources().getString(R.string.garretor_home);
		HttpRequests.get(c, "getAboutGarretor", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 获取缴费表单和编号
	 * 
	 * @param c
	 * @param params
	 * @throws UnsupportedEncodingException
	 */
	public static void getInfoPay(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The path read from shoufei_bianzhuen, sent through get with the caller's RequestParams.
		String url = baseUrl
				+ c.getResources().getString(R.string.shoufei_bianzhuen);
		HttpRequests.get(c, "getInfoPay", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 获取系统通知消息
	public static void getMsgList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// System notification list path.
		String url = baseUrl + c.getResources().getString(R.string.msg_list);
		HttpRequests.post(c, "getMsgList", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 获取系统消息
	public static void getMsgList2(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Uses msg_list2, a different path from getMsgList.
		String url = baseUrl + c.getResources().getString(R.string.msg_list2);
		// Passes the tag "getMsgList", the same string getMsgList uses, not this method's own
		// name.
		HttpRequests.post(c, "getMsgList", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 版本更新
	public static void checkVersion(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Version check is a get; the current version is whatever the caller puts in params.
		String url = baseUrl + c.getResources().getString(R.string.version);
		HttpRequests.get(c, "checkVersion", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 验证用户是否处于登录状态
	public static void checkLoginStatus(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Login status is checked against isonline, not the login path.
		String url = baseUrl + c.getResources().getString(R.string.isonline);
		HttpRequests.post(c, "checkLoginStatus", serviceHandler, paramsMap,
				url, alert, dialogMsg);
	}

	/******************* 活动部分 Acitivity ***********************/
	public static void getActivityIdlist(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Activity ID list, read through get.
		String url = baseUrl
				+ c.getResources().getString(R.string.activity_id);
		HttpRequests.get(c, "getActivityIdlist", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 报名活动
	public static void getActivityApply(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Applying for an activity is a post with a Map, unlike the get-based activity reads
		// around it.
		String url = baseUrl
				+ c.getResources().getString(R.string.activity_apply);
		HttpRequests.post(c, "getActivityApply", serviceHandler, paramsMap,
				url, alert, dialogMsg);
	}

	// 获取所有报名活动
	public static void getActivityApplyList(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// List of activities open for application.
		String url = baseUrl
				+ c.getResources().getString(R.string.activity_list);
		HttpRequests.get(c, "getActivityApplyList", serviceHandler, params,
				url, alert, dialogMsg);
	}

	// 获取具体的活动信息
	public static void getActivityDetail(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Single activity detail; the activity identifier is carried in params.
		String url = baseUrl
				+ c.getResources().getString(R.string.activity_detail_list);
		HttpRequests.get(c, "getActivityDetail", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 购物车添加
	public static void postShoppingCart(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Adds to the server-side cart; the cart methods below each use their own path resource.
		String url = baseUrl
				+ c.getResources().getString(R.string.shopping_cart_add);
		HttpRequests.post(c, "postShoppingCart", serviceHandler, paramsMap,
				url, alert, dialogMsg);
	}

	// 获取购物车列表
	public static void getShoppingCart(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Reading the cart is a post here, not a get.
		String url = baseUrl
				+ c.getResources().getString(R.string.shopping_cart_list);
		HttpRequests.post(c, "getShoppingCart", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 购物车删除
	public static void deleteShoppingCart(Context c,
			Map<String, Object> paramsMap, Handler serviceHandler,
			boolean alert, String dialogMsg) {
		// Delete path for cart items.
		String url = baseUrl
				+ c.getResources().getString(R.string.shopping_cart_delete);
		HttpRequests.post(c, "deleteShoppingCart", serviceHandler, paramsMap,
				url, alert, dialogMsg);
	}

	// 修改购物车
	public static void alterShoppingCart(Context c,
			Map<String, Object> paramsMap, Handler serviceHandler,
			boolean alert, String dialogMsg) {
		// Alter path for cart items.
		String url = baseUrl
				+ c.getResources().getString(R.string.shopping_cart_alter);
		HttpRequests.post(c, "alterShoppingCart", serviceHandler, paramsMap,
				url, alert, dialogMsg);
	}

	// 同步购物车
	public static void synShoppingCart(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Cart sync path; what is synchronised is whatever the caller puts in paramsMap.
		String url = baseUrl
				+ c.getResources().getString(R.string.shopping_cart_syn);
		HttpRequests.post(c, "synShoppingCart", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 提交订单(非团购)
	public static void addOrder(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Non-group order submission, separate from both tijiao and groupBuy.
		String url = baseUrl
				+ c.getResources().getString(R.string.order_add_order);
		HttpRequests.post(c, "addOrder", serviceHandler, paramsMap, url, alert,
				dialogMsg);
	}

	/**
	 * 订单退款申请
	 */
	public static void refundApply(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Refund application path.
		String url = baseUrl
				+ c.getResources().getString(R.string.order_refund_apply);
		HttpRequests.post(c, "refundApply", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	/**
	 * 退款申请状态
	 */
	public static void refundStep(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Refund status path.
		String url = baseUrl
				+ c.getResources().getString(R.string.order_refund_step);
		HttpRequests.post(c, "refundStep", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	/**
	 * 退款申请详情
	 */
	public static void refundDetail(Context c, Map<String, Object> paramsMap,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Refund detail path.
		String url = baseUrl
				+ c.getResources().getString(R.string.order_refund_detail);
		HttpRequests.post(c, "refundDetail", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	/**
	 * 获取购物车下单详情
	 */
	public static void getShoppingCartOrderDetail(Context c,
			Map<String, Object> paramsMap, Handler serviceHandler,
			boolean alert, String dialogMsg) {
		// Detail for an order placed from the cart, read from shopping_cart_order_detail.
		String url = baseUrl
				+ c.getResources().getString(R.string.shopping_cart_order_detail);
		// Tagged getShoppingCartOrderDetail.
		HttpRequests.post(c, "getShoppingCartOrderDetail", serviceHandler, paramsMap, url,
				alert, dialogMsg);
	}

	// 在线报修接口
	public static void getRepairList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The online_repair path; wuYeBaoXxiu posts to wuye_baoxiu instead.
		String url = baseUrl + c.getResources().getString(R.string.online_repair);
		HttpRequests.post(c, "getRepairList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 在线投诉接口
	public static void getComplantList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The online_complaint path.
		String url = baseUrl
				+ c.getResources().getString(R.string.online_complaint);
		HttpRequests.post(c, "getComplantList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 开门
	public static void openDoor(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Posts the door request to opendoor; like every method here it only starts the request
		// and reports nothing back itself.
		String url = baseUrl + c.getResources().getString(R.string.opendoor);
		HttpRequests.post(c, "openDoor", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 删除订单
	public static void deleteOrder(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Order deletion path.
		String url = baseUrl
				+ c.getResources().getString(R.string.order_delete);
		HttpRequests.post(c, "deleteOrder", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 今日篮球
	public static void getBassketball(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Read through get from the bassketball path.
		String url = baseUrl
				+ c.getResources().getString(R.string.bassketball);
		HttpRequests.get(c, "getBassketball", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 商城活动播报
	public static void getHuoDongBoBao(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The huodongbobao path; its detail comes from getHuoDongBoBaoDetail.
		String url = baseUrl
				+ c.getResources().getString(R.string.huodongbobao);
		HttpRequests.post(c, "getHuoDongBoBao", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 商城楼盘动态
	public static void getLouPanDongTai(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The loupandongtai path; its detail comes from getLouPanDongTaiDetail.
		String url = baseUrl
				+ c.getResources().getString(R.string.loupandongtai);
		HttpRequests.post(c, "getLouPanDongTai", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 商城预约看房
	public static void getYuYueKanFang(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The yuyuekanfang path.
		String url = baseUrl
				+ c.getResources().getString(R.string.yuyuekanfang);
		HttpRequests.post(c, "getYuYueKanFang", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 商城团购推荐
	public static void getTuangouGoods(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Group-buy recommendations are read through get, unlike most of the mall lists.
		String url = baseUrl
				+ c.getResources().getString(R.string.tuangou_recommend);
		HttpRequests.get(c, "getTuangouGoods", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 用户充缴费记录的账户余额
	public static void userYuE(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Balance path for the payment records.
		String url = baseUrl + c.getResources().getString(R.string.jiaofei_yue);
		HttpRequests.post(c, "userYuE", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 获取活动播报详情
	public static void getHuoDongBoBaoDetail(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// Detail path is activity_details, not activity_detail_list used by getActivityDetail.
		String url = baseUrl
				+ c.getResources().getString(R.string.activity_details);
		HttpRequests.post(c, "getHuoDongBoBaoDetail", serviceHandler, params,
				url, alert, dialogMsg);
	}

	// 获取楼盘动态详情
	public static void getLouPanDongTaiDetail(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// The buildings_details path.
		String url = baseUrl
				+ c.getResources().getString(R.string.buildings_details);
		HttpRequests.post(c, "getLouPanDongTaiDetail", serviceHandler, params,
				url, alert, dialogMsg);
	}

	// 获取缴费的方式
	public static void getPayType(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The jiaofei_paytype path.
		String url = baseUrl
				+ c.getResources().getString(R.string.jiaofei_paytype);
		HttpRequests.post(c, "getPayType", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 中心物业接口
	public static void getCompanys(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// The company_list path, read through get.
		String url = baseUrl
				+ c.getResources().getString(R.string.company_list);
		HttpRequests.get(c, "getCompanys", serviceHandler, params, url, alert,
				dialogMsg);
	}

	// 获取装修标准的列表
	public static void getRenovationStardardList(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) throws UnsupportedEncodingException {
		// Renovation standard list; its comments come from getRenovationStardardDetailCommentList.
		String url = baseUrl
				+ c.getResources()
						.getString(R.string.renovation_stardard_list);
		HttpRequests.post(c, "getRenovationStardardList", serviceHandler,
				params, url, alert, dialogMsg);
	}

	// 获取设计的列表
	public static void getDisignList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Design list path; details are read by getDisignDetails through get.
		String url = baseUrl
				+ c.getResources().getString(R.string.renovation_design_list);
		HttpRequests.post(c, "getDisignList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	// 获取设计的详情
	public static void getDisignDetails(Context c, RequestParams params,
			Handler serviceHandler, boolean alert, String dialogMsg) {
		// Design detail path.
		String url = baseUrl
				+ c.getResources().getString(
						R.string.renovation_design_details);
		HttpRequests.get(c, "getDisignDetails", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 获取线路列表
	 */
	public static void getStopList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// The get_stop_list path.
		String url = baseUrl
				+ c.getResources().getString(R.string.get_stop_list);
		HttpRequests.post(c, "getStopList", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * 获取某条线路的详细资料
	 */
	public static void getLocationMsg(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Reads from get_bus_list although the method is named getLocationMsg.
		String url = baseUrl
				+ c.getResources().getString(R.string.get_bus_list);
		HttpRequests.post(c, "getLocationMsg", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 获取装修的进度
	 */
	public static void getProgressList(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Reads from decoration_list.
		String url = baseUrl
				+ c.getResources().getString(R.string.decoration_list);
		HttpRequests.post(c, "getProgressList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 装修返利
	 */
	public static void decorationRebate(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Reads from decoration_rebate.
		String url = baseUrl
				+ c.getResources().getString(R.string.decoration_rebate);
		HttpRequests.post(c, "decorationRebate", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 保修投诉表单提交接口
	 */
	public static void BaoXiuTouSu(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Posts to baoxiutousu, distinct from wuye_toushu.
		String url = baseUrl
				+ c.getResources().getString(R.string.baoxiutousu);
		HttpRequests.post(c, "BaoXiuTouSu", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * 获取保修投诉列表接口
	 */
	public static void getBaoXiuTouSuList(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) throws UnsupportedEncodingException {
		// List path for these records; detail and replies use the paths below.
		String url = baseUrl
				+ c.getResources().getString(R.string.baoxiutousu_list);
		HttpRequests.post(c, "getBaoXiuTouSuList", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 获取装修标准详情 -- 评论列表
	 */
	public static void getRenovationStardardDetailCommentList(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// Reads from zxbzpl_list.
		String url = baseUrl
				+ c.getResources().getString(R.string.zxbzpl_list);
		// Passes the tag "getZXBZPL", not this method's name.
		HttpRequests.post(c, "getZXBZPL", serviceHandler, params, url, alert,
				dialogMsg);
	}

	/**
	 * 添加评论接口
	 */
	public static void insertComment(Context c, Map<String, Object> params,
			Handler serviceHandler, boolean alert, String dialogMsg)
			throws UnsupportedEncodingException {
		// Reads from insert_comment, separate from insert_pingjia and the detail-message insert
		// below.
		String url = baseUrl
				+ c.getResources().getString(R.string.insert_comment);
		HttpRequests.post(c, "insertComment", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/**
	 * 查询用户是否有装修预约
	 */
	public static void isHasRenovationOrder(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// Posts to isHasRenovationOrder; the answer is left to HttpRequests and the Handler.
		String url = baseUrl
				+ c.getResources().getString(R.string.isHasRenovationOrder);
		HttpRequests.post(c, "isHasRenovationOrder", serviceHandler, params,
				url, alert, dialogMsg);
	}

	/** 获取投诉详情 */
	public static void getBaoXiuTouSuDetail(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) throws UnsupportedEncodingException {
		// Detail path for one record; its replies come from getBXTSDetailCommentMsgList.
		String url = baseUrl
				+ c.getResources().getString(R.string.baoxiutousu_detail);
		HttpRequests.post(c, "getBaoXiuTouSuDetail", serviceHandler, params,
				url, alert, dialogMsg);
	}

	/** 保修投诉详情中，添加评论 */
	public static void insertCommentMsg(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) throws UnsupportedEncodingException {
		// Adds a reply to a record; the record identifier must be in params.
		String url = baseUrl
				+ c.getResources().getString(
						R.string.baoxiutousu_detail_insert_msg);
		HttpRequests.post(c, "insertCommentMsg", serviceHandler, params, url,
				alert, dialogMsg);
	}

	/** 获取保修投诉的回复信息列表 */
	public static void getBXTSDetailCommentMsgList(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// The list of replies for one record.
		String url = baseUrl
				+ c.getResources().getString(
						R.string.baoxiutousu_detail_msg_list);
		HttpRequests.post(c, "getBXTSDetailCommentMsgList", serviceHandler,
				params, url, alert, dialogMsg);
	}

	/** 查询设计评论 */
	public static void getDesignCommentList(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// Design comments path.
		String url = baseUrl
				+ c.getResources().getString(R.string.getDesignCommentList);
		HttpRequests.post(c, "getDesignCommentList", serviceHandler, params,
				url, alert, dialogMsg);
	}
	
	/** 用户满意度评价 */
	public static void doSatisfied(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// Posts the satisfaction rating to doSatisfied.
		String url = baseUrl
				+ c.getResources().getString(R.string.doSatisfied);
		HttpRequests.post(c, "doSatisfied", serviceHandler, params,
				url, alert, dialogMsg);
	}
	/** 获取所有城市信息 */
	public static void getCityList(Context c,
			Map<String, Object> params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// City list path; a chosen city is then passed to getCellByCity.
		String url = baseUrl
				+ c.getResources().getString(R.string.getCityList);
		HttpRequests.post(c, "getCityList", serviceHandler, params,
				url, alert, dialogMsg);
	}
	/** 根据城市获取小区 */
	public static void getCellByCity(Context c,
			RequestParams params, Handler serviceHandler, boolean alert,
			String dialogMsg) {
		// Cells for one city, read through get, so the city value must be in the RequestParams.
		String url = baseUrl
				+ c.getResources().getString(R.string.getCellByCity);
		HttpRequests.get(c, "getCellByCity", serviceHandler, params,
				url, alert, dialogMsg);
	}
}
