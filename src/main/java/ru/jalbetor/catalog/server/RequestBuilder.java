/*
 * Accumulates URL-encoded key=value pairs behind a method name. build() gives method?k=v&k2=v2, or
 * the bare method when no params exist; buildPost() gives only the pair string, for use as a
 * request body.
 */
package ru.jalbetor.catalog.server;

import java.net.URLEncoder;

public class RequestBuilder {

	private final StringBuilder mStringBuilder = new StringBuilder();
	private final String method;

	public RequestBuilder(String method) {
		this.method = method;
	}

	public String build() {
		return method + (mStringBuilder.length() > 0 ? "?" + mStringBuilder.toString() : "");
	}
	public String buildPost() {
		return mStringBuilder.toString();
	}

	public String getMethod() {
		return method;
	}

	@Override
	public String toString() {
		return build();
	}

	private void prepareAddParam() {
		if (mStringBuilder.length() > 0) {
			mStringBuilder.append('&');
		}
	}


	/**
	 * Counts characters of the pair string, not params.
	 */
	public int size() {
		return mStringBuilder.length();
	}

	public RequestBuilder putParam(String key, Object value) {
		prepareAddParam();
		mStringBuilder.append(key);
		mStringBuilder.append('=');
		// A null value becomes the text null before encoding.
		mStringBuilder.append(URLEncoder.encode("" + value));
		return this;
	}
}
