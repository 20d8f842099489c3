/*
 * A mutable holder for one contact's identifiers, mobile number, names and group; every field
 * starts as an empty string, so getters return "" rather than null until a setter stores null.
 */
package com.prinofen.apis.lib.model;

/**
 * Model representing a contact returned by the API.
 * 
 */
public class Contact {

	private String uri = "";
	private String userId = "";
	private String mobile = "";
	private String localname = "";
	private String nickname = "";
	private String groupId = "";

	public void setUri(String data) {
		this.uri = data;
	}

	public String getUri() {
		return this.uri;
	}

	public void setUserId(String data) {
		this.userId = data;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setMobile(String data) {
		this.mobile = data;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setLocalname(String data) {
		this.localname = data;
	}

	public String getLocalname() {
		return this.localname;
	}

	public void setNickname(String data) {
		this.nickname = data;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setGroupID(String data) {
		this.groupId = data;
	}

	public String getGroupID() {
		return this.groupId;
	}

	/**
	 * Returns the same userId value as getUserId.
	 */
	public String getID() {
		return this.userId;
	}

	@Override
	public String toString() {
		// Builds a debug line from userId and groupId only; userId "42" and groupId "7" give "User
		// Id:42 Group Id:7".
		StringBuffer debuffer = new StringBuffer();
		debuffer.append("User Id:");
		debuffer.append(this.userId);
		debuffer.append(" Group Id:");
		debuffer.append(this.groupId);
		return debuffer.toString();
	}
}
