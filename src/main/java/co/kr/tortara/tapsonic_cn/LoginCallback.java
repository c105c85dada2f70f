/*
 * Logs in from the account popup with an email and a password. handle checks the email for
 * presence and form, then the password for presence and a length of 6 to 12, showing a one-button
 * dialog on the first failed check. It then calls ApiClient login and maps known failure codes to
 * dialogs. A successful login saves the credentials in AppSettings, refreshes the ApiClient
 * session and data, and dismisses the popup with OK.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.PairRegistry;

final class LoginCallback implements AccountPopup.UrlHandler
{
    private AccountPopup popup;

    /**
     * Left package-visible and final, so code in this package that holds the callback can reach
     * it. The migration listeners built in handle receive the callback itself.
     */
    final AccountPopup.PopupWebViewClient popupRef;

    LoginCallback(AccountPopup.PopupWebViewClient webViewClient,
            AccountPopup popup)
    {
        super();
        this.popupRef = webViewClient;
        this.popup = popup;
    }

    @Override
    public final boolean handle(String[] parameter)
    {
        // The array must hold the email at index 0 and the password at index 1.
        String email = parameter[0];
        String password = parameter[1];
        if (email.length() == 0)
        {
            // 이메일주소가 입력되지 않았습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("LOGIN_ACCOUNT_NO_EMAIL"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!email.matches("^([0-9a-zA-Z-_.]+)[@\uff20]([0-9a-zA-Z-_]+)(\\.[0-9a-zA-Z-_]+){1,2}$"))
        {
            // 이메일 형식이 올바르지 않습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("LOGIN_ACCOUNT_INVALID_EMAIL"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (password.length() == 0)
        {
            // 비밀번호가 입력되지 않았습니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("LOGIN_ACCOUNT_NO_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else if (!((6 <= password.length()) && (password.length() <= 12)))
        {
            // 비밀번호를 확인해 주시기 바랍니다.
            DialogHelper.showSingleButtonDialog(popupRef.popup,
                    "",
                    popupRef.getText("LOGIN_ACCOUNT_INVALID_PASSWORD"),
                    popupRef.getText("COMMON_MODAL_CANCEL"),
                    null);
        }
        else
        {
            if (!ApiClient.getInstance().login(email, password))
            {
                // Each handled code shows its dialog and returns at once. The success steps below
                // run only after a successful login or the 3012 fall-through. Unknown codes return
                // true with no message.
                switch (ApiClient.getInstance().getResultCode())
                {
                    case 3013:
                        // 이메일주소를 확인해 주시기 바랍니다.
                        DialogHelper.showSingleButtonDialog(popupRef.popup,
                                "",
                                popupRef.getText("LOGIN_ACCOUNT_FAILURE_WRONG_EMAIL"),
                                popupRef.getText("COMMON_MODAL_CANCEL"),
                                null);
                        return true;
                    case 3011:
                        // {이메일주소}가 확인 되지 않습니다. 이메일 주소를 다시 한번 확인해 주시기 바랍니다.
                        DialogHelper.showSingleButtonDialog(popupRef.popup,
                                "",
                                popupRef.getText("LOGIN_ACCOUNT_FAILURE_NOT_EXIST_EMAIL"),
                                popupRef.getText("COMMON_MODAL_CANCEL"),
                                null);
                        return true;
                    case 3015:
                        // 비밀번호를 확인해 주시기 바랍니다.
                        DialogHelper.showSingleButtonDialog(popupRef.popup,
                                "",
                                popupRef.getText("LOGIN_ACCOUNT_FAILURE_WRONG_PASSWORD"),
                                popupRef.getText("COMMON_MODAL_CANCEL"),
                                null);
                        return true;
                    case 3012:
                        // When register returns false, break leaves the switch and control falls
                        // to the success steps below, as after a successful login.
                        if (!PairRegistry.register("Migrete", "AccountPopup"))
                        {
                            // continues with the login success handling below
                            break;
                        }

                        // 마이그레이션 다이얼로그
                        MigrateAccountClickListener migrateHandle = new MigrateAccountClickListener(this,
                                email,
                                password);

                        MigrateDismissListener dismiss = new MigrateDismissListener(this);

                        // Only the accept button gets a listener, which is built with the email
                        // and password; the refuse button just closes the dialog.
                        AlertDialog dialog = DialogHelper.createDialog(popupRef.popup,
                                "",
                                popupRef.getText("MIGRATE_ACCOUNT_NOTICE"),
                                popupRef.getText("MIGRATE_ACCOUNT_ACCEPT"),
                                popupRef.getText("MIGRATE_ACCOUNT_REFUSE"),
                                migrateHandle,
                                null);

                        // Set after creation, so the dismiss listener runs however the dialog
                        // closes, whether by either button or by cancelling.
                        dialog.setOnDismissListener(dismiss);

                        dialog.show();
                        return true;
                    case 6011:
                        DialogHelper.showSingleButtonDialog(popupRef.popup,
                                "",
                                popupRef.getText("REGISTER_ACCOUNT_FAILURE_THIS_DEVICE_BOUND_EMAIL"),
                                popupRef.getText("COMMON_MODAL_CANCEL"),
                                null);
                        return true;
                    default:
                        return true;
                }
            }

            // The notice goes on the page view rather than on the popup, which is dismissed at the
            // end.
            AccountPopup.hideLoading(popupRef.popup);
            if (popupRef.popup.pageView != null)
            {
                DialogHelper.showSingleButtonDialog(popupRef.popup.pageView,
                        "",
                        popupRef.getText("SNS_LOGIN_SUCCESS_MSG"),
                        popupRef.getText("COMMON_MODAL_CANCEL"),
                        null);
            }
            else
            {
                throw new NullPointerException("mMyPageView is Null!!");
            }

            // The email and password are saved and the version string is cleared before the
            // ApiClient calls run.
            AppSettings instance = AppSettings.getInstance();
            instance.setDeviceEmail(popupRef.popup.getApplication(), email);
            instance = AppSettings.getInstance();
            instance.setDeviceEmailPassword(popupRef.popup.getApplication(), password);

            instance = AppSettings.getInstance();
            instance.setBugsVersion(popupRef.popup.getApplication(), "");

            ApiClient.getInstance().clearTrackCache();
            ApiClient.getInstance().guestLogin(this.popupRef.popup.getApplication());
            ApiClient.getInstance().fetchMyInfo();
            ApiClient.getInstance().loadAchievements();
            popupRef.popup.dismissWithOk();
        }

        return true;
    }
}
