/*
 * Builds the top bar from one of two layouts, chosen by the style given at construction, and fills
 * its point labels. The constructor inflates the matching layout into this view, looks up the
 * buttons and labels, attaches one shared touch listener and one shared click listener to each
 * button it finds, and then calls updatePoints. A layout need not contain every view, so each
 * lookup may return null and is checked before use. updatePoints can be called again at any time
 * to show current values from ApiClient.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;

//////////////////////////////////////////////////
//
// 상단의 Top Bar를 동적으로 구축한다.
// 두가지 스타일을 지원한다.
//
// 1. TopBarStyle.FullSize
// 2. TopBarStyle.Simple
//
//////////////////////////////////////////////////
public final class TopBarLayout extends RelativeLayout {
    
    // 플러스 화면을 열었는지 여부
    public boolean plusOpened = false;
    
    // 이 객체의 스타일.
    TopBarStyle style;
    
    /**
     * Simple inflates common_top_bar_simple and FullSize inflates common_top_bar_full; the touch
     * listener also reads the style to pick long or short button images.
     */
    public static enum TopBarStyle {
        Simple,
        FullSize,
    }

    private Context context;

    /**
     * Each reference stays null when the inflated layout has no view with that id.
     */
    private ImageButton brareNoButton = null;
    private ImageButton achievementButton = null;
    private ImageButton rankingButton = null;
    private ImageButton shopButton = null;
    private TextView starPointText = null;
    private TextView musicPointText = null; 
    private RelativeLayout badgeLayout = null;
    private TextView badgeCount = null;

    // 이벤트 Listeners.
    private OnTouchListener touchListener = new TopBarTouchListener(this);
    /**
     * Both listeners are built in field initialisers, which run before the constructor body, so
     * they already exist when the buttons are wired below; each holds this bar, and the click
     * listener sets plusOpened on it.
     */
    private OnClickListener clickListener = new TopBarClickListener(this);

    public TopBarLayout(Context context, TopBarStyle style) {
        super(context);
        
        this.context = context;
        this.style = style;
        
        // View Inflator.
        final LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // 스타일에 맞는 레이아웃을 불러온다.
        switch(this.style) {
            case Simple:
                // Passing this as the root attaches the layout's views to this bar, so the
                // findViewById calls below search them.
                inflater.inflate(R.layout.common_top_bar_simple, this);
                break;
                
            case FullSize:
                inflater.inflate(R.layout.common_top_bar_full, this);
                break;
        }

        // Buttons.
        brareNoButton = (ImageButton)findViewById(R.id.brareNoBtn);
        achievementButton = (ImageButton)findViewById(R.id.achievementBtn);
        rankingButton = (ImageButton)findViewById(R.id.rankingBtn);
        shopButton = (ImageButton)findViewById(R.id.shopBtn);
        
        // Points.
        starPointText = (TextView)findViewById(R.id.starPointLabel);
        musicPointText = (TextView)findViewById(R.id.musicPointLabel);
        badgeLayout = (RelativeLayout)findViewById(R.id.Badge);
        badgeCount = (TextView)findViewById(R.id.BadgeCount);
        
        if (brareNoButton != null) {
            brareNoButton.setOnTouchListener(touchListener);
            brareNoButton.setOnClickListener(clickListener);
        }
       
        if (achievementButton != null) {
            achievementButton.setOnTouchListener(touchListener);
            achievementButton.setOnClickListener(clickListener);
       }
       
        if (rankingButton != null) {
            rankingButton.setOnTouchListener(touchListener);
            rankingButton.setOnClickListener(clickListener);
        }
       
        if (shopButton != null) {
            shopButton.setOnTouchListener(touchListener);
            shopButton.setOnClickListener(clickListener);
        }
        
        // The labels are filled once at construction; later changes to the values need another
        // updatePoints call.
        updatePoints();
    }
    
    public final void updatePoints() {
    	// N ★ 출력을 설정.
        if(starPointText != null)
        {
        	// The text comes preformatted from ApiClient and is copied into the label as it is.
        	String money = ApiClient.getInstance().getFormattedMoneyCapped();
        	starPointText.setText( money );
        }
    	
        // Product 업데이트
        if(musicPointText != null)
        {
        	String coupon = ApiClient.getInstance().getFormattedCouponCapped();
        	musicPointText.setText( coupon );
        }

        // 배지는 숨긴다.
        if(badgeLayout != null && badgeCount != null)
        {
            // The badge is hidden only when both its layout and its count view exist; otherwise
            // nothing changes.
            badgeLayout.setVisibility(View.INVISIBLE);
        }
    }

}
