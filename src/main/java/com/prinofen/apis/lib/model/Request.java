/*
 * Describes one outgoing call by an integer type code fixed at construction, with a method, URL,
 * body bytes and sequence number set afterwards; toString turns the type and method into a label
 * for logs.
 */
package com.prinofen.apis.lib.model;

public final class Request {

	public static final int SUBSCRIBE = 0;

	public static final int GET_USERID = 1;

	public static final int SEND_MESSAGE = 2;

	public static final int GET_CONTACTLIST = 3;

	public static final int ADD_BUDDY = 4;

	public static final int SEND_ACTIVE = 5;

	public static final int CHECK_USER_ID = 6;

	public static final int GET_PIC_CODE = 7;

	public static final int GET_SMS_CODE = 8;

	/**
	 * One of SUBSCRIBE through GET_SMS_CODE (0 to 8); no setter exists, so it cannot change after
	 * construction.
	 */
	private int type;
	private String method;

	private byte[] body;
	private String url;
	private int sequence;

	public Request(int type) {
		// Every request starts as POST until setMethod replaces it; sequence starts at 0, and url
		// and body start at null.
		this.method = "POST";
		this.type = type;
	}

	public final void setBody(byte[] body) {
		this.body = body;
	}

	public final byte[] getBody() {
		return body;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	public final void setSequence(int seq) {
		this.sequence = seq;
	}

	public final int getSequence() {
		return sequence;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	public final String getMethod() {
		return method;
	}

	@Override
	public final String toString() {
		// Example: new Request(3) gives "[ POST GET_CONTACTLIST ]"; a code outside 0 to 8 gives "[
		// Unknown Request type ]" without the method.
		if (type == SUBSCRIBE)
			return "[ " + method + " SUBSCRIBE ]";
		else if (type == GET_USERID)
			return "[ " + method + " GET_USERID ]";
		else if (type == SEND_MESSAGE)
			return "[ " + method + " SEND_MESSAGE ]";
		else if (type == GET_CONTACTLIST)
			return "[ " + method + " GET_CONTACTLIST ]";
		else if (type == ADD_BUDDY)
			return "[ " + method + " ADD_BUDDY ]";
		else if (type == SEND_ACTIVE)
			return "[ " + method + " SEND_ACTIVE ]";
		else if (type == CHECK_USER_ID)
			return "[ " + method + " CHECK_USER_ID ]";
		else if (type == GET_PIC_CODE)
			return "[ " + method + " GET_PIC_CODE ]";
		else if (type == GET_SMS_CODE)
			return "[ " + method + " GET_SMS_CODE ]";
		else
			return "[ Unknown Request type ]";
	}
}
