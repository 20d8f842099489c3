package com.prinofen.apis.example;

import com.prinofen.apis.android.DemonAndroid;
import com.prinofen.apis.android.Response;
import com.prinofen.apis.lib.model.Contact;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Uses DemonAndroid as an app would. Run it against the stand-in in stubs/ as the README says.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		DemonAndroid demon = DemonAndroid.getInstance();
		String callback = "http://app.example/callback";

		String oauthUrl = demon.getOauthURL("demo-app", callback);
		System.out.println("getOauthURL: " + oauthUrl);
		// What the app's browser view does: open the page and take the code from the redirect.
		HttpURLConnection browser = (HttpURLConnection) new URL(oauthUrl).openConnection();
		browser.setInstanceFollowRedirects(false);
		String location = browser.getHeaderField("Location");
		String code = location.substring(location.indexOf("code=") + 5);
		System.out.println("authorization code: " + code);

		Response signIn = demon.exchangeCredential(code, "demo-app", "demo-secret", callback, false);
		Hashtable account = (Hashtable) signIn.getResponseData();
		System.out.println("exchangeCredential: " + signIn.getReturnCode() + " " + account);

		Response subscribed = demon.subscribe("1", "13800000000", "0", "", "0", "1", "", false);
		System.out.println("subscribe: " + subscribed.getStatusCode() + " " + subscribed.getResult());

		Response pic = demon.getPicCode(false);
		String picCode = new String(pic.getPic(), "UTF-8");
		System.out.println("getPicCode: id " + pic.getPicSessionId() + ", picture reads " + picCode);
		demon.getSMSCode("13800000000", picCode, pic.getPicSessionId(), false);
		System.out.println("getSMSCode: asked for 13800000000");

		Response added = demon.addBuddy(null, "13800000001", false);
		System.out.println("addBuddy: " + added.getStatusCode() + " " + added.getResponseData());
		added = demon.addBuddy("friend@prinofen.example", null, false);
		System.out.println("addBuddy: " + added.getStatusCode() + " " + added.getResponseData());

		Response contacts = demon.getContactList(false, true);
		System.out.println("getContactList: " + contacts.getReturnCode() + " " + Arrays.toString(contacts.getGroups())
				+ " " + Arrays.toString(contacts.getContacts()));
		Contact buddy = demon.containsByMobile(contacts.getContacts(), "13800000001");
		System.out.println("containsByMobile 13800000001: " + buddy + " " + buddy.getUri());

		Response sent = demon.sendMessage(buddy.getUserId(), buddy.getUri(), "Hello from the example", false, false);
		System.out.println("sendMessage: " + sent.getStatusCode() + " " + sent.getResult());

		Response refreshed = demon.refreshCredential((String) account.get("access_token"), false);
		System.out.println("refreshCredential: " + refreshed.getReturnCode() + " " + refreshed.getResponseData());

		demon.setIsCMWap(true);
		contacts = demon.getContactList(false, true);
		System.out.println("getContactList through CMWAP: " + contacts.getReturnCode() + " "
				+ Arrays.toString(contacts.getContacts()));
	}
}
