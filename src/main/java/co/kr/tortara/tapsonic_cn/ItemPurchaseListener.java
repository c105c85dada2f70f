/*
 * Dialog button listener that buys the stored item id through a PurchaseRequest on the shared
 * ApiClient, then shows a toast and refreshes the shop's user info. On success it copies the
 * coupon and item counts returned by the request into the client. On failure it shows the
 * request's warning message.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.widget.Toast;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.challenge.PurchaseRequest;

final class ItemPurchaseListener implements DialogInterface.OnClickListener {
	
	private PopupShopView view;
	private int itemId;

	ItemPurchaseListener (PopupShopView pSView, int data) {

		view = pSView;
		itemId = data;
		
	} // ItemPurchaseListener


	
	public final void onClick (DialogInterface dialog, int which) {
		
		PurchaseRequest request = new PurchaseRequest();
		
		ApiClient client = ApiClient.getInstance();
		
		// purchase returns a boolean, so onClick waits for it before choosing a branch.
		if (request.purchase(client, itemId)) {
			
			// Success
			String msg = "아이템 구매를 성공했습니다.";
			
			Toast.makeText(view.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
			
			// Update coupon and ticket count
			int couponCount = request.getCoupon();
			int ticketCount = request.getItemCount();

			client.setCoupon(couponCount);
			client.setTicketCount(ticketCount);
			
			// Refresh UI
			view.updateUserInfo();
			
		}
		else {
			
			// 구매 실패
			String msg = request.getWarningMessage();
			Toast.makeText(view.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
			
			view.updateUserInfo();
			
		} // f
		
	} // onClick
	
} // ItemPurchaseListener
