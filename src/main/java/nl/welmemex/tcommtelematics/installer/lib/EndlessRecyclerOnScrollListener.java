package nl.welmemex.tcommtelematics.installer.lib;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a downward scroll brings the end of the list into view.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager mLayoutManager;
    private int mCurrentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= mLayoutManager.getItemCount()) {
            onLoadMore(++mCurrentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
