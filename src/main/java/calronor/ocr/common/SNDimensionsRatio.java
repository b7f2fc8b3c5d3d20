/*
 * Named aspect ratios, each stored as a "width:height" string.
 */
package calronor.ocr.common;

public enum SNDimensionsRatio {
    PORTRAIT_WIDE("720:1280"),
    PORTRAIT("480:640"),
    LANDSCAPE("1280:720");

    public String ratio;

    SNDimensionsRatio(String ratio) {
        this.ratio = ratio;
    }
}
