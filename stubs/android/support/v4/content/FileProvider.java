/*
 * Maps files under canonical external storage to content Uris with the single root name external
 * and back, and serves them to viewers.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the support library's FileProvider (the real class is only served as an AAR): hands
 * files of the one root that res/xml/file_paths.xml declares, external storage ("external", "."),
 * to viewers as content://authority/external/path Uris that it opens read-only.
 */
public class FileProvider extends ContentProvider {
	private static final String ROOT_NAME = "external";

	private static File root() throws IOException {
		return Environment.getExternalStorageDirectory().getCanonicalFile();
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String rootPath = root().getPath();
			String path = file.getCanonicalPath();
			if (!path.startsWith(rootPath + "/")) {
				throw new IllegalArgumentException("Failed to find configured root that contains " + path);
			}
			return new Uri.Builder().scheme("content").authority(authority)
					.encodedPath(Uri.encode(ROOT_NAME) + "/" + Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
	}

	private static File fileForUri(Uri uri) throws FileNotFoundException {
		String prefix = "/" + ROOT_NAME + "/";
		String path = uri.getPath();
		try {
			File file = new File(root(), path.substring(prefix.length())).getCanonicalFile();
			if (path.startsWith(prefix) && file.getPath().startsWith(root().getPath() + "/")) {
				return file;
			}
		} catch (IOException | RuntimeException e) {
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode is ignored and every file opens read-only, unlike the support library, which
		// honours write modes.
		return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return (type != null) ? type : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = fileForUri(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Throws here, unlike the support library's FileProvider, which deletes the file and
		// returns 1 or 0.
		throw new UnsupportedOperationException("No external deletes");
	}
}
