/*
 * Dialog button handler that answers a pending JavaScript dialog from the web view by confirming
 * its JsResult when the button is pressed.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * 확인 버튼을 처리한다.
 */
final class JsConfirmListener implements DialogInterface.OnClickListener {
    private SingleMusicView.MusicChromeClient host;
    private JsResult result;
    
    // 생성자
    JsConfirmListener(SingleMusicView.MusicChromeClient host, JsResult result) {
        this.host = host;
        this.result = result;
    }
    
    // 확인버튼 이벤트 처리
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming releases the page script that is waiting on the dialog; the JsResult must be
        // answered once, or the page stays blocked.
        result.confirm();            
    }
}
