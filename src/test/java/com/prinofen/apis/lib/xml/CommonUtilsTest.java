package com.prinofen.apis.lib.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prinofen.apis.lib.model.XmlElement;

import org.junit.Test;

public class CommonUtilsTest {

	@Test
	public void parseXmlBuildsTheContactListTree() {
		XmlElement root = CommonUtils.parseXml("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<contact-list version=\"3\"><buddies-list><buddy-list id=\"7\" name=\"Friends\"/></buddies-list>"
				+ "<buddies><buddy uri=\"tel:138\" user-id=\"11\" mobile=\"138\" item-id=\"7\"/>"
				+ "<buddy uri=\"sip:a\" user-id=\"12\"/></buddies></contact-list>");
		assertEquals("contact-list", root.getTagName());
		assertEquals("3", root.getAttribute("version"));
		assertEquals("Friends", root.findChild("buddies-list").getChildren()[0].getAttribute("name"));
		XmlElement[] buddies = root.findChild("buddies").getChildren();
		assertEquals(2, buddies.length);
		assertEquals("138", buddies[0].getAttribute("mobile"));
		assertEquals("12", buddies[1].getAttribute("user-id"));
	}

	@Test
	public void serializedTreeParsesBackWithReservedCharacters() {
		XmlElement root = CommonUtils.parseXml("<msg to=\"&quot;Tom&quot; &amp; Jerry\">1 &lt; 2 &amp;&amp; 3 &gt; 2</msg>");
		XmlElement again = CommonUtils.parseXml(root.toString());
		assertEquals("\"Tom\" & Jerry", again.getAttribute("to"));
		assertEquals(root.toString(), again.toString());
	}

	@Test(timeout = 5000)
	public void splitOnAnEmptySeparatorEnds() {
		assertArrayEquals(new String[] { "455,desc" }, CommonUtils.split("455,desc", ""));
	}

	@Test
	public void parseXmlGivesNullForText() {
		assertNull(CommonUtils.parseXml("not xml at all"));
	}
}
