/*
 * Marker interface with no members; implementing types share only this supertype.
 */
package calronor.ocr.common;

import androidx.annotation.Keep;

@Keep
public interface SNAbstractScanResult {}
