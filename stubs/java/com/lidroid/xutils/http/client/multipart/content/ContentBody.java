/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

/** The content of one multipart/form-data part. */
public abstract class ContentBody {

	/** The part's Content-Type header value. */
	public abstract String getContentType();

	/** The file name to announce in Content-Disposition, or null for a plain form field. */
	public abstract String getFilename();

	/** The number of bytes writeTo will write, or -1 when unknown. */
	public abstract long getContentLength();

	public abstract void writeTo(OutputStream out) throws IOException;
}
