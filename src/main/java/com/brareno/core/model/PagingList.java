/*
 * One page of results of type T with its offsets, total count and a more flag; nextPageParam
 * builds the request for the following page from those offsets.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagingList<T> {
    private List<T> list = null;
    private long start = 0;
    private long next = 0;
    private long total = 0;
    /**
     * The JSON key "more" maps to this field.
     */
    @SerializedName(value = "more")
    private boolean hasMore = false;

    public List<T> getList() {
        return list;
    }

    public long getNext() {
        return next;
    }

    public long getStart() {
        return start;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Returns null when there is no more data. Otherwise it passes next and the difference next -
     * start, so start 20 and next 40 give new PagingParam(40, 20).
     */
    public PagingParam nextPageParam() {
        return hasMore ? new PagingParam(next, next - start) : null;
    }

    @Override
    public String toString() {
        return "PagingList [list=" + list + ", start=" + start + ", next=" + next + ", total="
                + total + ", hasMore=" + hasMore + "]";
    }
}
