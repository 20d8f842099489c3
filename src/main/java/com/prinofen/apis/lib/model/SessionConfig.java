/*
 * Holds per-session connection settings and credentials as plain strings: server host, session
 * key, token, password, client id, domain, local address and version, plus ticket, cookie and
 * nonce values that this class only reads or resets to null.
 */
package com.prinofen.apis.lib.model;

public final class SessionConfig {

	private String serverHost;
	private String ticket;
	private String sessionKey;
	private String password;
	private String clientId;
	private String cookie;
	private String token;
	private String nonce;
	private String domain;
	private String localIp;
	private String localPort;
	private String version;

	public SessionConfig() {
		// The host defaults to a fixed name and the version to "-1" until setServerHost or
		// setVersion replace them; every other field starts null.
		serverHost = "mnav.prinofen.com.cn";
		version = "-1";
	}

	public final void clearTicket(String ticket) {
		// Sets the ticket to null whatever is passed in; clearCookie and clearNonce behave the
		// same way for their own fields.
		this.ticket = null;
	}

	public final String getTicket() {
		return this.ticket;
	}

	public final String setServerHost(String serverHost) {
		// Returns the value just assigned, so a caller can store and use the new host in one
		// expression.
		return this.serverHost = serverHost;
	}

	public final String getServerHost() {
		return this.serverHost;
	}

	public final void setSessionKey(String key) {
		this.sessionKey = key;
	}

	public final String getSessionKey() {
		return this.sessionKey;
	}

	public final void clearCookie(String cookie) {
		this.cookie = null;
	}

	public final String getCookie() {
		return this.cookie;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getToken() {
		return this.token;
	}

	public final void clearNonce(String nonce) {
		this.nonce = null;
	}

	public final String getNonce() {
		return this.nonce;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getVersion() {
		return this.version;
	}

	public final void setDomain(String domain) {
		this.domain = domain;
	}

	public final String getDomain() {
		return this.domain;
	}

	public final void setLocalIp(String ip) {
		this.localIp = ip;
	}

	public final String getLocalIp() {
		return this.localIp;
	}

	/**
	 * The port is kept as text and never parsed, so any string the caller sets comes back
	 * unchanged.
	 */
	public final String getLocalPort() {
		return this.localPort;
	}

	public final void setLocalPort(String localPort) {
		this.localPort = localPort;
	}

	/**
	 * Returns the person's password.
	 * 
	 * @return The password.
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * Set person's password.
	 * 
	 * @param password
	 *            The Password string value.
	 */
	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getClientId() {
		return clientId;
	}

	/**
	 * Set person's client id.
	 * 
	 * @param clientId
	 *            The clientID string value.
	 */
	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
