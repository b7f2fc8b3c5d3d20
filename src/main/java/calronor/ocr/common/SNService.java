/*
 * Feature identifiers, each carrying a string that toString returns; PASSPORT_OCR gives
 * "passport_ocr", and NOT_SPECIFIED carries a readable sentence instead.
 */
package calronor.ocr.common;

public enum SNService {

    EUID_OCR("euid_ocr"),
    EUID_FLOW("euid_flow"),
    FRENCH_ID_BACK("french_id_back_ocr"),
    PASSPORT_OCR("passport_ocr"),
    DOCUMENT_CAPTURE("static_crop"),
    FACE("face"),
    ISRAEL_ID_FACE("israel_id_face"),

    NOT_SPECIFIED("No service specified");

    public String value;

    SNService(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
