package com.prinofen.apis.lib.xml;

import com.prinofen.apis.lib.parser.XmlParser;
import com.prinofen.apis.lib.model.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static string, XML and BASE64 helpers; the class is final and holds no state.
 */
public final class CommonUtils {
	/**
	 * Formats the system time according to a specific format.
	 * 
	 * @param dateSplit
	 *            is separator in the time stamp that mark the date part
	 * @param dateTimeSplit
	 *            is separator in the time stamp between the date and the time
	 *            part
	 * @param timeSplit
	 *            is separator in the time stamp that mark the time part
	 * @return a formatted time stamp
	 */
	public static final String formatTimestamp(String dateSplit, String dateTimeSplit, String timeSplit) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR);
		// Calendar months run from 0, so one is added to give 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		StringBuffer buffer = new StringBuffer();

		// A null separator leaves out the whole date part; the same rule applies to the time part
		// below.
		if (dateSplit != null) {
			buffer.append(padTwoDigits(year));
			buffer.append(dateSplit);
			buffer.append(padTwoDigits(month));
			buffer.append(dateSplit);
			buffer.append(padTwoDigits(day));
		}
		// The middle separator is written even when one or both parts are left out, so passing
		// only it returns just that separator.
		if (dateTimeSplit == null)
			buffer.append("");
		else
			buffer.append(dateTimeSplit);
		if (timeSplit != null) {
			buffer.append(padTwoDigits(hour));
			buffer.append(timeSplit);
			buffer.append(padTwoDigits(minute));
			buffer.append(timeSplit);
			buffer.append(padTwoDigits(second));
		}
		return buffer.toString();
	}

	/**
	 * Prefixes a zero below 10, so 7 gives "07" and 12 stays "12"; the year is never shortened.
	 */
	private final static String padTwoDigits(int i) {
		String digits = "";
		if (i < 10)
			digits = "0";
		digits += i;
		return digits;
	}

	/**
	 * Returns the root element, or null when the input is null, cannot be parsed, or has anything
	 * other than the document start before the first tag.
	 */
	public static XmlElement parseXml(String data) {
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
			XmlParser parser = new XmlParser(new InputStreamReader(byteArrayInputStream, "UTF-8"));
			int next = parser.getEventType();
			while (next != XmlParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlParser.START_TAG) {
					return parseElement(parser);
				} else if (parser.getEventType() != XmlParser.START_DOCUMENT)
					return null;
				next = parser.next();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static final XmlElement parseElement(XmlParser parser) {
		XmlElement childElement, element = new XmlElement();
		element.setTagName(parser.getName());
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		while (true) {
			// Recurses on each start tag, so nesting depth is bounded by the stack. End of
			// document also stops the loop, so truncated input returns what was read instead of
			// looping.
			int next = parser.next();
			if (next == XmlParser.START_TAG) {
				childElement = parseElement(parser);
				element.addChild(childElement);
			} else if (next == XmlParser.END_TAG || next == XmlParser.END_DOCUMENT) {
				break;
			} else if (next == XmlParser.TEXT) {
				// Each text event replaces the previous one, so only the last text piece of mixed
				// content is kept.
				element.setText(parser.getText());
			}
		}
		return element;
	}

	/**
	 * Constructs a <code>String</code> by replacing the first occurrence of a
	 * substring within an original string with a target string.
	 * 
	 * <p>
	 * If the substring has no occurrences within the original string then the
	 * original string will be returned.
	 * </p>
	 * 
	 * @param orign
	 *            the original <code>String</code>.
	 * @param pattern
	 *            the substring pattern within the original string of characters to
	 *            be replaced.
	 * @param replace
	 *            the target replacement value.
	 * 
	 * @return a new <code>String</code> based on the original value, but with the
	 *         first occurrence of the substring replaced with a new value.
	 * 
	 */
	public static String replaceFirst(final String orign, final String pattern, final String replace) {
		// A null original throws. For "a.b.c" with pattern "." and replacement "-", the result is
		// "a-b.c".
		int index = orign.indexOf(pattern);
		int totalLen = orign.length();
		StringBuffer buffer = null;

		if (index == -1)
			return orign;

		String head = orign.substring(0, index);
		String tail = orign.substring(index + pattern.length(), totalLen);
		buffer = new StringBuffer();
		buffer.append(head);
		buffer.append(replace);
		buffer.append(tail);
		return buffer.toString();
	}

	/**
	 * Returns null when either argument is null. Adjacent and trailing separators yield empty
	 * strings: "a,,b," split on "," gives "a", "", "b", "".
	 */
	public static String[] split(final String orign, final String pattern) {
		if (orign == null || pattern == null)
			return null;
		Vector<String> matchList = new Vector<String>();
		int start = 0;
		int index = 0;
		int endIndex = 0;
		int plen = pattern.length();

		index = plen == 0 ? -1 : orign.indexOf(pattern);
		endIndex = orign.length();
		// With no match, or an empty separator, the whole input becomes the only element.
		if (index == -1) {
			matchList.addElement(orign);
		} else {
			while (index < endIndex && index != -1) {
				matchList.addElement(orign.substring(start, index));
				start = index + plen;
				index = orign.indexOf(pattern, index + pattern.length());
			}
			matchList.addElement(orign.substring(start));
		}
		String[] splits = new String[matchList.size()];
		for (int i = 0; i < matchList.size(); i++) {
			splits[i] = matchList.elementAt(i);
		}
		return splits;
	}

	/**
	 * Decode a BASE64 string in byte array
	 * 
	 * @param data  BASE64 string
	 * 
	 * @return decoded byte string, return null if invalid string or decode failed
	 */
	public static byte[] decodeBase64(String data) {
		int idxOut = 0;
		// The size comes from the raw length less the padding. It matches only when the input is a
		// whole number of 4-character groups with no characters outside the alphabet. Eight
		// characters ending in "==" give 8*6/8 - 2 = 4 bytes. Input shorter than two characters
		// throws.
		byte[] cpBuff = new byte[data.length() * 6 / 8
				- ((data.charAt(data.length() - 2) == '=') ? 2 : ((data.charAt(data.length() - 1) == '=') ? 1 : 0))];
		byte[] buff = data.getBytes();
		int idxBit = 0;
		int buff1 = 0;
		int idxBuff = 0;
		for (int idxChar = 0; idxChar < buff.length; idxChar++) {
			if (idxBuff < 4) {
				if (((buff[idxChar] >= 65) && (buff[idxChar] <= 90)))
					// 'A'...'Z'
					idxBit = buff[idxChar] - 65;
				else if ((buff[idxChar] >= 97) && (buff[idxChar] <= 122))
					// 'a'..'z'
					idxBit = buff[idxChar] - 97 + 26;
				else if ((buff[idxChar] >= 48) && (buff[idxChar] <= 57))
					// '0'..'9'
					idxBit = buff[idxChar] - 48 + 26 + 26;
				else if (buff[idxChar] == '+')
					idxBit = 62;
				else if (buff[idxChar] == '/')
					idxBit = 63;
				else if (buff[idxChar] == '=') {
					idxBit = -2;
				} else
					idxBit = -1;
				// Characters outside the alphabet are skipped and do not advance the group.
				if (idxBit == -1)
					continue; // not in base64 alphabet
				// Padding is valid only as the third or fourth character of a group; anywhere else
				// the decode returns null.
				if ((idxBit == -2) && !(idxBuff == 2 || idxBuff == 3))
					return null;
				// Two characters hold 12 bits, so shifting by 4 leaves the single 8-bit byte.
				if ((idxBit == -2) && (idxBuff == 2)) {
					cpBuff[idxOut] = (byte) (buff1 >> 4);
					return cpBuff;
				}
				// Three characters hold 18 bits; shifting by 10 and by 2 gives the two bytes, and
				// the byte cast drops the higher bits.
				if ((idxBit == -2) && (idxBuff == 3)) {
					cpBuff[idxOut++] = (byte) (buff1 >> 10);
					cpBuff[idxOut] = (byte) (buff1 >> 2);
					return cpBuff;
				}
				// Each character adds 6 bits; four of them make 24 bits, written below as three
				// bytes.
				buff1 = buff1 << 6 | idxBit & 63;
				idxBuff++;
			}
			if (idxBuff == 4) {
				cpBuff[idxOut++] = (byte) (buff1 >> 16);
				cpBuff[idxOut++] = (byte) (buff1 >> 8);
				cpBuff[idxOut++] = (byte) (buff1);
				buff1 = idxBuff = 0;
			}
		}
		return cpBuff;
	}
}
