/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.exception;

/**
 * Why a request failed: an HTTP status of 300 or more (the code is kept), or an I/O or setup
 * error (the code is 0 and the cause is kept).
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = 0;
	}

	/** The HTTP status code, or 0 when no reply was received. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
