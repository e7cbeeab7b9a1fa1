/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Query parameters (appended to the URL for every method) and an optional body entity (sent
 * with POST and PUT).
 */
public class RequestParams {

	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private HttpEntity bodyEntity;

	public RequestParams() {
	}

	/** A null value is sent as an empty one; a null name is ignored. */
	public void addQueryStringParameter(String name, String value) {
		if (name != null) {
			queryParams.add(new BasicNameValuePair(name, value == null ? "" : value));
		}
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryParams;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	/** The query parameters URL-encoded in UTF-8 as "a=1&b=2"; empty when there are none. */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : queryParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** For logging: the query string, plus the body's type and size when there is a body. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getQueryString());
		if (bodyEntity != null) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append("[body: ");
			sb.append(bodyEntity.getContentType() == null ? "no type" : bodyEntity.getContentType().getValue());
			sb.append(", ").append(bodyEntity.getContentLength()).append(" bytes]");
		}
		return sb.toString();
	}
}
