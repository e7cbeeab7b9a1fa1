/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the outcome of HttpUtils.send on the main thread: onStart first, then exactly one of
 * onSuccess or onFailure. onCancelled and onLoading are never called by this replacement.
 */
public abstract class RequestCallBack<T> {

	private Object userTag;

	public RequestCallBack() {
	}

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public void onStart() {
	}

	public void onCancelled() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
