/*
 * Validates a four-field registration form and, if every check passes, registers the account
 * through the ApiClient singleton. Each failing check or a failed server call shows a
 * single-button dialog on the popup, using localized text from popupRef, and stops there. On
 * success it saves the email and password in AppSettings, refreshes the session and user data
 * through ApiClient, resets GameState.selectedIndex and dismisses the popup.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.DialogHelper;

final class RegisterCallback implements AccountPopup.UrlHandler
{
    /**
     * Supplies the dialog host (its popup field) and the localized strings used by every branch of
     * handle.
     */
    private AccountPopup.PopupWebViewClient popupRef;
    private AccountPopup popup;

    RegisterCallback(AccountPopup.PopupWebViewClient popupRef,
            AccountPopup popup)
    {
        super();
        this.popupRef = popupRef;
        this.popup = popup;
    }

    @Override
    public final boolean handle(String[] parameter)
    {
        // The array must hold at least four non-null entries in the order email, email
        // confirmation, password, password confirmation; fewer throws
        // ArrayIndexOutOfBoundsException.
        String email = parameter[0];
        String confirmEmail = parameter[1];
        String password = parameter[2];
        String confirmPassword = parameter[3];
        if (email.length() == 0)
        {
            // 이메일주소가 입력되지 않았습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("REGISTER_ACCOUNT_NO_EMAIL"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!email.matches("^([0-9a-zA-Z-_.]+)[@\uff20]([0-9a-zA-Z-_]+)(\\.[0-9a-zA-Z-_]+){1,2}$"))
        {
            // 이메일 형식이 올바르지 않습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("REGISTER_ACCOUNT_INVALID_EMAIL"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!email.equals(confirmEmail))
        {
            // 입력한 이메일 주소가 일치 하지 않습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("REGISTER_ACCOUNT_NOT_MATCH_EMAIL"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (password.length() == 0)
        {
            // 비밀번호가 입력되지 않았습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("REGISTER_ACCOUNT_NO_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!((6 <= password.length()) && (password.length() <= 12)))
        {
            // 비밀번호를 확인해 주시기 바랍니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("REGISTER_ACCOUNT_INVALID_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!password.equals(confirmPassword))
        {
            // 입력한 비밀번호가 일치하지 않습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("REGISTER_ACCOUNT_NOT_MATCH_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!ApiClient.getInstance().register(email, password, ""))
        {
            // Only code 6011 gets its own message; any other code falls through to the generic
            // failure text.
            int resultCode = ApiClient.getInstance().getResultCode();
            switch (resultCode)
            {
                case 6011:
                    DialogHelper.showSingleButtonDialog(popupRef.popup,
                            "",
                            popupRef.getText("REGISTER_ACCOUNT_FAILURE_THIS_DEVICE_BOUND_EMAIL"),
                            popupRef.getText("COMMON_MODAL_CANCEL"),
                            null);
                    break;
                default:
                    DialogHelper.showSingleButtonDialog(popupRef.popup,
                            "",
                            popupRef.getText("REGISTER_ACCOUNT_FAILURE"),
                            popupRef.getText("COMMON_MODAL_CANCEL"),
                            null);
                    break;
            }
        }
        else
        {
            // Success path: the loading indicator is hidden first, then the success dialog is
            // shown on pageView instead of the popup itself.
            AccountPopup.hideLoading(popupRef.popup);
            if (popupRef.popup.pageView != null)
            {
                DialogHelper.showSingleButtonDialog(popupRef.popup.pageView,
                        "",
                        popupRef.getText("REGISTER_ACCOUNT_SUCCESS"),
                        popupRef.getText("COMMON_MODAL_CANCEL"),
                        null);
            }
            else
            {
                // When pageView is null this throws before any credentials are saved, so handle
                // does not return.
                throw new NullPointerException("mMyPageView is Null!!");
            }

            // Stores the new email and password against the application context, and sets the bugs
            // version to an empty string.
            AppSettings instance = AppSettings.getInstance();
            instance.setDeviceEmail(popupRef.popup.getApplication(), email);
            instance = AppSettings.getInstance();
            instance.setDeviceEmailPassword(popupRef.popup.getApplication(), password);

            instance = AppSettings.getInstance();
            instance.setBugsVersion(popupRef.popup.getApplication(), "");

            // Clears cached tracks, logs in as guest, fetches user info, resets the selection to
            // the first entry and loads achievements, in that order, before the popup closes.
            ApiClient.getInstance().clearTrackCache();
            ApiClient.getInstance().guestLogin(this.popupRef.popup.getApplication());
            ApiClient.getInstance().fetchMyInfo();
            GameState.selectedIndex = 0;
            ApiClient.getInstance().loadAchievements();
            popupRef.popup.dismissWithOk();
        }

        // Every path that completes returns true, including validation and server failures.
        return true;
    }
}
