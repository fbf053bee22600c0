/*
 * Holds a request's URL, fixed when the request is made.
 */
package com.elravik.compression;

public class HttpRequest {

	public HttpRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	private final String url;
}
