/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

/** One named part of a MultipartEntity. */
public class FormBodyPart {

	private final String name;
	private final ContentBody body;

	/**
	 * Builds no part headers, unlike httpmime's FormBodyPart, which adds Content-Disposition and
	 * Content-Type headers.
	 */
	public FormBodyPart(String name, ContentBody body) {
		if (name == null || body == null) {
			throw new IllegalArgumentException("name and body must not be null");
		}
		this.name = name;
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public ContentBody getBody() {
		return body;
	}
}
