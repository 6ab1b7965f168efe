/*
 * Resolves a Uri to a path string by its scheme. A content Uri is first asked for its file-path
 * column, and that path is used only if the file can be read; otherwise the content is streamed
 * into the app's cache directory under the provider's display name. queryString serves both
 * lookups and turns any query failure into null, so callers only test for null. Any other scheme
 * returns uri.getPath().
 */
package com.valrofen.az.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document's Uri into a file-system path: file:// gives its own path; content://
 * gives the provider's _data column when that names a readable file, else a copy of the content in
 * the cache folder. Returns "" when neither works.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private final Context m_context;

    public FileUtils(Context context) {
        m_context = context;
    }

    public String getPath(Uri uri) {
        if (uri == null)
            return "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String data = queryString(uri, MediaStore.MediaColumns.DATA);
            // The column can name a path this app may not read, so the copy is made in that case
            // as well.
            if (data != null && new File(data).canRead())
                return data;
            return copyToCache(uri);
        }
        // File and other non-content schemes fall through to here; a null path becomes "" so
        // callers never get null.
        return uri.getPath() != null ? uri.getPath() : "";
    }

    private String queryString(Uri uri, String column) {
        try (Cursor cursor = m_context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the provider does not offer the asked column.
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            // A provider that refuses the column or the query is logged at info level and reported
            // as null, like a missing row.
            Log.i(TAG, "no " + column + " for " + uri + ": " + e);
        }
        return null;
    }

    private String copyToCache(Uri uri) {
        String name = queryString(uri, OpenableColumns.DISPLAY_NAME);
        // Without a display name, the last segment's final file component is used: a segment
        // "primary:Download/a.pdf" gives "a.pdf"; with no segment at all the name is "document".
        if (name == null)
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "document";
        // An earlier cache file with the same name is overwritten.
        File copy = new File(m_context.getCacheDir(), name);
        try (InputStream in = m_context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Any failure while opening or copying gives "", the same result as an unresolvable
            // Uri.
            Log.e(TAG, "cannot copy " + uri + ": " + e);
            return "";
        }
    }
}
