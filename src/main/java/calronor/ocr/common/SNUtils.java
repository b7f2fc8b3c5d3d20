/*
 * Static helpers that turn scan output into Android types. putMapIntoIntent flattens a result map
 * into Intent extras, handing date maps to putDateIntoIntent and toSNDate and bitmaps to
 * bitmapToJpeg. byteArrayToBitmap and yuvToBitmap rebuild Bitmaps from raw RGBA or NV21 frames.
 * copyAssetDir and copyAssetFile copy an asset folder into app-private storage, and applyTypeface
 * sets a font on text views. The debug paths are computed once at class load under one
 * external-storage folder.
 */
package calronor.ocr.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class SNUtils {

    public final static String logTag = SNUtils.class.getCanonicalName();

    public final static String debugDir = Environment.getExternalStorageDirectory() + File.separator + "OCRDebug" + "/";
    public final static String textFilesDir = debugDir + "Text_Files" + "/";
    public static final File debugDirectory = new File(debugDir);

    public final static DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    /**
     * Formatted once at class load, so every path built from it names the same session folder for
     * the life of the process; timestampedDir and sessionDir point at that folder, the first as a
     * string ending in "/".
     */
    public final static String timestamp = dateFormat.format(new Date());

    public static final String timestampedDir = Environment.getExternalStorageDirectory() + File.separator + "OCRDebug" + "/" + timestamp + "/";
    public final static File sessionDir = new File(debugDir + timestamp);

    /**
     * Only keys containing DATE_OF_BIRTH, DATE_OF_ISSUE or DATE_OF_EXPIRY are stored, as an
     * SNDate. Returning true tells putMapIntoIntent the map was handled, so it is not flattened;
     * any other key returns false with the intent unchanged.
     */
    public static boolean putDateIntoIntent(String key, Map value, Intent intent) {
        if (key.contains("DATE_OF_BIRTH")) {
            intent.putExtra(key, SNUtils.toSNDate(value));
            System.out.println("DATE_OF_BIRTH is inserted to intent as date");
            return true;
        } else if (key.contains("DATE_OF_ISSUE")) {
            intent.putExtra(key, SNUtils.toSNDate(value));
            System.out.println("DATE_OF_ISSUE is inserted to intent as date");
            return true;
        } else if (key.contains("DATE_OF_EXPIRY")) {
            intent.putExtra(key, SNUtils.toSNDate(value));
            System.out.println("DATE_OF_EXPIRY is inserted to intent as date");
            return true;
        }
        return false;
    }

    public static byte[] bitmapToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Reads 4 bytes per pixel in R, G, B, A order and packs them into the ARGB ints Bitmap uses,
     * so bytes FF 00 80 FF become 0xFFFF0080. Bytes beyond a multiple of 4 are ignored, and null
     * input returns null.
     */
    public static Bitmap byteArrayToBitmap(SNByteArray snarr) {
        if (snarr != null) {
            byte[] rgba = snarr.data;
            int[] pixels = new int[rgba.length / 4];
            int j = 0;
            for (int i = 0; i < pixels.length; i++) {
                // The & 0xff masks stop Java's signed bytes from sign-extending; without them,
                // byte 0x80 would fill the upper bits with ones.
                pixels[i] =
                        (rgba[j + 2] & 0xff)
                                | ((rgba[j + 1] & 0xff) << 8)
                                | ((rgba[j] & 0xff) << 16)
                                | ((rgba[j + 3] & 0xff) << 24);
                j += 4;
            }
            return Bitmap.createBitmap(pixels, snarr.width, snarr.height, Bitmap.Config.ARGB_8888);
        } else {
            return null;
        }
    }

    /**
     * Decodes NV21 by compressing it to a quality-100 JPEG and decoding that. It then rotates by
     * 360 − rotation degrees clockwise, so 90 becomes postRotate(270); a rotation of 0 returns the
     * decoded bitmap as is.
     */
    public static Bitmap yuvToBitmap(SNByteArray snba, int rotation) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(snba.data, ImageFormat.NV21, snba.width, snba.height, null);
        yuv.compressToJpeg(new Rect(0, 0, snba.width, snba.height), 100, baos);
        byte[] jdata = baos.toByteArray();
        Bitmap src = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(Math.abs(360 - rotation));
            Bitmap tmp = Bitmap.createScaledBitmap(src, snba.width, snba.height, true);
            return Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
        } else {
            return src;
        }
    }

    /**
     * Copies each listed name under the asset folder as a single file into the private directory
     * of the same name, without recursion. An IOException is logged, not thrown.
     */
    public static void copyAssetDir(String oldPath, Context context) {
        AssetManager assetManager = context.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(oldPath);
            String path = context.getDir(oldPath, Context.MODE_PRIVATE).toString();
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            for (int i = 0; i < assets.length; ++i) {
                copyAssetFile(context, path, oldPath, assets[i]);
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites any existing file. The finally block closes the streams
     * after a failure too; the failure is only logged and may leave a partial file.
     */
    public static void copyAssetFile(Context context, String localPath, String assetPath, String file) {

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            String assetFullPath = assetPath + "/" + file;
            in = assetManager.open(assetFullPath);
            String localFullPath = localPath + "/" + file;
            out = new FileOutputStream(localFullPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Needs Integer values under DAY, MONTH and YEAR; if any is missing, the empty SNDate() is
     * returned, and a value of another type throws ClassCastException.
     */
    public static SNDate toSNDate(Map value) {
        Integer day = (Integer) value.get("DAY");
        Integer month = (Integer) value.get("MONTH");
        Integer year = (Integer) value.get("YEAR");
        if (day != null && month != null && year != null) {
            return new SNDate(day, month, year);
        } else return new SNDate();
    }

    @Keep
    public static Bitmap getBitmapFromDrawable(Context context, int drawableResourceId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableResourceId);
    }

    /**
     * Chooses a putExtra overload by the value's runtime type. Bitmap must be tested before
     * Parcelable and String before Serializable, since Bitmap is Parcelable and String is
     * Serializable. Maps that are not dates are flattened into the same intent, so {"NAME": "A",
     * "ADDRESS": {"CITY": "B"}} gives extras NAME and CITY, and inner keys can overwrite outer
     * ones. Entries of no listed type, nulls included, are removed from the passed map itself.
     */
    public static void putMapIntoIntent(Map map, Intent intent) {
        Iterator iter = map.entrySet().iterator();
        Log.d(logTag, "Results received from scanner. begin parsing into intent");
        while (iter.hasNext()) {
            Map.Entry pair = (Map.Entry) iter.next();
            if (Integer.class.isInstance(pair.getValue())) {
                intent.putExtra(String.valueOf(pair.getKey()), (int) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as int");
            } else if (Float.class.isInstance(pair.getValue())) {
                intent.putExtra(String.valueOf(pair.getKey()), (Float) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as float");
            } else if (Double.class.isInstance(pair.getValue())) {
                intent.putExtra(String.valueOf(pair.getKey()), (Double) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as double");
            } else if (pair.getValue() instanceof String) {
                intent.putExtra(String.valueOf(pair.getKey()), (String) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as String");
            } else if (pair.getValue() instanceof Map) {
                // The key is cast to String here, so nested maps must sit under String keys.
                if (!putDateIntoIntent((String) pair.getKey(), ((Map) pair.getValue()), intent)) {
                    putMapIntoIntent((Map) pair.getValue(), intent);
                    System.out.println(pair.getValue() + " is being parsed as map");
                }
            } else if (pair.getValue() instanceof Bitmap) {
                // Bitmaps travel as quality-90 JPEG bytes, not as Parcelable bitmaps.
                intent.putExtra(String.valueOf(pair.getKey()), bitmapToJpeg((Bitmap) pair.getValue(), 90));
                System.out.println(pair.getValue() + " was inserted to intent as JPEG byte array");
            } else if (pair.getValue() instanceof Parcelable) {
                intent.putExtra(String.valueOf(pair.getKey()), (Parcelable) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as Parcelable");
            } else if (pair.getValue() instanceof Serializable) {
                intent.putExtra(String.valueOf(pair.getKey()), (Serializable) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as Serializable");
            } else iter.remove();
        }
    }

    /**
     * A null typeface leaves the font unchanged. Only TextView and its subclasses are affected,
     * other views are ignored, and runtime failures are logged rather than thrown.
     */
    public static void applyTypeface(Typeface typeface, View contentView) {

        if(typeface == null) {
            Log.i(logTag, "Null typeface font while assigning fontPath with path. leaving it with default fontPath");
            return;
        }

        try {

            if(contentView instanceof TextView) {
                ((TextView)contentView).setTypeface(typeface);
                Log.i(logTag, "Font is set: for typeface: " + typeface.toString());
            }

        } catch(RuntimeException rte) {
            Log.w(logTag, "RuntimeException while assigning fontPath with path: " + typeface.getStyle() + " leaving it with default fontPath");
        } catch(Exception e) {
            Log.w(logTag, "Unknown Error assigning fontPath with path: " + typeface.getStyle() + " leaving it with default fontPath");
        }
    }
}
