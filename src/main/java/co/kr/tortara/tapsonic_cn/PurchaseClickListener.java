/*
 * Sends a purchase request for one shop item when its dialog button is pressed and reports the
 * outcome in a short toast. A new PurchaseRequest is made on each click. On success, the coupon
 * and item counts it returns are copied into the shared ApiClient before the shop view refreshes
 * its user info. On failure, the request's warning message is shown instead. User info is
 * refreshed in both cases.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.widget.Toast;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.challenge.PurchaseRequest;

/**
 * 결제 버튼을 처리한다.
 */
final class PurchaseClickListener implements DialogInterface.OnClickListener {
    
    private ShopView shopView;
    // 아이템 식별자
    private int itemId;
    
    /**
     * 생성자
     * @param view
     * @param urlToItemId
     */
    PurchaseClickListener(ShopView view, int urlToItemId) {
        shopView = view;
        itemId = urlToItemId;
    }
    
    /**
     * 버튼별 이벤트 처리 설정
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 구매 요쳥 처리.
        PurchaseRequest request = new PurchaseRequest();
        ApiClient apiClient = ApiClient.getInstance();
        
        boolean isPurchased = request.purchase(apiClient, itemId);
        
        if (isPurchased) {
            Toast.makeText(shopView.getApplicationContext(), "아이템 구매를 성공했습니다.", Toast.LENGTH_SHORT).show();
            
            int nmp = request.getCoupon();
            int ticketCnt = request.getItemCount();
            apiClient.setCoupon(nmp);
            apiClient.setTicketCount(ticketCnt);
            shopView.refreshUserInfo();
        } else {
            String resultMemo = request.getWarningMessage();
            Toast.makeText(shopView.getApplicationContext(), resultMemo, Toast.LENGTH_SHORT).show();
            
            shopView.refreshUserInfo();
        }
    }
}
