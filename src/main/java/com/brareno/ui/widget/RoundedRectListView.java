/*
 * ListView drawn as a light grey rounded rectangle, where the background, the selector and a clip
 * path share one corner radius. The clip path is rebuilt on each size change and applied whenever
 * children draw. Rows past a PPListAdapter's items ignore clicks.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brareno.ui.R;

import java.lang.reflect.Method;

public class RoundedRectListView extends ListView {
    /**
     * Static, so the radius read in the first instance's constructor is shared by every later
     * instance; -1 marks it as not yet read.
     */
    private static float RADIUS = -1;
    
    private Path mClip;
    
    public RoundedRectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (RADIUS < 0)
            RADIUS = context.getResources().getDimensionPixelOffset(R.dimen.pp_listview_radius);
        
        init();
    }
    
    private void init() {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(RADIUS);
        drawable.setColor(0xFFF2F2F2);
        setBackgroundDrawable(drawable);
        // A zero cache color hint keeps scrolling from painting a solid colour over the rounded
        // background.
        setCacheColorHint(0);
        setVerticalFadingEdgeEnabled(false);
        
        StateListDrawable sld = new StateListDrawable();
        // Pressed rows turn a darker grey; the empty state set matches the background, so idle
        // rows show no highlight.
        sld.addState(PRESSED_ENABLED_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int [] { 0xFFe6e6e6, 0xFFe6e6e6 }));
        sld.addState(EMPTY_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int [] { 0xFFF2F2F2, 0xFFF2F2F2 }));
        setSelector(sld);
        
        // setOverscrollFooter is looked up by reflection and called with null to drop the
        // overscroll footer drawable. Any failure, such as the method being absent, is ignored.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                final Method overscrollIsFixedSized = getClass().getMethod("setOverscrollFooter", Drawable.class);
                if (overscrollIsFixedSized != null) {
                    overscrollIsFixedSized.invoke(this, new Object [] { null });
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Clipping the children to the rounded path keeps rows from painting over the background's
        // corners.
        canvas.clipPath(mClip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new path sized to the view, so the clip follows the current width and height.
        mClip = new Path();
        RectF r = new RectF(0, 0, w, h);
        mClip.addRoundRect(r, RADIUS, RADIUS, Path.Direction.CW);
    }
    
    @Override
    public boolean performItemClick(View view, int position, long id) {
        ListAdapter la = getAdapter();
        if (la instanceof PPListAdapter) {
            // Positions at or past the item count return true without calling super, so no item
            // click listener fires. With 5 items, positions 5 and up are swallowed.
            if (position >= ((PPListAdapter<?>) la).getItemCount()) {
                /*
                 * ListView의 footer row는 클릭이 되지 않게 만들기 위한 방법. 
                 * ListView에 footer로 add되는 view들이 하나의 layout던, 별개의 view던 분리를 할 수 없으므로
                 * 이렇게 막을 수 밖에 없음.
                 */
                return true;
            } else {
                return super.performItemClick(view, position, id);
            }
        } else {
            return super.performItemClick(view, position, id);
        }
    }
}
