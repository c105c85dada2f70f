/*
 * Builds AlertDialogs that share the alert_dialog_icon drawable and take a caller-supplied title
 * and message. The create methods only build the dialog; the show methods build through them, call
 * show and return the dialog so the caller can dismiss it later.
 */
package co.kr.tortara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brareno.ui.R;

public final class DialogHelper {
    public static AlertDialog showSingleButtonDialog(Activity activity, String title, String message, String buttonCaption, DialogInterface.OnClickListener listener)
    {
        AlertDialog dlg = createSingleButtonDialog(activity, title, message, buttonCaption, listener);
        dlg.show();
        return dlg;
    }

    public static AlertDialog showDialog(Activity activity, String title, String message, String button1Caption, String button2Caption, DialogInterface.OnClickListener listener)
    {
        // The negative button gets a null listener, so it only dismisses, and the caller's
        // listener hears only the positive button.
        AlertDialog dlg = createDialog(activity, title, message, button1Caption, button2Caption, listener, null);
        dlg.show();
        return dlg;
    }

    public static AlertDialog createDialog(Activity activity, String title, String message, String button1Caption, String button2Caption, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2)
    {
        // button1Caption becomes the positive button with listener1, and button2Caption the
        // negative button with listener2.
        return new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(title).setMessage(message).setPositiveButton(button1Caption, listener1).setNegativeButton(button2Caption, listener2).create();
    }

    public static AlertDialog createSingleButtonDialog(Activity activity, String title, String message, String buttonCaption, DialogInterface.OnClickListener listener)
    {
        return new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(title).setMessage(message).setPositiveButton(buttonCaption, listener).create();
    }
}
