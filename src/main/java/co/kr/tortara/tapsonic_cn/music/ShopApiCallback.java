/*
 * Stores the product list requested by ShopManager.loadShopData in the manager's products field,
 * which purchase later searches; the other three callbacks do nothing, so products keeps its
 * earlier value on failure.
 */
package co.kr.tortara.tapsonic_cn.music;

import com.brareno.core.ApiCallback;
import com.brareno.core.model.AppProduct;

import java.util.List;

final class ShopApiCallback implements ApiCallback
{

	ShopApiCallback(ShopManager shopMgr)
	{
		shop = shopMgr;
	}

	public final void onAlreadyRunning()
	{
	}

	public final void onError(Throwable throwable)
	{
	}

	public final void onPrepare()
	{
	}

	public final void onSuccess(Object obj)
	{
		List<AppProduct> productlist = (List)obj;
		shop.products = productlist;
	}

	private ShopManager shop;
}
