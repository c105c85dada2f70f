/*
 * Dialog button handler whose click cancels the dialog it is attached to, whichever button index
 * is passed in.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

/**
 * 취소버튼을 누를 경우에 처리한다.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
    private ShopView shopView;
    
    /**
     * 생성자
     * @param view
     */
    CancelDialogListener(ShopView view) {
        shopView = view;
    }

    /**
     * cancel() rather than dismiss() also runs the dialog's cancel listener, if one is set.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancels
        dialog.cancel();
    }
    
}
