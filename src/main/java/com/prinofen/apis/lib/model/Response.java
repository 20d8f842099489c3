package com.prinofen.apis.lib.model;

/**
 * Representation of a server response.
 * 
 */
public final class Response {

	private String rawText;
	private String resultCode;
	private String message;
	private String errorText;
	private Object result;
	private String requestId;
	private Group[] groups;
	private Contact[] contacts;
	private byte[] data;
	private String extra;

	/**
	 * The text fields start as "" and the result code as the string "-1", so they are non-null
	 * until a setter is given null. Result, groups, contacts, data and extra stay null until set.
	 */
	public Response() {

		resultCode = "-1";
		requestId = "";
		rawText = "";
		message = "";
		errorText = "";
	}

	/**
	 * Set the result code.
	 * 
	 * @param resultCode
	 *            The Result code.
	 */
	public final void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Get the result code. The default value is -1.
	 * 
	 * @return Result code.
	 */
	public final String getResultCode() {
		// The code is a String, so compare it with equals rather than as a number.
		return resultCode;
	}

	/**
	 * Set the message.
	 * 
	 * @param message
	 *            The Message.
	 */
	public final void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Get the message.
	 * 
	 * @return Message.
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Set the response error text description.
	 * 
	 * @param errorText
	 *            The error text
	 */
	public final void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	/**
	 * Get the response error text description.
	 * 
	 * @return Response error text.
	 */
	public final String getErrorText() {
		return errorText;
	}

	/**
	 * Set the result.
	 * 
	 * @param result
	 *            The Result.
	 */
	public final void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Get the result.
	 * 
	 * @return Response result body.
	 */
	public final Object getResult() {
		// Typed as Object, so callers must cast it to whatever type was stored.
		return result;
	}

	/**
	 * Set the request ID.
	 * 
	 * @param requestId
	 *            The Request ID.
	 */
	public final void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Get the request ID.
	 * 
	 * @return Request ID.
	 */
	public final String getRequestId() {
		return requestId;
	}

	public final void setGroups(Group[] groups) {
		this.groups = groups;
	}

	public final Group[] getGroups() {
		return this.groups;
	}

	public final void setContacts(Contact[] contacts) {
		this.contacts = contacts;
	}

	public final Contact[] getContacts() {
		return this.contacts;
	}

	public final void setData(byte[] data) {
		// Stored by reference, not copied.
		this.data = data;
	}

	public final byte[] getData() {
		return this.data;
	}

	public final void setExtra(String data) {
		this.extra = data;
	}

	public final String getExtra() {
		return this.extra;
	}

	public final String getRawText() {
		return this.rawText;
	}
}
