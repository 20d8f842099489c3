/*
 * Builds a typed Request for each API operation and hands it, with the arguments and session
 * values, to a PrinofenApi created per client. Connection, parser and content are static, so every
 * client shares whatever was set last, while each client keeps its own SessionConfig, created
 * lazily. Session values are read at call time, so what earlier calls stored, such as the
 * contact-list version, feeds later requests. getContactList alone parses the reply itself.
 */
package com.prinofen.apis.lib.api;

import com.prinofen.apis.lib.model.Contact;
import com.prinofen.apis.lib.model.Group;
import com.prinofen.apis.lib.model.Profile;
import com.prinofen.apis.lib.model.Request;
import com.prinofen.apis.lib.model.Response;
import com.prinofen.apis.lib.model.SessionConfig;
import com.prinofen.apis.lib.model.XmlElement;
import com.prinofen.apis.lib.net.Content;
import com.prinofen.apis.lib.net.HttpConnection;
import com.prinofen.apis.lib.net.Parser;
import com.prinofen.apis.lib.xml.CommonUtils;

import java.io.IOException;

/**
 * api接口(公共类)
 * 
 */
public final class ApiClient {
	private static HttpConnection httpConnection;
	private static Parser parser;
	private static Content content;
	private PrinofenApi api = null;
	private SessionConfig sessionConfig = null;

	/**
	 * Created on first use, so callers never get null. Every session read in this class goes
	 * through here.
	 */
	public final SessionConfig getSessionConfig() {
		if (sessionConfig == null) {
			sessionConfig = new SessionConfig();
		}
		return sessionConfig;
	}

	public ApiClient() {
		api = new PrinofenApi(this);
	}

	public static HttpConnection getHttpConnection() {
		return httpConnection;
	}

	public static void setHttpConnection(HttpConnection connection) {
		ApiClient.httpConnection = connection;
	}

	public static void setContent(Content content) {
		ApiClient.content = content;
	}

	public static Parser getParser() {
		return parser;
	}

	public static void setParser(Parser parser) {
		ApiClient.parser = parser;
	}

	/**
	 * 获取手机验证码
	 */
	public final Response getSMSCode(String number, String picCode, String picIdentity, boolean isOrg) {
		Request request = new Request(Request.GET_SMS_CODE);
		return api.requestSmsCode(request, picIdentity, picCode, number, isOrg);
	}

	/**
	 * 获取图片验证码
	 */
	public final Response getPicCode(boolean isOrg) {
		Request request = new Request(Request.GET_PIC_CODE);
		// The picture-code and token-exchange requests switch to GET; the other requests keep
		// whatever method Request gives them.
		request.setMethod("GET");
		return api.fetchPicCode(request, isOrg);
	}

	/**
	 * 加好友
	 */
	public final Response addBuddy(String uri, String mobile,
			boolean isOrg) {
		Request request = new Request(Request.ADD_BUDDY);
		return api.addBuddy(request, uri, mobile, isOrg);
	}

	/**
	 * 接口数据交换，获取AccessToken
	 */
	public final Response exchangeCredential(String code, String clientId,
			String clientSecret, String redirectUri, boolean isOrg) {
		Request request = new Request(9);
		request.setMethod("GET");
		return api.exchangeAccessToken(request, code, clientId, clientSecret,
				redirectUri, isOrg);
	}

	/**
	 * 接口数据交换，刷新凭证
	 */
	public final Response refreshCredential(String accessToken, boolean isOrg) {
		Request request = new Request(10);
		return api.fetchSsoCredential(request, accessToken, isOrg);
	}

	/**
	 * 定购飞信
	 */
	public final Response subscribe(String buddyLists, String identity,
			String corpId, String gpwdlist, String extendmode, String pversion,
			String shop_ext, String resolution, boolean isOrg) {
		Request request = new Request(Request.SUBSCRIBE);
		return api.subscribe(request, buddyLists, identity, corpId, gpwdlist,
				extendmode, pversion, shop_ext, resolution, isOrg);
	}

