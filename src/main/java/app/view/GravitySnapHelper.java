/*
 * Snap helper for a RecyclerView with a LinearLayoutManager that settles items against one edge
 * chosen by gravity (START, END, TOP or BOTTOM) and can report the settled position.
 * attachToRecyclerView records whether the layout runs right to left and registers the scroll
 * listener. The base SnapHelper then calls findSnapView to pick the item to settle on and
 * calculateDistanceToFinalSnap to measure how far to scroll it. When scrolling goes idle, the
 * listener passes the fully visible edge item to the callback. The orientation helpers are created
 * lazily and cached.
 */
package app.view;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GravitySnapHelper extends LinearSnapHelper {
    public interface SnapCallback {
        void onSnapPosition(int position);
    }

    public SnapCallback callback;
    public boolean isRtl;
    public int gravity;
    public boolean isSnapping;

    public GravitySnapHelper(int gravity, SnapCallback callback) {
        // Gravity must equal one of the four constants exactly; combined flags or CENTER throw
        // here.
        if (gravity != Gravity.START && gravity != Gravity.END &&
                gravity != Gravity.BOTTOM && gravity != Gravity.TOP) {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP "
                    + "constants");
        }

        this.gravity = gravity;
        this.callback = callback;
    }

    public OrientationHelper verticalHelper;
    public OrientationHelper horizontalHelper;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            if (gravity == Gravity.START || gravity == Gravity.END) {
                // Only START and END read the layout direction; TOP and BOTTOM leave isRtl
                // untouched.
                isRtl = recyclerView.getContext().getResources().getConfiguration().getLayoutDirection()
                        == View.LAYOUT_DIRECTION_RTL;
            }

            // The listener only serves the callback, so it is added only when one was given.
            if (callback != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }

        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        // Index 0 holds the horizontal scroll distance and index 1 the vertical; an axis the
        // layout cannot scroll stays 0.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                // In LTR, distanceToEnd is decoratedStart minus startAfterPadding: a view starting
                // at 40 px with 16 px of padding gives 24, and scrolling by 24 puts its start on
                // the padding edge. Other gravities align the view's end with the end padding edge
                // instead.
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            } else {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                // The vertical axis works the same way: TOP aligns the view's top with the top
                // padding edge, and any other gravity aligns its bottom with the bottom edge.
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
            } else {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = null;

        // TOP and START choose through findEndView, BOTTOM and END through findStartView; other
        // layout managers get no snap view.
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                snapView = findEndView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                snapView = findStartView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.START) {
                snapView = findEndView(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                snapView = findStartView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }

        // isSnapping is true whenever a target was found; the scroll listener clears it once the
        // scroll settles or stops.
        isSnapping = snapView != null;
        return snapView;
    }

    @NonNull
    public OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Created from the first layout manager seen and reused on later calls, even if a
        // different manager is passed.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    public OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    // Offset of the view's decorated end from the end padding edge (mirrored in RTL).
    public int distanceToStart(View targetView, OrientationHelper helper,
                        boolean fromEnd) {
        // The true flag makes the mirrored call compute directly instead of mirroring again, so
        // the pair recurse at most once.
        if (isRtl && !fromEnd) {
            return distanceToEnd(targetView, helper, true);
        } else {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
    }

    // Offset of the view's decorated start from the start padding edge (mirrored in RTL).
    public int distanceToEnd(View targetView, OrientationHelper helper,
                      boolean fromStart) {
        if (isRtl && !fromStart) {
            return distanceToStart(targetView, helper, true);
        } else {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
    }

    public View findStartView(RecyclerView.LayoutManager layoutManager,
                               OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (firstChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstChild);
            float visibleWidth;
            if (isRtl) {
                visibleWidth = helper.getDecoratedEnd(child);
                visibleWidth /= helper.getDecoratedMeasurement(child);
            } else {
                // The result is the fraction of the item inside the list: with 1000 px of total
                // space, a start at 900 and a width of 200, it is 100 / 200 = 0.5.
                visibleWidth = helper.getTotalSpace() - helper.getDecoratedStart(child);
                visibleWidth /= helper.getDecoratedMeasurement(child);
            }
            boolean endOfList = ((LinearLayoutManager) layoutManager)
                    .findFirstCompletelyVisibleItemPosition() == 0;
            // An item more than half visible is the snap target; at half or less the previous
            // position is used, and once item 0 is completely visible no snap view is returned.
            if (visibleWidth > 0.5f && !endOfList) {
                return child;
            } else if (endOfList) {
                return null;
            } else {
                return layoutManager.findViewByPosition(firstChild - 1);
            }
        }
        return null;
    }

    public View findEndView(RecyclerView.LayoutManager layoutManager,
                             OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            // Works like findStartView but from the first visible item: with an end at 150 and a
            // width of 200 the fraction is 0.75, so this item is chosen unless the last item is
            // already completely visible, which returns null; at 0.5 or less the next position is
            // used.
            int lastChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (lastChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.findViewByPosition(lastChild);
            float visibleWidth;
            if (isRtl) {
                visibleWidth = helper.getTotalSpace() - helper.getDecoratedStart(child);
                visibleWidth /= helper.getDecoratedMeasurement(child);
            } else {
                visibleWidth = helper.getDecoratedEnd(child);
                visibleWidth /= helper.getDecoratedMeasurement(child);
            }
            boolean endOfList = ((LinearLayoutManager) layoutManager)
                    .findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;
            if (visibleWidth > 0.5f && !endOfList) {
                return child;
            } else if (endOfList) {
                return null;
            } else {
                return layoutManager.findViewByPosition(lastChild + 1);
            }
        }
        return null;
    }

    public int getTargetPosition(RecyclerView recyclerView) {
        int targetPos = RecyclerView.NO_POSITION;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            // START and TOP report the first completely visible item, END and BOTTOM the last;
            // NO_POSITION comes back when no item is fully visible or the manager is not linear.
            if (gravity == Gravity.START || gravity == Gravity.TOP) {
                targetPos = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            } else if (gravity == Gravity.END || gravity == Gravity.BOTTOM) {
                targetPos = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            }
        }

        return targetPos;
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                isSnapping = false;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE && callback != null) {
                // A position is reported only when scrolling stops and some item is fully visible
                // at the gravity edge.
                int snapPosition = getTargetPosition(recyclerView);

                if (snapPosition != RecyclerView.NO_POSITION) {
                    callback.onSnapPosition(snapPosition);
                }
                isSnapping = false;
            }
        }
    };
}
