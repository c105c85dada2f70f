package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * 업적 정보를 표시하는 view<br>
 * 업적 개수와 포인트를 표시한다.<br>
 * 또한 ProgressBar 를 통해 업적 달성도를 표시한다.
 */
public class PPAchievementInfo extends LinearLayout {

    ProgressBar aProg;
    TextView pDone;
    TextView pTotal;
    TextView aTotal;
    TextView aDone;

    TextView achvTitle;

    public PPAchievementInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        aProg = (ProgressBar) findViewById(R.id.pp_achv_info_achievement_prgoress);
        pDone = (TextView) findViewById(R.id.pp_achv_info_achieved_points);
        pTotal = (TextView) findViewById(R.id.pp_achv_info_total_points);
        aTotal = (TextView) findViewById(R.id.pp_achv_info_achievement_total_count);
        aDone = (TextView) findViewById(R.id.pp_achv_info_achieved_count);
        achvTitle = (TextView) findViewById(R.id.pp_achv_info_title);
    }

    /**
     * Subclasses override this to inflate a different layout. It is called from the constructor,
     * so an override must not rely on subclass fields.
     */
    protected int getLayoutId() {
        return R.layout.pp_achievement_layout;
    }

    /**
     * 업적 개수를 표시합니다. (n/x 형태로 표시)
     *
     * @param totalAchievemnts 총 업적 개수
     * @param achievedCnt      달성한 업적 개수
     * @return this
     */
    public PPAchievementInfo setCount(long totalAchievemnts, long achievedCnt) {
        // The two counts are applied through Utility.applyFormatArg, which keeps the n/x form set
        // in the layout.
        Utility.applyFormatArg(aTotal, totalAchievemnts);
        Utility.applyFormatArg(aDone, achievedCnt);
        // The progress stays 0 when the total is 0 or less, so nothing is divided by zero. For
        // example, 3 of 8 gives (int)(37.5) = 37.
        int progress = 0;
        if (totalAchievemnts > 0) {
            progress = (int) ((float) achievedCnt / totalAchievemnts * 100);
        }
        aProg.setProgress(progress);
        return this;
    }

    /**
     * 포인트를 표시합니다. (n/x 형태로 표시)
     *
     * @param totalPoint    총 포인트
     * @param achievedPoint 달성한 포인트
     * @return this
     */
    public PPAchievementInfo setPoint(long totalPoint, long achievedPoint) {
        Utility.applyFormatArg(pDone, achievedPoint);
        Utility.applyFormatArg(pTotal, totalPoint);
        return this;
    }

    /**
     * 표시할 업적의 총 게임수를 설정합니다.
     *
     * @param total 총 게임수
     */
    public void setTotalGameCount(long total) {
        // The total is passed as the format argument of pp_achievement_ngame.
        achvTitle.setText(getContext().getResources().getString(R.string.pp_achievement_ngame, total));
    }
}
