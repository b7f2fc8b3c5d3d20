/*
 * Declares one callback that takes a view and a span target and returns a boolean, plus empty
 * abstract target kinds, every one extending the shared SpanTarget base.
 */
package accessibility;

import android.view.View;

public interface SpanActionListener {
    boolean onSpanClick(View firstAncestorOrSelf, SpanTarget span);

    abstract class ActionSpanTarget extends SpanTarget {

    }

    abstract class ClickSpanTarget extends SpanTarget {

    }

    abstract class LinkSpanTarget extends SpanTarget {

    }

    abstract class NodeSpanTarget extends SpanTarget {

    }

    abstract class SelectionSpanTarget extends SpanTarget {

    }

    abstract class TouchSpanTarget extends SpanTarget {

    }

    abstract class ViewSpanTarget extends SpanTarget {

    }

    /**
     * Empty base; none of the nested kinds adds members, so they differ only by type.
     */
    abstract class SpanTarget {

    }
}
