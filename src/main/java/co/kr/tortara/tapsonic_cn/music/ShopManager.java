/*
 * Runs the in-app shop from one shared instance. loadShopData asks the payment SDK for the product
 * list and keeps the unpacked point-shop HTML in step with the zip URL named by the server config.
 * purchase finds a product by id and shows a payment confirmation dialog, and getPopupUrl points
 * at the unpacked page. loadShopData sets the paths and starts the product request, so it must run
 * before the other two methods have data.
 */
package co.kr.tortara.tapsonic_cn.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic_cn.AppPrefs;
import co.kr.tortara.tapsonic_cn.AppSettings;
import co.kr.tortara.util.Base64Util;
import co.kr.tortara.util.PostRequest;
import co.kr.tortara.util.StorageCache;

import com.brareno.core.model.AppProduct;
import com.brareno.ui.PPImpl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopManager
{
		private static ShopManager instance;
		private ProgressDialog progressDialog;
		private String popupPath = "";
		private String zipPath = "";
		private String baseUrl = "";
		/**
		 * Package-private so that ShopApiCallback can assign it; stays null until the product
		 * listing succeeds.
		 */
		List<AppProduct> products = null;
		private String pointShopZip = "";

		public static ShopManager getInstance()
		{
			if( instance == null ) {
				instance = new ShopManager();
			}
			return instance;
		}

	    /**
	     * Formats the localized text with the product name and the price joined directly to the
	     * currency, so price 5 with currency USD gives 5USD; a failed lookup or format returns
	     * null.
	     */
	    private static String buildPaymentMessage(AppProduct appproduct)
	    {
	        String message = null;
	        try
	        {
	        	message = AppSettings.getInstance().cipher.getString("PP_PAYMENT_DIALOG");
	        	message = String.format(message, new Object[] {
	                appproduct.getProductName(), (new StringBuilder()).append(appproduct.getPriceVat()).append(appproduct.getCurrency()).toString()
	            });            
	        }
	        catch(Exception e) { }
	        return message;
	    }

	    private static AlertDialog createPaymentDialog(Context context, String title, String message, android.content.DialogInterface.OnClickListener onclicklistener)
	    {
	        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
	        android.app.AlertDialog alertdialog = builder.create();
	        alertdialog.setTitle(title);
	        LinearLayout linearlayout = new LinearLayout(context);
	        linearlayout.setGravity(17);
	        TextView textview = new TextView(context);
	        textview.setText(message);
	        textview.setGravity(19);
	        textview.setPadding(20, 20, 20, 20);
	        textview.setTextSize(16F);
	        linearlayout.addView(textview);
	        alertdialog.setView(linearlayout);
	        // -1 and -2 are BUTTON_POSITIVE and BUTTON_NEGATIVE, and both share one listener that
	        // acts only on positive; if a label lookup throws, the remaining buttons are skipped.
	        try
	        {
	            alertdialog.setButton(-1, AppSettings.getInstance().cipher.getString("PP_PAYMENT_DIALOG_OK"), onclicklistener);
	            alertdialog.setButton(-2, AppSettings.getInstance().cipher.getString("PP_PAYMENT_DIALOG_CANCEL"), onclicklistener);
	        }
	        catch(Exception e) { }
	        return alertdialog;
	    }
	    
	    /**
	     * Puts the session info and the package key into a JSON object and Base64-encodes its
	     * bytes in the default charset; if a put fails, whatever was already added is encoded.
	     */
	    public static String encodeRequest(String packageKey)
	    {
	        org.json.JSONObject jsonObject = new org.json.JSONObject();
	        try
	        {
	        	jsonObject.put("sinfo", ApiClient.getInstance().getSessionInfo());
	        	jsonObject.put("pkey", packageKey);
	        }
	        catch(Exception e) { }
	        return Base64Util.encode(new String(jsonObject.toString()).getBytes());
	    }
	    
	    public final void purchase(Activity activity, int productId, int requestCode, String requestPayLoad)
	    {
	        progressDialog = ProgressDialog.show(activity, "", "Loading. Please wait...", true);	    
	        // Every product whose id matches gets its own confirmation dialog, and the request
	        // code and payload are passed on to PurchaseClickListener.
	        for(int i = 0; i < products.size(); i++)
	        {
	        	if(products.get(i).getProductId() != productId)
	            	continue;
	            progressDialog.dismiss();
	            try
	            {
	            	AlertDialog alertdialog = createPaymentDialog(
	            			activity, 
	            			AppSettings.getInstance().cipher.getString("PP_PAYMENT_TITLE"), 
	                        buildPaymentMessage(products.get(i)), 
	                        new PurchaseClickListener(this, activity, productId, requestCode, requestPayLoad)
	            			);                    
	            	alertdialog.show();
	            }
	            catch(JSONException jsonexception) { }
	        }
	    }

	    public final boolean loadShopData(Application app)
	    {
	    	boolean retVal = false;

	    	// The listing result arrives through ShopApiCallback, which stores it in products.
	    	PPImpl.getInstance().listAppProducts(new ShopApiCallback(this));
	    	
			PostRequest req = new PostRequest();
			req.setUrl(Natives.NativeGetHostAdderss() + "/game/config");
			// All paths come from the storage cache's data directory, where the zip is saved as
			// file.zip, unpacked in place and the page is expected at
			// tapsonic_shop/popup_shop_point.html.
			baseUrl = StorageCache.getInstance().getDataDir();
			popupPath = baseUrl + "/tapsonic_shop/popup_shop_point.html";
			zipPath = baseUrl + "/file.zip";
			
			req.addParam("sid", Natives.NativeGetSID());
			req.addParam("category", "shop");
			
			try
			{
				JSONObject jobj = req.sendRequest();			
		
				if( jobj != null ) {
					// A missing key in this chain throws JSONException, and the outer catch turns
					// that into a false result.
					pointShopZip = jobj.getJSONObject("api")
													.getJSONObject("items")
													.getJSONObject("item")
													.getString("point_shop_zip");
					
					String latestZipURL = pointShopZip;

					AppSettings.getInstance();
					String localZipURL = AppPrefs.getInstance().getString2(app, "PointShopZIP");

					// A download runs when no URL was saved, when the saved URL differs from the
					// server's, or when the page is not a regular file; the same URL with the page
					// present returns true without downloading.
					boolean needDownload = localZipURL == null || !localZipURL.equals(latestZipURL) || !StorageCache.getInstance().isRegularFile(popupPath);
						
					if( !needDownload ) {
						retVal = true;
					} else {
						
						StorageCache.getInstance().downloadFile(pointShopZip, zipPath);
						boolean isSuccess = StorageCache.unzip(zipPath, baseUrl);

						if( isSuccess ) {
							AppSettings.getInstance();
							// The URL is saved only after a successful unzip, so a failed unpack
							// is retried on the next call.
							AppPrefs.getInstance().putString(app, "PointShopZIP", pointShopZip);
						}
						
						retVal = isSuccess;						
					}					
					
				}
				
			}
			catch (Exception e)
			{
			}
			
			return retVal;
	    }

	    public final String getPopupUrl()
	    {
	    	// popupPath is only assigned inside loadShopData.
	    	return "file://" + popupPath;
	    }
}
