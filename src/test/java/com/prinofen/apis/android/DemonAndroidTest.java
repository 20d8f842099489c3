package com.prinofen.apis.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinofen.apis.lib.model.Contact;

import org.junit.Test;

public class DemonAndroidTest {

	private final DemonAndroid demon = DemonAndroid.getInstance();

	@Test
	public void oauthUrlCarriesTheEncodedCallback() {
		String url = demon.getOauthURL("app-1", "http://app.example/cb?x=1");
		assertTrue(url, url.contains("client_id=app-1&"));
		assertTrue(url, url.contains("redirect_uri=http%3A%2F%2Fapp.example%2Fcb%3Fx%3D1&"));
	}

	@Test
	public void containsFindsTheMatchingContactOrNone() {
		Contact[] contacts = { contact("1", "138"), contact("2", "139"), contact("3", null) };
		assertSame(contacts[1], demon.containsByMobile(contacts, "139"));
		assertSame(contacts[2], demon.containsByUserID(contacts, "3"));
		assertNull(demon.containsByMobile(contacts, "137"));
		assertNull(demon.containsByUserID(contacts, "4"));
		assertNull(demon.containsByMobile(null, "139"));
		assertNull(demon.containsByUserID(null, "1"));
	}

	private static Contact contact(String userId, String mobile) {
		Contact contact = new Contact();
		contact.setUserId(userId);
		contact.setMobile(mobile);
		return contact;
	}
}
