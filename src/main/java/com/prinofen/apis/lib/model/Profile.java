package com.prinofen.apis.lib.model;

/**
 * Text getters return "" instead of null, except avatar URL, level and user ID, which return the
 * stored value as is.
 */
public final class Profile {

	private String signature;
	private String name;
	private String address;
	private String age;
	private String avatarUrl;
	private String city;
	private String province;
	private String level;
	private String userId;

	/**
	 * Level defaults to "0"; a later setLevel(null) makes getLevel return null.
	 */
	public Profile() {
		level = "0";
	}

	public final String getSignature() {
		return (signature == null) ? "" : signature;
	}

	/**
	 * Set person's signature.
	 * 
	 * @param signature
	 *            The signature string value.
	 */
	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final String getName() {
		return (name == null) ? "" : name;
	}

	/**
	 * Set person's name.
	 * 
	 * @param name
	 *            The name string value.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	public final String getAddress() {
		return (address == null) ? "" : address;
	}

	/**
	 * Set person's address.
	 * 
	 * @param address
	 *            The address string value.
	 */
	public final void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Age is kept as text and parsed on each call. A null or non-numeric value gives 0, and a
	 * non-numeric one also prints a stack trace.
	 */
	public final int getAge() {
		int birthday = 0;
		if (age != null) {
			try {
				birthday = Integer.parseInt(age);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return birthday;
	}

	/**
	 * Set person's age. The default value is 0.
	 * 
	 * @param age
	 *            The age string value.
	 */
	public final void setAge(String age) {
		this.age = age;
	}

	public final String getAvatarUrl() {
		return this.avatarUrl;
	}

	/**
	 * Set person's avatar picture's URL.
	 * 
	 * @param avatarUrl
	 *            The avatarUrl string value.
	 */
	public final void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public final String getCity() {
		return (city == null) ? "" : city;
	}

	/**
	 * Set person's city. The default value is "".
	 * 
	 * @param city
	 *            The city string value.
	 */
	public final void setCity(String city) {
		this.city = city;
	}

	public final String getProvince() {
		return (province == null) ? "" : province;
	}

	public final void setProvince(String province) {
		this.province = province;
	}

	public final void setLevel(String data) {
		this.level = data;
	}

	public final String getLevel() {
		return this.level;
	}

	public final String getUserId() {
		return this.userId;
	}

	/**
	 * Set person's userId.
	 * 
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}
}
