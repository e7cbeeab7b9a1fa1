/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http.client;

/** Only holds the request method names accepted by HttpUtils.send. */
public final class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE
	}

	private HttpRequest() {
	}
}
