package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Paths of pictures taken or picked for a web page's file chooser.
 */
public class ImageUtil {

    /**
     * Folder where taken pictures are stored.
     */
    public static String getDirPath() {
        return Constants.IMAGE_DIR;
    }

    /**
     * File path of the picture a chooser returned. A camera intent names its output file in
     * MediaStore.EXTRA_OUTPUT of sourceIntent; a picker returns the picture's uri in data.
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        Uri uri = null;
        if (sourceIntent != null) {
            // The camera's output uri is checked first, so a picture taken with the camera wins
            // over a uri in data.
            uri = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        if (uri == null && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks the provider for the DATA column. The result is null when there is no row or the
        // column is empty.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
