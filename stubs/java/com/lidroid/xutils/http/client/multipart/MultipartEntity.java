/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http.client.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

/**
 * A multipart/form-data request body, written part by part in the order the parts were added.
 * Each part carries Content-Disposition (with filename for files) and Content-Type headers;
 * header text is UTF-8. The body is repeatable, so a retried request can write it again.
 */
public class MultipartEntity implements HttpEntity {

	private static final String CRLF = "\r\n";
	private static final char[] BOUNDARY_CHARS =
			"-_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final List<FormBodyPart> parts = new ArrayList<FormBodyPart>();
	private final String boundary;

	public MultipartEntity() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
		}
		boundary = sb.toString();
	}

	public void addPart(String name, ContentBody body) {
		addPart(new FormBodyPart(name, body));
	}

	public void addPart(FormBodyPart part) {
		parts.add(part);
	}

	@Override
	public boolean isRepeatable() {
		// Always true here, while the library's MultipartEntity is repeatable only when every part
		// has a known length and is chunked otherwise.
		return true;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	/** The exact body size, or -1 (sent chunked) when a part's size is unknown. */
	@Override
	public long getContentLength() {
		long total = 0;
		for (FormBodyPart part : parts) {
			long length = part.getBody().getContentLength();
			if (length < 0) {
				return -1;
			}
			total += partHeader(part).length + length + CRLF.length();
		}
		return total + closing().length;
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public InputStream getContent() throws IOException {
		// The whole body is built in memory here, while the library's MultipartEntity throws
		// UnsupportedOperationException from getContent.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (FormBodyPart part : parts) {
			out.write(partHeader(part));
			part.getBody().writeTo(out);
			out.write(utf8(CRLF));
		}
		out.write(closing());
		out.flush();
	}

	/** Nothing to release: the content is produced on demand. */
	@Override
	@Deprecated
	public void consumeContent() {
	}

	private byte[] partHeader(FormBodyPart part) {
		ContentBody body = part.getBody();
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(CRLF);
		sb.append("Content-Disposition: form-data; name=\"").append(quote(part.getName())).append('"');
		if (body.getFilename() != null) {
			sb.append("; filename=\"").append(quote(body.getFilename())).append('"');
		}
		sb.append(CRLF);
		sb.append("Content-Type: ").append(body.getContentType()).append(CRLF);
		sb.append(CRLF);
		return utf8(sb.toString());
	}

	private byte[] closing() {
		return utf8("--" + boundary + "--" + CRLF);
	}

	/** Keeps a header parameter inside its quotes. */
	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
