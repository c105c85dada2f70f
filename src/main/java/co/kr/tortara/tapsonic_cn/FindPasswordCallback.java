/*
 * Handles a forgotten-password request from the account popup. The email is checked for presence
 * and form, then sent through ApiClient findPassword. Each refused check shows a one-button dialog
 * on the popup. On success, the loading view is hidden, a notice is shown on the page view and the
 * popup is dismissed with OK.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.DialogHelper;

final class FindPasswordCallback implements AccountPopup.UrlHandler
{
    private AccountPopup.PopupWebViewClient popupRef;
    private AccountPopup popup;

    FindPasswordCallback(AccountPopup.PopupWebViewClient popupRef,
            AccountPopup popup)
    {
        super();
        this.popupRef = popupRef;
        this.popup = popup;
    }

    @Override
    public final boolean handle(String[] parameter)
    {
        String email = parameter[0];
        if (email.length() == 0)
        {
            // 이메일주소가 입력되지 않았습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("FIND_ACCOUNT_PASSWORD_NO_EMAIL"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!email.matches("^([0-9a-zA-Z-_.]+)[@\uff20]([0-9a-zA-Z-_]+)(\\.[0-9a-zA-Z-_]+){1,2}$"))
        {
            // 이메일 형식이 올바르지 않습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("FIND_ACCOUNT_PASSWORD_INVALID_EMAIL"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!ApiClient.getInstance().findPassword(email))
        {
            // Only result code 3300 gets a message; any other failure code returns true with no
            // dialog.
            int resultCode = ApiClient.getInstance().getResultCode();
            if (resultCode == 3300) // 미가입자
            {
                // 이메일주소를 확인해 주시기 바랍니다.
                DialogHelper.showSingleButtonDialog(popupRef.popup,
                        "",
                        popupRef.getText("FIND_ACCOUNT_PASSWORD_FAILURE_NOT_FOUND_EMAIL"),
                        popupRef.getText("COMMON_MODAL_CANCEL"),
                        null);
            }
        }
        else
        {
            // The notice goes on the page view rather than the popup, which is dismissed right
            // after.
            AccountPopup.hideLoading(popupRef.popup);
            if (popupRef.popup.pageView != null)
            {
                DialogHelper.showSingleButtonDialog(popupRef.popup.pageView,
                        "",
                        popupRef.getText("FIND_ACCOUNT_PASSWORD_SUCCESS_SENT_TEMP_PASSWORD"),
                        popupRef.getText("COMMON_MODAL_CANCEL"),
                        null);
            }
            else
            {
                throw new NullPointerException("mMyPageView is Null!!");
            }
            popupRef.popup.dismissWithOk();
        }

        return true;
    }
}
