package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brareno.ui.R;

/**
 * Header 가 없는 Achievement 정보 표시기 <br>
 * {@link PPAchievementInfo}를 참조하세요.
 */
public class PPAchievementInfoNoHeader extends PPAchievementInfo {

    public PPAchievementInfoNoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // The no-header layout is expected to still contain every id the parent constructor looks
        // up.
        return R.layout.pp_achievement_layout_no_header;
    }

    /**
     * This does nothing on purpose, so calls that are shared with the header version stay valid.
     */
    @Override
    public void setTotalGameCount(long total) {
        // Do not Set total game count
    }

}
