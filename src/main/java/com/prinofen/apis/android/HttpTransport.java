/*
 * Implements the library's HttpConnection on top of HttpURLConnection. A caller sets the method
 * and headers, then calls open, which builds a fresh connection either straight to the URL or, in
 * CMWAP mode, through a gateway. The stream, response-code and close methods all act on that
 * latest connection, so they must follow open. Method, headers and mode persist across opens, and
 * headers are never removed.
 */
package com.prinofen.apis.android;

import com.prinofen.apis.lib.net.HttpConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

/**
 * Read / write http connection implement
 */
public final class HttpTransport implements HttpConnection {

	// HTTP conn
	private HttpURLConnection connection;

	// URL
	private URL url;

	// 链接方式
	private String method = "POST";

	// 自定义头
	private Hashtable headers = new Hashtable();
	
	// 是否走CMWAP代理
	private boolean isCMWap;

	@Override
	public final DataInputStream getInputStream() throws IOException {
		return new DataInputStream(connection.getInputStream());
	}

	@Override
	public final DataOutputStream getOutputStream() throws IOException {
		return new DataOutputStream(connection.getOutputStream());
	}

	/**
	 * Returns the number of bytes readable without blocking, or 0 when the input stream cannot be
	 * obtained.
	 */
	@Override
	public final long getAvailable() {
		try {
			return connection.getInputStream().available();
		} catch (IOException e) {
		}
		return 0;
	}

	@Override
	public final int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public final HttpConnection open(String urlStr) {
		if (isCMWap) {
			try {
				// 通过CMWAP代理访问，原主机放入X-Online-Host头
				int start = urlStr.startsWith("http://") ? 7 : 0;
				int end = urlStr.indexOf('/', start);
				if (end == -1) {
					end = urlStr.length();
				}
				// Custom headers from setHeader are applied only in the direct branch below.
				// The gateway's host:port comes from the cmwap.proxy system property.
				url = new URL("http://" + System.getProperty("cmwap.proxy", "10.0.0.172:80")
						+ urlStr.substring(end));
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("X-Online-Host", urlStr.substring(
						start, end));
				connection.setRequestProperty("Accept", "*/*");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				url = new URL(urlStr);
				// HTTP POST
				if (url.getProtocol().toLowerCase().equals("http")) {
					connection = (HttpURLConnection) url.openConnection();
				}
				// HTTPS POST
				else {
					connection = (HttpsURLConnection) url.openConnection();
				}
				// 自定义头
				Enumeration e = headers.keys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					connection.setRequestProperty(key, (String) headers
							.get(key));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Output is enabled only for POST. If setRequestMethod rejects the method, the exception
		// is printed and the connection keeps the method it already had.
		if (method.equals("POST")) {
			connection.setDoOutput(true);
		}
		connection.setDoInput(true);
		try {
			connection.setRequestMethod(method);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public final void setHeader(String key, String value) {
		headers.put(key, value);
	}

	@Override
	public final void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Disconnects the connection that open made.
	 */
	@Override
	public final void close() {
		connection.disconnect();
	}

	public final void setCmWap(boolean isCmWap) {
		this.isCMWap = isCmWap;
	}
}
