package com.prinofen.apis.lib.api;

/**
 * Builds the credential element of a request body; sendRequest fills in its {domain} and
 * {credential} placeholders.
 */
public final class CredentialBuilder {

	private CredentialBuilder() {
	}

	/**
	 * Cookie and ticket are written only when not null; with isOrg the element closes at once.
	 */
	public static String buildCredential(String password, String cookie, String ticket, boolean isOrg) {
		StringBuffer credential = new StringBuffer();
		credential.append("<credential domain=\"{domain}\" c=\"" + password + "\"");
		if (cookie != null) {
			credential.append(" cookie=\"" + cookie + "\"");
		}
		if (ticket != null) {
			credential.append(" ticket=\"" + ticket + "\"");
		}
		if (isOrg) {
			credential.append(" />");
		} else {
			credential.append(">{credential}</credential>");
		}
		return credential.toString();
	}
}
