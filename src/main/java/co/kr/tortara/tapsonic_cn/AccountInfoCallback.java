/*
 * Shows the account info page. handle opens the HTML asset and readEmailTemplate copies it line by
 * line, putting the current user's email where the $(EMAIL) marker appears. The result is then
 * loaded into the popup's web view. If the asset read fails, the web view stays as it was, and
 * handle returns true either way.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import co.kr.tortara.api.ApiClient;

final class AccountInfoCallback implements AccountPopup.UrlHandler
{
    private AccountPopup.PopupWebViewClient popupRef;
    private AccountPopup popup;

    AccountInfoCallback(AccountPopup.PopupWebViewClient popupRef,
            AccountPopup popup)
    {
        super();
        this.popupRef = popupRef;
        this.popup = popup;
    }

    /**
     * Null input gives an empty string. Only the first marker on each line is replaced, and each
     * line gets a trailing newline, so '<p>$(EMAIL)</p>' becomes '<p>' + email + '</p>\n'. The
     * stream is closed in finally, even when a read throws.
     */
    private final static String readEmailTemplate(InputStream input) throws IOException
    {
        String data = "";
        if (input != null)
        {
            StringBuilder builder = new StringBuilder();
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                for (String line = reader.readLine();
                        line != null;
                        line = reader.readLine())
                {
                    int offset = line.indexOf("$(EMAIL)");
                    if (-1 != offset)
                    {
                        builder.append(line.substring(0, offset))
                                .append(ApiClient.getInstance().getUserInfo().email)
                                .append(line.substring(offset + "$(EMAIL)".length()))
                                .append("\n");
                    }
                    else
                    {
                        builder.append(line).append("\n");
                    }
                }
            }
            finally
            {
                input.close();
            }
            data = builder.toString();
        }
        return data;
    }

    @Override
    public final boolean handle(String[] parameter)
    {
        AssetManager assets = popupRef.popup.getResources().getAssets();
        try
        {
            InputStream input = assets.open("layout/account_info.html");
            String data = readEmailTemplate(input);
            // Using the asset path as the base URL lets relative links and images in the page
            // resolve against the layout folder of the assets.
            popupRef.popup.webView.loadDataWithBaseURL(
                    "file:///android_asset/layout/account_info.html",
                    data, "text/html", "UTF-8", "");
        }
        catch (IOException e)
        {
            // do nothing
        }

        return true;
    }
}
