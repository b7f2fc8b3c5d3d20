/*
 * Callback through which SignatureDialog hands over itself and both scaled bitmaps once OK is
 * pressed after signing.
 */
package signature;

import android.graphics.Bitmap;

public interface SignatureListener {

    void onSignatureConfirmed(SignatureDialog dialog, Bitmap signatureBitmap, Bitmap commentBitmap);
}
