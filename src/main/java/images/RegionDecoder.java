/*
 * Contract for reading an image's dimensions from a Uri and decoding rectangular regions of it at
 * a sample size, with a readiness check and a release call.
 */
package images;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface RegionDecoder {
    Point decodeSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
    Bitmap decodeRegion(Rect rect, int sampleSize);
    boolean isReady();
    void release();
}
