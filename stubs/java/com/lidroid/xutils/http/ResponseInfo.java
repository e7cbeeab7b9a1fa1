/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http;

/** A successful reply; result is the body decoded as a String. */
public class ResponseInfo<T> {

	/**
	 * The only field here; xUtils' ResponseInfo also carries statusCode and reasonPhrase.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
