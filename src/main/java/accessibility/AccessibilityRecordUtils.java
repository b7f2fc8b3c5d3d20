/*
 * Static helpers that set the maximum horizontal scroll, the maximum vertical scroll or a
 * virtual-descendant source on an AccessibilityRecord, each calling the matching record method
 * directly.
 */
package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordUtils {
    public static void setMaxScrollX(AccessibilityRecord record, int i) {
        record.setMaxScrollX(i);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int i) {
        record.setMaxScrollY(i);
    }

    public static void setSource(AccessibilityRecord record, View view, int i) {
        record.setSource(view, i);
    }
}
