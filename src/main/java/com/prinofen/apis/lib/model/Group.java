package com.prinofen.apis.lib.model;

/**
 * Model representing a contact group returned by the API.
 * 
 */
public class Group {

	/**
	 * Both fields stay null until set, and toString then prints "null" for them.
	 */
	private String name;
	private String id;

	public void setName(String data) {
		this.name = data;
	}

	/**
	 * Returns the group name.
	 * 
	 * @return The group name.
	 */
	public String getName() {
		return this.name;
	}

	public void setID(String data) {
		this.id = data;
	}

	/**
	 * Returns the group ID.
	 * 
	 * @return The group ID.
	 */
	public String getID() {
		return this.id;
	}

	@Override
	public String toString() {
		StringBuffer debuffer = new StringBuffer();
		debuffer.append("Group name:");
		debuffer.append(this.name);
		debuffer.append(" Group Id:");
		debuffer.append(this.id);
		return debuffer.toString();
	}
}
