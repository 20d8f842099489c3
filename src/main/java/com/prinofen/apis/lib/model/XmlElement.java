/*
 * A mutable XML tree node holding a tag name, string attributes, ordered child elements and
 * optional text. Trees are built with the setters and addChild, then read through getChildren,
 * findChild or toString, which renders indented markup. Each method touching the child list locks
 * that list, so adding, copying, serializing and searching on one element do not interleave.
 */
package com.prinofen.apis.lib.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlElement {

	private String tagName;

	/**
	 * Hashtable rejects null names and values, so setAttribute with either null throws
	 * NullPointerException; serialized attribute order follows the table, not insertion order.
	 */
	private Hashtable attributes;

	private Vector children;

	private String text;

	public XmlElement() {
		attributes = new Hashtable(1);
		children = new Vector(1);
	}

	public final void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public final XmlElement addChild(XmlElement child) {
		synchronized (children) {
			children.addElement(child);
		}
		return this;
	}

	public final String getTagName() {
		return tagName;
	}

	public final void setTagName(String name) {
		this.tagName = name;
	}

	public final String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	public final XmlElement[] getChildren() {
		XmlElement[] snapshot = null;
		synchronized (children) {
			// Copies the list into a new array under the lock, so callers can iterate it while
			// other threads add children.
			snapshot = new XmlElement[children.size()];
			children.copyInto(snapshot);
		}
		return snapshot;
	}

	@Override
	public final String toString() {
		return serialize(0);
	}

	/**
	 * Each element starts on a new line indented by one tab per depth level; a child <b/> under
	 * <a> at level 0 renders as "\n<a>\n\t<b />\n</a>", while an element with only text closes on
	 * its own line.
	 */
	private String serialize(int iLevel) {
		StringBuffer outputBuf = new StringBuffer();
		outputBuf.append('\n');
		appendIndent(outputBuf, iLevel);
		outputBuf.append('<');
		outputBuf.append(tagName);

		if (attributes.size() != 0) {
			Enumeration keyEnumeration = attributes.keys();

			while (keyEnumeration.hasMoreElements()) {
				outputBuf.append(' ');
				String name = (String) keyEnumeration.nextElement();

				outputBuf.append(name);
				outputBuf.append('=');
				outputBuf.append('\"');
				outputBuf.append(escape((String) attributes.get(name)));
				outputBuf.append('\"');
			}
		}

		synchronized (children) {
			if (children.size() == 0
					&& (text == null || "".equals(text.trim())))
				outputBuf.append(" />");
			else {
				outputBuf.append('>');
				if (text != null && !"".equals(text.trim()))
					outputBuf.append(escape(text));

				if (children.size() != 0) {
					int iChildCount = children.size();

					for (int i = 0; i < iChildCount; i++) {
						XmlElement currChild = (XmlElement) children.elementAt(i);
						outputBuf.append(currChild.serialize(iLevel + 1));
					}
					outputBuf.append('\n');
					appendIndent(outputBuf, iLevel);
				}
				outputBuf.append("</");
				outputBuf.append(tagName);
				outputBuf.append('>');
			}
		}
		return outputBuf.toString();
	}

	/**
	 * Writes the markup-reserved characters of a value as entities, so the output parses back.
	 */
	private static String escape(String value) {
		// Ampersands are replaced first; doing so later would turn the & of entities just written
		// into &amp;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void appendIndent(StringBuffer sb, int amount) {
		for (int i = 0; i < amount; i++)
			sb.append('\t');
	}

	public final void setText(String text) {

		this.text = text;
	}

	/**
	 * Direct children are checked before any grandchild, so a direct match wins over a deeper one;
	 * with isRemoved the match is also dropped from its parent's list.
	 */
	private XmlElement searchTag(String tagName, boolean isRemoved) {
		int iChildCount;
		int i;
		XmlElement child;
		XmlElement found;
		if (tagName == null || "".equals(tagName)) {
			System.out.println("Trying to find a null or empty tag type!");
		}

		synchronized (children) {
			iChildCount = children.size();
			for (i = 0; i < iChildCount; i++) {
				child = (XmlElement) children.elementAt(i);
				if (tagName.equals(child.tagName)) {
					if (isRemoved) {
						children.removeElementAt(i);
					}
					return child;
				}
			}

			iChildCount = children.size();

			for (i = 0; i < iChildCount; i++) {
				child = (XmlElement) children.elementAt(i);
				found = child.searchTag(tagName, isRemoved);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}

	public final XmlElement findChild(String childType) {
		return searchTag(childType, false);
	}
}
