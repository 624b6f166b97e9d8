/*
 * Scroll listener that drives load-more paging for a RecyclerView with a LinearLayoutManager, and
 * wires pull-to-refresh. One of the two setup methods must run before any scroll event and before
 * setSearch or stopSwRefresh, because they store the layout manager, refresh layout and callback.
 * onScrolled waits until the item count rises above previousTotal, then calls onLoadMore with an
 * offset that grows by 10 each time. After that it stays locked until the count rises again. reset
 * restores the starting counters for a fresh list.
 */
package com.renvevan.nsfeedback.custom;

import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvevan.nsfeedback.R;

public class NSRecyclerView extends RecyclerView.OnScrollListener {

    private SwipeRefreshLayout swRefresh;
    private CallBackNSRecyclerView callBackNSRecyclerView;
    private EditText editText;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Snapshots from the latest onScrolled call.
     */
    int visibleItemCount,totalItemCount,firstVisibleItem;

    /**
     * Item count when the last load finished; a load counts as finished once the adapter holds
     * more items than this. Because it starts at 9, a first page of 9 or fewer items never unlocks
     * paging.
     */
    private int previousTotal = 9;
    /**
     * True while waiting for more items; no onLoadMore call happens while it is set.
     */
    private boolean loading = true;
    /**
     * How close to the end the scroll position may get before a load is requested.
     */
    private int visibleThreshold = 9;
    /**
     * Offset sent to onLoadMore; it rises by 10 before each call, so calls send 10, 20, 30.
     */
    private int current_page = 0;
    private boolean checkLoad = true;

    /**
     * Setup without a search field. The layout manager is cast, so it must be a
     * LinearLayoutManager or a subclass of one.
     */
    public void NSRecyclerView(RecyclerView.LayoutManager  layoutManager, SwipeRefreshLayout swRefresh, CallBackNSRecyclerView callBackNSRecyclerView){
        this.callBackNSRecyclerView = callBackNSRecyclerView;
        this.mLinearLayoutManager = (LinearLayoutManager)layoutManager;
        this.swRefresh = swRefresh;
    }

    /**
     * Same setup as NSRecyclerView, also keeping the search EditText.
     */
    public void NSRecyclerViewSearch( RecyclerView.LayoutManager  layoutManage,SwipeRefreshLayout swRefresh,
                                      EditText  editText,CallBackNSRecyclerView callBackNSRecyclerView){
        this.editText = editText;
        this.callBackNSRecyclerView = callBackNSRecyclerView;
        this.mLinearLayoutManager = (LinearLayoutManager)layoutManage;
        this.swRefresh = swRefresh;
    }

    /**
     * Turns on pull-to-refresh with the green colour scheme and a listener that calls load. Needs
     * swRefresh from a setup method.
     */
    public void setSearch(boolean b){
        swRefresh.setColorSchemeResources(R.color.green);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                        callBackNSRecyclerView.load();
            }
        });
    }

    /**
     * Hides the refresh spinner; nothing in this class hides it after load.
     */
    public void stopSwRefresh(){
        swRefresh.setRefreshing(false);
    }

    public void reset(){
        // Restores every paging counter to its initial value, so paging starts over for a new
        // list.
        loading = true;
        previousTotal = 9;
        // Back to the fresh counter, so the first load more after a reset asks for 10 again.
        current_page = 0;
        visibleThreshold = 9;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Number of rows currently attached to the RecyclerView, roughly those on screen.
        visibleItemCount = recyclerView.getChildCount();//VISIBLE
        totalItemCount = mLinearLayoutManager.getItemCount();//total after set adapter
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();//FIRST_VISIBLE_CHILD
        if(loading){//loading
            // A larger item count means the pending page has arrived.
            if(totalItemCount > previousTotal){
                loading = false;
                previousTotal = totalItemCount;
            }

        }
        // Example: with 20 items, 6 on screen and the first visible at position 5, 20-6=14 <=
        // 5+9=14, so the next offset is requested.
        if (!loading
                && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page +=10;
            callBackNSRecyclerView.onLoadMore(current_page);
            // Stays locked until the adapter grows past previousTotal; if a load adds no items, no
            // further load fires.
            loading = true;
        }

    }

    /**
     * load is called on pull-to-refresh; onLoadMore receives current_page, the running offset (10,
     * 20, ...).
     */
    public interface CallBackNSRecyclerView{
        void load();
        void onLoadMore(int visibleThreshold);
    }
}
