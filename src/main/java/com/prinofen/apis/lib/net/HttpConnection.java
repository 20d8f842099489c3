package com.prinofen.apis.lib.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One HTTP connection, opened again for each request; settings made before open apply to it.
 */
public interface HttpConnection {

	DataInputStream getInputStream() throws IOException;

	DataOutputStream getOutputStream() throws IOException;

	long getAvailable();

	int getResponseCode() throws IOException;

	HttpConnection open(String urlStr);

	void setHeader(String key, String value);

	void setMethod(String method);

	void close();
}
