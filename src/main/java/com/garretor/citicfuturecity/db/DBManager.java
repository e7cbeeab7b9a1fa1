/*
 * Gives read-only access to a bundled province, city and district SQLite file. openDatabase must
 * run before getDatabase returns anything. On first use it copies the raw resource into the app's
 * database directory through a temporary file and a rename, then opens the copy read-only.
 * closeDatabase releases it.
 */
package com.garretor.citicfuturecity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garretor.citicfuturecity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市区数据库：首次打开时把 res/raw/city 复制到应用数据库目录，只读打开
 * 表 T_CITY(id, cityname, fatherid)，省级 fatherid 为 0
 */
public class DBManager {

	public static final String DB_NAME = "city.db";

	private final Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			// Only the presence of the file is checked, so an existing copy is reused as it is.
			copyDatabase(file);
		}
		database = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Does nothing if openDatabase never ran or the database is already closed.
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	private void copyDatabase(File file) {
		// The databases directory may not exist yet if no database has been created before.
		file.getParentFile().mkdirs();
		File temp = new File(file.getPath() + ".tmp");
		InputStream in = context.getResources().openRawResource(R.raw.city);
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			// A half-copied file is never left under the real name.
			if (!temp.renameTo(file)) {
				throw new IOException("cannot rename " + temp);
			}
		} catch (IOException e) {
			// The failure is wrapped in an unchecked exception with the IO cause attached, so
			// openDatabase callers see it at runtime.
			throw new IllegalStateException("city database copy failed", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
