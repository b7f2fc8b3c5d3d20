/*
 * A clickable span that forwards each click to accessibility: it puts its span id into a new
 * argument bundle and asks the stored node to perform the stored action id.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {

    public final int spanId;

    public final AccessibilityNodeInfoCompat listener;

    public final int actionId;

    public AccessibilityClickableSpan(int spanId,
                                      AccessibilityNodeInfoCompat listener, int actionId) {
        this.spanId = spanId;
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget) {
        Bundle actionArguments = new Bundle();
        // Only the span id travels in the bundle; the clicked widget passed to onClick is not
        // forwarded.
        actionArguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.performAction(actionId, actionArguments);
    }
}
