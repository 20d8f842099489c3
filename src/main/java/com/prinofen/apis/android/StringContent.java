/*
 * Implements Content with a string form that is always empty.
 */
package com.prinofen.apis.android;

import com.prinofen.apis.lib.net.Content;

public final class StringContent implements Content {
	private String sb = "";

	@Override
	public final String toString() {
		return sb;
	}
}
