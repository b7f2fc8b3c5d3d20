package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.priberia.buzz_car.prod.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bitmap helpers: Base64 encoding for uploads and preferences, loading, scaling, drawing
 * drawables and views into bitmaps.
 */
public abstract class BitmapUtils {

    /**
     * Base64 (no line breaks) of the bitmap: PNG when it has transparency (signatures), JPEG
     * otherwise (photos). Null for a null bitmap.
     */
    public static String encode(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        return encode(out.toByteArray());
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Decodes an image file; null when the path is null or the file is not an image.
     */
    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the image behind a content or file Uri (e.g. a gallery pick); null on failure.
     */
    public static Bitmap loadBitmap(Activity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * Draws the drawable at its intrinsic size times scale.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, float scale) {
        int width = Math.max(1, Math.round(drawable.getIntrinsicWidth() * scale));
        int height = Math.max(1, Math.round(drawable.getIntrinsicHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmap(Context context, int drawableRes) {
        return drawableToBitmap(ContextCompat.getDrawable(context, drawableRes), 1f);
    }

    /**
     * Returns a copy of the bitmap with every visible pixel painted in the color resource.
     */
    public static Bitmap tint(Context context, Bitmap bitmap, int colorRes) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * Station marker by its highest car status, with the same icon sets as the price list: 2
     * electric, 1 hybrid, anything else sole car, from the tlv or the share set. An unavailable
     * station is drawn at half opacity.
     */
    public static Bitmap createStationIcon(Resources resources, boolean tlv, int carStatus, boolean available, int scale) {
        int icon;
        if (tlv)
            icon = carStatus == 2 ? R.drawable.ic_tlv_station_electric
                    : carStatus == 1 ? R.drawable.ic_tlv_station_hybrid : R.drawable.ic_tlv_station_sole_car;
        else
            icon = carStatus == 2 ? R.drawable.ic_share_station_electric
                    : carStatus == 1 ? R.drawable.ic_share_station_hybrid : R.drawable.ic_share_station_sole_car;
        Drawable drawable = ResourcesCompat.getDrawable(resources, icon, null).mutate();
        drawable.setAlpha(available ? 255 : 128);
        return drawableToBitmap(drawable, scale);
    }

    /**
     * One line of black text on a transparent background; null for empty text.
     */
    public static Bitmap createTextBitmap(String text) {
        if (text == null || text.isEmpty())
            return null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(60);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Draws the text view as it would lay out inside parent: the parent's width, the text's own
     * height. Used to capture the signature comment.
     */
    public static Bitmap captureView(ViewGroup parent, TextView view) {
        int width = parent.getWidth() > 0 ? parent.getWidth() : view.getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 1), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(),
                view.getTop() + view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
                Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Joins two bitmaps: first beside second (sideBySide) or first above second.
     */
    public static Bitmap mergeBitmaps(Bitmap first, Bitmap second, boolean sideBySide) {
        int width = sideBySide ? first.getWidth() + second.getWidth() : Math.max(first.getWidth(), second.getWidth());
        int height = sideBySide ? Math.max(first.getHeight(), second.getHeight()) : first.getHeight() + second.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, sideBySide ? first.getWidth() : 0, sideBySide ? 0 : first.getHeight(), null);
        return out;
    }
}