	/**
	 * 发送消息
	 */
	public final Response sendMessage(String userId, String uri,
			String content, boolean forceSms, boolean isOrg) {
		Request request = new Request(Request.SEND_MESSAGE);
		// Session values travel in Profile fields whose names don't match them: the ticket goes in
		// name, the token in age, the nonce in signature, the cookie in address and the password
		// in user id. getContactList uses the same mapping.
		Profile info = new Profile();
		info.setName(getSessionConfig().getTicket());
		info.setAge(getSessionConfig().getToken());
		info.setSignature(getSessionConfig().getNonce());
		info.setAddress(getSessionConfig().getCookie());
		info.setUserId(getSessionConfig().getPassword());
		// The content goes into province. Level, sent as force-sms, is set only with forceSms and is
		// left unset otherwise.
		info.setProvince(content);
		if (forceSms) {
			info.setLevel("1");
		}
		// The target user id and uri travel in the avatar URL and city fields.
		info.setAvatarUrl(userId);
		info.setCity(uri);

		return api.sendMessage(request, info, isOrg);
	}

	/**
	 * 获取好友列表
	 */
	public final Response getContactList(boolean isOrg,boolean buddyList) {
		Request request = new Request(Request.GET_CONTACTLIST);
		Response response = new Response();

		Profile info = new Profile();
		info.setName(getSessionConfig().getTicket());
		info.setAge(getSessionConfig().getToken());
		info.setAddress(getSessionConfig().getCookie());
		info.setSignature(getSessionConfig().getNonce());
		info.setUserId(getSessionConfig().getPassword());

		try {
			// The stored version goes out with the request, and the version in a parsed
			// contact-list reply replaces it below, so each call sends the version from the last
			// list parsed.
			String rawText = api.getContactList(request, info,
					getSessionConfig().getVersion(), buddyList, isOrg);
			// The result code is the request's status and is set before parsing, so it stays set
			// even when parsing gives no root.
			response.setResultCode(request.getUrl());
			// Suppose the reply's root is contact-list with version 5 and a buddies child holding
			// one element with user-id 7 and mobile 139. Parsing stores version 5 and fills one
			// Contact with user id 7 and mobile 139. It leaves groups unset because there is no
			// buddies-list. A root with any other tag changes nothing.
			XmlElement root = CommonUtils.parseXml(rawText);
			// 联系人信息
			if (root != null) {
				if ("contact-list".equals(root.getTagName())) {
					// 版本号
					getSessionConfig().setVersion(root.getAttribute("version"));
					// 联系人组
					XmlElement groups = root.findChild("buddies-list");
					if (groups != null) {
						XmlElement[] items = groups.getChildren();
						if (items != null && items.length > 0) {
							// Each child of buddies-list becomes a Group built from its name and
							// id attributes, in document order. A missing or childless list leaves
							// the response's groups unset.
							Group[] result = new Group[items.length];
							for (int i = 0; i < result.length; i++) {
								result[i] = new Group();
								result[i]
										.setName(items[i].getAttribute("name"));
								result[i].setID(items[i].getAttribute("id"));
							}
							response.setGroups(result);
						}
					}
					// 联系人
					XmlElement infos = root.findChild("buddies");
					if (infos != null) {
						XmlElement[] items = infos.getChildren();
						if (items != null && items.length > 0) {
							Contact[] result = new Contact[items.length];
							for (int i = 0; i < items.length; i++) {
								result[i] = new Contact();
								result[i].setUri(items[i].getAttribute("uri"));
								result[i].setUserId(items[i]
										.getAttribute("user-id"));
								result[i]
										.setMobile(items[i].getAttribute("mobile"));
								result[i].setLocalname(items[i]
										.getAttribute("local-name"));
								result[i].setNickname(items[i]
										.getAttribute("nickname"));
								// The contact's group id is read from the item-id attribute.
								result[i].setGroupID(items[i]
										.getAttribute("item-id"));
							}
							response.setContacts(result);
						}
					}
				}
			}
		} catch (IOException e) {
			// On IOException the trace is printed, and the response is returned with whatever was
			// set before the failure, possibly nothing.
			e.printStackTrace();
		}
		return response;
	}
}
