/*
 * Gives Android code one shared entry point to the messaging API. The first getInstance call
 * builds it, and its constructor installs an HttpTransport, a Parser and a StringContent as
 * ApiClient's static collaborators and fills the session config. The network methods pass their
 * arguments to the wrapped ApiClient, and all but getSMSCode wrap its reply in the Android
 * Response. Session values kept on the client persist between calls until logout resets part of
 * them.
 */
package com.prinofen.apis.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinofen.apis.lib.api.ApiClient;
import com.prinofen.apis.lib.model.Contact;
import com.prinofen.apis.lib.net.Parser;

import java.net.URLEncoder;

/**
 * 飞信api接口(安卓调用)
 * 
 */
public class DemonAndroid {
	// 男性
	public static final String GENDER_MALE = "1";
	// 女性
	public static final String GENDER_FEMALE = "2";
	// 保密
	public static final String GENTDER_SECRECT = "0";
	public static final String COM_PRINOFEN_DEMON = "com.prinofen.Demon";

	private static DemonAndroid instance = null;

	// 调用接口
	private ApiClient client = null;

	/**
	 * ApiClient's connection, parser and content are static, so constructing this object replaces
	 * any that were set earlier, for every ApiClient in the process.
	 */
	private DemonAndroid() {
		client = new ApiClient();
		// 设置HTTP链接
		HttpTransport connection = new HttpTransport();
		// 默认不走CMWAP代理,用户可以自行配置
		connection.setCmWap(false);
		ApiClient.setHttpConnection(connection);
		// 其他设置
		ApiClient.setParser(new Parser());
		ApiClient.setContent(new StringContent());

		// 设置参数
		client.getSessionConfig().setServerHost("mnav.prinofen.com.cn");
		client.getSessionConfig().setSessionKey("IIC2.0/Android 3.0.3");
		client.getSessionConfig().setLocalPort("H8.0905.0303");
		client.getSessionConfig().setLocalIp(
				"YOUR_APP_KEY");
		client.getSessionConfig().setDomain("H5.0314.fh0626");
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DemonAndroid getInstance() {
		if (instance == null) {
			instance = new DemonAndroid();
		}
		return instance;
	}

	/**
	 * Works only while ApiClient still holds the HttpTransport installed by the constructor,
	 * otherwise the cast throws ClassCastException. The flag is read in each open, so it affects
	 * only requests opened afterwards.
	 */
	public void setIsCMWap(boolean isCMWap) {
		((HttpTransport) ApiClient.getHttpConnection()).setCmWap(isCMWap);
	}

	/**
	 * 构建OAuth授权页地址
	 */
	public String getOauthURL(String appid, String callBackURL) {
		// Only appid and callBackURL are encoded, using the single-argument URLEncoder, so a
		// callBackURL of "a b/c" is appended as redirect_uri=a+b%2Fc. The other parameters are
		// fixed text.
		StringBuilder builder = new StringBuilder();
		builder.append("http://i.feixin.10086.cn/oauth2/authorize?");
		builder.append("response_type=code&");
		builder.append("client_id=");
		builder.append(URLEncoder.encode(appid));
		builder.append("&");
		builder.append("redirect_uri=");
		builder.append(URLEncoder.encode(callBackURL));
		builder.append("&");

		// 授权标识
		builder.append("scope=basic&");
		builder.append("display=mobile");

		return builder.toString();
	}

	/**
	 * 接口数据交换，获取AccessToken
	 */
	public Response exchangeCredential(String authCode, String appId,
			String appSecret, String redirect_url, boolean isOrg) {
		return new Response(client.exchangeCredential(authCode, appId,
				appSecret, redirect_url, isOrg));
	}

	/**
	 * 接口数据交换，刷新凭证
	 */
	public Response refreshCredential(String accessToken, boolean isOrg) {
		return new Response(client.refreshCredential(accessToken, isOrg));
	}

	/**
	 * 注销登录，清空会话数据及本地存储
	 */
	public boolean logout(Context context) {
		// Resets the ticket, cookie, token and nonce that sendMessage and getContactList copy out
		// of the session config. The password and the contact-list version are left as they are.
		client.getSessionConfig().clearTicket(null);
		client.getSessionConfig().clearCookie(null);
		client.getSessionConfig().setToken(null);
		client.getSessionConfig().clearNonce(null);
		// Only the preferences file named COM_PRINOFEN_DEMON is wiped; the method returns commit's
		// result, which is false if the write failed.
		SharedPreferences prefs = context.getSharedPreferences(
				COM_PRINOFEN_DEMON, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		return editor.commit();
	}

	/**
	 * 添加好友
	 * 
	 * @return 通用Response
	 */
	public Response addBuddy(String uri, String mobile, boolean isOrg) {
		return new Response(client.addBuddy(uri, mobile, isOrg));
	}

	/**
	 * 发送消息
	 */
	public Response sendMessage(String userId, String uri, String content, boolean forceSms,boolean isOrg) {
		return new Response(client.sendMessage(userId, uri, content, forceSms,isOrg));
	}

	/**
	 * 获取好友列表
	 */
	public Response getContactList(boolean isOrg,boolean buddyList) {
		return new Response(client.getContactList(isOrg,buddyList));
	}

	/**
	 * 定购飞信
	 */
	public Response subscribe(String buddyLists, String identity, String corpId,
			String gpwdlist, String extendmode, String pversion, String shop_ext, boolean isOrg) {
		return new Response(client.subscribe(buddyLists, identity, corpId,
				gpwdlist, extendmode, pversion, shop_ext, client.getSessionConfig()
						.getLocalPort(), isOrg));
	}	

	/**
	 * 获取图片验证码
	 */
	public Response getPicCode(boolean isOrg) {
		return new Response(client.getPicCode(isOrg));
	}	

	/**
	 * 按手机号检查用户是否存在于联系人
	 * 
	 * @param infos
	 *            联系人数据
	 * @param id
	 *            mobile
	 * @return 如果存在返回好友否则返回 null
	 */
	public Contact containsByMobile(Contact[] infos, String id) {
		// Returns the first match in array order and compares with id.equals, so a contact with a
		// null mobile never matches. A null array, a null id or an empty array gives null.
		if (infos == null || id == null) {
			return null;
		}
		for (int i = 0; i < infos.length; i++) {
			if (id.equals(infos[i].getMobile())) {
				return infos[i];
			}
		}
		return null;
	}

	/**
	 * 按用户ID检查用户是否存在于联系人
	 * 
	 * @param infos
	 *            联系人数据
	 * @param id
	 *            user-id
	 * @return 如果存在返回好友否则返回 null
	 */
	public Contact containsByUserID(Contact[] infos, String id) {
		// Same scan as containsByMobile, but it matches on the user id.
		if (infos == null || id == null) {
			return null;
		}
		for (int i = 0; i < infos.length; i++) {
			if (id.equals(infos[i].getUserId())) {
				return infos[i];
			}
		}
		return null;
	}

	/**
	 * 获取手机验证码请求
	 */
	public void getSMSCode(String mobileNum, String picCode, String picSessionId, boolean isOrg) {
		// The Response from ApiClient.getSMSCode is discarded, so callers never see its result
		// code.
		client.getSMSCode(mobileNum, picCode,picSessionId, isOrg);
	}

}
