package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Looper;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicScriptBuilder;

/**
 * premium 정보를 불러오는 스레드.
 */
final class ShopLoadThread extends Thread {
    
    private ShopView shopView;
    
    private Handler handler;
    
    /**
     * 생성자
     * @param view
     * @param handler
     */
    ShopLoadThread(ShopView view, Handler handler) {
        this.shopView = view;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Thread.run with no Runnable does nothing.
        super.run();

        // 요청중으로 표시한다.
        shopView.premiumRequested = true;

        // 로딩 표시를 요청한다.
        if (shopView.uiHandler != null) {
            // Message 0 asks the UI to show loading, message 1 asks it to end loading. Message 1
            // is sent even on failure.
            shopView.uiHandler.sendMessage(shopView.uiHandler.obtainMessage(0));
        }
        
        // 프리미엄 리스트 구축
        final boolean result = ApiClient.getInstance().loadPremiumList(GameState.version);
        
        // 빌드함
        shopView.premiumJson = MusicScriptBuilder.getInstance().buildPremiumScript();
        // The script tags are added before the null check, so premiumJson is never null there and
        // only result can trigger the failure branch.
        shopView.premiumJson = "<script>" + shopView.premiumJson + "</script>";
        
        // 문제가 발생하면 메시지와 함께 Shop을 종료한다.
        if (result == false || shopView.premiumJson == null) {
            shopView.busy = false;
            shopView.premiumRequested = false;
            
            IntentManager.getInstance().putStringExtra(
                    "MainView",
                    "IN_APP_PURCHASE_FAIL_MSG_NO_PRODUCTS");
            // Back handling is posted to the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shopView.onBackPressed();
                }
            });
        }
        
        // 스레드가 완료된 후에 꼭 전달해 준다.
        if (shopView.uiHandler != null) {
            shopView.uiHandler.sendMessage(shopView.uiHandler.obtainMessage(1));
        }
        
        // 완료를 알린다.
        if (handler != null) {
            // Sent last, after premiumJson is built, so the receiver sees the finished data.
            handler.sendMessage(handler.obtainMessage(0));
        }
    }
}
