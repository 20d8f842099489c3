package com.prinofen.apis.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinofen.apis.lib.model.Contact;
import com.prinofen.stubs.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job through DemonAndroid against the stand-in in stubs/, reached as the README's example
 * reaches it.
 */
public class ServerJobsTest {

	private static final String CALLBACK = "http://app.example/cb";
	private static StandInServer standIn;
	private final DemonAndroid demon = DemonAndroid.getInstance();

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = new StandInServer(0, "YOUR_APP_KEY");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
		System.setProperty("cmwap.proxy", "127.0.0.1:" + standIn.port());
	}

	@AfterClass
	public static void stopStandIn() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("cmwap.proxy");
		standIn.stop();
	}

	/** Signs a new user in, as the app does after the browser view, and gives its account. */
	private Hashtable signIn() throws Exception {
		HttpURLConnection browser = (HttpURLConnection) new URL(demon.getOauthURL("app-1", CALLBACK)).openConnection();
		browser.setInstanceFollowRedirects(false);
		String location = browser.getHeaderField("Location");
		assertTrue(location, location.startsWith(CALLBACK + "?code="));
		Response response = demon.exchangeCredential(location.substring(location.indexOf("code=") + 5), "app-1",
				"s3cr%t&x=1", CALLBACK, false);
		assertEquals("200", response.getReturnCode());
		return (Hashtable) response.getResponseData();
	}

	@Test
	public void exchangeAndRefreshGiveTheSameAccount() throws Exception {
		Hashtable account = signIn();
		assertTrue(((String) account.get("userId")).matches("\\d+"));
		Response refreshed = demon.refreshCredential((String) account.get("access_token"), false);
		assertEquals(account, refreshed.getResponseData());
	}

	@Test
	public void unknownAuthorizationCodeGivesNoAccount() {
		assertNull(demon.exchangeCredential("no-such-code", "app-1", "secret", CALLBACK, false).getResponseData());
	}

	@Test
	public void smsCodeGoesToTheCallersNumberOnlyForTheRightPictureCode() throws Exception {
		signIn();
		Response pic = demon.getPicCode(false);
		demon.getSMSCode("13900000001", new String(pic.getPic(), "UTF-8"), pic.getPicSessionId(), false);
		assertNotNull(standIn.smsCodeSentTo("13900000001"));

		pic = demon.getPicCode(false);
		demon.getSMSCode("13900000002", "wrong", pic.getPicSessionId(), false);
		assertNull(standIn.smsCodeSentTo("13900000002"));
	}

	@Test
	public void addedBuddiesAreInTheContactListAndOnlyOnce() throws Exception {
		signIn();
		Response added = demon.addBuddy(null, "13900000003", false);
		assertEquals("200", added.getStatusCode());
		assertEquals("200", demon.addBuddy("friend@example", null, false).getStatusCode());
		assertEquals("409", demon.addBuddy(null, "13900000003", false).getStatusCode());

		Response list = demon.getContactList(false, true);
		assertEquals(1, list.getGroups().length);
		Contact[] contacts = list.getContacts();
		assertEquals(2, contacts.length);
		Contact buddy = demon.containsByMobile(contacts, "13900000003");
		assertEquals(((Contact) added.getResponseData()).getUserId(), buddy.getUserId());
		assertEquals(list.getGroups()[0].getID(), buddy.getGroupID());
		assertEquals("sip:friend@example", demon.containsByUserID(contacts, contacts[1].getUserId()).getUri());
	}

	@Test
	public void messagesReachBuddiesOnly() throws Exception {
		signIn();
		Contact buddy = (Contact) demon.addBuddy(null, "13900000004", false).getResponseData();
		Response sent = demon.sendMessage(buddy.getUserId(), buddy.getUri(), "hi & bye & <see you>", false, false);
		assertEquals("200", sent.getReturnCode());
		assertEquals("200", sent.getStatusCode());
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("-999", demon.sendMessage(buddy.getUserId(), buddy.getUri(), "hi", false, false).getReturnCode());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
		}
		assertEquals("404", demon.sendMessage("1", "tel:1", "hi", false, false).getStatusCode());
	}

	@Test
	public void cmwapRequestsGoThroughTheGateway() throws Exception {
		signIn();
		demon.addBuddy(null, "13900000005", false);
		int before = standIn.gatewayRequests();
		demon.setIsCMWap(true);
		try {
			Response list = demon.getContactList(false, true);
			assertEquals("13900000005", list.getContacts()[0].getMobile());
		} finally {
			demon.setIsCMWap(false);
		}
		assertEquals(before + 1, standIn.gatewayRequests());
	}

	@Test
	public void partnerTimeOffIsRetriedWithTheServersTime() throws Exception {
		signIn();
		int before = standIn.timeRetries();
		standIn.setClockOffset(3 * 60 * 60 * 1000L);
		try {
			assertEquals("200", demon.addBuddy(null, "13900000006", false).getStatusCode());
		} finally {
			standIn.setClockOffset(0);
		}
		assertEquals(before + 1, standIn.timeRetries());
	}

	@Test
	public void subscribingAnIdentityTwiceIsRefused() throws Exception {
		signIn();
		Response first = demon.subscribe("1", "13900000007", "0", "", "0", "1", "", false);
		assertEquals("200", first.getReturnCode());
		assertEquals("200", first.getStatusCode());
		assertEquals("409", demon.subscribe("1", "13900000007", "0", "", "0", "1", "", false).getStatusCode());
	}
}
