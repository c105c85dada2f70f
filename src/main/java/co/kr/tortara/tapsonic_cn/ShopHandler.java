/*
 * Handler that, on any message, clears the shop view's premium-request flag, then marks premium
 * data loaded and reloads the premium page, in that order.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

/**
 * 요청이 끝나면 상태를 갱신한다.
 */
final class ShopHandler extends Handler {    
    
    private ShopView shopView;
    
    /**
     * 생성자
     * @param view
     */
    ShopHandler(ShopView view) {
        // No Looper is passed to the base constructor, so messages are handled on the thread that
        // built this handler.
        this.shopView = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        shopView.premiumRequested = false;
        
        // 버튼과 포인트를 갱신한다.
        ShopView.markPremiumLoaded(shopView);
        ShopView.loadPremiumPage(shopView);
    }
}
