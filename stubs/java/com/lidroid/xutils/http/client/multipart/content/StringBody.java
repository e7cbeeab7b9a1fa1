/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/** A text form field, sent as text/plain in UTF-8. A null text is sent as empty. */
public class StringBody extends ContentBody {

	private final byte[] content;

	public StringBody(String text) throws UnsupportedEncodingException {
		// A null text becomes empty here, while the library's StringBody rejects it with
		// IllegalArgumentException.
		this.content = (text == null ? "" : text).getBytes("UTF-8");
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
