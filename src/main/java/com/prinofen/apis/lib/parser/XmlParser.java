package com.prinofen.apis.lib.parser;

import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlPull parser over one reader.
 */
public class XmlParser extends KXmlParser {

	public XmlParser(Reader reader) throws XmlPullParserException {
		setInput(reader);
	}

	/**
	 * A read or parse error ends the document, so the caller keeps what was read before it.
	 */
	@Override
	public int next() {
		try {
			return super.next();
		} catch (Exception e) {
			return END_DOCUMENT;
		}
	}
}
