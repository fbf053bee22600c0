/*
 * Receives the outcome of a GET: the body, or a failure.
 */
package com.elravik.compression;

public interface HttpCallback {

	void onResponse(String response);

	void onFailure();
}
