/*
 * Base for the row adapters here: getItemView inflates the row layout only when no recycled view
 * is given, skips binding for null items and delegates filling to setItemContent.
 * requestInvalidate collapses bursts of redraw requests into one.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.core.internal.PPCore;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPCommonBaseAdapter<T> extends PPListAdapter<T> {

    final AtomicBoolean isInvalidating = new AtomicBoolean(false);

    protected final int resource;

    public PPCommonBaseAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, parent, false);
            // Runs only for newly inflated rows, so a recycled row keeps the background set for
            // the position it was first inflated for.
            setCustomBackground(position, convertView);
        }
        /**
         * 아이템이 null 일 수 있으므로 null checking 해서 막아줌
         */
        T item = getItem(position);
        if (item != null) {
            setItemContent(position, convertView, item);
        }
        return convertView;
    }

    protected void setCustomBackground(int position, View convertView) {
    }

    protected void requestInvalidate() {
        /**
         * 짧은 시간 동안 들어온 여러 갱신 요청을 1개로 묶어서 1초 뒤에 한 번만 갱신한다.
         */
        if (isInvalidating.get()) {
        } else {
            // Example: requests at 0, 300 and 900 ms give one invalidation at 1000 ms; a request
            // at 1100 ms schedules another.
            isInvalidating.set(true);
            PPCore.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInvalidating.set(false);
                    notifyDataSetInvalidated();
                }
            }, 1000);
        }

    }

    protected abstract void setItemContent(int position, View convertView, T item);
}
