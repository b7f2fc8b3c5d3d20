package calronor.ocr.common;

import androidx.annotation.Keep;

/**
 * A frame or image buffer shared with the native OCR code, which reads and fills these fields.
 */
@Keep
public class SNByteArray {

    public byte[] data;
    public int width;
    public int height;
}
