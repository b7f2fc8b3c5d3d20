package calronor.ocr.common;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A date read by OCR, sent as an Intent extra. The no-arg form is the empty date (all 0).
 */
@Keep
public class SNDate implements Serializable {

    public int day;
    public int month;
    public int year;

    public SNDate() {
    }

    public SNDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }
}
