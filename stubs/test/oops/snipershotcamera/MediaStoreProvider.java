// Stand-in for the system media store, a ContentProvider registered under MediaStore.AUTHORITY in
// the tests. insert keeps each row's DATA path, and openFile opens the file at that path, so
// whatever is written through the row's uri lands in that file.
package oops.snipershotcamera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.ImageColumns.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(paths.get((int) ContentUris.parseId(uri) - 1));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * query returns null, and update and delete change nothing, unlike the system media store,
	 * which answers from its rows and changes them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
