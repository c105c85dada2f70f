/*
 * Runs a premium item purchase when its dialog button is pressed and, on success, shows the
 * purchase-complete page in the shop's web view. Media is released and background music restarted
 * first; then the item number is cut from the url's no= parameter. A successful purchase rebuilds
 * the shop view's premium script, queues the item for row reload, clears its track flags,
 * refreshes user info and loads the completion page with the script inlined. A failed purchase
 * shows the result memo in a dialog.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.content.DialogInterface;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic_cn.music.WebRowReloader;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.MusicScriptBuilder;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

/**
 * 프리미엄 구입을 처리한다.
 */
final class PremiumPurchaseListener implements DialogInterface.OnClickListener {
    // 아이템 정보(프리미엄 아이템)
    private String url;
    /**
     * The id and type are what the purchase call sends; the url only supplies the no= value for
     * the completion page.
     */
    private int itemId;
    private int itemType;
    private ShopView shopView;
    
    /**
     * 생성자
     * @param view
     */
    PremiumPurchaseListener(ShopView view, String url, int itemId, int itemType) {
        shopView = view;
        this.url = url;
        this.itemId = itemId;
        this.itemType = itemType;
    }
    
    /**
     * 버튼별 이벤트 처리 설정
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        shopView.releaseMedia();
        BgmPlayer.getInstance().restart();
        // Everything after the first "no=" is kept, so "...?no=17" gives "17"; without "no=",
        // indexOf returns -1 and the substring starts at index 2.
        final String arrNum = url.substring(url.indexOf("no=")+3, url.length());
        
        // 구입 요쳥
        final ApiClient apiClient = ApiClient.getInstance();
        if (apiClient.buyPremium(itemId, itemType)) {
            // 프리미엄 스크립트를 다시 구축한다.
            shopView.premiumJson = MusicScriptBuilder.getInstance().buildPremiumScript();
            // The built script is wrapped in script tags so that it can replace a whole script
            // element in the page text.
            shopView.premiumJson = "<script>" + shopView.premiumJson + "</script>";
            
            // 구입한 상품을 반영한다.
            WebRowReloader.getInstance().addRowId(itemId);
            apiClient.clearTrackFlags(itemId);
            
            // 동기화
            shopView.refreshUserInfo();
            
            String context = StorageCache.getInstance().readAssetText(shopView.getApplication(), "layout/music_shop_premium_complete.html");
            // The first script tag that loads a file under ./json/ is swapped for the inline
            // premium script; replaceFirst reads its replacement as replacement syntax, so a $ or
            // backslash in premiumJson has special meaning.
            context = context.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", shopView.premiumJson);
            // This local url shadows the field of the same name and carries arrNum in its query
            // string; it becomes both currentUrl and the base URL of the loaded page.
            final String url = String.format("file:///android_asset/layout/music_shop_premium_complete.html?arrNum=%s", arrNum);
            
            // 주소를 설정
            shopView.currentUrl = url;

            // 구입 완료 페이지를 불러온다.
            shopView.webView.loadDataWithBaseURL(url, context, "text/html", "UTF8", null);
            
            // 경고 메시지가 있으면 출력한다.
            String warning = apiClient.getWarningMessage();
            // An empty warning shows no dialog; the page load above and the sound below happen
            // either way.
            if (warning.length() > 0) {
                new AlertDialog.Builder(shopView)
                .setTitle("알림")
                .setMessage(apiClient.getWarningMessage())
                .setPositiveButton("OK", new DismissDialogListener(this))
                .show();
            }
            
            // 효과음 재생
            SoundEffectPlayer.getInstance(shopView.getApplication()).playSound(11);
            
        } else {
            // setCancelable(false) stops back from closing the failure dialog, so only its OK
            // button, which has no listener, dismisses it.
            new AlertDialog.Builder(shopView)
            .setMessage(apiClient.getResultMemo())
            .setPositiveButton(android.R.string.ok, null)
            .setCancelable(false)
            .create()
            .show();
        }
    }
}
