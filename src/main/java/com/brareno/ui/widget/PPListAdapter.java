/*
 * Extends ArrayAdapter so that one extra "more" row follows the real items whenever a next-page
 * PagingParam is known. Tapping that row passes the PagingParam to the OnMoreListener. A
 * MoreApiCallback then shows a spinner in the row, appends the results, stores the following page
 * and stops the spinner. setPagingParam drives nextPaging and haveMore; the click handler and the
 * callback drive isLoadingMore. setListViewHeightAutoChange optionally ties the ListView's size
 * and visibility to the data.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for adapters with a "more" row for paging.
 */
public abstract class PPListAdapter<T> extends ArrayAdapter<T> {

    final LayoutInflater layoutInflater;
    /**
     * Set in step with nextPaging in setPagingParam; while true, getCount reports one extra row
     * for "more".
     */
    private AtomicBoolean haveMore = new AtomicBoolean(false);
    OnMoreListener onMoreListener = null;
    List<View> emptyGoneViews = Util.newList();
    private View viewMore;
    PagingParam nextPaging = null;
    /**
     * The tap handler sets this and MoreApiCallback clears it on success or error. Repeated taps
     * while a page is loading therefore do not send duplicate requests.
     */
    AtomicBoolean isLoadingMore = new AtomicBoolean(false);

    public PPListAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<T>());
        layoutInflater = LayoutInflater.from(context);
    }

    private void initViewMore(ViewGroup parent) {
        viewMore = layoutInflater.inflate(R.layout.pp_row_more, parent, false);
        viewMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Short-circuit order matters: the flag is claimed only when a listener exists,
                // and a second tap finds it already true.
                if (onMoreListener != null
                        && !isLoadingMore.getAndSet(true)
                        && nextPaging != null) {
                    onMoreListener.onMore(nextPaging);
                }
            }
        });
    }

    public void addEmptyGoneView(View view) {
        emptyGoneViews.add(view);
    }

    @Override
    public int getCount() {
        // Example: 20 loaded items with a next page gives 21 rows, and position 20 is the "more"
        // row.
        return super.getCount() + (haveMore.get() ? 1 : 0);
    }

    public int getItemCount() {
        return super.getCount();
    }

    /**
     * Creates the view of a regular item row.
     */
    abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        // -1 is ListView's ignore type, so the "more" row is never placed in the recycler
        // alongside item rows.
        return position == super.getCount() ? -1 : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount() && haveMore.get()) {
            if (viewMore == null) initViewMore(parent);
            return viewMore;
        }
        // A recycled view that is the "more" row is not passed on as convertView, so getItemView
        // only ever reuses item rows.
        return getItemView(position, viewMore == convertView ? null : convertView, parent);
    }

    public View getViewMore() {
        return viewMore;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    public boolean isRowHasSameHeight() {
        return true;
    }

    @Override
    public void remove(T object) {
        super.remove(object);

        if (nextPaging != null) {
            // Removing a loaded item shifts the server offset back by one, so the next page does
            // not skip an item. Example: start 20 becomes 19.
            nextPaging = new PagingParam(nextPaging.start - 1, nextPaging.size);

            // With the "more" row shown, a count of 1 means every item has been removed, so the
            // next page is requested at once.
            if (getCount() == 1 && onMoreListener != null)
                onMoreListener.onMore(nextPaging);
        }
    }

    /**
     * The ListView height is adjusted whenever the contents are changed.
     * The ListView and the registered empty-gone views are hidden while the adapter is empty.
     */
    public void setListViewHeightAutoChange(final ListView listView) {
        // Automatic notification is turned off, so changes reach this observer only when
        // notifyDataSetChanged is called.
        setNotifyOnChange(false);
        registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                // isEmpty counts the "more" row, so the list stays visible while only that row
                // remains.
                int visibility = isEmpty() ? View.GONE : View.VISIBLE;
                listView.setVisibility(visibility);
                for (View v : emptyGoneViews)
                    v.setVisibility(visibility);
                if (!isEmpty())
                    Utility.setListViewHeightBasedOnChildren(listView, isRowHasSameHeight());
            }
        });
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    public void setPagingParam(PagingParam param) {
        // An offset above 1000 is treated as the end of paging. Example: start 1020 gives
        // nextPaging null, haveMore false, and the "more" row disappears.
        nextPaging = param != null && 1000 < param.start ? null : param;
        haveMore.set(nextPaging != null);
    }

    public void setViewMore(View viewMore) {
        this.viewMore = viewMore;
    }

    public void showMoreLoading() {
        // Requires viewMore to exist: it is created the first time the "more" row is requested
        // from getView, or it can be given through setViewMore.
        getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.GONE);
        getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.VISIBLE);
    }

    public void stopMoreLoading() {
        getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.VISIBLE);
        getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.GONE);
    }

    /**
     * An inner class, so each callback works on the state of the adapter that created it.
     * Subclasses supply addItem to append each received page.
     */
    public abstract class MoreApiCallback<Result> extends ApiCallbackAdapter<PagingList<Result>> {

        public abstract void addItem(List<Result> items);

        @Override
        public void onError(Throwable e) {
            isLoadingMore.set(false);
            stopMoreLoading();
        }

        @Override
        public void onPrepare() {
            showMoreLoading();
        }

        @Override
        public void onSuccess(PagingList<Result> result) {
            isLoadingMore.set(false);
            // Adds inside addItem do not each refresh the list. The single notify at the end runs
            // after the paging state is updated, so observers see the new row count.
            setNotifyOnChange(false);
            addItem(result.getList());
            setPagingParam(result.nextPageParam());
            stopMoreLoading();
            notifyDataSetChanged();
        }

    }
}
