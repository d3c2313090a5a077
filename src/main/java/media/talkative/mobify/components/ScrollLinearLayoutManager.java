/*
 * A LinearLayoutManager, vertical by default, whose vertical scrolling can be switched off at
 * runtime through setScrollEnabled. RecyclerView asks canScrollVertically before it scrolls.
 */
package media.talkative.mobify.components;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Read by canScrollVertically. The field is package-private, so classes in this package can
     * also flip it directly.
     */
    boolean scrollEnabled = true;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    /**
     * Passing false makes canScrollVertically() return false. The default is true.
     */
    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled;
    }
}
