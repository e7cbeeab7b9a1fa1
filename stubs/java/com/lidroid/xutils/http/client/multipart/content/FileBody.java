/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * A file part. Its type is guessed from the file name (image/jpeg for .jpg, ...), else
 * application/octet-stream. The file is read when the request is written, so a missing file
 * fails the request with an IOException.
 */
public class FileBody extends ContentBody {

	private final File file;
	private final String contentType;

	public FileBody(File file) {
		if (file == null) {
			throw new IllegalArgumentException("file must not be null");
		}
		this.file = file;
		// The type is guessed from the name here, while the library's FileBody(File) always uses
		// application/octet-stream.
		String guessed = URLConnection.guessContentTypeFromName(file.getName());
		this.contentType = guessed != null ? guessed : "application/octet-stream";
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getFilename() {
		return file.getName();
	}

	@Override
	public long getContentLength() {
		return file.length();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
