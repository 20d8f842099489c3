/*
 * Wraps a library model response and exposes its fields under Android-side names, with each getter
 * reading one model field straight through. The names do not line up: getStatusCode returns the
 * request id and getErrorCode returns the raw text. The wrapped response must be non-null, since
 * nothing checks it.
 */
package com.prinofen.apis.android;

import com.prinofen.apis.lib.model.Contact;
import com.prinofen.apis.lib.model.Group;

public class Response {
	private com.prinofen.apis.lib.model.Response data;

	public Response(com.prinofen.apis.lib.model.Response response) {
		this.data = response;
	}

	public String getReturnCode() {
		return data.getResultCode();
	}

	public String getResult() {
		return data.getMessage();
	}

	public String getErrorReason() {
		return data.getErrorText();
	}

	public Object getResponseData() {
		return data.getResult();
	}

	public String getStatusCode() {
		return data.getRequestId();
	}

	public Group[] getGroups() {
		return data.getGroups();
	}

	public Contact[] getContacts() {
		return data.getContacts();
	}

	public byte[] getPic() {
		return data.getData();
	}

	public String getPicSessionId() {
		return data.getExtra();
	}

	public String getErrorCode() {
		return data.getRawText();
	}
}
