/*
 * Contract for turning a Uri into a Bitmap, letting package lookup and I/O failures reach the
 * caller.
 */
package images;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface BitmapLoader {
    Bitmap loadBitmap(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
