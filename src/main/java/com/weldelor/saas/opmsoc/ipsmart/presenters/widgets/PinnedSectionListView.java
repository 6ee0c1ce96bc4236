/*
 * Draws a copy of the current section's header over the top of the list after the rows are drawn,
 * so the header appears to stay fixed while its rows scroll. The adapter, even when ListView wraps
 * it for header views, must implement PinnedSectionListAdapter to mark header view types.
 * Otherwise nothing is pinned. The pinned view is rebuilt only when the section changes, and it is
 * pushed upward as the next header's row reaches it.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题固定显示在列表顶部
 */
public class PinnedSectionListView extends ListView {

    /** 适配器说明哪种类型的项目是分组标题 */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    /**
     * Adapter position, not counting header views, of the cached pinnedView; -1 when there is
     * none.
     */
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 查找第一个可见项目所属分组标题的位置 */
    private int findSectionPosition(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof PinnedSectionListAdapter)) {
            return -1;
        }
        PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
        // Walks back from the given item to the nearest header. The start is clamped to the last
        // item. A negative position, when the first visible row is a list header view, skips the
        // loop and gives -1.
        for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
            if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getFirstVisiblePosition counts header views, so they are subtracted. With 2 headers and
        // first visible position 5, adapter item 3 is searched from.
        int section = findSectionPosition(getFirstVisiblePosition() - getHeaderViewsCount());
        // With no section, or before layout when the width is 0, the cache is dropped and only the
        // normal list is drawn.
        if (section < 0 || getWidth() == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // A null convertView makes the pinned copy a fresh view not shared with any row. The
            // header count is added back because getAdapter returns the wrapping adapter.
            pinnedView = getAdapter().getView(section + getHeaderViewsCount(), null, this);
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured at the list's inner width. The height is unspecified, so the header takes its
        // natural height.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        // 下一个分组标题到达顶部时，把当前标题推上去
        int offset = 0;
        // getChildAt(-1) returns null, so no offset is applied when no later header is visible.
        View next = getChildAt(findNextSectionChild());
        if (next != null && next.getTop() < pinnedView.getHeight()) {
            // Example: pinned height 40 and next header top 25 give offset -15. The copy is drawn
            // 15 px higher, with its bottom touching the next header.
            offset = next.getTop() - pinnedView.getHeight();
        }
        canvas.save();
        // Padding is added here because layout placed the view at 0,0. save and restore keep this
        // translation away from later drawing.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }

    /** 可见子视图中，第一个之后的下一个分组标题的下标 */
    private int findNextSectionChild() {
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        for (int i = 1; i < getChildCount(); i++) {
            // A child is a header exactly when the search from its own position finds that
            // position. i starts at 1, so the first visible child is not counted.
            if (findSectionPosition(first + i) == first + i) {
                return i;
            }
        }
        return -1;
    }
}
