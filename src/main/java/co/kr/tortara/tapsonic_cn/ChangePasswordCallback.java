/*
 * Checks a password change request from the account popup and sends it through ApiClient once
 * every check passes. The checks run in a fixed order, and the first one that fails shows a
 * one-button dialog on the popup and stops. On success, the loading view is hidden, a notice is
 * shown on the page view and the popup is dismissed with OK. handle returns true on every path
 * that does not throw.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.DialogHelper;

final class ChangePasswordCallback implements AccountPopup.UrlHandler
{
    private AccountPopup.PopupWebViewClient popupRef;
    private AccountPopup popup;

    ChangePasswordCallback(AccountPopup.PopupWebViewClient popupRef,
            AccountPopup popup)
    {
        super();
        this.popupRef = popupRef;
        this.popup = popup;
    }

    @Override
    public final boolean handle(String[] parameter)
    {
        // The array must hold at least three strings: the old password, the new password and its
        // confirmation.
        String oldPassword = parameter[0];
        String newPassword = parameter[1];
        String newPassword2 = parameter[2];
        // The confirmation is tested only for emptiness and then for equality with the new
        // password, so it needs no length check of its own. Lengths from 6 to 12 pass, so a
        // 5-character password is refused and a 12-character one is not. Equality with the old
        // password is tested before the confirmation match, so with old and new both 'abc123' the
        // same-password message shows even when the confirmation differs.
        if (oldPassword.length() == 0)
        {
            // 이전 비밀번호가 입력되지 않았습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("CHANGE_ACCOUNT_PASSWORD_NO_OLD_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (newPassword.length() == 0
                || newPassword2.length() == 0)
        {
            // 새로운 비밀번호가 입력되지 않았습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("CHANGE_ACCOUNT_PASSWORD_NO_NEW_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!((6 <= oldPassword.length()) && (oldPassword.length() <= 12)))
        {
            // 이전 비밀번호를 확인해 주시기 바랍니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("CHANGE_ACCOUNT_PASSWORD_INVALID_OLD_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!((6 <= newPassword.length()) && (newPassword.length() <= 12)))
        {
            // 새로운 비밀번호를 확인해 주시기 바랍니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("CHANGE_ACCOUNT_PASSWORD_INVALID_NEW_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (newPassword.equals(oldPassword))
        {
            // 새로운 비밀번호가 이전 비밀번호와 동일합니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("CHANGE_ACCOUNT_PASSWORD_SAME_OLD_NEW_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!newPassword.equals(newPassword2))
        {
            // 새로운 비밀번호가 일치하지 않습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("CHANGE_ACCOUNT_PASSWORD_NOT_MATCH_NEW_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!ApiClient.getInstance().changePassword(oldPassword, newPassword))
        {
            // failure: no message is shown
            ApiClient.getInstance();
        }
        else
        {
            // Reached only when changePassword returned true. The notice goes on the page view,
            // not on the popup that is dismissed right after.
            AccountPopup.hideLoading(popupRef.popup);
            if (popupRef.popup.pageView != null)
            {
                DialogHelper.showSingleButtonDialog(popupRef.popup.pageView,
                        "",
                        popupRef.getText("CHANGE_ACCOUNT_PASSWORD_SUCCESS"),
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
